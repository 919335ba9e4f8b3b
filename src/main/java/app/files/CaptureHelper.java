/*
 * Launches camera intents for images and videos and turns the later activity result into a File or
 * Uri. For images, launchCapture picks a storage directory, creates a timestamped target file in
 * the static captureFile and passes it to the camera as EXTRA_OUTPUT. For video, startVideoCapture
 * clears captureFile and lets the camera choose where to write. getCaptureResult, called from the
 * activity's result callback, tries captureFile first, then the cache path the activity saved with
 * its instance state, then the intent's extras or data Uri.
 */
package app.files;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class CaptureHelper {

	public static final int REQUEST_CODE_GET_VIDEO = 2508878;
	public static final int REQUEST_CODE_GET_IMAGE = 2508874;
	/**
	 * Shared between a launch and its result; only the most recent capture is tracked.
	 */
	private static File captureFile;

	public static Object getCaptureResult(int requestCode, int resultCode,
			Intent data, MediaActivity activity, String cachePath) {

		Object result = null;
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_GET_IMAGE
					|| requestCode == REQUEST_CODE_GET_VIDEO) {
				// A static field does not survive a restart of the process, so a null here falls
				// through to the cachePath the activity restored.
				if (captureFile != null) {
					result = captureFile;
				} else {
					if (cachePath != null) {
						result = new File(cachePath);
					} else {
						if (data.getExtras() != null) {
							result = data.getExtras().get(MediaStore.EXTRA_OUTPUT);
							if(result != null){
								return result;
							}
						}
						result = data.getData();
					}
				}
			}
		}
		return result;
	}

	public static String startVideoCapture(Activity activity) {
		String result = null;

		captureFile = null;
		Intent takeVideoIntent = new Intent(
				MediaStore.ACTION_VIDEO_CAPTURE);
		if (takeVideoIntent.resolveActivity(activity.getPackageManager()) != null) {

			activity.startActivityForResult(takeVideoIntent,
					REQUEST_CODE_GET_VIDEO);

		}
		// Always null, whether or not a camera app resolved the intent.
		return result;
	}

	private static void launchCapture(Activity activity, String ext,
			String dirType, String action, int requestCode) {
		// For example, "timelock", then the current millisecond count, then ".png".
		final String fileName = "timelock" + System.currentTimeMillis() + ext;
		File pathFile = Environment.getExternalStoragePublicDirectory(dirType);
		// Fallback order: the public directory, then the app's own external directory, then the
		// data directory. The later ones are used when the public directory is null or external
		// storage is reported as not mounted.
		if (pathFile == null
				|| (Environment.getExternalStorageState() != null && !Environment
						.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED))) {
			pathFile = activity.getExternalFilesDir(dirType);
			if (pathFile == null) {
				pathFile = Environment.getDataDirectory();
			}
		}
		captureFile = new File(pathFile, fileName);
		Intent takeImageIntent = new Intent(action);
		takeImageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(captureFile));
		activity.startActivityForResult(takeImageIntent, requestCode);
	}

	public static String startImageCapture(Activity activity) {
		String result;
		launchCapture(activity, ".png", Environment.DIRECTORY_PICTURES,
				MediaStore.ACTION_IMAGE_CAPTURE, REQUEST_CODE_GET_IMAGE);
		// Set by launchCapture just above, so the returned absolute path names the file the camera
		// was told to write.
		if (captureFile != null) {
			result = captureFile.getAbsolutePath();
		} else {
			result = null;
		}
		return result;
	}
}
