/*
 * Contract shared by the point and track DAOs, so a list of FilenameDTO entries can be loaded,
 * turned from cursors into entries, and deleted by selection.
 */
package mx.org.solbevik.dggma.movil.brujula.data.sqlite;

import android.database.Cursor;

import java.util.List;

public interface InterfaceDAO {
    public List<FilenameDTO> getListFilenames();
    public void deleteFilenames(List<FilenameDTO> myfilenames);
    public FilenameDTO cursorToFilename(Cursor cursor);
}
