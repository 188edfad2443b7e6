/*
 * Robolectric checks of the compass app's secondary screens and of its bundled place database.
 * Each test builds the screen it needs, drives it through Robolectric's shadow API, and then
 * inspects started intents, views, preferences or DAO results. The database test starts the
 * compass screen before touching the DAOs. It starts the screen a second time after an insert to
 * show that a later start keeps rows already saved.
 */
package mx.org.solbevik.dggma.movil.brujula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import mx.org.solbevik.dggma.movil.brujula.data.MyFilesListActivity;
import mx.org.solbevik.dggma.movil.brujula.data.place.PlaceDAO;
import mx.org.solbevik.dggma.movil.brujula.data.point.PointDAO;
import mx.org.solbevik.dggma.movil.brujula.data.point.PointDTO;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Robolectric's application for the current test, used for permission grants, string lookups
     * and the DAOs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fine location is granted first, so the screen already holds the permission when setup() runs
     * it through create, start and resume.
     */
    private CompassActivity startCompass() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(CompassActivity.class).setup().get();
    }

    @Test
    public void menuOpensMyFilesAndAbout() {
        CompassActivity activity = startCompass();
        // clickMenuItem runs the options-menu handler. getNextStartedActivity removes the intent
        // it returns from the queue, so the second assertion sees only the intent from the About
        // click.
        shadowOf(activity).clickMenuItem(R.id.menu_myPaths);
        assertEquals(MyFilesListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionAndFontsAndClosesOnTouch() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = (TextView) about.findViewById(R.id.version);
        assertEquals("1.0", version.getText().toString());
        // Comparing against Typeface.DEFAULT only shows that a custom typeface was set; it does
        // not show which font it is.
        assertTrue(version.getTypeface() != Typeface.DEFAULT);
        assertTrue(((TextView) about.findViewById(R.id.agradecimiento)).getTypeface() != Typeface.DEFAULT);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) with no meta state is sent, and the screen must already
        // be finishing after it.
        about.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(about.isFinishing());
    }

    @Test
    public void notificationReceiverShowsTheResultLayout() {
        NotificationReceiver receiver = Robolectric.buildActivity(NotificationReceiver.class).setup().get();
        // android.R.id.content is the frame that holds the set content view. Its first child is
        // cast to TextView, so the layout's root must be a TextView showing the result string.
        ViewGroup content = (ViewGroup) receiver.findViewById(android.R.id.content);
        assertEquals(app.getString(R.string.result), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void settingsScreenHasEveryPreference() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each key doubles as the assertion message, so a failure names the preference missing
        // from the screen.
        for (String key : Arrays.asList("settingsFrecuencyLocation", "settingsMyFiles", "settingsIsCustomLocation",
                "settingsLatitude", "settingsLongitude", "settingsTypeCity")) {
            assertNotNull(key, settings.findPreference(key));
        }
    }

    @Test
    public void databaseComesFromTheAssetOnceAndKeepsSavedRows() {
        startCompass();
        PlaceDAO places = new PlaceDAO(app);
        // Exactly 32 rows are expected for the capitals type. The all-cities query must return
        // more than that, so it is not limited to capitals.
        assertEquals(32, places.getAllPlaces(Constants.POI_TYPE_CAPITALS).size());
        assertTrue(places.getAllPlaces(Constants.POI_TYPE_ALL_CITIES).size() > 32);
        // The point is saved between two starts of the compass screen. The read after the second
        // start must still find it as the first row.
        new PointDAO(app).insertPoint(new PointDTO(0, "t", "Casa", 19.4, -99.1, 0, 5));
        startCompass();
        assertEquals("Casa", new PointDAO(app).getAllPoints().get(0).filename);
    }
}
