/*
 * Lock option picker with five rows. The selected index lives in the application: applyLockOption
 * writes it and refreshSelection reads it to place a single checkmark. Rows are tagged with their
 * index and share one click listener.
 */
package com.renneza.timelock.pro.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class LockActivity extends BaseActivity {

	public static final int[] OPTION_IDS = new int[] {
		R.id.lockOption1, R.id.lockOption2, R.id.lockOption3,
		R.id.lockOption4, R.id.lockOption5
	};

	final View.OnClickListener itemClickListener = new LockClickListener(this);

	@Override
	public void onBackPressed() {
		exitWithSlide();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_lock);
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshSelection();
	}

	private void exitWithSlide() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	/**
	 * Only stores the index; the checkmarks are redrawn by refreshSelection, not here.
	 */
	void applyLockOption(int index) {
		TimeLockApplication app = (TimeLockApplication) getApplication();
		app.setLockOptionIndex(index);
	}

	private void bindListeners() {
		for (int i = 0; i < OPTION_IDS.length; i++) {
			View optionItem = findViewById(OPTION_IDS[i]);
			optionItem.setTag(Integer.valueOf(i));
			optionItem.setOnClickListener(itemClickListener);
		}
	}

	final void refreshSelection() {
		for (int i = 0; i < OPTION_IDS.length; i++) {
			TextView optionView = (TextView) findViewById(OPTION_IDS[i]);
			if (i == getSelectedOption()) {
				optionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkmark, 0);
			} else {
				optionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}

	/**
	 * Read from the application on every call, so no copy goes stale.
	 */
	private int getSelectedOption() {
		TimeLockApplication app = (TimeLockApplication) getApplication();
		return app.getLockOptionIndex();
	}

}
