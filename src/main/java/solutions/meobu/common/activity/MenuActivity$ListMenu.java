/*
 * A fragment holding the navigation drawer's list. onCreateView inflates a ListView and routes its
 * clicks to MenuItemClickListener, and setMenuItems later fills it through a MenuListAdapter.
 */
package solutions.meobu.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renneza.timelock.pro.android.R;

import java.util.ArrayList;

public class MenuActivity$ListMenu extends Fragment
{

  private ArrayAdapter menuAdapter;
  
  private android.support.v7.app.ActionBar getActionBarCompat() {
	// The cast requires the host activity to be an ActionBarActivity.
	return ((android.support.v7.app.ActionBarActivity)getActivity()).getSupportActionBar();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    ListView localListView = (ListView)inflater.inflate(R.layout.menuactivity_list, container, false);
    localListView.setOnItemClickListener(new MenuItemClickListener(this, localListView));
    return localListView;
  }

  public void setMenuItems(ArrayList items)
  {
    // Must run after onCreateView, since it reads getView(). The action bar's themed context makes
    // the rows match the action bar theme.
    this.menuAdapter = new MenuListAdapter(this, getActionBarCompat().getThemedContext(), android.R.layout.simple_list_item_1, android.R.id.text1, items);
    ((ListView)getView().findViewById(R.id.menulist)).setAdapter(this.menuAdapter);
  }
}
