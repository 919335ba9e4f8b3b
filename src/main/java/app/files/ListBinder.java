/*
 * Base for list screens. A subclass supplies the item list and binds each row view. This class
 * owns the BinderAdapter and inflates layouts from layoutIds, indexed by item type. Call
 * attachToView or setListView before refresh, because refresh reads listView.
 */
package app.files;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

public abstract class ListBinder {
    int[] layoutIds;
    ListView listView;
    BinderAdapter adapter;
    public ListBinder(int[] layoutIds){
        this.adapter = new BinderAdapter(this);
        this.layoutIds = layoutIds;
        // A null array is replaced with an empty one, so layoutIds.length can always be read.
        if(this.layoutIds == null){
            this.layoutIds = new int[0];
        }
    }
    public abstract ArrayList getItems();
    public abstract void bindView(int position, int layoutType, View view);
    public View createItemView(int position, int layoutType, ViewGroup parent){
        return LayoutInflater.from(parent.getContext()).inflate(this.layoutIds[layoutType], parent, false);
    }
    public Object getItem(int position){
        return this.adapter.getItem(position);
    }
    public void attachToView(MediaActivity activity, int listViewId) {
        ListView listView = (ListView) activity.findViewById(listViewId);
        this.setListView(listView);
    }
    public void setListView(ListView listView){
        this.listView = listView;
        this.listView.setAdapter(this.adapter);
    }
    public void refresh(){
        // The list state is saved before the adapter is reset and restored afterward, so reloaded
        // data keeps the scroll position.
        Parcelable state = this.listView.onSaveInstanceState();
        this.listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetInvalidated();
        this.adapter.notifyDataSetChanged();
        this.listView.onRestoreInstanceState(state);
    }
}
