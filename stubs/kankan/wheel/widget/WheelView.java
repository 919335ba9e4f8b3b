// Stand-in for kankan.wheel.widget.WheelView of the "android-wheel" library (Yuri Kanivets),
// which is not served as a jar. A plain View that shows its adapter's current item, moves one
// item per drag step (not cyclic, as the library's default) and tells its change listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
    private WheelViewAdapter adapter;
    private final ArrayList<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
    private int currentItem = 0;
    private View itemView;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // No data set observer is registered, since the adapter here has no such method, so later
        // changes to the adapter's items appear only on the next redraw, whereas the library's
        // wheel registers one and rebuilds on each change.
        adapter = viewAdapter;
        itemView = null;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index outside the adapter's items is ignored; a change is passed to the listeners. */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener listener : listeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    /** Dragging by a third of the height moves one item: up shows the next, down the previous. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float step = Math.max(1, getHeight() / 3);
                while (lastY - event.getY() >= step) {
                    lastY -= step;
                    setCurrentItem(currentItem + 1);
                }
                while (event.getY() - lastY >= step) {
                    lastY += step;
                    setCurrentItem(currentItem - 1);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Only the current item is drawn, stretched over the whole view, whereas the library lays
        // out several visible items around it with shading.
        itemView = adapter.getItem(currentItem, itemView, null);
        if (itemView == null) {
            return;
        }
        itemView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        itemView.layout(0, 0, getWidth(), getHeight());
        itemView.draw(canvas);
    }
}
