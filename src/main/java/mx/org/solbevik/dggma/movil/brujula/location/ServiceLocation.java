/*
 * Tracks the device position in the background through the Google Play services fused location
 * provider and publishes it in the static currentLocation field. onCreate reads the chosen update
 * frequency from default shared preferences, starts connecting a GoogleApiClient and builds the
 * location request; once connected, the last known fix is taken and periodic updates begin. Each
 * new fix is stored and pushed to the compass activity, but a custom location from settings
 * replaces the device fix whenever that setting is on. A preference listener rebuilds the client
 * and request when the frequency setting changes.
 */
package mx.org.solbevik.dggma.movil.brujula.location;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import mx.org.solbevik.dggma.movil.brujula.CompassActivity;
import mx.org.solbevik.dggma.movil.brujula.SettingsActivity;

/**
 * Service que se encarga de monitorear la ubicación del dispositivo.
 */
public class ServiceLocation extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Update interval in milliseconds, set by setFrecuency; createLocationRequest must run after
     * setFrecuency to pick it up.
     */
    private long frecuencyLocation;
    private final long DEFAULT_FRECUENCY_LOCATION = 30000;
    private final long DEFAULT_FASTESINTERVAL = 5000;
    /**
     * Shared by all callers through getCurrentLocation; it stays null until a fix or a custom
     * location is assigned.
     */
    public static Location currentLocation;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private SharedPreferences sharedPreferences;

    public ServiceLocation() {
    }

    /**
     * Clase utilizada para el conducto de comunicación de lado del cliente y del servicio.
     */
    public class LocalBinder extends Binder {
        public ServiceLocation getServerInstance() {
            return ServiceLocation.this;
        }
    }

    /**
     * Returned from onBind so that a bound component in the same process can call
     * getServerInstance and reach this service directly.
     */
    IBinder mBinder = new LocalBinder();

    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener
            = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            ServiceLocation.this.sharedPreferences = sharedPreferences;
            if (key.equals("settingsFrecuencyLocation")) {
                if (mLocationRequest != null) {
                    long frecuency = getPrefFrecuencyLocation(
                            ServiceLocation.this.sharedPreferences
                                    .getString("settingsFrecuencyLocation", ""));
                    // Both intervals take the new value here, so the fastest interval no longer
                    // holds the 5000 ms default.
                    mLocationRequest.setInterval(frecuency);
                    mLocationRequest.setFastestInterval(frecuency);

                    // When connected, the client is torn down and rebuilt. setFrecuency rereads
                    // the value, and createLocationRequest replaces the request just edited with a
                    // fresh one that uses that value as its interval and 5000 ms as its fastest
                    // interval. Updates restart in the new client's onConnected.
                    if (mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.disconnect();
                        setFrecuency();
                        buildGoogleApiClient();
                        createLocationRequest();
                    }
                }
            } else if (key.equals("settingsIsCustomLocation") &&
                    SettingsActivity.isCustomLocation(CompassActivity.getContext())) {
                // Turning the custom location on replaces currentLocation at once instead of
                // waiting for the next fix.
                currentLocation = SettingsActivity.getCustomLocation(CompassActivity.getContext());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: setFrecuency assigns sharedPreferences and frecuencyLocation, which
        // createLocationRequest and the listener registration below rely on. connect() is issued
        // first, but its onConnected callback, which uses the request, arrives later.
        setFrecuency();
        buildGoogleApiClient();
        createLocationRequest();
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    public void setFrecuency() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is overwritten two lines down; getPrefFrecuencyLocation falls back to the
        // same value for an empty or unknown string.
        frecuencyLocation = DEFAULT_FRECUENCY_LOCATION;
        String prefFrecuency = sharedPreferences.getString("settingsFrecuencyLocation", "");
        frecuencyLocation = getPrefFrecuencyLocation(prefFrecuency);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops a later preference change from rebuilding a client for a
        // destroyed service.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        if (mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {

        mGoogleApiClient = new GoogleApiClient.Builder(CompassActivity.getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(frecuencyLocation);
        // Fixes may arrive as often as every 5 s even when the requested interval is longer.
        mLocationRequest.setFastestInterval(DEFAULT_FASTESINTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures are ignored.
    }

    @Override
    public void onLocationChanged(Location location) {
        // The device fix is stored first and then replaced by the custom location when that
        // setting is on, so the activity gets the location the user chose to use.
        currentLocation = location;
        if (SettingsActivity.isCustomLocation(CompassActivity.getContext()))
            currentLocation = SettingsActivity.getCustomLocation(CompassActivity.getContext());
        // Notify the activity of the new location
        CompassActivity.getContext().onLocationChanged(currentLocation);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // getLastLocation may return null when no fix is cached, so currentLocation can stay null
        // until the first update.
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (SettingsActivity.isCustomLocation(CompassActivity.getContext()))
            currentLocation = SettingsActivity.getCustomLocation(CompassActivity.getContext());
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once; onConnected then restarts the updates.
        mGoogleApiClient.connect();
    }

    /**
     * Obtiene la ubicación actual.
     * @return Location
     */
    public static Location getCurrentLocation() {
        // Rechecks the setting on every call, so a custom location wins even between updates.
        if (SettingsActivity.isCustomLocation(CompassActivity.getContext()))
            currentLocation = SettingsActivity.getCustomLocation(CompassActivity.getContext());
        return currentLocation;
    }

    /**
     * Maps the stored preference name to milliseconds, e.g. ONE_MINUTE gives 60000 and
     * FIVE_MINUTES gives 300000; an empty or unknown string falls through to the 30000 ms default.
     */
    private long getPrefFrecuencyLocation(String prefFrecuency) {
        if (prefFrecuency.equals("TEN_SECONDS"))
            return 10000;
        else if (prefFrecuency.equals("HALF_MINUTE"))
            return 30000;
        else if (prefFrecuency.equals("ONE_MINUTE"))
            return 60000;
        else if (prefFrecuency.equals("TWO_MINUTES"))
            return 120000;
        else if (prefFrecuency.equals("FIVE_MINUTES"))
            return 300000;
        else if (prefFrecuency.equals("TEN_MINUTES"))
            return 600000;
        return DEFAULT_FRECUENCY_LOCATION;
    }
}
