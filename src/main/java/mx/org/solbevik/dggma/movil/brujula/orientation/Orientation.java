package mx.org.solbevik.dggma.movil.brujula.orientation;

/**
 * Posición del dispositivo, obtenida de la inclinación (pitch) y el giro (roll) del sensor.
 */
public enum Orientation {
    /** Acostado, con la pantalla hacia arriba o hacia abajo. */
    FLAT,
    /** De pie, con la parte de arriba levantada. */
    TOP,
    /** De pie, con la parte de abajo levantada. */
    BOTTOM,
    /** De lado, con el borde izquierdo levantado. */
    LEFT,
    /** De lado, con el borde derecho levantado. */
    RIGHT;

    /**
     * @param pitch inclinación en grados, de -180 a 180.
     * @param roll  giro en grados, de -90 a 90.
     */
    public static Orientation of(float pitch, float roll) {
        if (roll > 45) {
            return LEFT;
        } else if (roll < -45) {
            return RIGHT;
        } else if (pitch < -45 && pitch > -135) {
            return TOP;
        } else if (pitch > 45 && pitch < 135) {
            return BOTTOM;
        }
        return FLAT;
    }
}
