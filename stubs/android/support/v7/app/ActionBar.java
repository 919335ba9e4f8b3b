// Stand-in for appcompat-v7's android.support.v7.app.ActionBar (not served as a jar):
// forwards the members the app calls to the platform android.app.ActionBar.
package android.support.v7.app;

import android.content.Context;

public class ActionBar {

	private final android.app.ActionBar actionBar;

	ActionBar(android.app.ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setHomeButtonEnabled(boolean enabled) {
		actionBar.setHomeButtonEnabled(enabled);
	}

	public Context getThemedContext() {
		return actionBar.getThemedContext();
	}
}
