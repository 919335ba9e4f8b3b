/*
 * Copies each wheel's new index into the matching time field of the activity, so the set button
 * applies what the wheels show.
 */
package com.renneza.timelock.pro.android;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * The change listener for input passcode fields.
 */
class WheelChangeListener implements OnWheelChangedListener
{
	final ChangePasscodeActivity activity;
	
	WheelChangeListener(ChangePasscodeActivity activity_)
	{
		activity = activity_;
	}
	
    @Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
    	if (wheel == activity.secondWheel) {
    		activity.second = newValue;
    	} else if(wheel == activity.hourWheel) {
            activity.hour = newValue;
        }
        else {
        	// Any wheel other than the second or hour wheel is taken as the minute wheel.
        	activity.minute = newValue;        	
        }
    }	
}
