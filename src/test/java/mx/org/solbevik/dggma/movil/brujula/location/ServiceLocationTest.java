/*
 * Checks how fixes travel from the location manager through ServiceLocation to the compass screen,
 * and how preferences change that path. Before each test the static current location is cleared
 * and the screen is built with its own listener removed. The service is then created from the
 * intent the screen queued. Preference commits are followed by idling the main looper, so
 * listeners reacting to the change have run before the checks.
 */
package mx.org.solbevik.dggma.movil.brujula.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mx.org.solbevik.dggma.movil.brujula.CompassActivity;
import mx.org.solbevik.dggma.movil.brujula.R;
import mx.org.solbevik.dggma.movil.brujula.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocationTest {

    private Application app;
    private LocationManager locationManager;
    private SharedPreferences preferences;
    private CompassActivity activity;

    @Before
    public void startScreenAndService() {
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The field is static and outlives a single test, so it is reset to keep an earlier test's
        // fix out.
        ServiceLocation.currentLocation = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        // The screen's own GPS listener is left out, so fixes can only come through the service.
        locationManager.removeUpdates(activity);
        // Robolectric does not run the service the screen asks for, so the test creates it from
        // the queued intent and sends one start command.
        Robolectric.buildService(ServiceLocation.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private long interval() {
        // Reads the interval of the first GPS request recorded by the shadow manager. After a
        // settings change the test expects that first request to reflect the new frequency.
        return shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis();
    }

    @Test
    public void fixReachesTheScreenThroughTheService() {
        shadowOf(locationManager).simulateLocation(at(19.4326, -99.1332));
        shadowOf(Looper.getMainLooper()).idle();
        // A tolerance of 1e-9 absorbs double rounding in the stored latitude.
        assertEquals(19.4326, ServiceLocation.getCurrentLocation().getLatitude(), 1e-9);
        assertEquals("19°25'57.36\"N 99°07'59.52\"W",
                ((TextView) activity.findViewById(R.id.tv_location_value)).getText().toString());
    }

    @Test
    public void frequencySettingRebuildsTheUpdates() {
        // With no frequency preference the interval is 30 seconds. TWO_MINUTES and TEN_SECONDS
        // give 120000 and 10000 milliseconds.
        assertEquals(30000, interval());
        preferences.edit().putString("settingsFrecuencyLocation", "TWO_MINUTES").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120000, interval());
        preferences.edit().putString("settingsFrecuencyLocation", "TEN_SECONDS").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, interval());
    }

    @Test
    public void customLocationReplacesFixesAndNeedsNumbers() {
        preferences.edit().putString("settingsLatitude", "20.5").putString("settingsLongitude", "-100.4").commit();
        // The coordinates are committed before the switch is turned on, so both are set when the
        // custom location takes effect.
        preferences.edit().putBoolean("settingsIsCustomLocation", true).commit();
        shadowOf(locationManager).simulateLocation(at(19.4326, -99.1332));
        shadowOf(Looper.getMainLooper()).idle();
        // The simulated GPS fix is set aside in favour of the configured latitude of 20.5.
        assertEquals(20.5, ServiceLocation.getCurrentLocation().getLatitude(), 1e-9);

        preferences.edit().putString("settingsLatitude", "").commit();
        // With the custom switch on, an empty latitude makes the current location null even though
        // a GPS fix was delivered.
        assertNull(ServiceLocation.getCurrentLocation());
        preferences.edit().putString("settingsLatitude", "norte").commit();
        // A latitude that does not parse as a number gives no custom location.
        assertNull(SettingsActivity.getCustomLocation(app));
    }

    @Test
    public void latLngTextOrEmpty() {
        // Coordinates are printed with six decimals each, and a null location gives an empty
        // string.
        assertEquals("Latitud: 19.432600, Longitud: -99.133200", LocationUtils.getLatLng(app, at(19.4326, -99.1332)));
        assertEquals("", LocationUtils.getLatLng(app, null));
    }
}
