/*
 * Tracks the camera preview surface for CameraActivity. On creation it stores the holder and, if a
 * capture was requested before the surface existed, clears that request under camera.lock and then
 * captures; on destruction it clears the holder.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {

	final CameraActivity camera;

	SurfaceCallback(CameraActivity camera) {
		this.camera = camera;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		boolean isCameraPending = false;
		// Reading and clearing cameraPending in one locked block means a pending request starts at
		// most one capture.
		synchronized (camera.lock) {
			camera.surfaceHolder = surfaceHolder;
			isCameraPending = camera.cameraPending;
			if (camera.cameraPending)
				camera.cameraPending = false;
		}
		camera.surfaceHolder = surfaceHolder;
		// capturePicture is called after the lock is released.
		if (isCameraPending)
			camera.capturePicture();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (camera.lock) {
			camera.surfaceHolder = null;
		}

	}

}
