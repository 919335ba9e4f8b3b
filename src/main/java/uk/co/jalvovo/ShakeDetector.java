/*
 * Detects shakes from accelerometer events and reports them to registered ShakeListener objects.
 * onSensorChanged turns each reading into a ShakeSample holding the change since the previous
 * reading. At most every 200 ms, detectShake counts direction reversals in the last 1.5 s of
 * samples. After a shake, listeners are notified and readings are ignored for 1 s. start registers
 * for sensor events and stop unregisters.
 */
package uk.co.jalvovo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShakeDetector implements SensorEventListener {

	private List recentSamples = new ArrayList();
	private long lastShakeTime = 0;
	private long lastProcessTime;
	
	private float lastX = 0, lastY = 0, lastZ = 0;
	
	ArrayList listeners = new ArrayList();
	SensorManager sensorManager;
	
	public ShakeDetector(Context context) {
		super();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public void start() {
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void addListener(ShakeListener l) {
		listeners.add(l);
	}
	
	public void stop() {
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
		long now = System.currentTimeMillis();
		// A one second cooldown after each detected shake.
		if (lastShakeTime!=0 && now-lastShakeTime<1000) return;
		
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		
		// Zero previous values mean there is no baseline yet, either at first or after a shake
		// reset, so that reading only sets the baseline. A repeated identical reading adds no
		// sample.
		if (lastX!=0 && lastY!=0 && lastZ!=0 && (lastX!=x||lastY!=y||lastZ!=z)) {
			// Each delta is the previous value minus the current one.
			ShakeSample s = new ShakeSample(this, lastX-x, lastY-y, lastZ-z, now);
			recentSamples.add(s);
			// Samples are recorded on every change, but analysis runs at most once per 200 ms
			// window.
			if (now-lastProcessTime>200) {
				lastProcessTime = now;
				detectShake();
			}
		}
		
		lastX=x;
		lastY=y;
		lastZ=z;
	}

	public void detectShake() {
		long now = System.currentTimeMillis();
		long cutoff = now-1500;
		// Drops samples older than 1.5 s from the head, since they are stored in time order.
		while (recentSamples.size()>0 && ((ShakeSample)recentSamples.get(0)).timestamp<cutoff) {
			recentSamples.remove(0);
		}
		
		int posX=0, posY=0, posZ=0, negX=0, negY=0, negZ=0;
		int lastXSign=0, lastYSign=0, lastZSign=0;
		Iterator i = recentSamples.iterator();
		while (i.hasNext()) {
			ShakeSample s = (ShakeSample) i.next();
			
			// A swing counts only when an axis moves past 2 in the direction opposite to its last
			// counted swing. For example, dx of 3, 3, -3, 3 gives posX 2 and negX 1.
			if(s.dx>2 && lastXSign<1) {
				posX++;
				lastXSign = 1;
			}
			if(s.dx<-2 && lastXSign>-1) {
				negX++;
				lastXSign = -1;
			}
			if(s.dy>2 && lastYSign<1) {
				posY++;
				lastYSign = 1;
			}
			if(s.dy<-2 && lastYSign>-1) {
				negY++;
				lastYSign = -1;
			}
			if(s.dz>2 && lastZSign<1) {
				posZ++;
				lastZSign = 1;
			}
			if(s.dz<-2 && lastZSign>-1) {
				negZ++;
				lastZSign = -1;
			}
		}
		//at least 7 swings each way on any one axis within 1.5 seconds
		if ((posX>=7 && negX>=7) || (posY>=7 && negY>=7) || (posZ>=7 && negZ>=7)) {
			lastShakeTime = System.currentTimeMillis();
			// Zeroing the last readings forces a fresh baseline, so the first reading after the
			// cooldown makes no sample.
			lastX = 0;
			lastY = 0;
			lastZ = 0;
			recentSamples.clear();
			notifyListeners();
		}
	}
	
	protected void notifyListeners() {
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			ShakeListener l = (ShakeListener) i.next();
			l.onShake();
		}
	}
	
}
