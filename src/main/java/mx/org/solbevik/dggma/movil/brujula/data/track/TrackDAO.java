/*
 * Stores recorded tracks in two SQLite tables: one row per named track in the tracks-name table,
 * and one row per GPS fix in the points table, linked by the group id column. newTrack adds a name
 * row holding a single space. insertPoint files each fix under the largest group id present, and
 * updateTrackname gives that same row its real name. getLastId scans every name row for the
 * largest group id, and it is how insertPoint, updateTrackname and deleteLastTrack find the
 * current track. Each method opens its own database handle and closes it before returning.
 */
package mx.org.solbevik.dggma.movil.brujula.data.track;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mx.org.solbevik.dggma.movil.brujula.data.sqlite.DatabaseHandler;
import mx.org.solbevik.dggma.movil.brujula.data.sqlite.FilenameDTO;
import mx.org.solbevik.dggma.movil.brujula.data.sqlite.InterfaceDAO;

public class TrackDAO implements InterfaceDAO {

    public static final String TABLE = "trackspoint";
    public static final String TABLE_TRACKSNAME = "tracksname";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_GROUPID = "idgroup";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_ALTITUDE = "altitude";
    public static final String COLUMN_ACCURACY = "accuracy";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_SPEED = "speed";
    /**
     * Column order here fixes the indexes that cursorToTrack reads by position, so a column added
     * or moved here must be matched there.
     */
    private String[] allColumns = {
            TrackDAO.COLUMN_ID ,
            TrackDAO.COLUMN_GROUPID ,
            TrackDAO.COLUMN_LATITUDE ,
            TrackDAO.COLUMN_LONGITUDE ,
            TrackDAO.COLUMN_ALTITUDE ,
            TrackDAO.COLUMN_ACCURACY ,
            TrackDAO.COLUMN_TIME ,
            TrackDAO.COLUMN_SPEED
    };

    private DatabaseHandler database;

    public TrackDAO(Context context) {
        database = new DatabaseHandler(context);
    }

    /**
     * Removes only the name row with the largest group id; its points in the points table stay
     * unless deleteTrackByGroupId is also called. getLastId runs before the writable handle is
     * opened, because it opens and closes the database itself.
     */
    public void deleteLastTrack(){
        int newId = getLastId();
        SQLiteDatabase db = database.getWritableDatabase();
        db.delete(TrackDAO.TABLE_TRACKSNAME,
                TrackDAO.COLUMN_GROUPID + "=" + newId, null);
        db.close();
    }

    public void newTrack(){
        ContentValues values = new ContentValues();

        // A single space marks the track as not yet named. getListFilenames drops names that trim
        // to empty, while getAllListFilenames, and so getLastId, still count this row.
        values.put("filename", " ");

        SQLiteDatabase db = database.getWritableDatabase();
        db.insert(TABLE_TRACKSNAME, null, values);

        db.close();
    }

    /**
     * Renames the name row with the largest group id, which is the same row insertPoint has been
     * filing points under.
     */
    public void updateTrackname(String filename){
        int newId = getLastId();
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("filename", filename);

        db.update(TABLE_TRACKSNAME, values,
                TrackDAO.COLUMN_GROUPID+" = "+newId,null);
        db.close();
    }
    /**
     * Deletes the points of one track from the points table and leaves its name row in place. The
     * id goes in as a bound argument, not spliced into the SQL.
     */
    public void deleteTrackByGroupId(String idgroup){
        SQLiteDatabase db = database.getWritableDatabase();
        db.delete(TrackDAO.TABLE, TrackDAO.COLUMN_GROUPID + " = ?",
                new String[] { String.valueOf(idgroup) });
        db.close();
    }

    public List<TrackDTO> getPointsByIdgroup(int groupid){
        List<TrackDTO> listTrack = new ArrayList<>();

        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query(TABLE, allColumns,
                TrackDAO.COLUMN_GROUPID + "=?",new String[] { String.valueOf(groupid) },
                null, null, null);

        // An empty result leaves moveToFirst on no row and isAfterLast true, so the loop is
        // skipped and an empty list is returned.
        if(cursor!=null) {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                TrackDTO dto = cursorToTrack(cursor);
                listTrack.add(dto);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }

        return listTrack;
    }

    /**
     * Reads by column index in allColumns order. Altitude and accuracy are read with getInt, so
     * fractional stored values lose their fraction.
     */
    private TrackDTO cursorToTrack(Cursor cursor) {
        TrackDTO trackDTO = new TrackDTO();
        trackDTO.id = cursor.getInt(0);
        trackDTO.idgroup = cursor.getInt(1);
        trackDTO.latitude = cursor.getDouble(2);
        trackDTO.longitude = cursor.getDouble(3);
        trackDTO.altitude = cursor.getInt(4);
        trackDTO.accuracy = cursor.getInt(5);
        trackDTO.time = cursor.getString(6);
        trackDTO.speed = cursor.getDouble(7);
        return trackDTO;
    }

    /**
     * Lists only named tracks, sorted by filename. Rows whose name trims to empty, such as the
     * single-space placeholder from newTrack, are skipped.
     */
    @Override
    public List<FilenameDTO> getListFilenames(){
        String[] cols = {
                TrackDAO.COLUMN_GROUPID,
                "filename"
        };
        List<FilenameDTO> list = new ArrayList<>();

        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query(TABLE_TRACKSNAME, cols,
                null, null, null, null, "filename ASC" );

        if (cursor != null){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                FilenameDTO dto = cursorToFilename(cursor);
                if (dto!=null) {
                    if (!((dto.filename).trim().isEmpty()))
                        list.add(dto);
                }
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }

        return list;
    }

    /**
     * Unlike getListFilenames, keeps every name row, blank ones included, which is what getLastId
     * needs to see a track that has not been named yet.
     */
    public List<FilenameDTO> getAllListFilenames(){
        String[] cols = {
                TrackDAO.COLUMN_GROUPID,
                "filename"
        };
        List<FilenameDTO> list = new ArrayList<>();

        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query(TABLE_TRACKSNAME, cols,
                null, null, null, null, "filename ASC" );

        if (cursor != null){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                FilenameDTO dto = cursorToFilename(cursor);
                list.add(dto);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }

        return list;
    }

    /**
     * Files the point under the current largest group id rather than the idgroup in the DTO; with
     * no name rows at all that id is 0. The DTO's id field is not written.
     */
    public void insertPoint(TrackDTO trackDTO){
        int newId = getLastId();

        ContentValues values = new ContentValues();

        values.put(COLUMN_GROUPID, newId);
        values.put(COLUMN_LATITUDE, trackDTO.latitude);
        values.put(COLUMN_LONGITUDE, trackDTO.longitude);
        values.put(COLUMN_ALTITUDE, trackDTO.altitude);
        values.put(COLUMN_ACCURACY, trackDTO.accuracy);
        values.put(COLUMN_TIME, trackDTO.time);
        values.put(COLUMN_SPEED, trackDTO.speed);

        SQLiteDatabase db = database.getWritableDatabase();
        db.insert(TrackDAO.TABLE, null, values);
        db.close();
    }

    /**
     * Runs a linear scan for the largest group id over all name rows, e.g. ids 1, 3 and 2 give 3,
     * and an empty table gives 0. Each call runs a full query, so insertPoint pays that cost for
     * every point.
     */
    private int getLastId(){
        int id=0;
        for(FilenameDTO t:getAllListFilenames()){
            if(t.id>id)id=t.id;
        }
        return id;
    }

    /**
     * Deletes only the entries flagged selected, matched by group id; their points are not
     * touched. Any exception ends the loop without being reported, and the finally block still
     * closes the handle.
     */
    @Override
    public void deleteFilenames(List<FilenameDTO> listToDelete) {
        SQLiteDatabase db = database.getWritableDatabase();
        try{
            for (FilenameDTO t:listToDelete){
                if(t.selected) {
                    db.delete(TrackDAO.TABLE_TRACKSNAME, TrackDAO.COLUMN_GROUPID + " = " + t.id, null);
                }
            }
        }catch (Exception ex){
        }finally {
            db.close();
        }
    }

    /**
     * Takes column 0 as the group id and column 1 as the filename, matching the column order both
     * filename queries request.
     */
    @Override
    public FilenameDTO cursorToFilename(Cursor cursor) {
        int id = cursor.getInt(0);
        String filename = cursor.getString(1);
        return new FilenameDTO(id, filename);
    }
}
