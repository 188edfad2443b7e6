/*
 * Stores, lists, looks up and deletes rows of the point table through the shared DatabaseHandler.
 * Every method opens its own readable or writable database and closes it before returning, so no
 * connection is held between calls. Rows become PointDTO objects through cursorToPoint, which
 * relies on the column order of allColumns. getListFilenames and deleteFilenames serve the file
 * list, where a FilenameDTO's selected flag marks which rows to remove.
 */
package mx.org.solbevik.dggma.movil.brujula.data.point;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mx.org.solbevik.dggma.movil.brujula.data.sqlite.DatabaseHandler;
import mx.org.solbevik.dggma.movil.brujula.data.sqlite.FilenameDTO;
import mx.org.solbevik.dggma.movil.brujula.data.sqlite.InterfaceDAO;

public class PointDAO implements InterfaceDAO {

    // Database fields
    private static final String TABLE = "point";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_FILENAME = "filename";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String COLUMN_ALTITUDE = "altitude";
    private static final String COLUMN_ACCURACY = "accuracy";

    /**
     * cursorToPoint reads these by position, so this order must stay id, time, filename, latitude,
     * longitude, altitude, accuracy.
     */
    private String[] allColumns = {COLUMN_ID, COLUMN_TIME, COLUMN_FILENAME, COLUMN_LATITUDE,
                                   COLUMN_LONGITUDE, COLUMN_ALTITUDE, COLUMN_ACCURACY };

    private DatabaseHandler database;

    public PointDAO(Context context) {
        database = new DatabaseHandler(context);
    }

    /**
     * Leaves id out so the database assigns it. Opens and closes a writable database for this
     * single insert.
     */
    public void insertPoint(PointDTO point) {

        // Values to insert
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_TIME, point.time);
        contentValues.put(COLUMN_FILENAME, point.filename);
        contentValues.put(COLUMN_LATITUDE, point.latitude);
        contentValues.put(COLUMN_LONGITUDE, point.longitude);
        contentValues.put(COLUMN_ALTITUDE, point.altitude);
        contentValues.put(COLUMN_ACCURACY, point.accuracy);

        SQLiteDatabase insertSqLiteDatabase = database.getWritableDatabase();
        insertSqLiteDatabase.insert(TABLE, null, contentValues);
        insertSqLiteDatabase.close();
    }

    /**
     * Returns every row of the point table in the order the query yields them, with no sorting. It
     * returns an empty list when the table is empty.
     */
    public List<PointDTO> getAllPoints() {
        List<PointDTO> listPoints = new ArrayList<PointDTO>();
        SQLiteDatabase getAllPointsDatabase = database.getReadableDatabase();

        Cursor cursor = getAllPointsDatabase.query(TABLE, allColumns, null, null, null, null, null);

        if (cursor != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PointDTO point = cursorToPoint(cursor);
                listPoints.add(point);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
            getAllPointsDatabase.close();
        }
        return listPoints;
    }

    /**
     * When no row has this filename, the result is a fresh PointDTO with id 0 and null strings.
     * When several rows match, only the first is returned.
     */
    public PointDTO getPointByFileName(String filename) {
        PointDTO point = new PointDTO();
        SQLiteDatabase getPointDatabase = database.getReadableDatabase();

        Cursor cursor = getPointDatabase.query(TABLE, allColumns, COLUMN_FILENAME + "=?", new String[] { filename },
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            point = cursorToPoint(cursor);
        }
        cursor.close();
        getPointDatabase.close();
        return point;
    }

    /**
     * Like getPointByFileName but matched on the id column, with the int passed as a string bind
     * argument.
     */
    public PointDTO getPointById(int idPoint) {
        PointDTO point = new PointDTO();
        SQLiteDatabase getPointDatabase = database.getReadableDatabase();

        Cursor cursor = getPointDatabase.query(TABLE, allColumns, COLUMN_ID + "=?", new String[] { String.valueOf(idPoint) },
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            point = cursorToPoint(cursor);
        }
        cursor.close();
        getPointDatabase.close();
        return point;
    }

    /**
     * Altitude and accuracy are read as ints, matching the int fields of PointDTO.
     */
    private PointDTO cursorToPoint(Cursor cursor) {
        PointDTO point = new PointDTO();
        point.id = cursor.getInt(0);
        point.time = cursor.getString(1);
        point.filename = cursor.getString(2);
        point.latitude = cursor.getDouble(3);
        point.longitude = cursor.getDouble(4);
        point.altitude = cursor.getInt(5);
        point.accuracy = cursor.getInt(6);
        return point;
    }

    @Override
    public List<FilenameDTO> getListFilenames() {
        // This local array shadows the field, so the cursor here has only id at index 0 and
        // filename at index 1, which is what cursorToFilename reads.
        String[] allColumns = {COLUMN_ID, COLUMN_FILENAME};
        String sortOrder = COLUMN_FILENAME + " ASC";
        List<FilenameDTO> allFilenames = new ArrayList<FilenameDTO>();
        SQLiteDatabase getAllFilenameDatabase = database.getReadableDatabase();
        Cursor cursor = getAllFilenameDatabase.query(TABLE, allColumns, null, null, null, null, sortOrder);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FilenameDTO filename = cursorToFilename(cursor);
                allFilenames.add(filename);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
            getAllFilenameDatabase.close();
        }
        return allFilenames;
    }

    @Override
    public void deleteFilenames(List<FilenameDTO> listFilenames) {
        // The local name hides the DatabaseHandler field, which is why it is reached as
        // this.database.
        SQLiteDatabase database = this.database.getWritableDatabase();
        try {
            for (FilenameDTO filename : listFilenames) {
                // Only rows whose entry is marked selected are deleted, one delete per entry. For
                // example, if entries with ids 3 and 7 are selected, two deletes run, with "id =
                // 3" and "id = 7".
                if (filename.selected) {
                    database.delete(TABLE, "id = " + filename.id, null);
                }
            }
        } catch (Exception e) {

        } finally {
            database.close();
        }
    }

    @Override
    public FilenameDTO cursorToFilename(Cursor cursor) {
        // Positions 0 and 1 depend on a query that selects id and then filename.
        int id = cursor.getInt(0);
        String filename = cursor.getString(1);
        return new FilenameDTO(id, filename);
    }

}
