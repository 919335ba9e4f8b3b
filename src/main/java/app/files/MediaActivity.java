/*
 * Base activity that subclasses extend by overriding empty callback hooks and boolean switches
 * that default to false. onCreate restores the language through MediaApplication and, when shake
 * is enabled, builds a ShakeDetector whose ActivityListener calls back onShake. onResume and
 * onPause start and stop that detector and the optional tracker. Capture and picker requests go
 * out through CaptureHelper and PickerUtils. onActivityResult routes the results by request code
 * and result type to hooks such as onFileSelected or onUrisPicked. cachePath links a capture's
 * start to its result and is saved and restored with the instance state.
 */
package app.files;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import uk.co.jalvovo.ShakeDetector;

public class MediaActivity extends Activity {

	protected String cachePath;
	private ShakeDetector shakeDetector;

	/**
	 * Returns Integer.MIN_VALUE when the tag is null or neither Integer nor Long. A Long keeps
	 * only its low 32 bits, so 4294967297L gives 1.
	 */
	public static int getTagInt(View view) {
		int result = Integer.MIN_VALUE;
		if (view.getTag() != null) {
			if (view.getTag() instanceof Integer) {
				result = (Integer) view.getTag();
			} else if (view.getTag() instanceof Long) {
				result = (int) (long) (Long) view.getTag();
			}
		}
		return result;
	}

	/**
	 * From Honeycomb on, plain execute runs tasks one at a time, so executeOnExecutor with the
	 * thread pool is used to run them in parallel.
	 */
	protected static void executeCompat(AsyncTask task) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			executeSerialTask(task);
		} else {
			executeParallelTask(task);
		}
	}

	protected static void executeSerialTask(AsyncTask task) {
		task.execute(new Void[0]);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected static void executeParallelTask(AsyncTask task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Both branches call executeSerial, so tasks started with parameters always run through plain
	 * execute.
	 */
	protected static void executeTask(AsyncTask task, Long... params) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			executeSerial(task, params);
		} else {
			executeSerial(task, params);
		}
	}

	protected static void executeTask(AsyncTask task, Object... params) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			executeSerial(task, params);
		} else {
			executeSerial(task, params);
		}
	}

	/**
	 * Same version dispatch as executeCompat.
	 */
	protected static void executeTask(AsyncTask task) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			executeSerial(task);
		} else {
			executeParallel(task);
		}
	}

	protected static void executeSerial(AsyncTask task) {
		task.execute(new Void[0]);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected static void executeParallel(AsyncTask task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Same version dispatch as executeCompat.
	 */
	protected static void runTask(AsyncTask task) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			runSerialTask(task);
		} else {
			runParallelTask(task);
		}
	}

	protected static void runSerialTask(AsyncTask task) {
		task.execute(new Void[0]);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected static void runParallelTask(AsyncTask task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	protected static void executeSerial(AsyncTask task, Object... params) {
		task.execute(params);
	}

	/**
	 * Long overload of executeSerial.
	 */
	protected static void executeSerial(AsyncTask task, Long... params) {
		task.execute(params);
	}

	protected int getLanguageIndex() {
		return ((MediaApplication) this.getApplication()).getLanguageIndex();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both steps run on every creation, including the recreation caused by restartActivity.
		this.initApplication();
		this.initShakeDetector();
	}

	private void initShakeDetector() {
		// The detector stays null when shake is disabled. onResume and onPause call it after
		// checking the same switch, so an override must answer the same way every time.
		if (this.isShakeEnabled()) {
			this.shakeDetector = new ShakeDetector(this);
			this.shakeDetector.addListener(new ActivityListener(this));
		}
	}

	private void initApplication() {
		((MediaApplication) this.getApplication()).restoreLanguage();
	}

	protected boolean isShakeEnabled() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Picker intents
		if (requestCode == 2508872
				|| requestCode == 2508870) {
			if (resultCode == Activity.RESULT_OK) {
				Object result = PickerUtils.parseResult(requestCode,
						resultCode, data, this);
				if (result != null) {
					if (requestCode == 2508872) {
						// Only Uri[] and File[] are delivered for this code; other result types
						// are dropped.
						if (result instanceof Uri[]) {
							this.onUrisPicked((Uri[]) result);
						} else if (result instanceof File[]) {
							this.onFilesPicked((File[]) result);
						}
					} else {
						if (result instanceof Uri[]) {
							this.onUrisSelected((Uri[]) result);
						} else if (result instanceof File[]) {
							this.onFilesSelected((File[]) result);
						} else if (result instanceof PickedItem[]) {
							// PickedItem[] is routed only for the selection request.
							this.onItemsSelected((PickedItem[]) result);
						}
					}
				}
			}
		} else if (requestCode == CaptureHelper.REQUEST_CODE_GET_IMAGE
				|| requestCode == CaptureHelper.REQUEST_CODE_GET_VIDEO) {
			if (resultCode == Activity.RESULT_OK) {
				// Passing cachePath lets a recreated activity still find the captured image's
				// file.
				Object result = CaptureHelper.getCaptureResult(requestCode,
						resultCode, data, this, cachePath);
				if (result != null) {
					if (requestCode == CaptureHelper.REQUEST_CODE_GET_IMAGE) {
						// Image results reach a hook only as a File; a Uri result is ignored.
						if (result instanceof File) {
							this.onFileSelected((File) result);
						}
					} else if (requestCode == CaptureHelper.REQUEST_CODE_GET_VIDEO) {
						// A video result arrives as a File when a path was known, otherwise as the
						// Uri the camera returned.
						if (result instanceof File) {
							this.onFileCaptured((File) result);
						} else if (result instanceof Uri) {
							this.onUriSelected((Uri) result);
						}
					}
				}
			}
		}
	}

	protected void onUriSelected(Uri result) {
	}

	protected void onFilesSelected(File[] files) {
	}

	protected void onUrisSelected(Uri[] uris) {
	}

	protected void onFilesPicked(File[] files) {
	}

	protected void onUrisPicked(Uri[] uris) {
	}

	protected void onShake() {
	}

	protected void onItemsSelected(PickedItem[] pickedItems) {
	}

	protected void onFileCaptured(File file) {
	}

	protected void onFileSelected(File file) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Pairs with onSaveInstanceState below under the same key; the path is null when nothing
		// was saved.
		cachePath = savedInstanceState.getString("meobuCameraMediaCachePath");
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.resumeShakeDetector();
		// Shake detection resumes before tracking opens; onPause stops them in the same order.
		this.startTracking();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when a capture set a path.
		if (cachePath != null) {
			outState.putString("meobuCameraMediaCachePath", cachePath);
		}
	}

	protected void loadImage(String url, ImageView target) {
		if (((MediaApplication) this.getApplication()).isImageLoaderEnabled()) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + url, target);
		}
	}

	/**
	 * Relaunches the same intent without animation and finishes this instance, so onCreate and its
	 * restoreLanguage call run again, for example after setLanguage.
	 */
	protected void restartActivity() {
		Intent intent = this.getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		this.startActivity(intent);
		this.finish();
	}

	public void captureVideo() {
		// startVideoCapture always returns null, so this clears any earlier path and the video
		// result comes from the returned intent.
		this.cachePath = CaptureHelper.startVideoCapture(this);
	}

	public void captureImage() {
		// Keeps the target file's path so it can be saved with the instance state and handed back
		// at result time.
		this.cachePath = CaptureHelper.startImageCapture(this);
	}

	protected void setLanguage(int languageIndex) {
		((MediaApplication) this.getApplication())
				.setLanguage(languageIndex);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.pauseShakeDetector();
		this.stopTracking();
	}

	private void pauseShakeDetector() {
		if (this.isShakeEnabled()) {
			this.shakeDetector.stop();
		}
	}

	protected void startTracking() {
		if (this.isTrackingEnabled()) {
			try {
				// Any exception from getTracker or open is swallowed, so tracking never interrupts
				// resuming.
				this.getTracker().open();
			} catch (Exception ex) {
				// tracking failures are ignored
			}
		}
	}

	/**
	 * Subclasses that enable tracking return their tracker here.
	 */
	protected DataSource getTracker() {
		return null;
	}

	protected void stopTracking() {
		if (this.isTrackingEnabled()) {
			try {
				this.getTracker().close();
			} catch (Exception ex) {
				// tracking failures are ignored
			}
		}
	}

	protected boolean isTrackingEnabled() {
		return false;
	}

	private void resumeShakeDetector() {
		if (this.isShakeEnabled()) {
			this.shakeDetector.start();
		}
	}

	public void playSound(int soundId) {
		((MediaApplication) this.getApplication())
				.playSound(soundId);
	}

	public void startChooser() {
		// Despite its name, this launches the video picker.
		PickerUtils.launchVideoPicker(this);
	}

	public void startPicker() {
		PickerUtils.launchImagePicker(this);
	}
}
