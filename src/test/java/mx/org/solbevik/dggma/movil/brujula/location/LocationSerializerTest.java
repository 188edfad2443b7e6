/*
 * Checks LocationSerializer's text output: degree-minute-second strings, plus GPX and KML
 * documents for single points and for tracks. The XML is parsed with a namespace-aware DOM parser
 * and read back by tag. The tests therefore compare values, escaping and element counts rather
 * than exact markup.
 */
package mx.org.solbevik.dggma.movil.brujula.location;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import mx.org.solbevik.dggma.movil.brujula.data.point.PointDTO;
import mx.org.solbevik.dggma.movil.brujula.data.track.TrackDTO;

@RunWith(RobolectricTestRunner.class)
public class LocationSerializerTest {

    private final LocationSerializer serializer = new LocationSerializer();

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS and getNamespaceURI below.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String text(Document document, String tag, int index) {
        // Returns the trimmed text of the element with that tag at the given index in document
        // order. A missing element makes item return null, and the call then throws
        // NullPointerException.
        return document.getElementsByTagName(tag).item(index).getTextContent().trim();
    }

    private static TrackDTO trackPoint(double latitude, double longitude, int altitude, String time) {
        TrackDTO point = new TrackDTO();
        point.latitude = latitude;
        point.longitude = longitude;
        point.altitude = altitude;
        point.time = time;
        return point;
    }

    @Test
    public void dmsHasHemispheresAndCarriesRoundedSeconds() {
        // Worked for 19.4326: 0.4326 × 60 = 25.956 minutes, and 0.956 × 60 = 57.36 seconds.
        // Likewise 99.1332 gives 07' and 59.52". A negative longitude becomes W, and a negative
        // latitude becomes S.
        assertEquals("19°25'57.36\"N 99°07'59.52\"W", serializer.decimalToDMS(at(19.4326, -99.1332)));
        assertEquals("33°51'24.48\"S 151°12'55.08\"E", serializer.decimalToDMS(at(-33.8568, 151.2153)));
        // 10.9999999 degrees is 10°59'59.99964", which rounds to the next degree.
        assertEquals("11°00'00.00\"N 0°00'00.00\"E", serializer.decimalToDMS(at(10.9999999, 0)));
    }

    @Test
    public void pointsAreGpxWaypointsAndKmlPlacemarks() throws Exception {
        // The name contains characters XML must escape: angle brackets, an ampersand and quotes.
        // Comparing the parsed text with the raw name shows they were escaped and not dropped.
        PointDTO point = new PointDTO(1, "2026.12.17_10.00.00", "Casa <de> María & \"yo\"", 19.5, 0.0001, 2240, 5);
        Document gpx = parse(serializer.pointToGPX(point));
        Element wpt = (Element) gpx.getElementsByTagNameNS("http://www.topografix.com/GPX/1/1", "wpt").item(0);
        assertEquals("19.5", wpt.getAttribute("lat"));
        assertEquals("0.0001", wpt.getAttribute("lon"));
        // Altitude 2240 is written as a whole-number ele value, and a single point gets no time
        // element.
        assertEquals("2240", text(gpx, "ele", 0));
        assertEquals(point.filename, text(gpx, "name", 0));
        assertEquals(0, gpx.getElementsByTagName("time").getLength());

        Document kml = parse(serializer.pointToKml(point));
        assertEquals("http://www.opengis.net/kml/2.2", kml.getDocumentElement().getNamespaceURI());
        assertEquals(point.filename, text(kml, "name", 0));
        // KML orders each coordinate as longitude, latitude, altitude.
        assertEquals("0.0001,19.5,2240", text(kml, "coordinates", 0));
    }

    @Test
    public void tracksKeepTheirPointsInOrder() throws Exception {
        TrackDTO first = trackPoint(19.1, -99.1, 2200, "17/12/2026 10:00:00");
        TrackDTO second = trackPoint(19.2, -99.2, 2300, "17/12/2026 10:00:30");
        Document gpx = parse(serializer.trackToGPX(Arrays.asList(first, second), "Ruta & más"));
        assertEquals("Ruta & más", text(gpx, "name", 0));
        NodeList points = gpx.getElementsByTagName("trkpt");
        assertEquals(2, points.getLength());
        assertEquals("19.2", ((Element) points.item(1)).getAttribute("lat"));
        assertEquals("2300", text(gpx, "ele", 1));
        // A length of 20 fits an ISO-8601 UTC stamp of the form yyyy-MM-ddTHH:mm:ssZ, so the
        // day/month/year input has been reformatted.
        assertEquals(20, text(gpx, "time", 1).length());
        // Each track point has one time element, and no other time element appears in the
        // document.
        assertEquals(2, gpx.getElementsByTagName("time").getLength());

        Document kml = parse(serializer.trackToKml(Arrays.asList(first, second)));
        // KML puts every track point in one coordinates element, one longitude,latitude,altitude
        // triple per line in input order.
        assertEquals("-99.1,19.1,2200\n-99.2,19.2,2300", text(kml, "coordinates", 0));
    }
}
