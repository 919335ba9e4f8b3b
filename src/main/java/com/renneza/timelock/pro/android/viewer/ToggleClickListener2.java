package com.renneza.timelock.pro.android.viewer;

import android.view.View;

class ToggleClickListener2 implements View.OnClickListener {

	final IfileActivity activity;

	ToggleClickListener2(IfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggle();

	}

}
