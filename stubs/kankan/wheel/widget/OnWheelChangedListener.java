// Stand-in for kankan.wheel.widget.OnWheelChangedListener of the "android-wheel" library
// (Yuri Kanivets), which is not served as a jar; only the member the app calls.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
