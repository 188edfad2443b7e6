package mx.org.solbevik.dggma.movil.brujula.config;

/**
 * Amortiguación del rumbo dibujado: en cada cuadro se recorre esta fracción de lo que le falta para
 * llegar al rumbo del sensor.
 */
public enum Viscosity {
    MEDIUM(0.25f);

    public final float factor;

    Viscosity(float factor) {
        this.factor = factor;
    }
}
