/*
 * Plain holder for one recorded track point, mirroring a row of the points table.
 */
package mx.org.solbevik.dggma.movil.brujula.data.track;

public class TrackDTO {
    public int id;
    public int idgroup;
    public double latitude;
    public double longitude;
    public int altitude;
    public int accuracy;
    public String time;
    public double speed;
}
