/*
 * One list row: a database id, a name shown to the user, and a selection flag that starts as
 * false.
 */
package mx.org.solbevik.dggma.movil.brujula.data.sqlite;

public class FilenameDTO {

    public int id;
    public String filename;
    public boolean selected;

    public FilenameDTO(int id, String filename) {
        this.id = id;
        this.filename = filename;
        this.selected = false;
    }
}
