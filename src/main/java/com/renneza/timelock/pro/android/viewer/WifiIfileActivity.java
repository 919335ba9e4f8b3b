/*
 * Lets the switch screen serve content over Wi-Fi. Switching on needs Wi-Fi enabled and connection
 * info present; it then builds the displayed URL from the local IP and port 1234, starts a lazily
 * built HandlerRegistry server and calls markIdle. Switching off stops that server and calls
 * markActive. It also supplies lazily created data stores: the ContentDao serves as the tracker,
 * while the folder, note and voice stores are opened and closed along with tracking.
 */
package com.renneza.timelock.pro.android.viewer;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.files.DataSource;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.FolderDao;
import com.renneza.timelock.pro.android.data.NoteStore;
import com.renneza.timelock.pro.android.data.VoiceMemoStore;
import com.renneza.timelock.pro.android.io.IoUtils;
import com.renneza.timelock.pro.android.io.WebServer;

public class WifiIfileActivity extends IfileActivity {

	private WebServer httpServer;
	private ContentDao fileStore;
	private FolderDao folderStore;
	private NoteStore noteStore;
	private VoiceMemoStore voiceStore;

	/**
	 * Empty until canEnable succeeds; updateView shows it only while enabled.
	 */
	private String url = "";

	private WebServer getHttpServer() {
		if (httpServer == null) {
			// Created once and reused, so every toggle starts and stops the same server instance.
			httpServer = new HandlerRegistry(this);
		}
		return httpServer;
	}

	@Override
	protected String getUrl() {
		return url;
	}

	@Override
	protected void startServer() {
		super.startServer();
		getHttpServer().start();
		markIdle();
	}

	@Override
	protected boolean canEnable(boolean currentState) {

		// The Wi-Fi checks run only when switching on; switching off goes straight to the base
		// check, which allows it.
		if (!currentState) {
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

			if (!wifiManager.isWifiEnabled()) {
				return false;
			}
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();

			if (connectionInfo == null) {
				return false;
			}

			url = "http://" + IoUtils.getLocalIpAddress() + ":1234";

		}

		return super.canEnable(currentState);
	}

	@Override
	protected void startTracking() {
		super.startTracking();
		// isTrackingEnabled returns true here, so the three stores are opened after the base
		// tracking starts.
		if (!isTrackingEnabled())
			return;

		getFolderStore().open();
		getNoteStore().open();
		getVoiceStore().open();
	}

	@Override
	protected boolean isTrackingEnabled() {
		return true;
	}

	@Override
	protected void stopTracking() {
		super.stopTracking();
		if (!isTrackingEnabled())
			return;
		// Closed in the same order they were opened, after the base stopTracking.
		getFolderStore().close();
		getNoteStore().close();
		getVoiceStore().close();
	}

	@Override
	protected DataSource getTracker() {
		// The file store acts as the tracker and, unlike the other three stores, is not opened or
		// closed here.
		return getFileStore();
	}

	@Override
	protected void stopServer() {
		super.stopServer();
		getHttpServer().stop();
		markActive();

	}

	public ContentDao getFileStore() {
		// Each store is created once per activity instance with this activity passed in, then
		// reused.
		if (fileStore == null) {
			fileStore = new ContentDao(this);
		}
		return fileStore;
	}

	public FolderDao getFolderStore() {
		if (folderStore == null) {
			folderStore = new FolderDao(this);
		}
		return folderStore;
	}

	public NoteStore getNoteStore() {
		if (noteStore == null) {
			noteStore = new NoteStore(this);
		}
		return noteStore;
	}

	public VoiceMemoStore getVoiceStore() {
		if (voiceStore == null) {
			voiceStore = new VoiceMemoStore(this);
		}
		return voiceStore;
	}

}
