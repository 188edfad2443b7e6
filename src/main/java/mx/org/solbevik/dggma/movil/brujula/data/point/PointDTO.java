/*
 * Carries one row of the point table between PointDAO and its callers, either filled field by
 * field from a cursor or built from an Android Location.
 */
package mx.org.solbevik.dggma.movil.brujula.data.point;

import android.location.Location;

public class PointDTO {

    public int id;
    public String time;
    public String filename;
    public double latitude;
    public double longitude;
    public int altitude;
    public int accuracy;

    public PointDTO() { }

    public PointDTO(int id, String time, String filename, double latitude, double longitude, int altitude,
                    int accuracy) {
        this.id = id;
        this.time = time;
        this.filename = filename;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
    }

    /**
     * Altitude is not read from the location and stays 0. Accuracy is cast to int, which drops the
     * fraction, so 12.7 becomes 12.
     */
    public PointDTO(String time, String filename, Location location) {
        this.time = time;
        this.filename = filename;
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.accuracy = (int) location.getAccuracy();
    }

}
