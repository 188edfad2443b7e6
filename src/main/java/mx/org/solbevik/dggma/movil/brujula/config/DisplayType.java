package mx.org.solbevik.dggma.movil.brujula.config;

/**
 * Forma en que el painter muestra el rumbo: ANGLE lo escribe en grados.
 */
public enum DisplayType {
    ANGLE
}
