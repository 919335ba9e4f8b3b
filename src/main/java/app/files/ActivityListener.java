/*
 * Forwards each shake reported through the ShakeListener base to the owning MediaActivity's
 * onShake hook.
 */
package app.files;

import uk.co.jalvovo.ShakeListener;

class ActivityListener extends ShakeListener {

	final MediaActivity activity;

	ActivityListener(MediaActivity m) {
		this.activity = m;
	}

	@Override
	public void onShake() {
		this.activity.onShake();
	}
}
