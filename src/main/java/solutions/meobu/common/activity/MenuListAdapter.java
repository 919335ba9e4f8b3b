/*
 * An ArrayAdapter for the drawer list that builds each row with the standard text view. It then
 * hands the row and its position to the host MenuActivity's bindMenuItem.
 */
package solutions.meobu.common.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

class MenuListAdapter extends ArrayAdapter
{
  final MenuActivity$ListMenu menu;

  MenuListAdapter(MenuActivity$ListMenu menu, Context context, int resource, int textViewResourceId, List items)
  {
    super(context, resource, textViewResourceId, items);
    this.menu = menu;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // The superclass sets the row's text, so bindMenuItem can override that text or add to it.
    View itemView = super.getView(position, convertView, parent);
    ((MenuActivity)this.menu.getActivity()).bindMenuItem(position, itemView);
    return itemView;
  }
}
