package mx.org.solbevik.dggma.movil.brujula.location;

import android.content.Context;
import android.location.Location;

import mx.org.solbevik.dggma.movil.brujula.R;

/**
 * Defines app-wide constants and utilities
 */
public final class LocationUtils {

    // Debugging tag for the application
    public static final String APPTAG = "LocationSample";

    // Name of shared preferences repository that stores persistent state
    public static final String SHARED_PREFERENCES =
            "com.example.android.location.SHARED_PREFERENCES";

    // Key for storing the "updates requested" flag in shared preferences
    public static final String KEY_UPDATES_REQUESTED =
            "mx.org.solbevik.dggma.movil.brujula.location.KEY_UPDATES_REQUESTED";

    // Create an empty string for initializing strings
    public static final String EMPTY_STRING = new String();

    /**
     * Request code for resolving Google Play services connection failures
     */
    public final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    // Milliseconds per second
    public static final int MILLISECONDS_PER_SECOND = 1000;

    // Update frequency in seconds
    public static final int UPDATE_INTERVAL_IN_SECONDS = 30;

    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    // A fast frequency ceiling in seconds
    public static final int FAST_CEILING_IN_SECONDS = 30;

    // A fast frequency ceiling in milliseconds
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

    /**
     * Formats the location with the latitude_longitude string resource, passing latitude first and
     * longitude second.
     */
    public static String getLatLng(Context context, Location currentLocation) {
        // Callers always get a non-null String: a null location yields EMPTY_STRING.
        if (currentLocation != null) {
            // The resource's format arguments must accept two doubles in this order.
            return context.getString(R.string.latitude_longitude, currentLocation.getLatitude(),
                    currentLocation.getLongitude());
        } else {
            return LocationUtils.EMPTY_STRING;
        }
    }
}
