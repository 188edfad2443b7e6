// Stand-in for Google Play services' LocationServices and its FusedLocationApi (see README): the
// location calls go to the client's LocationManager, GPS for high accuracy, else the network.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Object API = new Object();

    public static final LocationServices FusedLocationApi = new LocationServices();

    public Location getLastLocation(GoogleApiClient client) {
        return client.getLastLocation();
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        client.requestLocationUpdates(provider, request.getInterval(), listener);
    }
}
