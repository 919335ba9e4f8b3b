/*
 * An adapter base class over an ArrayList of items that uses a single row layout. A row is
 * inflated only when no recycled view is supplied, and subclasses fill each row in bindView on
 * every getView call.
 */
package solutions.meobu.common.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter extends BaseAdapter {

	private ArrayList items;
	private int layoutResId;
	
	public BaseListAdapter( int layout ) {
		layoutResId = layout;
	}
	
	/**
	 * Creates an empty list on demand, so getCount returns 0 instead of failing before setItems is
	 * called.
	 */
	public ArrayList getItems() {
		if ( items == null ) {
			items = new ArrayList();
		}
		return items;
	}
	
	/**
	 * A null list becomes an empty one. A non-null list is stored by reference, so later changes
	 * to it show on the next data refresh.
	 */
	public void setItems( ArrayList list ) {
		if ( list == null ) {
			items = new ArrayList();
		} else {
			items = list;
		}
	}
	
	
	protected View inflateView( int position, View convertView, ViewGroup parent ) {
		
		LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
		
		// Passing false attaches the row to parent only for its layout parameters, and the list
		// adds it itself.
		return inflater.inflate( layoutResId, parent, false );
	}

	@Override
	public int getCount() {
		return getItems().size();
	}

	@Override
	public Object getItem(int position) {
		return getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids are not stable when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if ( convertView == null ) {
			convertView = inflateView( position, convertView, parent );
		}
		bindView( position, convertView, parent );
		return convertView;
	}
	
	protected abstract void bindView( int position, View view, ViewGroup parent ); 
	

}
