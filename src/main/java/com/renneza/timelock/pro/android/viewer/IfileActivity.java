/*
 * Shows an on/off switch for a sharing server, with the switch image, status text and URL showing
 * the current state. A click goes to toggle, which checks a cooldown and canEnable, flips enabled,
 * redraws the view, and then calls startServer or stopServer. getUrl, canEnable, startServer and
 * stopServer do nothing here and are meant to be overridden by subclasses. onResume always resets
 * the state to off, and onPause switches off a running server and clears the application's cached
 * files.
 */
package com.renneza.timelock.pro.android.viewer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renneza.timelock.pro.android.LockTimeoutActivity;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;

public class IfileActivity extends LockTimeoutActivity {

	private final View.OnClickListener clickListener = new ActivationToggleListener(
			this);
	boolean enabled;
	Drawable onDrawable;
	Drawable offDrawable;
	/**
	 * Time of the last switch-off; 0 means there was none, so the first toggle always passes the
	 * cooldown check.
	 */
	private long lastToggleTime = 0l;

	private void exitActivity() {
		this.finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	private void bindClickListener() {
		View activationSwitch = findViewById(R.id.ifileActivated);
		activationSwitch.setOnClickListener(clickListener);
	}

	private Drawable getOnDrawable() {
		if (onDrawable == null) {
			onDrawable = getResources().getDrawable(R.drawable.switch_on);

		}
		return onDrawable;
	}

	private Drawable getOffDrawable() {
		if (offDrawable == null) {
			offDrawable = getResources().getDrawable(R.drawable.switch_off);
		}
		return offDrawable;
	}

	void toggle() {
		// ignore toggles within 3 seconds of the last switch-off
		if (System.currentTimeMillis() - lastToggleTime < 3000L) {
			// Example: switched off at t=10000 ms, a tap at 12000 ms gives 2000 < 3000 and is
			// refused, while a tap at 13000 ms goes ahead.
			Toast.makeText(this, "Please wait sometime..", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// A subclass can veto the change, in which case the state and the view stay as they were.
		if (!canEnable(enabled))
			return;

		enabled = !enabled;

		updateView(enabled);

		if (!enabled) {
			// Only switching off records the time, so the cooldown limits how soon the server can
			// be started again.
			lastToggleTime = System.currentTimeMillis();
			stopServer();
		} else {
			startServer();
		}

	}

	/**
	 * Empty here; subclasses return the address shown while enabled.
	 */
	protected String getUrl() {
		return "";
	}

	protected void updateView(boolean enabled) {
		ImageView onOffSwitch = (ImageView) findViewById(R.id.ifileActivated);
		if (!enabled || onOffSwitch == null) {
			onOffSwitch.setImageDrawable(getOffDrawable());

		} else {
			onOffSwitch.setImageDrawable(getOnDrawable());

		}

		TextView statusTextView = (TextView) findViewById(R.id.status);
		TextView urlTextView = (TextView) findViewById(R.id.url);
		if (enabled) {
			urlTextView.setVisibility(View.VISIBLE);
			urlTextView.setText(getUrl());
			statusTextView.setText(R.string.ifile_status_enable);
		} else {
			urlTextView.setVisibility(View.GONE);
			statusTextView.setText(R.string.ifile_status_disable);
		}

	}

	protected void startServer() {

	}

	protected boolean canEnable(boolean currentState) {
		return true;
	}

	protected void stopServer() {

	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ifile);
		// Must follow setContentView, since the switch is looked up in the layout it inflates.
		bindClickListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Going through toggle stops the server and also keeps enabled, the view and
		// lastToggleTime in step.
		if (enabled) {
			toggle();
		}
		TimeLockApplication app = (TimeLockApplication) getApplication();
		app.clearCachedFiles();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Always starts off, matching the server that onPause stopped.
		enabled = false;
		updateView(enabled);
	}

}
