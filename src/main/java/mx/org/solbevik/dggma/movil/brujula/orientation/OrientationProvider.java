package mx.org.solbevik.dggma.movil.brujula.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import mx.org.solbevik.dggma.movil.brujula.CompassActivity;

/**
 * Lee un sensor de orientación por medio del SensorManager de la pantalla de la brújula y avisa de
 * cada lectura a su OrientationListener.
 */
public class OrientationProvider implements SensorEventListener {

    private final int sensorType;
    private SensorManager sensorManager;
    private OrientationListener listener;
    private boolean listening;

    public OrientationProvider(int sensorType) {
        this.sensorType = sensorType;
    }

    /**
     * The manager is taken from the current CompassActivity on each call, since the provider
     * outlives the activity that created it.
     */
    private static SensorManager getSensorManager() {
        return (SensorManager) CompassActivity.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean isSupported() {
        return getSensorManager().getDefaultSensor(sensorType) != null;
    }

    public boolean isListening() {
        return listening;
    }

    public void startListening(OrientationListener orientationListener) {
        listener = orientationListener;
        sensorManager = getSensorManager();
        listening = sensorManager.registerListener(this, sensorManager.getDefaultSensor(sensorType),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopListening() {
        listening = false;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * The orientation sensor gives the azimuth (the heading), the pitch and the roll, in degrees.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float azimuth = event.values[0];
        float pitch = event.values[1];
        float roll = event.values[2];
        listener.onOrientationChanged(Orientation.of(pitch, roll), pitch, roll, azimuth);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
