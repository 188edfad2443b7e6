/*
 * Shows the saved tracks or points as a checkable list and acts on the rows the user has selected.
 * The type passed in chooses whether TrackDAO or PointDAO handles reading and deleting. Selection
 * lives in each FilenameDTO's selected flag. setSelectedItem toggles it, and getUriSelectedItems,
 * deleteSelectedItems and getCountSelected read it. Exported files take their format from the
 * "settingsMyFiles" preference: "KML" gives .kml, and any other value, including the empty
 * default, gives .gpx.
 */
package mx.org.solbevik.dggma.movil.brujula.data.sqlite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mx.org.solbevik.dggma.movil.brujula.R;
import mx.org.solbevik.dggma.movil.brujula.data.point.PointDAO;
import mx.org.solbevik.dggma.movil.brujula.data.track.TrackDAO;
import mx.org.solbevik.dggma.movil.brujula.location.LocationSerializer;
import mx.org.solbevik.dggma.movil.brujula.utils.FileHandler;

public class FilenameArrayAdapter extends ArrayAdapter<FilenameDTO> {

    public static final int TRACKS = 0;
    public static final int POINTS = 1;

    private final Activity context;
    private final List<FilenameDTO> listFilenames;
    private String myFileFormat;
    private FileHandler fileHandler;
    /**
     * Holds TRACKS or POINTS. Any other value makes the export and delete methods do nothing for
     * the database.
     */
    private int type;

    public FilenameArrayAdapter(Activity context, List<FilenameDTO> listFilenames, int type) {
        super(context, R.layout.row_tracking, listFilenames);
        this.context = context;
        this.listFilenames = listFilenames;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        fileHandler = new FileHandler(context, "rutas");
        myFileFormat = sharedPrefs.getString("settingsMyFiles", "");
        this.type = type;
    }

    public void deleteFilesTmp() {
        fileHandler.getDir();
    }

    /**
     * First writes one file per selected entry, then builds FileProvider URIs for the files that
     * exist. For example, a selected entry "ruta1" with KML gives "ruta1.kml" in
     * fileHandler.getDir(). Each selected point or track re-reads its data by the entry's id
     * through a new DAO.
     */
    public ArrayList<Uri> getUriSelectedItems() {
        ArrayList<Uri> listUri = new ArrayList<Uri>();
        String sfileFormat;
        if(myFileFormat.equals("KML")) {
            sfileFormat = ".kml";
        } else {
            sfileFormat = ".gpx";
        }

        LocationSerializer locationSerializer = new LocationSerializer();
        for(FilenameDTO filename : listFilenames) {
            if(filename.selected) {
                if(type == POINTS) {
                    PointDAO point = new PointDAO(context);
                    try {
                        if(myFileFormat.equals("KML"))
                            fileHandler.write(filename.filename + sfileFormat, locationSerializer.pointToKml(point.getPointById(filename.id)));
                        else
                            fileHandler.write(filename.filename + sfileFormat, locationSerializer.pointToGPX(point.getPointById(filename.id)));
                    } catch (IOException e) { e.printStackTrace(); new File(fileHandler.getDir(), filename.filename + sfileFormat).delete(); }
                }
                if(type == TRACKS) {
                    TrackDAO track = new TrackDAO(context);
                    try {
                        if(myFileFormat.equals("KML"))
                            fileHandler.write(filename.filename + sfileFormat, locationSerializer.trackToKml(track.getPointsByIdgroup(filename.id)));
                        else
                            fileHandler.write(filename.filename + sfileFormat, locationSerializer.trackToGPX(track.getPointsByIdgroup(filename.id), filename.filename));
                    } catch (IOException e) { e.printStackTrace(); new File(fileHandler.getDir(), filename.filename + sfileFormat).delete(); }
                }
            }
        }
        // The name built here must match the one written above: filename plus extension. A file
        // whose writing failed was deleted above and is left out.
        for(FilenameDTO filename : listFilenames) {
            if(filename.selected) {
                File file = new File(fileHandler.getDir() + File.separator + filename.filename + sfileFormat);
                Uri uri = FileProvider.getUriForFile(context,
                        "mx.org.solbevik.dggma.movil.brujula.fileprovider",
                        file);
                // The URI is built before this check, but it is added only when the file is
                // present.
                if(file.exists())
                    listUri.add(uri);
            }
        }
        return listUri;
    }

    /**
     * Flips the flag and does not refresh the list view.
     */
    public void setSelectedItem(int position) {
        listFilenames.get(position).selected = !listFilenames.get(position).selected;
    }

    /**
     * The DAO removes the selected rows from the database. The entries stay in listFilenames, so
     * the caller has to rebuild or refresh the list.
     */
    public void deleteSelectedItems() {
        if(type == POINTS) {
            PointDAO point = new PointDAO(context);
            point.deleteFilenames(listFilenames);
        }

        if(type == TRACKS) {
            TrackDAO track = new TrackDAO(context);
            track.deleteFilenames(listFilenames);
        }
    }

    public int getCountSelected() {
        int total = 0;
        for(FilenameDTO filename : listFilenames) {
            if(filename.selected)
                total++;
        }
        return total;
    }

    public void clearItemsSelected() {
        for(FilenameDTO filename : listFilenames) {
            filename.selected = false;
        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        protected CheckBox checkbox;
        protected ImageView image;
        protected TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            // The row layout also follows the KML/GPX preference, and it is read only once, in the
            // constructor.
            if(myFileFormat.equals("KML")) view = inflator.inflate(R.layout.row_tracking_kml, null);
            else view = inflator.inflate(R.layout.row_tracking_gpx, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.checkbox = (CheckBox) view.findViewById(R.id.tracking_checkbox);
            viewHolder.image = (ImageView) view.findViewById(R.id.tracking_image);
            viewHolder.text = (TextView) view.findViewById(R.id.tracking_text);
            view.setTag(viewHolder);
            // The checkbox tag is reset to the current item on both fresh and recycled rows, so a
            // recycled checkbox never points at its old item.
            viewHolder.checkbox.setTag(listFilenames.get(position));
        } else {
            view = convertView;
            ((ViewHolder) view.getTag()).checkbox.setTag(listFilenames.get(position));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // The checked state comes from the selected flag each time, so scrolling does not carry a
        // stale check mark onto reused rows.
        holder.checkbox.setChecked(listFilenames.get(position).selected);
        holder.text.setText(listFilenames.get(position).filename);
        return view;
    }

}
