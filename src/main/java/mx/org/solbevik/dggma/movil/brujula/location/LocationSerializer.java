package mx.org.solbevik.dggma.movil.brujula.location;

import android.location.Location;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mx.org.solbevik.dggma.movil.brujula.data.point.PointDTO;
import mx.org.solbevik.dggma.movil.brujula.data.track.TrackDTO;

/**
 * Escribe ubicaciones como texto en grados, minutos y segundos, y puntos y recorridos como
 * documentos GPX 1.1 y KML 2.2.
 */
public class LocationSerializer {

    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private static final String GPX = "<gpx version=\"1.1\" creator=\"Brujula\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n";
    private static final String KML = "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n";
    /* Formato con el que CompassActivity guarda la hora de cada punto de un recorrido. */
    private static final String TRACK_TIME = "dd/MM/yyyy HH:mm:ss";

    /**
     * La latitud y la longitud en grados, minutos y segundos, p. ej. 19°25'57.36"N 99°07'59.52"W.
     */
    public String decimalToDMS(Location location) {
        return toDMS(location.getLatitude(), "N", "S") + " " + toDMS(location.getLongitude(), "E", "W");
    }

    private String toDMS(double value, String positive, String negative) {
        // Rounded once, in hundredths of a second, so 59.996" carries into the next minute.
        long hundredths = Math.round(Math.abs(value) * 360000);
        return String.format(Locale.US, "%d°%02d'%05.2f\"%s", hundredths / 360000, hundredths / 6000 % 60,
                hundredths % 6000 / 100.0, value < 0 ? negative : positive);
    }

    public String pointToGPX(PointDTO point) {
        return XML + GPX + "<wpt lat=\"" + number(point.latitude) + "\" lon=\"" + number(point.longitude) + "\">\n<ele>"
                + point.altitude + "</ele>\n<name>" + escape(point.filename) + "</name>\n</wpt>\n</gpx>\n";
    }

    public String pointToKml(PointDTO point) {
        return XML + KML + "<Placemark>\n<name>" + escape(point.filename) + "</name>\n<Point><coordinates>"
                + number(point.longitude) + "," + number(point.latitude) + "," + point.altitude
                + "</coordinates></Point>\n</Placemark>\n</Document>\n</kml>\n";
    }

    public String trackToGPX(List<TrackDTO> track, String name) {
        StringBuilder gpx = new StringBuilder(XML).append(GPX).append("<trk>\n<name>").append(escape(name))
                .append("</name>\n<trkseg>\n");
        for (TrackDTO point : track) {
            gpx.append("<trkpt lat=\"").append(number(point.latitude)).append("\" lon=\"").append(number(point.longitude))
                    .append("\"><ele>").append(point.altitude).append("</ele>");
            String time = toXsdTime(point.time);
            if (time != null) {
                gpx.append("<time>").append(time).append("</time>");
            }
            gpx.append("</trkpt>\n");
        }
        return gpx.append("</trkseg>\n</trk>\n</gpx>\n").toString();
    }

    public String trackToKml(List<TrackDTO> track) {
        StringBuilder kml = new StringBuilder(XML).append(KML)
                .append("<Placemark>\n<LineString>\n<altitudeMode>absolute</altitudeMode>\n<coordinates>\n");
        for (TrackDTO point : track) {
            kml.append(number(point.longitude)).append(',').append(number(point.latitude)).append(',').append(point.altitude)
                    .append('\n');
        }
        return kml.append("</coordinates>\n</LineString>\n</Placemark>\n</Document>\n</kml>\n").toString();
    }

    /**
     * A track point's local time as xsd:dateTime in UTC, or null when it is not in
     * CompassActivity's format.
     */
    private String toXsdTime(String time) {
        try {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            return utc.format(new SimpleDateFormat(TRACK_TIME, Locale.US).parse(time));
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Plain decimal notation, which xsd:decimal and KML coordinates need (no 1.0E-4).
     */
    private String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
