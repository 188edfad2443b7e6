/*
 * Drives the saved-files screen against a real database. Setup creates the database, and a helper
 * saves one point and one track through the DAOs. Each test builds the screen and taps rows
 * through the list adapter. It reads the contextual action mode by reflection and fires share or
 * delete from that mode's menu. Tab 0 lists tracks and tab 1 lists points. Shared files are read
 * back from the app's files directory to check their GPX or KML content.
 */
package mx.org.solbevik.dggma.movil.brujula.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.view.ActionMode;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import mx.org.solbevik.dggma.movil.brujula.R;
import mx.org.solbevik.dggma.movil.brujula.data.point.PointDAO;
import mx.org.solbevik.dggma.movil.brujula.data.point.PointDTO;
import mx.org.solbevik.dggma.movil.brujula.data.sqlite.DatabaseHandler;
import mx.org.solbevik.dggma.movil.brujula.data.sqlite.FilenameDTO;
import mx.org.solbevik.dggma.movil.brujula.data.track.TrackDAO;
import mx.org.solbevik.dggma.movil.brujula.data.track.TrackDTO;

@RunWith(RobolectricTestRunner.class)
public class MyFilesListActivityTest {

    private Application app;

    @Before
    public void createDatabase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The database is created before any DAO or screen opens it.
        new DatabaseHandler(app).createDataBase();
    }

    /**
     * Starts a track, names it and adds one point, then calls newTrack again. The list test
     * expects one track row, so the track opened by the second call is not listed.
     */
    private void saveOneOfEach() {
        Location location = new Location("test");
        location.setLatitude(19.4326);
        location.setLongitude(-99.1332);
        new PointDAO(app).insertPoint(new PointDTO("2026.12.17_10.00.00", "Casa", location));
        TrackDAO tracks = new TrackDAO(app);
        tracks.newTrack();
        tracks.updateTrackname("Ruta");
        TrackDTO point = new TrackDTO();
        point.latitude = 20.5;
        point.longitude = -100.4;
        // The track time is given as day/month/year with a 24-hour clock.
        point.time = "17/12/2026 10:00:00";
        tracks.insertPoint(point);
        tracks.newTrack();
    }

    private static ListView list(MyFilesListActivity activity) {
        return (ListView) activity.findViewById(R.id.trackings_listview);
    }

    private static String name(MyFilesListActivity activity, int position) {
        // Adapter items are FilenameDTO, and their filename field holds the name shown in the row.
        return ((FilenameDTO) list(activity).getAdapter().getItem(position)).filename;
    }

    private static void tap(MyFilesListActivity activity, int position) {
        ListView list = list(activity);
        // performItemClick needs a row view, so getView builds one from the adapter; the position
        // doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static ActionMode actionMode(MyFilesListActivity activity) throws Exception {
        // The action mode field is private, so it is read by reflection. It is null whenever no
        // selection mode is open.
        Field field = MyFilesListActivity.class.getDeclaredField("mActionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(activity);
    }

    private static List<Uri> share(MyFilesListActivity activity) throws Exception {
        // performIdentifierAction runs the menu item's handler as if it were tapped, with flags 0.
        actionMode(activity).getMenu().performIdentifierAction(R.id.menu_trackings_share, 0);
        // Share must start a chooser wrapping an ACTION_SEND_MULTIPLE intent whose stream extras
        // are the file URIs.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    private String saved(String name) throws Exception {
        // Exported files sit in the rutas folder under the app's files directory and are decoded
        // as UTF-8.
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "rutas/" + name).toPath()), "UTF-8");
    }

    @Test
    public void tabsListSavedNamesAndCountTheSelection() throws Exception {
        MyFilesListActivity empty = Robolectric.buildActivity(MyFilesListActivity.class).setup().get();
        // With nothing saved, findViewById finds no list view on the screen.
        assertNull(list(empty));
        saveOneOfEach();
        MyFilesListActivity activity = Robolectric.buildActivity(MyFilesListActivity.class).setup().get();
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("Ruta", name(activity, 0));
        tap(activity, 0);
        // A tap opens the action mode, and its title counts the selected rows. Tapping the same
        // row again deselects it and closes the mode.
        assertEquals("1 seleccionados", actionMode(activity).getTitle().toString());
        tap(activity, 0);
        assertNull(actionMode(activity));

        // Selecting tab 1 switches the list to saved points.
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        assertEquals("Casa", name(activity, 0));
    }

    @Test
    public void shareWritesGpxOrKmlFilesBehindTheFileProvider() throws Exception {
        saveOneOfEach();
        MyFilesListActivity activity = Robolectric.buildActivity(MyFilesListActivity.class).setup().get();
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        tap(activity, 0);
        List<Uri> uris = share(activity);
        // Before settingsMyFiles is set, the point is exported as GPX under its display name.
        assertEquals("content://mx.org.solbevik.dggma.movil.brujula.fileprovider/rutas/Casa.gpx", uris.get(0).toString());
        assertTrue(saved("Casa.gpx").contains("<wpt lat=\"19.4326\" lon=\"-99.1332\">"));

        // commit writes the preference synchronously, before the next screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settingsMyFiles", "KML").commit();
        // The rebuilt screen opens on tab 0, so the tap selects the track. It is exported as KML,
        // with its coordinates written as longitude, latitude and altitude 0.
        activity = Robolectric.buildActivity(MyFilesListActivity.class).setup().get();
        tap(activity, 0);
        uris = share(activity);
        assertEquals("content://mx.org.solbevik.dggma.movil.brujula.fileprovider/rutas/Ruta.kml", uris.get(0).toString());
        assertTrue(saved("Ruta.kml").contains("-100.4,20.5,0"));
    }

    @Test
    public void deleteRemovesTheSelectedRowsAfterConfirming() throws Exception {
        saveOneOfEach();
        MyFilesListActivity activity = Robolectric.buildActivity(MyFilesListActivity.class).setup().get();
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        tap(activity, 0);
        // Delete asks for confirmation first, and the latest AlertDialog is that prompt.
        actionMode(activity).getMenu().performIdentifierAction(R.id.menu_trackings_delete, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work posted by the positive button before the database and the list are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new PointDAO(app).getAllPoints().isEmpty());
        assertEquals(0, list(activity).getAdapter().getCount());
        assertNull(actionMode(activity));
    }
}
