/*
 * Adapts a ListBinder to the list adapter contract that Android list views use. Counts and items
 * are read from the binder's current list on every call. Each item's own type picks its layout.
 * The binder inflates a view only when no recycled view is passed in, and every view is then
 * rebound.
 */
package app.files;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class BinderAdapter extends BaseAdapter {

    final ListBinder owner;
    protected BinderAdapter(ListBinder owner){
        this.owner = owner;
    }
    public int getLayoutCount(){
        return this.owner.layoutIds.length;
    }
    /**
     * Null or out-of-range items get type 0, so the first layout is the fallback. Otherwise the
     * item must be a ListItem, and its type indexes owner.layoutIds.
     */
    public int getLayoutType(int position){
        int i = 0;
        if(this.getItem(position) != null){
            i = ((ListItem)this.getItem(position)).getItemType();
        }
        return i;
    }
    @Override
    public int getCount() {
        int c = 0;
        ArrayList items = this.owner.getItems();
        if(items != null){
            c = items.size();
        }
        return c;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        ArrayList items = this.owner.getItems();
        // Positions outside 0..size-1 yield null rather than throwing; for example, position 5 in
        // a 5-item list gives null.
        if(items != null && position < items.size() && position >= 0){
            item = items.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position){
        return this.getLayoutType(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int layoutId = this.getItemViewType(position);
        // A recycled view is reused as given. ListView recycles by view type, so the recycled view
        // already matches layoutId.
        if(view == null){
            view = this.owner.createItemView(position, layoutId, parent);
        }
        this.owner.bindView(position, layoutId, view);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return this.getLayoutCount();
    }
}
