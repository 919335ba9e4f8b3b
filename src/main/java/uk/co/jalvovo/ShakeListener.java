/*
 * A callback type that ShakeDetector calls once for each detected shake.
 */
package uk.co.jalvovo;

public abstract class ShakeListener {
	public abstract void onShake();
}
