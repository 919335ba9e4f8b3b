/*
 * Wraps ViewPager touch interception so that an IllegalArgumentException thrown by the superclass
 * is swallowed.
 */
package common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores the IllegalArgumentException zoomable pages cause while it intercepts
 * touches.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false does not intercept, so the event passes on to the child page instead
            // of starting a page swipe.
            return false;
        }
    }
}
