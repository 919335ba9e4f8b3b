/*
 * Toggles the cache option on each click by flipping the activity's cacheEnabled flag, storing it
 * in the application, updating the view and starting a conversion.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

/**
 * Click listener that toggles the cache option.
 */
class CacheToggleListener implements View.OnClickListener
{
	final CacheActivity cacheActivity;
	
	CacheToggleListener(CacheActivity cacheActivity_) {
		cacheActivity = cacheActivity_;
	}

	@Override
	public void onClick(View v) {
		cacheActivity.cacheEnabled = !cacheActivity.cacheEnabled;
		((TimeLockApplication)cacheActivity.getApplication()).setCacheOptionEnabled(cacheActivity.cacheEnabled);
		cacheActivity.updateView(cacheActivity.cacheEnabled);
		// Receives the already flipped value.
		cacheActivity.startConversion(cacheActivity.cacheEnabled);
	}
}
