/*
 * Checks the shake screen against a Robolectric sensor manager. An accelerometer is registered
 * with the shadow before the activity is built, so the screen has a sensor to listen to. Readings
 * are then pushed straight to every registered listener. One test checks that only a strong
 * reading opens the sketch dialog, and the other that pausing unregisters the screen's
 * shakeController.
 */
package com.example.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.melderio.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class LocalYaoActivityTest {

    @Test
    public void aShakeWithoutACountOpensTheSketchDialog() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager shadow = shadowOf(sensors);
        shadow.addSensor(accelerometer);
        // JSWebView.startShakepage without a count
        LocalYaoActivity shake = Robolectric.buildActivity(LocalYaoActivity.class,
                new Intent().setClassName("com.melderio.client", LocalYaoActivity.class.getName())).setup().get();

        // Gravity alone, 9.8 on z and nothing on x or y, must not count as a shake, so no dialog
        // exists yet.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 0f, 9.8f }).build());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // A push of 25 on x on top of gravity is strong enough to open the dialog.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 25f, 3f, 9.8f }).build());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message is compared with the resource string rather than a literal, so the check
        // follows the app's own text.
        assertEquals(shake.getString(R.string.shake_sketch_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void thePausedScreenNoLongerListensToTheSensor() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        LocalYaoActivity shake = Robolectric.buildActivity(LocalYaoActivity.class).setup().pause().get();
        // After pause, the listener that setup registered must no longer be attached to the sensor
        // manager.
        assertFalse(shadowOf(sensors).hasListener(shake.shakeController));
    }
}
