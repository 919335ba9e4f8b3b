// Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity (not served as a jar):
// a support-v4 FragmentActivity whose getSupportActionBar() wraps the platform action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * There is no Theme.AppCompat check here, unlike appcompat's activity, which throws when the theme
 * is not an AppCompat one.
 */
public class ActionBarActivity extends FragmentActivity {

	private ActionBar supportActionBar;

	public ActionBar getSupportActionBar() {
		if (supportActionBar == null && getActionBar() != null) {
			supportActionBar = new ActionBar(getActionBar());
		}
		return supportActionBar;
	}
}
