/*
 * A base activity with a navigation drawer. onCreate sets the layout, builds the drawer toggle,
 * then fills the drawer's list fragment with the subclass's items. Subclasses supply the items
 * through getMenuItems and adjust each row view in bindMenuItem. A row click reaches
 * onMenuItemSelected, which closes the drawer.
 */
package solutions.meobu.common.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.renneza.timelock.pro.android.R;

import java.util.ArrayList;

public abstract class MenuActivity extends ActionBarActivity {

	/**
	 * Stays null until setupDrawer runs, and onOptionsItemSelected relies on it.
	 */
	android.support.v4.app.ActionBarDrawerToggle drawerToggle = null;
	
	private void setupDrawer() {
		
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled( true );
		actionBar.setHomeButtonEnabled( true );
		
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer starts open each time the activity is created.
		drawerLayout.openDrawer(Gravity.START);
		
		drawerToggle = new android.support.v4.app.ActionBarDrawerToggle(
			this, drawerLayout,
			R.drawable.ic_drawer,
			0,
			0
		);
		
		// syncState is posted to the drawer layout, so it runs on a later pass of the UI thread
		// rather than inside onCreate.
		drawerLayout.post( new DrawerOpenTask( this ) );
		
		// Registering the toggle as the drawer listener keeps the indicator in step as the drawer
		// opens and closes.
		drawerLayout.setDrawerListener( drawerToggle );
	}
	
	private void setupMenuList() {
		MenuActivity$ListMenu menu = (MenuActivity$ListMenu) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		menu.setMenuItems( getMenuItems() );
	}
	
	/**
	 * Subclasses that override this should call super to keep the drawer closing after a
	 * selection.
	 */
	protected void onMenuItemSelected( int position ) {
		DrawerLayout drawerMenu = (DrawerLayout) findViewById( R.id.drawer_layout );
		drawerMenu.closeDrawer(Gravity.START);
	}
	
	protected abstract ArrayList getMenuItems();
	protected abstract void bindMenuItem( int position, View view );
	
	@Override
	protected void onCreate( Bundle bundle ) {
		
		super.onCreate( bundle );
		// The layout must be set first, because both setup steps look up views and the fragment
		// inside it.
		setContentView( R.layout.menuactivity_layout );
		
		setupDrawer();
		setupMenuList();
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		
		// The toggle handles taps on the home button before other menu items.
		if ( drawerToggle.onOptionsItemSelected( item ) ) {
			return true;
		}
		
		return super.onOptionsItemSelected( item );
	}
}
