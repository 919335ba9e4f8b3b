/*
 * Adds a hidden surface to the clock and registers a SurfaceCallback for it. On a wrong code,
 * onPasscodeFailed captures at once when surfaceHolder is set, and otherwise it sets
 * cameraPending. capturePicture opens the first front camera, previews into the surface and asks
 * for one JPEG. onPictureTaken hands the bytes to a SaveImageTask thread and releases the camera,
 * and onPictureSaved appends the saved path to the queue.
 */
package com.renneza.timelock.pro.android.viewer;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.FeatureKeys;

import java.io.File;

import org.json.JSONArray;

/**
 * The clock with the spy camera: a wrong code takes a picture with the front camera, through a
 * tiny preview surface, and queues it in prefs "intruder"/"intruders" for the safe to import.
 */
public class CameraActivity extends ClockActivity implements Camera.PictureCallback {

	/**
	 * Guards surfaceHolder and cameraPending, and makes queue updates from saving threads run one
	 * at a time.
	 */
	final Object lock = new Object();
	SurfaceHolder surfaceHolder;
	boolean cameraPending;
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		// A 1x1 px surface is practically invisible but still gives the camera a preview display,
		// which it needs before it can take a picture.
		addContentView(preview, new ViewGroup.LayoutParams(1, 1));
		preview.getHolder().addCallback(new SurfaceCallback(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is freed whenever the screen leaves the foreground.
		releaseCamera();
	}

	@Override
	protected void onPasscodeFailed() {
		TimeLockApplication application = (TimeLockApplication) getApplication();
		// Both the activation flag and the spy camera feature setting (KEYS[4]) must be on.
		if (!application.isSpyCameraActivated() || !application.getSettingBoolean(FeatureKeys.KEYS[4])) {
			return;
		}
		boolean ready;
		synchronized (lock) {
			ready = surfaceHolder != null;
			if (!ready) {
				cameraPending = true;
			}
		}
		if (ready) {
			capturePicture();
		}
	}

	/**
	 * Opens the front camera on the preview surface and takes one picture.
	 */
	void capturePicture() {
		// Only one capture at a time: an open camera means a picture is still in progress.
		if (camera != null) {
			return;
		}
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					camera = Camera.open(i);
					break;
				}
			}
			// Without a front camera nothing is taken and nothing is queued.
			if (camera == null) {
				return;
			}
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			camera.takePicture(null, null, this);
		} catch (Exception e) {
			// Any failure releases the camera so the next wrong code can try again.
			e.printStackTrace();
			releaseCamera();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		new Thread(new SaveImageTask(this, data)).start();
		// The bytes are handed to the saving thread before the camera is released.
		releaseCamera();
	}

	/**
	 * Runs on the saving thread: appends the picture's path to the queue.
	 */
	void onPictureSaved(File pic) {
		synchronized (lock) {
			try {
				// This is a read-modify-write of a JSON array string, and the lock keeps two
				// saving threads from losing each other's entry. A value that does not parse
				// throws, and then the path is not queued.
				JSONArray array = new JSONArray(getApplication().getSharedPreferences("intruder", MODE_PRIVATE).getString("intruders", "[]"));
				array.put(pic.getAbsolutePath());
				// commit writes synchronously, which does not block the UI because this runs on
				// the saving thread.
				getApplication().getSharedPreferences("intruder", MODE_PRIVATE).edit().putString("intruders", array.toString()).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
