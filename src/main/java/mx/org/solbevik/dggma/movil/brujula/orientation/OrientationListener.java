package mx.org.solbevik.dggma.movil.brujula.orientation;

/**
 * Recibe los cambios de orientación de un OrientationProvider.
 */
public interface OrientationListener {
    /**
     * @param orientation la posición del dispositivo.
     * @param tilt        la inclinación (pitch) del sensor, en grados.
     * @param roll        el giro (roll) del sensor, en grados.
     * @param rotation    el rumbo en grados, de 0 a menos de 360.
     */
    void onOrientationChanged(Orientation orientation, float tilt, float roll, float rotation);

    void onCalibrationSaved(boolean saveSuccessful);

    void onCalibrationReset(boolean resetSuccessful);
}
