/*
 * Runs the whole compass screen once and asserts nothing, so it fails only if a step throws. The
 * setup order matters. The permission and sensor are added before the activity is built. The
 * service is built from the intent the activity queued. The surface is handed to the view before
 * any fix or heading arrives, and both arrive before the screenshot is composed.
 */
package mx.org.solbevik.dggma.movil.brujula;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

import mx.org.solbevik.dggma.movil.brujula.location.ServiceLocation;
import mx.org.solbevik.dggma.movil.brujula.view.CompassView;

/**
 * Starts the app on the Robolectric host (README: mvn -q test -Dtest=StartExample). The host does
 * only a device's part: it grants the location permission, has an orientation sensor, runs the
 * service the screen starts, gives the compass view its surface, and sends one GPS fix and one
 * heading. It writes the screen to target/start.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The same Sensor object is registered with the sensor manager and later used to build the
        // heading event, so the event matches a sensor the screen could listen to.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);

        // The activity is built from the package's launcher intent, so it receives the intent a
        // home-screen launch would give it.
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Robolectric does not run services on its own. The intent the activity queued is taken,
        // the service is created from it and given one start command with flags 0 and start id 1.
        Robolectric.buildService(ServiceLocation.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        CompassView view = (CompassView) activity.findViewById(R.id.compass_view);
        // The compass view draws through a SurfaceHolder that the host does not back with a real
        // surface. An ARGB bitmap of the view's laid-out size receives that drawing instead.
        final Bitmap surface = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // A dynamic proxy implements SurfaceHolder: lockCanvas returns a new Canvas over the
        // bitmap, and every other method returns null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(surface) : null);
        // The SurfaceHolder callbacks are called by hand in the order a real surface raises them:
        // created, then changed with format 0 and the view's size.
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.4326);
        fix.setLongitude(-99.1332);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        // Pending main-looper tasks from start-up are run before any fix or reading is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[]{30, 0, 0}).build());
        // Advancing the main looper's clock by two seconds lets delayed and periodic tasks run
        // after both inputs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = activity.getWindow().getDecorView();
        // The decor view draws the ordinary views, but the compass drawing lives in the separate
        // bitmap. That bitmap is pasted afterwards at the view's position in the window.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        canvas.drawBitmap(surface, at[0], at[1], null);
        // The compass image is drawn last, over the pasted surface, after translating the canvas
        // to the image's window position.
        View image = activity.findViewById(R.id.compass_image);
        image.getLocationInWindow(at);
        canvas.translate(at[0], at[1]);
        image.draw(canvas);
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Walks the view tree depth-first and prints non-empty TextView texts in child order. A view
     * that is not VISIBLE is skipped together with all of its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
