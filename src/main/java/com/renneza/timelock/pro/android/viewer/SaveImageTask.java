/*
 * Writes captured image bytes to a new timestamped JPEG in the app's private files directory, on
 * whatever thread runs it. It then hands the file to the CameraActivity through onPictureSaved,
 * and any failure is only printed.
 */
package com.renneza.timelock.pro.android.viewer;

import java.io.File;
import java.io.FileOutputStream;

class SaveImageTask implements Runnable {

	private final byte[] data;
	final CameraActivity camera;

	SaveImageTask(CameraActivity camera, byte[] data) {
		this.camera = camera;
		this.data = data;
	}

	@Override
	public void run() {
		String path = null;
		try {
			File pic = new File(camera.getApplicationContext().getFilesDir(),
					"timelock" + System.currentTimeMillis() + ".jpeg");
			if (pic.exists()) {
				pic.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(pic);
			try {
				fos.write(data);
				fos.flush();
			} finally {
				fos.close();
			}
			path = pic.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();

		}

		// path stays null on any exception, so onPictureSaved only runs after the bytes were
		// written and the stream closed.
		if (path != null) {
			File pic = new File(path);
			camera.onPictureSaved(pic);
		}
	}

}
