/*
 * Robolectric tests that drive CompassActivity through its lifecycle and check what the user sees.
 * Location fixes are pushed through the shadow LocationManager and orientation readings through
 * the shadow SensorManager, and the main looper is idled so queued callbacks run before
 * assertions. Dialogs are found as the latest AlertDialog and operated by their buttons or by the
 * views inside them. Preferences and shadow services are set before the activity starts.
 */
package mx.org.solbevik.dggma.movil.brujula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mx.org.solbevik.dggma.movil.brujula.config.Provider;
import mx.org.solbevik.dggma.movil.brujula.data.point.PointDAO;
import mx.org.solbevik.dggma.movil.brujula.data.point.PointDTO;
import mx.org.solbevik.dggma.movil.brujula.data.sqlite.FilenameDTO;
import mx.org.solbevik.dggma.movil.brujula.data.track.TrackDAO;
import mx.org.solbevik.dggma.movil.brujula.location.LocationSerializer;
import mx.org.solbevik.dggma.movil.brujula.location.ServiceLocation;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private Application app;
    private LocationManager locationManager;
    private SensorManager sensorManager;
    /**
     * Registered with the shadow SensorManager only by start(true); without it the activity takes
     * the no-sensor path.
     */
    private Sensor sensor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // A static field shared across tests, cleared so a fix from one test cannot leak into the
        // next.
        ServiceLocation.currentLocation = null;
    }

    private ActivityController<CompassActivity> start(boolean withSensor) {
        // Granting fine location before setup skips the permission request that the first test
        // exercises.
        shadowOf(app).grantPermissions(FINE);
        if (withSensor) {
            shadowOf(sensorManager).addSensor(sensor);
        }
        // setup() runs create, start and resume and makes the activity visible, so dialogs and
        // listeners exist when it returns.
        return Robolectric.buildActivity(CompassActivity.class).setup();
    }

    private Location fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Idling after simulateLocation lets anything the listeners queued run before the caller
        // checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    private static String text(CompassActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The views that the app's own dialogs are built from (setView), in order. */
    private static <T extends View> T find(View view, Class<T> type, int index) {
        // Depth-first walk of the view tree, so index picks among matches in tree order; for
        // example, EditText 0 and 1 in the point dialog.
        List<View> found = new ArrayList<>();
        collect(view, type, found);
        return type.cast(found.get(index));
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Dialog buttons answer through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startAsksForLocationThenListensAndRunsTheServiceUntilClosed() {
        // Built without granting fine location, unlike start().
        ActivityController<CompassActivity> controller = Robolectric.buildActivity(CompassActivity.class).setup();
        CompassActivity activity = controller.get();
        // With no permission granted, the activity asks with request code 1 and has not started
        // ServiceLocation yet.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(activity.getString(R.string.display_location_undefined), text(activity, R.id.tv_location_value));

        shadowOf(app).grantPermissions(FINE);
        // The grant is recorded before the result callback, so any permission check made inside it
        // passes.
        activity.onRequestPermissionsResult(1, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ServiceLocation.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        fix(19.4326, -99.1332, 5);
        // 19.4326° is 6,995,736 hundredths of a second: 19°, then 1165 % 60 = 25', then 5736 / 100
        // = 57.36"; the longitude is negative, hence W.
        assertEquals("19°25'57.36\"N 99°07'59.52\"W", text(activity, R.id.tv_location_value));

        // Tearing down must stop the service and leave no location listener registered.
        controller.pause().stop().destroy();
        assertEquals(ServiceLocation.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void sensorNoticeCanBeHiddenAndLeadsToTheLocationCheck() {
        // Location is off, so closing the notice leads to the location-off dialog.
        shadowOf(locationManager).setLocationEnabled(false);
        CompassActivity activity = start(true).get();
        AlertDialog notice = latestDialog();
        assertEquals(app.getString(R.string.sensor_dialog_title), shadowOf(notice).getTitle());
        // Ticking the notice's only CheckBox before OK makes the notice write SENSOR_MESSAGE as
        // false.
        find(notice.getWindow().getDecorView(), CheckBox.class, 0).setChecked(true);
        click(notice, AlertDialog.BUTTON_POSITIVE);

        AlertDialog locationOff = latestDialog();
        assertEquals(app.getString(R.string.location_off_title), shadowOf(locationOff).getTitle());
        // The positive button of the location-off dialog must start the location-source settings
        // screen.
        click(locationOff, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A second activity must find SENSOR_MESSAGE saved as false in its private preferences,
        // and its latest dialog must again be the location-off one.
        CompassActivity second = Robolectric.buildActivity(CompassActivity.class).setup().get();
        assertFalse(second.getPreferences(Context.MODE_PRIVATE).getBoolean("SENSOR_MESSAGE", true));
        assertEquals(app.getString(R.string.location_off_title), shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void withoutSensorWarnsAndGraysTheCompass() {
        CompassActivity activity = start(false).get();
        AlertDialog warning = latestDialog();
        // With no orientation sensor, the warning cannot be dismissed by touching outside.
        assertEquals(app.getString(R.string.warning_sensors), shadowOf(warning).getTitle());
        assertFalse(shadowOf(warning).isCancelableOnTouchOutside());
        Bitmap image = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.compass_image)).getDrawable()).getBitmap();
        // The centre pixel of the compass bitmap must have red and blue of 128, the grayed image.
        int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        assertEquals(128, Color.red(pixel));
        assertEquals(128, Color.blue(pixel));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sensor_orientacion).getVisibility());
    }

    @Test
    public void headingTurnsTheImageUntilPaused() throws Exception {
        ActivityController<CompassActivity> controller = start(true);
        CompassActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_sensor_orientacion).getVisibility());
        // Reading values are azimuth, pitch and roll; azimuth 90 must turn the image to -90,
        // opposite the heading.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{90, 0, 0}).build());
        RotateAnimation turn = (RotateAnimation) activity.findViewById(R.id.compass_image).getAnimation();
        Field to = RotateAnimation.class.getDeclaredField("mToDegrees");
        to.setAccessible(true);
        // RotateAnimation keeps its end angle in a private field, which is read by reflection.
        assertEquals(-90f, to.getFloat(turn), 0);

        // Crossing north takes the short way, and without a phone radio the turn starts where the
        // image stands too.
        Field from = RotateAnimation.class.getDeclaredField("mFromDegrees");
        from.setAccessible(true);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{2, 0, 0}).build());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{357, 0, 0}).build());
        turn = (RotateAnimation) activity.findViewById(R.id.compass_image).getAnimation();
        // Going from 2 to 357, the start is moved from -2 to -362, so the turn to -357 is +5°
        // rather than -355°.
        assertEquals(-362f, from.getFloat(turn), 0);
        assertEquals(-357f, to.getFloat(turn), 0);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{350, 0, 0}).build());
        turn = (RotateAnimation) activity.findViewById(R.id.compass_image).getAnimation();
        // After the phone type is set to none, the turn to 350 must start at -357, the angle just
        // reached.
        assertEquals(-357f, from.getFloat(turn), 0);

        controller.pause();
        // Pausing must unregister the shared ORIENTATION provider from the sensor manager.
        assertFalse(Provider.ORIENTATION.getProvider().isListening());
        assertFalse(shadowOf(sensorManager).hasListener(Provider.ORIENTATION.getProvider()));
    }

    @Test
    public void positionTextShowsFixAccuracyAndCityType() {
        // City type 1 must be named Capitales: the value is looked up in type_city_values, and its
        // name is taken from type_city_names at the same index.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settingsTypeCity", "1").commit();
        CompassActivity activity = start(false).get();
        assertEquals(activity.getString(R.string.display_accuracy_undefined), text(activity, R.id.tv_accuracy_value));
        assertEquals("Capitales", text(activity, R.id.tv_cities_value));
        fix(-33.8568, 151.2153, 8.7f);
        // 33.8568° is 12,188,448 hundredths: 33°, then 2031 % 60 = 51', then 2448 / 100 = 24.48";
        // a negative latitude gives S.
        assertEquals("33°51'24.48\"S 151°12'55.08\"E", text(activity, R.id.tv_location_value));
        // An accuracy of 8.7 must show as 8 m, cut rather than rounded.
        assertEquals("Precisión: 8 m", text(activity, R.id.tv_accuracy_value));
    }

    @Test
    public void customLocationIsShownAndRealFixesAreNotTracked() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("settingsIsCustomLocation", true)
                .putString("settingsLatitude", "20.5888").putString("settingsLongitude", "-100.3899").commit();
        CompassActivity activity = start(false).get();
        // The custom coordinates come from the string preferences and are shown in place of any
        // fix.
        assertEquals("20°35'19.68\"N 100°23'23.64\"W", text(activity, R.id.tv_location_value));
        assertEquals(activity.getString(R.string.display_location_custom), text(activity, R.id.tv_accuracy_value));

        activity.findViewById(R.id.iv_tracking).performClick();
        fix(19.4, -99.1, 5);
        TrackDAO tracks = new TrackDAO(activity);
        // Tracking created a group, but a real fix under a custom location must add no point to
        // it.
        assertTrue(tracks.getPointsByIdgroup(tracks.getAllListFilenames().get(0).id).isEmpty());
    }

    @Test
    public void pointButtonSavesCopiesOrNeedsALocation() {
        CompassActivity activity = start(false).get();
        activity.findViewById(R.id.iv_point).performClick();
        // Without any fix, the point button only shows a toast that no location is available.
        assertEquals(app.getString(R.string.copy_locationUnavailable), ShadowToast.getTextOfLatestToast());

        Location location = fix(19.4326, -99.1332, 5);
        String dms = new LocationSerializer().decimalToDMS(location);
        activity.findViewById(R.id.iv_point).performClick();
        AlertDialog dialog = latestDialog();
        // The second EditText of the point dialog holds the DMS text of the fix, and the neutral
        // button copies it.
        assertEquals(dms, find(dialog.getWindow().getDecorView(), EditText.class, 1).getText().toString());
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(dms, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.iv_point).performClick();
        dialog = latestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, 0).setText("Casa");
        // The positive button saves one point named from the first EditText, with the fix's
        // latitude.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        List<PointDTO> points = new PointDAO(activity).getAllPoints();
        assertEquals(1, points.size());
        assertEquals("Casa", points.get(0).filename);
        assertEquals(19.4326, points.get(0).latitude, 1e-9);
        assertEquals(app.getString(R.string.toast_save_location), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.iv_point).performClick();
        // The negative button must leave the saved points unchanged.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, new PointDAO(activity).getAllPoints().size());
    }

    @Test
    public void trackingRecordsFixesThenSavesOrCancels() {
        ActivityController<CompassActivity> controller = start(false);
        CompassActivity activity = controller.get();
        ImageView button = (ImageView) activity.findViewById(R.id.iv_tracking);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        button.performClick();
        // Tracking also needs a fix first.
        assertEquals(app.getString(R.string.copy_locationUnavailable), ShadowToast.getTextOfLatestToast());

        fix(19.40, -99.10, 5);
        button.performClick();
        assertEquals(R.drawable.ic_action_stop_tracking, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The tracking notification must reopen CompassActivity.
        PendingIntent open = shadowOf(notifications).getAllNotifications().get(0).contentIntent;
        assertEquals(CompassActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
        fix(19.41, -99.11, 5);
        fix(19.42, -99.12, 5);
        button.performClick();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        AlertDialog dialog = latestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, 0).setText("Ruta");
        // Saving under the name Ruta closes the track, so the later fix at 19.43 is not recorded.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        fix(19.43, -99.13, 5);

        TrackDAO tracks = new TrackDAO(activity);
        List<FilenameDTO> names = tracks.getListFilenames();
        assertEquals("Ruta", names.get(0).filename);
        // The two points are the fixes received while tracking, 19.41 and 19.42.
        assertEquals(2, tracks.getPointsByIdgroup(names.get(0).id).size());
        assertEquals(19.42, tracks.getPointsByIdgroup(names.get(0).id).get(1).latitude, 1e-9);

        button.performClick();
        button.performClick();
        // Starting and stopping again, then cancelling, must add no second name.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, tracks.getAllListFilenames().size());

        button.performClick();
        // Destroying the activity while tracking must clear the notification.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void settingsMenuOpensSettingsUnlessTracking() {
        CompassActivity activity = start(false).get();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        fix(19.4, -99.1, 5);
        activity.findViewById(R.id.iv_tracking).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // While tracking, the settings item starts nothing and shows a warning instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.warning_settings), shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void connectionFailureStartsTheResolutionOrShowsTheErrorDialog() {
        CompassActivity activity = start(false).get();
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent(activity, AboutActivity.class), 0);
        activity.onConnectionFailed(new ConnectionResult(6, resolution));
        // A failure carrying a resolution must be started for a result with request code 9000.
        assertEquals(9000, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        activity.onConnectionFailed(new ConnectionResult(9, null));
        shadowOf(Looper.getMainLooper()).idle();
        // A failure without a resolution must show an error dialog in a DialogFragment tagged
        // LocationSample, once the looper has run the fragment transaction.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LocationSample");
        Dialog dialog = fragment.getDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
