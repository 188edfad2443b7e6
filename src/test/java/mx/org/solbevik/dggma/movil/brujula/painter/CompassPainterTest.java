/*
 * Robolectric tests of the compass painter. One builds a painter directly over a freshly created
 * database and a Mexico City fix, then checks the places it picks per direction, which direction a
 * touch selects after a heading change, and that no frame is posted after pausing and cleaning.
 * The other starts the compass activity with a place-type preference, hands its view a fake
 * surface, and reads the view's private painter by reflection. Both count posted frames through
 * the proxy holder.
 */
package mx.org.solbevik.dggma.movil.brujula.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import mx.org.solbevik.dggma.movil.brujula.CompassActivity;
import mx.org.solbevik.dggma.movil.brujula.R;
import mx.org.solbevik.dggma.movil.brujula.config.DisplayType;
import mx.org.solbevik.dggma.movil.brujula.config.Provider;
import mx.org.solbevik.dggma.movil.brujula.config.Viscosity;
import mx.org.solbevik.dggma.movil.brujula.data.PuntoCardinal;
import mx.org.solbevik.dggma.movil.brujula.data.sqlite.DatabaseHandler;
import mx.org.solbevik.dggma.movil.brujula.location.ServiceLocation;
import mx.org.solbevik.dggma.movil.brujula.view.CompassView;

@RunWith(RobolectricTestRunner.class)
public class CompassPainterTest {

    /**
     * Single-element array so the proxy lambda can increment it; JUnit makes a new test instance
     * per test, so each test starts at zero.
     */
    private final int[] frames = new int[1];

    /** A surface whose canvas draws into a bitmap, counting the frames posted. */
    private SurfaceHolder holder() {
        // Every locked canvas draws into this one 400x400 bitmap, matching the 400x400 size given
        // to the painter and the view.
        final Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        return (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("unlockCanvasAndPost")) {
                        frames[0]++;
                    }
                    // lockCanvas gets a fresh Canvas over the shared bitmap; any other call
                    // returns null.
                    return method.getName().equals("lockCanvas") ? new Canvas(bitmap) : null;
                });
    }

    private static Location mexico() {
        Location location = new Location("test");
        location.setLatitude(19.4326);
        location.setLongitude(-99.1332);
        return location;
    }

    @Test
    public void picksPlacesAndSelectsThePointUnderATouch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new DatabaseHandler(app).createDataBase();
        // The database must exist before the painter is built, since the place names asserted
        // below come from it.
        CompassPainter painter = new CompassPainter(holder(), app, new Handler(Looper.getMainLooper()), 400, 400,
                true, DisplayType.ANGLE, Viscosity.MEDIUM, false, Provider.ACCELEROMETER, 1, mexico());
        assertEquals("Ciudad Victoria", painter.elegidas[PuntoCardinal.NORTE].nombre);
        assertEquals("Oaxaca", painter.elegidas[PuntoCardinal.SURESTE].nombre);

        // Heading 90: north is drawn on the left, so a touch on the top lies toward the east.
        painter.onOrientationChanged(null, 0, 0, 90);
        // Advances two seconds of fake main-looper time so delayed work posted after the heading
        // change has run before the touches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        painter.onTouch(200, 60);
        assertEquals(PuntoCardinal.ESTE, painter.seleccion);
        // A touch near the middle of the 400x400 surface selects the centre instead of a
        // direction.
        painter.onTouch(210, 190);
        assertEquals(PuntoCardinal.CENTER, painter.seleccion);

        painter.pause(true);
        // Snapshot of the frame count; the final assert shows that the paused touch, resume after
        // clean and null location posted no new frame.
        int drawn = frames[0];
        painter.onTouch(200, 60);
        painter.pause(false);
        painter.clean();
        painter.onLocationChanged(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(drawn, frames[0]);
    }

    @Test
    public void compassScreenDrawsThePlacesOfTheChosenType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settingsTypeCity", "1").commit();
        // Set before the activity is built, so the screen starts with a known position.
        ServiceLocation.currentLocation = mexico();
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        CompassView view = (CompassView) activity.findViewById(R.id.compass_view);
        SurfaceHolder holder = holder();
        // The view only gets a surface through these callbacks; idling afterwards lets its drawing
        // reach unlockCanvasAndPost.
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, 400, 400);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frames[0] > 0);

        Field field = CompassView.class.getDeclaredField("painter");
        field.setAccessible(true);
        List<String> capitals = Arrays.asList("Xalapa", "Tlaxcala", "Puebla", "Villahermosa");
        // With place type "1", the east slot must hold one of these names.
        assertTrue(capitals.contains(((CompassPainter) field.get(view)).elegidas[PuntoCardinal.ESTE].nombre));
        view.surfaceDestroyed(holder);
    }
}
