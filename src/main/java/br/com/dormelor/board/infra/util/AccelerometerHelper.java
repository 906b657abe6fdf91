/*
 * Turns device tilt into one of four move commands for a listener. start registers for
 * accelerometer events at game rate, and stop unregisters. Between them, each event is rotated
 * into screen axes and ignored when its strength is small. Otherwise it is classed as vertical or
 * horizontal by whichever axis dominates, and its sign against the baseline picks the direction. A
 * command is sent only when it differs from the last one, so holding a tilt yields a single move.
 */
package br.com.dormelor.board.infra.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class AccelerometerHelper {
	/**
	 * Readings whose x/y magnitude is under 2 (m/s² for the accelerometer) are ignored; for
	 * example (1, 1) gives about 1.41 and sends nothing.
	 */
	private static final float ACCELEROMETER_THRESHOULD = 2;

	/**
	 * Last command sent, or -1 after start so the first strong tilt always gets through.
	 */
	public int lastCommand = -1;

	public static final int UP = 0;
	public static final int DOWN = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;
	private Sensor mAccelerometer;
	private SensorManager mSensorManager;
	private Display mDisplay;
	private WindowManager mWindowManager;
	private CommandListener listener;

	public float sensorX;
	public float sensorY;
	public float baselineX;
	public float baselineY;

	private SensorListener sensorListener;
	/**
	 * Set by stop so that any event still arriving after unregistering is dropped.
	 */
	boolean stopping = false;

	boolean calibrate = true;

	float mSensorYBaseline = 0.0f;
	float mSensorXBaseline = 0.0f;

	public AccelerometerHelper(Activity activity, CommandListener listener) {
		mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = mWindowManager.getDefaultDisplay();
		sensorListener = new SensorListener();
		this.listener = listener;
		// A null listener is replaced by a no-op one so onSensorChanged can call it without
		// checks.
		if(this.listener == null){
			this.listener = new SimpleCommandListener();
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(sensorListener);
		stopping = true;
	}

	public void start() {
		// Resetting calibrate makes the first event after each start be skipped.
		calibrate = true;
		lastCommand = -1;
		stopping = false;
		mSensorManager.registerListener(sensorListener, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	private class SensorListener implements SensorEventListener {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				if(stopping)return;
				// acelerometro
				float mSensorX = 0;
				float mSensorY = 0;
				// Maps device axes to screen axes by display rotation, so a tilt toward the
				// screen's top reads the same on every rotation; at 90 degrees, x becomes the
				// negated device y.
				switch (mDisplay.getOrientation()) {
				case Surface.ROTATION_0:
					mSensorX = event.values[0];
					mSensorY = event.values[1];
					break;
				case Surface.ROTATION_90:
					mSensorX = -event.values[1];
					mSensorY = event.values[0];
					break;
				case Surface.ROTATION_180:
					mSensorX = -event.values[0];
					mSensorY = -event.values[1];
					break;
				case Surface.ROTATION_270:
					mSensorX = event.values[1];
					mSensorY = -event.values[0];
					break;
				}
				// The first reading after start is discarded, not stored as a baseline; the
				// baselines keep whatever their fields hold.
				if (calibrate) {
					calibrate = false;
					return;
				}
				sensorX = mSensorX;
				sensorY = mSensorY;
				baselineX = mSensorXBaseline;
				baselineY = mSensorYBaseline;
				boolean belowThreshold = Math.hypot(sensorX, sensorY) < ACCELEROMETER_THRESHOULD;
				if (belowThreshold) {
					return;
				}
				// A ratio above 1 in size means y dominates: x=1, y=3 gives 3 and a vertical move.
				// When x is 0 the quotient is infinite, still vertical; both being 0 cannot reach
				// here because that is below the threshold.
				float direction = mSensorY / mSensorX;
				if (Math.abs(direction) > 1) {
					float offset = mSensorY - mSensorYBaseline;
					if ((offset) > 0) {
						if(lastCommand != DOWN){
							listener.moveDown();
							lastCommand = DOWN;
						}
					} else {
						if(lastCommand != UP){
							listener.moveUp();
							lastCommand = UP;
						}
					}
				} else {
					float offset = mSensorX - mSensorXBaseline;
					// Positive x beyond the baseline maps to moveLeft, otherwise moveRight; for
					// x=-3, y=1 the ratio is about -0.33, so the move is horizontal and goes
					// right.
					if (offset > 0) {
						if(lastCommand != LEFT){
							listener.moveLeft();
							lastCommand = LEFT;
						}
					} else {
						if(lastCommand != RIGHT){
							listener.moveRight();
							lastCommand = RIGHT;
						}
					}
				}
			}
		}

	}

	public static interface CommandListener {
		public void moveUp();
		public void moveDown();
		public void moveLeft();
		public void moveRight();
	}
	
	public class SimpleCommandListener implements CommandListener{

		public void moveUp() { }
		public void moveDown() { }
		public void moveLeft() { }
		public void moveRight() { }
	}
}
