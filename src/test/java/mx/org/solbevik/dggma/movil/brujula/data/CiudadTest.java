/*
 * Checks the place Ciudad.porPuntoCardinal picks for each compass point around an origin. For each
 * point it returns one place from those within that point's angular tolerance, or null when none
 * is there. A null origin gives no place for north.
 */
package mx.org.solbevik.dggma.movil.brujula.data;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CiudadTest {

    /**
     * Builds a Location with only its coordinates set; the provider name plays no part.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void eachPointTakesTheHeaviestPlaceWithinItsTolerance() {
        // Cerca and Lejos both lie due north of the origin, and the nearer Cerca is the expected
        // pick.
        Ciudad cerca = new Ciudad("Cerca", at(21, -100), 0, 0, 0);
        Ciudad lejos = new Ciudad("Lejos", at(25, -100), 0, 0, 0);
        // 30 degrees east of north: outside the north's 22.5, inside the north-east's.
        Ciudad noreste = new Ciudad("Noreste", at(21.56, -99.05), 0, 0, 0);
        // A place at the origin itself is among the candidates, yet the assertions below expect it
        // for no point.
        Ciudad aqui = new Ciudad("Aquí", at(20, -100), 0, 0, 0);
        List<Ciudad> ciudades = Arrays.asList(lejos, noreste, cerca, aqui);

        Ciudad[] elegidas = Ciudad.porPuntoCardinal(ciudades, at(20, -100));
        assertSame(cerca, elegidas[PuntoCardinal.NORTE]);
        assertSame(noreste, elegidas[PuntoCardinal.NORESTE]);
        // The loop relies on the constants from ESTE to NOROESTE being consecutive integers.
        for (int punto = PuntoCardinal.ESTE; punto <= PuntoCardinal.NOROESTE; punto++) {
            assertNull(elegidas[punto]);
        }
        // With a null origin an array is still returned, and its north slot is empty.
        assertNull(Ciudad.porPuntoCardinal(ciudades, null)[PuntoCardinal.NORTE]);
    }
}
