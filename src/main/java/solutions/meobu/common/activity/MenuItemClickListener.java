/*
 * A click handler for the drawer list. It marks the tapped row as checked and then passes its
 * position to the host MenuActivity's onMenuItemSelected. The host activity must be a
 * MenuActivity, or the cast fails.
 */
package solutions.meobu.common.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class MenuItemClickListener
  implements AdapterView.OnItemClickListener
{
  final MenuActivity$ListMenu menu;
  private final ListView listView;

  MenuItemClickListener(MenuActivity$ListMenu menu, ListView listView)
  {
    this.menu = menu;
    this.listView = listView;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    this.listView.setItemChecked(position, true);
    ((MenuActivity)this.menu.getActivity()).onMenuItemSelected(position);
  }
}
