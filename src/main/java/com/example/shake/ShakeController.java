package com.example.shake;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the phone is shaken: the accelerometer reads more than twice the
 * earth's gravity.
 */
public class ShakeController implements SensorEventListener {

	/** Told of each shake. */
	public interface Listener {
		void onShake();
	}

	private static final float SHAKE_FORCE = 2.0f * SensorManager.GRAVITY_EARTH;

	private final SensorManager sensorManager;
	private Listener listener;

	public ShakeController(Activity activity) {
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** Listens to the accelerometer (again after a pause: a listener is registered once). */
	public void start() {
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/** Stops listening until the next start. */
	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (listener != null && Math.sqrt(x * x + y * y + z * z) > SHAKE_FORCE) {
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
