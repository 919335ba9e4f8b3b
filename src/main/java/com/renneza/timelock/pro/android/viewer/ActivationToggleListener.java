/*
 * Forwards every click to the activity's toggle, whichever view was clicked.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

class ActivationToggleListener implements View.OnClickListener {

	final IfileActivity activity;

	ActivationToggleListener(IfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggle();

	}

}
