package mx.org.solbevik.dggma.movil.brujula.data;

import java.util.Comparator;

/**
 * Clase para comparar objetos de tipo Ciudad por medio de su peso calculado.
 * Si la ciudad tiene mayor peso en proporcion con la ciudad de comparacion, se regresa -1.
 * Si la ciudad tiene menor peso en proporcion con la ciudad de comparacion, se regresa 1.
 * Como valor adicional, si las dos ciudades tienen el mismo peso, el valor que se establece es zero (0).
 * @see Ciudad
 */
class PesoComparador implements Comparator<Ciudad> {
    /**
     * Compara el valor del peso de la ciudad. Se encarga de determinar
     * que ciudad tiene mayor peso.
     * @param ciudad1 la ciudad a comparar.
     * @param ciudad2 la ciudad de comparación.
     * @return el valor numerico, si es mayor o igual.
     */
    @Override
    public int compare(Ciudad ciudad1, Ciudad ciudad2) {
        // Sorting with this comparator puts the highest peso first. If either peso is NaN, none of
        // the tests holds and the result is 0 from the final return.
        if(ciudad1.peso < ciudad2.peso){
            return 1;
        }else if (ciudad1.peso == ciudad2.peso){
            return 0;
        }else if(ciudad1.peso > ciudad2.peso){
            return -1;
        }
        return 0;
    }
}
