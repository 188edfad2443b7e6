package mx.org.solbevik.dggma.movil.brujula.config;

import android.hardware.Sensor;

import mx.org.solbevik.dggma.movil.brujula.orientation.OrientationProvider;

/**
 * Sensores de los que se obtiene la orientación del dispositivo.
 */
public enum Provider {
    /**
     * El sensor de orientación de Android, que entrega el rumbo, la inclinación y el giro.
     */
    ORIENTATION {
        @Override
        public OrientationProvider getProvider() {
            // One provider for the constant, so the one started in onResume is the one stopped in
            // onPause.
            if (provider == null) {
                provider = new OrientationProvider(Sensor.TYPE_ORIENTATION);
            }
            return provider;
        }
    },
    ACCELEROMETER;

    OrientationProvider provider;

    /**
     * Obtiene el proveedor de orientación del sensor; solo el sensor de orientación tiene uno.
     * @return el proveedor, o null.
     */
    public OrientationProvider getProvider() {
        return null;
    }
}
