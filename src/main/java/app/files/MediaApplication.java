package app.files;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Build;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.Hashtable;
import java.util.Locale;

public class MediaApplication extends Application {

	/**
	 * Same pre-Honeycomb serial, later thread-pool dispatch as MediaActivity.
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

	public int getLanguageIndex() {
		// Reads the manager directly, without checking isLanguageEnabled.
		return this.getLanguageManager().languageIndex;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Language, sound and the image loader are set up synchronously. The settings preload runs
		// in the background, so activities may start before onSettingsLoaded has run.
		this.initLanguage();
		this.initSound();
		this.initImageLoader();
		this.initTaskRunner();
	}

	private void initTaskRunner() {
		if (this.isSettingsEnabled()) {
			// The task calls createSettingsRepository and onSettingsLoaded off the main thread.
			executeTask(new PreloadTask(this));
		}
	}

	protected boolean isSettingsEnabled() {
		return false;
	}

	public Locale getLocale(int value) {
		return null;
	}

	private void initLanguage() {
		if (this.isLanguageEnabled()) {
			this.getLanguageManager().init(this);
		}
	}

	protected boolean isLanguageEnabled() {
		return false;
	}

	private void initSound() {
		if (this.isSoundEnabled()) {
			this.getSoundPlayer().init(this);
		}
	}

	public boolean isSoundEnabled() {
		return false;
	}

	private SoundPlayer getSoundPlayer() {
		return SoundPlayer.getInstance();
	}

	private LanguageManager getLanguageManager() {
		return LanguageManager.getInstance();
	}

	public void restoreLanguage() {
		if (this.isLanguageEnabled()) {
			this.getLanguageManager().restoreLanguage(this);
		}
	}

	public void setLanguage(int value) {
		// Unlike restoreLanguage, this does not check isLanguageEnabled.
		this.getLanguageManager().setLanguage(this, value);
	}

	public void playSound(int value) {
		if (this.isSoundEnabled()) {
			this.getSoundPlayer().playSound(this, value);
		}
	}

	public boolean isImageLoaderEnabled() {
		return false;
	}

	public int[] getSoundResIds() {
		return new int[0];
	}

	private void initImageLoader() {
		if (this.isImageLoaderEnabled()) {
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
					this.getApplicationContext());
			if (this.isImageCacheEnabled()) {
				// getImageDownloader returns null by default, so enabling the image cache also
				// needs that override.
				builder.imageDownloader(this.getImageDownloader());
			}
			if (this.isDiskCacheEnabled()) {
				// Disk caching is applied through the default display options, so it covers every
				// displayImage call that passes no options of its own.
				builder.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisk(true).build());
			}
			ImageLoaderConfiguration config = builder.build();
			ImageLoader.getInstance().init(config);
		}
	}

	protected boolean isDiskCacheEnabled() {
		return false;
	}

	protected boolean isImageCacheEnabled() {
		return false;
	}

	protected BaseImageDownloader getImageDownloader() {
		return null;
	}

	public boolean getSettingBoolean(String name) {
		if (this.isSettingsEnabled()) {
			try {
				// Gives false for a missing entry, a null table or a null value; parseBoolean is
				// true only for "true", ignoring case.
				return Boolean
						.parseBoolean(((SettingEntry) this.getSettings().get(name)).value);
			} catch (Exception ex) {
			}
		}
		return false;
	}

	public void putSetting(String name, Object value) {
		if (this.isSettingsEnabled()) {
			// An existing entry is updated in place. A null value clears it, and types other than
			// String, Boolean or Integer leave it unchanged.
			if (this.getSettings().containsKey(name)) {
				try {
					if (value == null) {
						((SettingEntry) this.getSettings().get(name)).value = null;
					} else {
						if (value instanceof String) {
							((SettingEntry) this.getSettings().get(name)).value = (String) value;
						} else {
							if (value instanceof Boolean) {
								((SettingEntry) this.getSettings().get(name)).value = Boolean
										.toString((Boolean) value);
							} else {
								if (value instanceof Integer) {
									((SettingEntry) this.getSettings().get(name)).value = Integer
											.toString((Integer) value);
								}
							}
						}
					}
				} catch (Exception ex) {
				}
			} else {
				// A new entry is created only for a non-null value; an unsupported type adds the
				// entry with its value unassigned.
				if (value != null) {
					try {
						SettingEntry setting = new SettingEntry();
						setting.name = name;
						if (value instanceof String) {
							setting.value = (String) value;
						} else {
							if (value instanceof Boolean) {
								setting.value = Boolean
										.toString((Boolean) value);
							} else {
								if (value instanceof Integer) {
									setting.value = Integer
											.toString((Integer) value);
								}
							}
						}
						// Exceptions, such as a null table from getSettings, are swallowed and the
						// setting is dropped.
						this.getSettings().put(name, setting);
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/**
	 * Subclasses that enable settings must return the live table here, since reads and writes go
	 * through it.
	 */
	protected Hashtable getSettings() {
		return null;
	}

	/**
	 * Called on PreloadTask's background thread with whatever the repository loaded.
	 */
	protected void onSettingsLoaded(Hashtable settings) {
	}

	protected SettingsRepository createSettingsRepository() {
		return null;
	}
}
