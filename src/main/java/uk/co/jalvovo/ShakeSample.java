/*
 * Holds one accelerometer change (the previous minus the current reading, per axis) and the
 * millisecond time it was recorded.
 */
package uk.co.jalvovo;

class ShakeSample {
	final ShakeDetector detector;
	public float dx,dy,dz;
	public long timestamp;
	
	public ShakeSample(ShakeDetector detector, float dx, float dy, float dz, long timestamp) {
		super();
		this.detector = detector;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		this.timestamp = timestamp;
	}
}
