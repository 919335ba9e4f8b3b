package com.renneza.timelock.pro.android;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards touch events to the note detail's gesture detector.
 */
class NoteTouchListener implements View.OnTouchListener
{
	final ActivityNoteDetail noteDetail;
	
	NoteTouchListener(ActivityNoteDetail noteDetail_)
	{
		noteDetail = noteDetail_;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		noteDetail.getScaleDetector().onTouchEvent(event);
		// Returning false leaves the event unconsumed, so the view still handles it after the
		// gesture detector sees it.
		return false;
	}
}
