package mx.org.solbevik.dggma.movil.brujula.data;

/**
 * Clase para almacenar las constantes de los puntos cardinales.
 */
public class PuntoCardinal {

    /**
     * Constantes para los puntos cardinales.
     * Donde NORTE es aproximadamente el norte de la brújula y se va recorriendo en sentido de las agujas
     * del reloj hasta llegar a cada uno de los otros 7 puntos cardinales regresando nuevamente a norte.
     * Por último, se establece el CENTER.
     */
    public static final int NORTE = 0;
    /**
     * Each value is an index into ANGULOS, with a center angle of value × 45. For example,
     * SUROESTE (5) centers at 225 and, with TOLERANCIA_ANGULO, covers 202.5 to 247.5.
     */
    public static final int NORESTE = 1;
    public static final int ESTE = 2;
    public static final int SURESTE = 3;
    public static final int SUR = 4;
    public static final int SUROESTE = 5;
    public static final int OESTE = 6;
    public static final int NOROESTE = 7;
    /**
     * CENTER lies outside the index range 0–7 of ANGULOS, so it must not be used to index that
     * array.
     */
    public static final int CENTER = 8;

    /**
     * Grados de ángulo. Estos se determinan tomando la primera separación de 0 a 360 (360 grados),
     * dividiendo y aproximando estos hasta a los ángulos estándar de la brújula. La posición en el
     * arreglo te muestra el punto cardinal correspondiente. ó el punto cardinal es igual a la posición
     * del arreglo.
     */
    public static final int[] ANGULOS = {0, 45, 90, 135, 180, 225, 270, 315};

    /**
     * Tolerancia del ángulo. Como la distribución de los puntos cardinales es de 45 grados, la tolerancia
     * es la mitad. De esta manera se puede determinar que ángulo pertenece a cada punto cardinal.
     */
    public static final double TOLERANCIA_ANGULO = 22.5;

    /**
     * Distancia para los puntos cercanos.
     */
    public static final double DISTANCIA = 100;

    /**
     * Distancia para los puntos globales.
     */
    public static final double DISTANCIA_GLOBAL = 10001.79;

}
