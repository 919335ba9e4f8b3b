/*
 * Turns the raw touch events of one view into drag, pinch-zoom and double-tap callbacks. onTouch
 * is the only entry point. A first finger starts a drag, and a second finger switches the state to
 * ZOOM and records the span between the two fingers. Each later move reports the pan offset and,
 * while zooming, the span ratio since the previous move. Positions, the span and the tap time are
 * kept in fields between events, so one instance must receive every event of a gesture in order.
 */
package com.joanzapata.pdfview.d;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Handles touch gestures on pdf view
 */
public class DragPinchListener implements View.OnTouchListener {

    /**
     * lastX and lastY hold the first pointer's position at the previous drag step, which is the
     * base for the next offset.
     */
    private float lastX;
    private float lastY;
    /**
     * secondX and secondY are set from pointer 0 on ACTION_POINTER_DOWN and from pointer 1 on each
     * zoom move.
     */
    private float secondX;
    private float secondY;
    /**
     * downX and downY hold the ACTION_DOWN position that the tap test measures against.
     */
    private float downX;
    private float downY;
    /**
     * Span between the two pointers at the previous zoom step; zoom divides the new span by it.
     */
    private float distance;
    /**
     * Time of the previous tap in ms, or 0 when no tap is waiting for a second one.
     */
    private long lastTapTime;
    /**
     * Set by the down and up cases of onTouch; ACTION_MOVE reads it to choose between ignoring,
     * panning, and panning plus zooming.
     */
    private State state = State.NONE;

    private OnDragListener dragListener;
    private OnPinchListener pinchListener;
    private OnDoubleTapListener doubleTapListener;

    /**
     * Sets the distance between the two pointers for future calculation for
     * pinch to zoom gesture.
     */
    private void startZoom(final MotionEvent touchEvent) {
        // Stored as the base for the first zoom step's ratio.
        distance = distance(touchEvent);
    }

    /**
     * A tap must last under 500 ms and move less than 5 px: down (10,10), up (13,14) gives length
     * 5, which is not a tap. A null event is never a tap.
     */
    private boolean isTap(MotionEvent event, float downX, float downY, float upX, float upY) {
        boolean isTap = false;
        if (event != null) {
            // Duration is measured from the gesture's first down, so a long press that ends near
            // its start is not a tap.
            long eventDuration = event.getEventTime() - event.getDownTime();
            // Straight-line distance between the down point and the release point.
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
    private void endDrag() {
        // Calls the drag listener without a null check, so one must be set before touches arrive.
        dragListener.endDrag(lastX, lastY);
    }

    /**
     * Handles pinch-to-zoom
     */
    private void zoom(final MotionEvent touchEvent) {
        // The zoom factor is the ratio to the previous span: 100 px then 120 px gives 1.2, with
        // the first pointer as the focus.
        final float span = distance(touchEvent);
        if (pinchListener != null)
            pinchListener.onPinch(span / distance,
                    new PointF(touchEvent.getX(0), touchEvent.getY(0)));
        // Keeping the new span makes each call report the change since the last move, not since
        // the pinch began.
        distance = span;
    }

    /**
     * Sets the start drag points.
     */
    private void startDrag(final MotionEvent touchEvent) {
        // Resetting the base here makes the first offset after a new down or pointer change start
        // from zero instead of jumping.
        lastX = touchEvent.getX(0);
        lastY = touchEvent.getY(0);
        // Like endDrag(), this needs a drag listener to be set.
        dragListener.startDrag(lastX, lastY);
    }

    /**
     * Handles drag to drag the screen view.
     */
    private void drag(final MotionEvent touchEvent) {
        float x = touchEvent.getX(0);
        float y = touchEvent.getY(0);

        // The offsets still advance lastX and lastY when no drag listener is set.
        if (dragListener != null) dragListener.drag(x - lastX, y - lastY);

        // Each offset is relative to the last move: moving from x 100 to 130 reports 30, then to
        // 135 reports 5.
        lastX = x;
        lastY = y;
    }

    /**
     * Calculates the distance between the two pointers
     */
    private float distance(MotionEvent touchEvent) {
        // Returns 0 with fewer than two pointers, so index 1 is never read.
        return touchEvent.getPointerCount() < 2 ? 0 : PointF.length(
                touchEvent.getX(0) - touchEvent.getX(1), touchEvent.getY(0)
                        - touchEvent.getY(1));
    }

    /**
     * Setter for tap listener.
     */
    public void setOnDoubleTapListener(final OnDoubleTapListener listener) {
        // Replaces any earlier listener; null turns double taps off.
        this.doubleTapListener = listener;
    }

    /**
     * Setter for drag listener.
     */
    public void setOnDragListener(final OnDragListener listener) {
        this.dragListener = listener;
    }

    /**
     * Setter for zoom listener.
     */
    public void setOnPinchListener(final OnPinchListener listener) {
        // With null, zoom steps still run but only pan.
        this.pinchListener = listener;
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

            // A first finger always starts a drag and records the point the tap test measures
            // from.
            case MotionEvent.ACTION_DOWN:
                startDrag(touchEvent);
                state = State.DRAG;
                // getX() with no index reads pointer 0, the same pointer the drag follows.
                downX = touchEvent.getX();
                downY = touchEvent.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                secondX = touchEvent.getX(0);
                secondY = touchEvent.getY(0);
                startDrag(touchEvent);
                startZoom(touchEvent);
                state = State.ZOOM;
                break;

            // The second finger switches to ZOOM, and startDrag resets the pan base to pointer 0's
            // current position so the pinch pans from there.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                startDrag(touchEvent);
                startZoom(touchEvent);
                state = State.ZOOM;
                break;

            case MotionEvent.ACTION_UP:
                // Every release ends the drag, even when it also counts as a tap.
                state = State.NONE;
                endDrag();

                // The release point is also where a double tap is reported.
                float upX = touchEvent.getX();
                float upY = touchEvent.getY();
                if (isTap(touchEvent, downX, downY, upX, upY)) {
                    // Wall-clock time pairs the taps, while isTap uses the event's own times.
                    long current = System.currentTimeMillis();
                    // A second tap within 280 ms of the first fires the listener. Resetting to 0
                    // makes a third tap start a new pair.
                    if (current - lastTapTime < 280) {
                        if (doubleTapListener != null) doubleTapListener.onDoubleTap(upX, upY);
                        lastTapTime = 0;
                    } else
                        lastTapTime = current;
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                state = State.DRAG;
                lastX = secondX;
                lastY = secondY;
                startDrag(touchEvent);
                break;

            // When the second finger lifts, the first keeps dragging from its last recorded
            // position.
            case MotionEvent.ACTION_POINTER_2_UP:
                state = State.DRAG;
                break;

            case MotionEvent.ACTION_MOVE:
                switch (state) {
                    case DRAG:
                        break;
                    case ZOOM:
                        // Update second point
                        secondX = touchEvent.getX(1);
                        secondY = touchEvent.getY(1);
                        zoom(touchEvent);
                        break;
                    default:
                        // With no gesture in progress, moves are ignored.
                        return true;
                }
                // DRAG and ZOOM both reach this, so a pinch also pans by the first pointer's
                // movement.
                drag(touchEvent);
                break;
            default:
                break;
        }

        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
