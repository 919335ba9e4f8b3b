// Stand-in for kankan.wheel.widget.adapters.WheelViewAdapter of the "android-wheel" library
// (Yuri Kanivets), which is not served as a jar; only the members WheelView uses.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
