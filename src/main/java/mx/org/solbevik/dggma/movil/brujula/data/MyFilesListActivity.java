/*
 * Shows saved files in two action-bar tabs, tracks at position 0 and points at position 1, and
 * lets the user share or delete selected entries. Selecting a tab calls updateList, which loads
 * filenames through getModel and binds them to a FilenameArrayAdapter, or shows an empty layout
 * when there are none. Each tap passes the position to the adapter and reads back its selected
 * count, which opens, retitles or finishes a contextual action mode. That mode shares the selected
 * files through compartirToEmail or deletes them after a confirmation dialog, then reloads the
 * list using the static TYPE. listView, countSelected, mActionMode and TYPE are the state these
 * callbacks share.
 */
package mx.org.solbevik.dggma.movil.brujula.data;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mx.org.solbevik.dggma.movil.brujula.R;
import mx.org.solbevik.dggma.movil.brujula.data.point.PointDAO;
import mx.org.solbevik.dggma.movil.brujula.data.sqlite.FilenameArrayAdapter;
import mx.org.solbevik.dggma.movil.brujula.data.sqlite.FilenameDTO;
import mx.org.solbevik.dggma.movil.brujula.data.track.TrackDAO;

public class MyFilesListActivity extends AppCompatActivity implements ActionBar.TabListener {
    /**
     * Set to this activity in onCreate before the tabs are added; the anonymous listeners use it
     * for strings, dialogs, the action mode and URI grants.
     */
    private AppCompatActivity context;
    private ListView listView;
    private ArrayAdapter<FilenameDTO> adapter;
    /**
     * Copy of the adapter's getCountSelected, refreshed after every tap and used for the action
     * mode title.
     */
    private int countSelected = 0;
    /**
     * Non-null only while the contextual action bar is shown; onDestroyActionMode resets it so the
     * next selection starts a new mode.
     */
    private ActionMode mActionMode;
    /**
     * Type of the list currently shown (FilenameArrayAdapter.POINTS, or anything else for tracks).
     * The delete dialog reloads the list with it, so it must be set before any list is built.
     */
    public static int TYPE;

    private void updateList(int type) {
        // An open action mode is finished before the list is replaced because its callbacks act on
        // whatever adapter listView currently holds.
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
        // Stored before loading so the delete dialog later reloads the same kind of list.
        TYPE = type;
        List<FilenameDTO> names = getModel(type);

        // A null or empty result shows the empty layout and attaches no click listener.
        if (names != null && names.size() > 0) {
            // The layout is set again on every call, so listView is looked up anew each time.
            setContentView(R.layout.listactivity_trackings);
            listView = (ListView) findViewById(R.id.trackings_listview);
            adapter = new FilenameArrayAdapter(this, names, type);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((FilenameArrayAdapter) listView.getAdapter()).setSelectedItem(position);
                    ((FilenameArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
                    // The count is read after the adapter has recorded the tapped position, so it
                    // already includes this tap.
                    countSelected = ((FilenameArrayAdapter) listView.getAdapter()).getCountSelected();

                    // A positive count either retitles the running mode or starts one; a zero
                    // count finishes any running mode.
                    if (countSelected > 0) {
                        if (mActionMode != null){
                            // For example, with 3 selected the title becomes "3 " followed by the
                            // trackings_files_selected string.
                            mActionMode.setTitle(String.valueOf(countSelected)+" "+context.getString(R.string.trackings_files_selected));
                        }else {
                            // Start the CAB
                            mActionMode = context.startSupportActionMode(new ActionMode.Callback() {
                                @Override
                                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                    // Inflate a menu resource providing context menu items
                                    MenuInflater inflater = mode.getMenuInflater();
                                    inflater.inflate(R.menu.trackings, menu);
                                    // countSelected has already been updated by the tap that
                                    // started the mode, so the first title is correct.
                                    mode.setTitle(String.valueOf(countSelected)+" "+context.getString(R.string.trackings_files_selected));
                                    return true;
                                }

                                @Override
                                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                    // Returning false tells the framework the menu was not
                                    // changed.
                                    return false; // Return false if nothing is done
                                }

                                @Override
                                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.menu_trackings_share:
                                            // The selected entries are turned into URIs by the
                                            // adapter, then handed to the share chooser; the
                                            // adapter's temporary files are deleted once
                                            // compartirToEmail returns.
                                            ArrayList<Uri> uris = ((FilenameArrayAdapter) listView.getAdapter()).getUriSelectedItems();
                                            compartirToEmail(uris);
                                            // deleting files tmp
                                            ((FilenameArrayAdapter) listView.getAdapter()).deleteFilesTmp();
                                            // Returning true consumes the item and leaves the
                                            // action mode and the selection open.
                                            return true;
                                        case R.id.menu_trackings_delete:
                                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                            builder.setMessage("Se eliminarán estos elementos");
                                            builder.setTitle(R.string.menu_trackings_delete);
                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ((FilenameArrayAdapter) listView.getAdapter()).deleteSelectedItems();
                                                    ((FilenameArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
                                                    // After deleting, the list is rebuilt from the
                                                    // database with TYPE and a new adapter is set on the
                                                    // same ListView, so entries that are gone no longer
                                                    // appear.
                                                    listView.setAdapter(new FilenameArrayAdapter(context, getModel(TYPE), TYPE));
                                                    // Finishing triggers onDestroyActionMode, which
                                                    // clears the selection on the newly set adapter and
                                                    // nulls mActionMode.
                                                    mActionMode.finish();
                                                }
                                            });
                                            // Cancel does nothing, so the selection and the action
                                            // mode stay as they were.
                                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                                            builder.create().show();
                                            return true;
                                        default:
                                            // Any other menu item is consumed without an action.
                                            return true;
                                    }
                                }

                                @Override
                                public void onDestroyActionMode(ActionMode mode) {
                                    ((FilenameArrayAdapter) listView.getAdapter()).clearItemsSelected();
                                    ((FilenameArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
                                    // Reset so the next tap with a positive count starts a fresh
                                    // mode instead of retitling a finished one.
                                    mActionMode = null;
                                }
                            });
                        }
                    } else {
                        // Finish current context mode
                        if (mActionMode != null) {
                            // Reached when the last selected item is deselected;
                            // onDestroyActionMode then clears the adapter state.
                            mActionMode.finish();
                        }
                    }
                }
            });

        } else {
            setContentView(R.layout.listactivity_trackings_empty);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActionBar actionBar = getSupportActionBar();
        // The first addTab also selects that tab, so the tracks list is built through
        // onTabSelected without an explicit call here.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab tab1 = actionBar.newTab();
        // Position 0, which onTabSelected maps to TRACKS.
        tab1.setText("Recorridos");
        tab1.setTabListener(this);
        actionBar.addTab(tab1);

        ActionBar.Tab tab2 = actionBar.newTab();
        // Position 1, which onTabSelected maps to POINTS.
        tab2.setText("Ubicaciones");
        tab2.setTabListener(this);
        actionBar.addTab(tab2);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void compartirToEmail(ArrayList<Uri> mUris) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // GPX is the default; only the stored value "KML" switches to the KML type, so a missing
        // preference (default "") also gives GPX.
        String mime = "application/gpx+xml";
        if (sharedPref.getString("settingsMyFiles", "").equals("KML")) {
            mime = "application/vnd.google-earth.kml+xml";
        }

        Resources r = getResources();

        // Base intent wrapped by the chooser, carrying the generic email text, the subject and
        // every URI.
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(r.getString(R.string.share_email_native)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, r.getString(R.string.share_email_subject));

        emailIntent.setType(mime);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUris);

        PackageManager packageManager = getPackageManager();
        // Used only as a query to find activities that accept a multiple send of this MIME type.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType(mime);
        i.setAction(Intent.ACTION_SEND_MULTIPLE);

        Intent chooserIntent = Intent.createChooser(emailIntent, r.getString(R.string.share_chooser_text));

        // collect the Gmail intents for the chooser
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(i, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        // Packages whose name contains "android.email" get URI grants and become the target of the
        // base intent; those containing "android.gm" get grants plus a separate intent with the
        // share_email_gmail text; all others are skipped.
        for (int j = 0; j < resInfo.size(); j++) {
            ResolveInfo ri = resInfo.get(j);
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains("android.email")) {
                // If several packages match, the last one in the query order is the one that
                // remains set.
                emailIntent.setPackage(packageName);
                for (Uri uri : mUris) {
                    // Read and write permission is granted on every URI to that package so it can
                    // open the attached files.
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else if (packageName.contains("android.gm")) {
                for (Uri uri : mUris) {
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(r.getString(R.string.share_email_gmail)));
                intent.putExtra(Intent.EXTRA_SUBJECT, r.getString(R.string.share_email_subject));

                intent.setType(mime);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUris);
                // Label and icon come from the resolved activity, so the extra entry looks like
                // the app in the chooser.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
            }
        }

        // Add initial intents to new chooser
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        // These intents are listed in addition to the chooser's own targets; with no Gmail match
        // the array is empty.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(chooserIntent);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Only positions 0 and 1 are handled; with two tabs no other position is created.
        if (tab.getPosition() == 0) {
            updateList(FilenameArrayAdapter.TRACKS);
        }

        if (tab.getPosition() == 1) {
            updateList(FilenameArrayAdapter.POINTS);
        }
    }

    /**
     * Reselecting the current tab does not reload the list.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    /**
     * Only POINTS selects points. Every other value, including out-of-range ones, falls back to
     * tracks.
     */
    private List<FilenameDTO> getModel(int type) {
        if (type == FilenameArrayAdapter.POINTS) {
            // A new DAO is created for every load, once per tab selection and once after each
            // delete.
            PointDAO source = new PointDAO(context);
            return source.getListFilenames();
        }else {
            TrackDAO source = new TrackDAO(context);
            return source.getListFilenames();
        }
    }

}
