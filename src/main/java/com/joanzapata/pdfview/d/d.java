package com.joanzapata.pdfview.d;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Handles touch gestures on pdf view
 */
public class d implements View.OnTouchListener {

    private float b;
    private float c;
    private float d;
    private float e;
    /**
     * j and k hold the ACTION_DOWN position that the tap test measures against.
     */
    private float j;
    private float k;
    private float f;
    /**
     * Time of the previous tap in ms, or 0 when no tap is waiting for a second one.
     */
    private long l;
    private h a = h.NONE;

    private f g;
    private g h_2;
    private e i;

    /**
     * Sets the distance between the two pointers for future calculation for
     * pinch to zoom gesture.
     */
    private void a(final MotionEvent touchEvent) {
        f = e(touchEvent);
    }

    /**
     * A tap must last under 500 ms and move less than 5 px: down (10,10), up (13,14) gives length
     * 5, which is not a tap. A null event is never a tap.
     */
    private boolean a(MotionEvent event, float downX, float downY, float upX, float upY) {
        boolean isTap = false;
        if (event != null) {
            long eventDuration = event.getEventTime() - event.getDownTime();
            float length = PointF.length(downX - upX, downY - upY);
            if (eventDuration < 500 && length < 5)
                // Tap
                isTap = true;
        }
        return isTap;
    }

    /**
     * Ends the drag by calling drag listener.
     */
    private void b() {
        // Calls the drag listener without a null check, so one must be set before touches arrive.
        g.c(b, c);
    }

    /**
     * Handles pinch-to-zoom
     */
    private void b(final MotionEvent touchEvent) {
        // The zoom factor is the ratio to the previous span: 100 px then 120 px gives 1.2, with
        // the first pointer as the focus.
        final float span = e(touchEvent);
        if (h_2 != null)
            h_2.a(span / f,
                    new PointF(touchEvent.getX(0), touchEvent.getY(0)));
        // Keeping the new span makes each call report the change since the last move, not since
        // the pinch began.
        f = span;
    }

    /**
     * Sets the start drag points.
     */
    private void c(final MotionEvent touchEvent) {
        b = touchEvent.getX(0);
        c = touchEvent.getY(0);
        // Like b(), this needs a drag listener to be set.
        g.a(b, c);
    }

    /**
     * Handles drag to drag the screen view.
     */
    private void d(final MotionEvent touchEvent) {
        float x = touchEvent.getX(0);
        float y = touchEvent.getY(0);

        if (g != null) g.b(x - b, y - c);

        // Each offset is relative to the last move: moving from x 100 to 130 reports 30, then to
        // 135 reports 5.
        b = x;
        c = y;
    }

    /**
     * Calculates the distance between the two pointers
     */
    private float e(MotionEvent touchEvent) {
        // Returns 0 with fewer than two pointers, so index 1 is never read.
        return touchEvent.getPointerCount() < 2 ? 0 : PointF.length(
                touchEvent.getX(0) - touchEvent.getX(1), touchEvent.getY(0)
                        - touchEvent.getY(1));
    }

    /**
     * Setter for tap listener.
     */
    public void a(final e listener) {
        this.i = listener;
    }

    /**
     * Setter for drag listener.
     */
    public void a(final f listener) {
        this.g = listener;
    }

    /**
     * Setter for zoom listener.
     */
    public void a(final g listener) {
        this.h_2 = listener;
    }

    /**
     * Function that is called on touch event. Indicates the touch is a zoom
     * gesture or a drag gesture.
     */
    @Override
    public boolean onTouch(final View view, final MotionEvent touchEvent) {

        // getAction() is not masked, so pointer events keep their pointer index bits. A second
        // finger arrives as ACTION_POINTER_2_DOWN, and ACTION_POINTER_DOWN matches only pointer
        // index 0.
        switch (touchEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                c(touchEvent);
                a = h.DRAG;
                j = touchEvent.getX();
                k = touchEvent.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                d = touchEvent.getX(0);
                e = touchEvent.getY(0);
                c(touchEvent);
                a(touchEvent);
                a = h.ZOOM;
                break;

            case MotionEvent.ACTION_POINTER_2_DOWN:
                c(touchEvent);
                a(touchEvent);
                a = h.ZOOM;
                break;

            case MotionEvent.ACTION_UP:
                // Every release ends the drag, even when it also counts as a tap.
                a = h.NONE;
                b();

                float upX = touchEvent.getX();
                float upY = touchEvent.getY();
                if (a(touchEvent, j, k, upX, upY)) {
                    long current = System.currentTimeMillis();
                    // A second tap within 280 ms of the first fires the listener. Resetting to 0
                    // makes a third tap start a new pair.
                    if (current - l < 280) {
                        if (i != null) i.d(upX, upY);
                        l = 0;
                    } else
                        l = current;
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                a = h.DRAG;
                b = d;
                c = e;
                c(touchEvent);
                break;

            case MotionEvent.ACTION_POINTER_2_UP:
                a = h.DRAG;
                break;

            case MotionEvent.ACTION_MOVE:
                switch (a) {
                    case DRAG:
                        break;
                    case ZOOM:
                        // Update second point
                        d = touchEvent.getX(1);
                        e = touchEvent.getY(1);
                        b(touchEvent);
                        break;
                    default:
                        // With no gesture in progress, moves are ignored.
                        return true;
                }
                // DRAG and ZOOM both reach this, so a pinch also pans by the first pointer's
                // movement.
                d(touchEvent);
                break;
            default:
                break;
        }

        return true;
    }
}
