package mx.org.solbevik.dggma.movil.brujula.data.place;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import mx.org.solbevik.dggma.movil.brujula.data.Ciudad;
import mx.org.solbevik.dggma.movil.brujula.data.sqlite.DatabaseHandler;

/**
 * Reads rows of the "place" table through DatabaseHandler and maps them to PlaceDTO or Ciudad.
 */
public class PlaceDAO {

    // Database fields
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_IDCLASS = "idclass";
    private static final String COLUMN_SUBCLASS = "subclass";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String COLUMN_CVEENT = "cve_ent";
    private static final String COLUMN_CVEMUN = "cve_mun";
    private static final String COLUMN_CVELOC = "cve_loc";

    private DatabaseHandler database;
    private static final String TABLE = "place";
    /**
     * The order of this array fixes the positional indexes used in cursorToPlace. Reordering it
     * requires changing both places.
     */
    private String[] allColumns = {COLUMN_ID,
            COLUMN_IDCLASS,
            COLUMN_SUBCLASS,
            COLUMN_NAME,
            COLUMN_LATITUDE,
            COLUMN_LONGITUDE,
            COLUMN_CVEENT,
            COLUMN_CVEMUN,
            COLUMN_CVELOC
    };

    public int id;
    public int idclass;
    public String subclass;
    public String name;
    public double longitude;
    public double latitude;
    public String cve_ent;
    public String cve_mun;
    public String cve_loc;

    /**
     * Crea PlaceDAO. Se establece el contexto.
     * @param context el contexto real del programa.
     */
    public PlaceDAO(Context context) {
        this.database = new DatabaseHandler(context);
    }

    /**
     * Obtiene todas las ciudades por medio del id de la clase. Es un llamado al método "getAllPlaces"
     * que regresa una lista de place, estos se transfieren a una estructura tipo ciudad.
     * @param idClass el id de la clase a buscar.
     * @return una lista de ciudades.
     * @see Ciudad
     */
    public ArrayList<Ciudad> getAllPlacesToCiudades(int idClass) {
        List<PlaceDTO> places = getAllPlaces(idClass);
        ArrayList<Ciudad> ciudades = new ArrayList<>();
        for(PlaceDTO place : places){
            // Mapeo a Ciudad
            Location l = new Location("ciudad");
            l.setLatitude(place.latitude);
            l.setLongitude(place.longitude);
            // Only the name and the location are carried over. The remaining Ciudad arguments are
            // always 0 here.
            ciudades.add(new Ciudad(place.name,l,0,0,0));
        }
        return ciudades;
    }

    /**
     * Obtiene la lista de place por el id de la clase
     * @param idClass el id de la clase a buscar.
     * @return una lista de place.
     */
    public List<PlaceDTO> getAllPlaces(int idClass) {
        List<PlaceDTO> places = new ArrayList<>();

        SQLiteDatabase db = database.getReadableDatabase();
        // idclass is passed as a bound argument. A class with no rows yields an empty list.
        Cursor cursor = db.query(TABLE,allColumns,"idclass = ?", new String[]{String.valueOf(idClass)}, null, null, null);
        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PlaceDTO place = cursorToPlace(cursor);
                places.add(place);
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
            // The database is closed after every query, so each call opens it again.
            db.close();
        }
        return places;
    }

    /**
     * Columns are read by position. Latitude is index 4 and longitude is index 5, matching
     * allColumns rather than the order of the field declarations.
     */
    private PlaceDTO cursorToPlace(Cursor cursor) {
        PlaceDTO place = new PlaceDTO();
        place.id = cursor.getInt(0);
        place.idclass = cursor.getInt(1);
        place.subclass = cursor.getString(2);
        place.name = cursor.getString(3);
        place.latitude = cursor.getDouble(4);
        place.longitude = cursor.getDouble(5);
        place.cve_ent = cursor.getString(6);
        place.cve_mun = cursor.getString(7);
        place.cve_loc = cursor.getString(8);

        return place;
    }



}
