/*
 * Holds column-name constants for a table with id and idgroup columns.
 */
package mx.org.solbevik.dggma.movil.brujula.data.sqlite;

public class FilenameDAO {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_GROUPID = "idgroup";

    public static final String[] allColumns = {COLUMN_ID, COLUMN_GROUPID};

}
