package mx.org.solbevik.dggma.movil.brujula.data;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Clase para almacenar una ciudad con los criterios del algoritmo de especificidad de ciudades y
 * el peso que se le calcula desde un punto de referencia.
 * @see Peso
 */
public class Ciudad {

    public String nombre;
    public Location location;
    public int importancia;
    public int capital;
    public int poblacion;
    /* Distancia en kilómetros al punto de referencia. */
    public double distancia;
    /* Peso calculado; PesoComparador ordena de mayor a menor. */
    public double peso;

    /**
     * Crea una ciudad.
     * @param nombre el nombre de la ciudad.
     * @param location la ubicación de la ciudad.
     * @param importancia la importancia de la ciudad.
     * @param capital si la ciudad es capital.
     * @param poblacion la población de la ciudad.
     */
    public Ciudad(String nombre, Location location, int importancia, int capital, int poblacion) {
        this.nombre = nombre;
        this.location = location;
        this.importancia = importancia;
        this.capital = capital;
        this.poblacion = poblacion;
    }

    /**
     * Elige, para cada uno de los ocho puntos cardinales, la ciudad de mayor peso entre las que
     * están dentro de la tolerancia de su ángulo, vistas desde la ubicación dada.
     * @param ciudades las ciudades candidatas.
     * @param ubicacion el punto de referencia.
     * @return un arreglo indexado por PuntoCardinal (NORTE a NOROESTE); null donde no hay ciudad.
     */
    public static Ciudad[] porPuntoCardinal(List<Ciudad> ciudades, Location ubicacion) {
        Ciudad[] elegidas = new Ciudad[PuntoCardinal.ANGULOS.length];
        if (ubicacion == null) {
            return elegidas;
        }
        for (int punto = 0; punto < PuntoCardinal.ANGULOS.length; punto++) {
            List<Ciudad> candidatas = new ArrayList<>();
            for (Ciudad ciudad : ciudades) {
                double distancia = ubicacion.distanceTo(ciudad.location) / 1000.0;
                // The place where one stands has no direction.
                if (distancia < 1) {
                    continue;
                }
                double rumbo = (ubicacion.bearingTo(ciudad.location) + 360) % 360;
                double desvio = Math.abs((rumbo - PuntoCardinal.ANGULOS[punto] + 540) % 360 - 180);
                if (desvio <= PuntoCardinal.TOLERANCIA_ANGULO) {
                    ciudad.distancia = distancia;
                    ciudad.peso = Peso.ANGULO * (1 - desvio / PuntoCardinal.TOLERANCIA_ANGULO)
                            + Peso.DISTANCIA * (1 - distancia / PuntoCardinal.DISTANCIA_GLOBAL)
                            + Peso.IMPORTANCIA * ciudad.importancia
                            + Peso.CAPITAL * ciudad.capital
                            + Peso.POBLACION * ciudad.poblacion;
                    candidatas.add(ciudad);
                }
            }
            if (!candidatas.isEmpty()) {
                Collections.sort(candidatas, new PesoComparador());
                elegidas[punto] = candidatas.get(0);
            }
        }
        return elegidas;
    }
}
