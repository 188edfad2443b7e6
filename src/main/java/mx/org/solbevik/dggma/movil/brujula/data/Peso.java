package mx.org.solbevik.dggma.movil.brujula.data;

/**
 * Clase para almacenar los pesos estandar de los criterios
 * utilizados en el algoritmo de especificidad de ciudades.
 * Quedan de la siguiente manera:
 * w1: peso del ángulo.
 * w2: peso de la distancia de la ciudad al punto que se tiene como referencia.
 * w3: peso de la importancia de la ciudad.
 * w4: peso de la capital de la ciudad.
 * w5: peso de la población de la ciudad.
 */
public class Peso {

    //Pesos estándar
    /* Peso del ángulo de un punto. */
    public static double ANGULO = 0.2;
    /* Peso de la distancia entre la ciudad. */
    public static double DISTANCIA = 0.8;
    /* Peso de la importancia. */
    public static double IMPORTANCIA = 0;
    /* Peso de la capital. */
    public static double CAPITAL = 0;
    /* Peso de la población. */
    public static double POBLACION = 0;
}
