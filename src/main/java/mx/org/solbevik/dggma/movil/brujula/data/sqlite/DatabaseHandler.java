/*
 * Opens the app's SQLite file through SQLiteOpenHelper and can replace it with a database file
 * shipped in the app's assets. createDataBase first checks whether the file opens read-only. If it
 * does not, it lets the helper create the file and then overwrites it with a byte copy of the
 * asset. onCreate and onUpgrade are empty, so the tables come only from that copied file.
 */
package mx.org.solbevik.dggma.movil.brujula.data.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * onUpgrade does nothing, so raising this number changes no schema.
     */
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static String DB_NAME = "brujula_solbevik.db";

    // Database path
    private static String DB_PATH = "/data/data/mx.org.solbevik.dggma.movil.brujula/databases/";

    // A reference to application context
    private Context context = null;

    private SQLiteDatabase brujulaDataBase;

    public DatabaseHandler(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.context = context;
        // DB_PATH is static, so each construction resets it for all instances. It becomes the
        // directory Android reports for this database name, with a trailing slash.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * When the check fails, getReadableDatabase makes the helper create an empty file at the
     * database path. close releases it so copyDataBase can overwrite it. A failed copy is rethrown
     * as an Error, not an IOException.
     */
    public void createDataBase() throws IOException {
        boolean existsBD = checkDataBase();
        if (existsBD == false) {
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    // Method used to check if the database exists in the system
    private boolean checkDataBase() {
        // Any SQLiteException on opening counts as "not there", and a database that opens is
        // closed again right away.
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            //database does't exist yet.
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    // Method used to copy myDataBase from the assets folder and stores it in the system folder
    private void copyDataBase() throws IOException {

        // Copies in 1024-byte chunks. read returns -1 at the end of the stream, so the loop stops
        // once a read yields no bytes.
        InputStream myInput = context.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        try {
            OutputStream myOutput = new FileOutputStream(outFileName);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
            } finally {
                myOutput.close();
            }
        } finally {
            myInput.close();
        }
    }

    /**
     * Keeps a read-only connection in brujulaDataBase, separate from the helper's own connections.
     * close() releases it.
     */
    public void openDataBase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        brujulaDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {
        if (brujulaDataBase != null)
            brujulaDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
