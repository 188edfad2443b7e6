/*
 * Shows a compass whose image turns with the device heading, shows the current GPS position and
 * its accuracy, and lets the user save single points or record tracks. On creation it asks for
 * fine location permission and, once the permission is held, requests GPS updates and starts
 * ServiceLocation. Orientation events rotate the image and pass on to CompassView, and each
 * location update refreshes the legend and, while tracking is on, adds a row through TrackDAO. The
 * tracking button switches the isTrackingOn flag, posts or cancels a status notification and opens
 * a new track or names the finished one. onResume acquires a wake lock and starts the orientation
 * listener, and onPause releases and stops them, so the two must stay paired.
 */
package mx.org.solbevik.dggma.movil.brujula;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

import mx.org.solbevik.dggma.movil.brujula.config.Provider;
import mx.org.solbevik.dggma.movil.brujula.data.MyFilesListActivity;
import mx.org.solbevik.dggma.movil.brujula.data.point.PointDAO;
import mx.org.solbevik.dggma.movil.brujula.data.point.PointDTO;
import mx.org.solbevik.dggma.movil.brujula.data.sqlite.DatabaseHandler;
import mx.org.solbevik.dggma.movil.brujula.data.track.TrackDAO;
import mx.org.solbevik.dggma.movil.brujula.data.track.TrackDTO;
import mx.org.solbevik.dggma.movil.brujula.location.LocationSerializer;
import mx.org.solbevik.dggma.movil.brujula.location.LocationUtils;
import mx.org.solbevik.dggma.movil.brujula.location.ServiceLocation;
import mx.org.solbevik.dggma.movil.brujula.orientation.Orientation;
import mx.org.solbevik.dggma.movil.brujula.orientation.OrientationListener;
import mx.org.solbevik.dggma.movil.brujula.orientation.OrientationProvider;
import mx.org.solbevik.dggma.movil.brujula.tools.LocationServiceEx;
import mx.org.solbevik.dggma.movil.brujula.utils.DateTime;
import mx.org.solbevik.dggma.movil.brujula.view.CompassView;

/**
 * Acts as its own orientation, preference, permission-result and GPS location listener, so every
 * callback below updates the fields of this one instance.
 */
public class CompassActivity extends AppCompatActivity implements OrientationListener,
        SharedPreferences.OnSharedPreferenceChangeListener, ActivityCompat.OnRequestPermissionsResultCallback, LocationListener {
    /**
     * Points to the instance last run through onCreate; the static getters and the dialog and
     * click handlers use it as their Context.
     */
    private static CompassActivity CONTEXT;
    /**
     * Request code passed when opening SettingsActivity.
     */
    private static final int SETTINGS_RESULT = 1;
    /**
     * Set to true by isTablet() when the device has no phone radio; nothing here sets it back to
     * false.
     */
    public static boolean isTablet;
    public static final String PATH_TRACKINGS = "rutas";
    /**
     * While true, each GPS fix that is not a custom location is stored as a point of the open
     * track.
     */
    private boolean isTrackingOn;
    private CompassView view;
    /**
     * Angle the compass image was last left at, the negative of the last heading; the next
     * animation starts from it.
     */
    private float currentDegree = 0f;
    private ImageView image;
    private PowerManager.WakeLock wakeLock;
    private LocationManager LocManager;
    private LocationSerializer serializer;
    /**
     * Whole metres of the last fix's accuracy, as shown in the legend.
     */
    private int acurracy;
    private ClipboardManager myClipboard;
    private ClipData myClip;
    private Location currentLocation;
    /**
     * Mirrors the custom location setting; when true, fixes are neither recorded nor shown with an
     * accuracy in metres.
     */
    private boolean isCustomLocation;
    private TextView tvLocation;
    private TextView tvCitiesName;
    private TextView tvAccuracyValue;
    private OrientationProvider provider;
    private SharedPreferences sharedPrefs;
    /**
     * Timestamp id of the point dialog last opened; its Save button passes it to PointDTO together
     * with the name typed by the user.
     */
    private static String filename;


    /**
     * Paints every pixel of the compass image mid grey (128, 128, 128) while keeping its alpha, so
     * the shape stays visible but greyed; onResume calls it when no orientation sensor is usable.
     * The cast assumes the image holds a BitmapDrawable.
     */
    private void grayImage(){

        Bitmap bitmaporigen = ((BitmapDrawable)image.getDrawable()).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(bitmaporigen.getWidth(), bitmaporigen.getHeight(), bitmaporigen.getConfig());

        for (int i=0; i<bitmaporigen.getWidth(); i++){
            for (int j=0; j<bitmaporigen.getHeight(); j++){
                int pixel = bitmaporigen.getPixel(i,j);
                int mGrey = Color.argb(Color.alpha(pixel), 128, 128, 128);
                bitmap.setPixel(i,j,mGrey);

            }
        }
        image.setImageBitmap(bitmap);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        CONTEXT = this;
        // If self permission checks
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the one onRequestPermissionsResult matches; until the user
            // answers, no GPS updates are requested.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        } else {
            LocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Zero minimum time and distance ask for every GPS fix; they arrive on the main
            // looper, the thread that made the request.
            LocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, CONTEXT);
            startService();
        }
        serializer = new LocationSerializer();
        setContentView(R.layout.activity_compass);
        view = (CompassView) findViewById(R.id.compass_view);
        image = (ImageView)findViewById(R.id.compass_image);
        tvAccuracyValue = (TextView) findViewById(R.id.tv_accuracy_value);
        tvLocation = (TextView) findViewById(R.id.tv_location_value);
        tvCitiesName = (TextView) findViewById(R.id.tv_cities_value);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        CONTEXT = this;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        this.provider = Provider.ORIENTATION.getProvider();
        // With a usable sensor, the sensor notice shows while the SENSOR_MESSAGE preference is
        // true (the default); otherwise only the location service check runs.
        if (this.provider.isSupported()) {
            if (preferences.getBoolean("SENSOR_MESSAGE", true)) {
                new SensorDialog(this, preferences).show();
            } else {
                new LocationServiceEx(CONTEXT).isEnabledLocationService();
            }
        }else{
            new LocationServiceEx(CONTEXT).isEnabledLocationService();
            // Without a sensor the user gets a warning whose OK button does nothing beyond closing
            // it; touching outside does not close it.
            final AlertDialog.Builder builder = new AlertDialog.Builder(CONTEXT);
            builder.setTitle(CONTEXT.getResources().getString(R.string.warning_sensors));
            builder.setMessage(CONTEXT.getResources().getString(R.string.msg_sensores));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {}});
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();

        }

        isTrackingOn = false;
        // Starts from whatever position ServiceLocation already holds, which may be null until the
        // first fix.
        currentLocation = ServiceLocation.getCurrentLocation();
        DatabaseHandler db = new DatabaseHandler(CONTEXT);
        try {
            // A failure to create the database is only printed, and the screen keeps loading.
            db.createDataBase();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        ImageView ivPoint = (ImageView) findViewById(R.id.iv_point);
        ivPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons need a fix; with none they only show a toast.
                if(currentLocation != null) {
                    DateTime dateTime = new DateTime();
                    // Builds an id from the date and the time, both joined with dots, which
                    // becomes the default name.
                    final String id = dateTime.getDateYMD(".") + "_" + dateTime.getTime(".");
                    filename = id;

                    LinearLayout layout = new LinearLayout(CONTEXT);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(CONTEXT);
                    builder.setTitle(R.string.dialog_my_files_location_title);
                    builder.setMessage(R.string.dialog_my_files_location_subtitle);
                    final EditText input = new EditText(CONTEXT);
                    input.setText(id);
                    layout.addView(input);

                    TextView textView1 = new TextView(CONTEXT);
                    textView1.setText("Coordenadas Actuales");
                    textView1.setPadding(20, 10, 0, 0);
                    textView1.setTextSize(16);
                    textView1.setTextColor(Color.parseColor("#FFFFFF"));
                    layout.addView(textView1);

                    final EditText input2 = new EditText(CONTEXT);
                    // The coordinates are shown in degrees, minutes and seconds; the saved point
                    // uses currentLocation as it is when Save is pressed, not this text.
                    input2.setText(serializer.decimalToDMS(currentLocation));
                    layout.addView(input2);

                    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String filename = input.getText().toString();
                            PointDAO pointDAO = new PointDAO(CONTEXT);
                            // The stored point pairs the timestamp id kept in the static field
                            // with the name the user typed.
                            pointDAO.insertPoint(new PointDTO(CompassActivity.filename, filename, currentLocation));
                            Toast.makeText(CONTEXT, R.string.toast_save_location, Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    // Copy places the same degrees-minutes-seconds text on the clipboard; like the
                    // other buttons, it also closes the dialog.
                    builder.setNeutralButton("Copiar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String location = serializer.decimalToDMS(currentLocation);
                            myClip =  ClipData.newPlainText("text", location);
                            myClipboard.setPrimaryClip(myClip);
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.setView(layout);
                    alertDialog.show();
                }else {
                    Toast.makeText(CONTEXT, R.string.copy_locationUnavailable, Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageView ivTracking = (ImageView) findViewById(R.id.iv_tracking);
        ivTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentLocation != null) {
                    // Pressing while tracking ends the recording: the icon goes back, the
                    // notification is removed and the flag is cleared before the naming dialog
                    // appears, so no new points join the track while it is open.
                    if (isTrackingOn) {
                        ((ImageView) findViewById(R.id.iv_tracking)).setImageResource(R.drawable.ic_action_save_tracking);
                        cancelNotification(view);
                        stopTracking();
                        LinearLayout layout = new LinearLayout(CONTEXT);
                        layout.setOrientation(LinearLayout.VERTICAL);


                        DateTime dateTime = new DateTime();
                        final String id = dateTime.getDateYMD(".") + "_" + dateTime.getTime(".");


                        final AlertDialog.Builder builder = new AlertDialog.Builder(CONTEXT);
                        builder.setTitle(R.string.dialog_my_files_location_title);
                        builder.setMessage(R.string.dialog_my_files_tracking_subtitle);
                        final EditText input = new EditText(CONTEXT);
                        input.setText(id);
                        layout.addView(input);

                        TextView textView1 = new TextView(CONTEXT);
                        textView1.setText("Coordenadas Actuales");
                        textView1.setPadding(20, 10, 0, 0);
                        textView1.setTextColor(Color.parseColor("#FFFFFF"));
                        textView1.setTextSize(16);
                        layout.addView(textView1);

                        final EditText input2 = new EditText(CONTEXT);
                        input2.setText(serializer.decimalToDMS(currentLocation));
                        layout.addView(input2);

                        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String trackname = input.getText().toString();

                                TrackDAO trackDAO = new TrackDAO(CONTEXT);
                                // Save names the track through updateTrackname; Cancel removes it
                                // with deleteLastTrack, so the open track is always named or
                                // removed.
                                trackDAO.updateTrackname(trackname);
                                Toast.makeText(CONTEXT, R.string.toast_save_tracking, Toast.LENGTH_LONG).show();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                TrackDAO trackDAO = new TrackDAO(CONTEXT);
                                trackDAO.deleteLastTrack();
                                dialog.cancel();
                            }
                        });
                        builder.setNeutralButton("Copiar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String location = serializer.decimalToDMS(currentLocation);
                                myClip =  ClipData.newPlainText("text", location);
                                myClipboard.setPrimaryClip(myClip);
                            }
                        });


                        AlertDialog alertDialog = builder.create();
                        alertDialog.setView(layout);
                        alertDialog.show();
                    } else {
                        // Starting a track posts the ongoing notification, swaps the icon, sets
                        // the flag and opens a new track row; as this runs on the main thread like
                        // the location callbacks, no fix can arrive between setting the flag and
                        // newTrack.
                        createNotification(view);
                        ((ImageView) findViewById(R.id.iv_tracking)).setImageResource(R.drawable.ic_action_stop_tracking);
                        startTracking();
                        TrackDAO trackDAO = new TrackDAO(CONTEXT);
                        trackDAO.newTrack();
                    }
                }else {
                    Toast.makeText(CONTEXT, R.string.copy_locationUnavailable, Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array means the request was cancelled; only a grant starts GPS
                // updates and the service, and a denial leaves the screen without its own fixes.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Returns early when neither fine nor coarse location is granted at this
                    // point, so the update request only runs with a permission held.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    LocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, CONTEXT);
                    startService();
                }
                return;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.compass, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_settings:
                // Settings stay closed while a track records, and a warning shows instead.
                if (!isTrackingOn) {
                    Intent i = new Intent(getApplicationContext(),
                            SettingsActivity.class);
                    startActivityForResult(i, SETTINGS_RESULT);
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(CONTEXT);
                    builder.setTitle(CONTEXT.getResources().getString(R.string.warning_settings));
                    builder.setMessage(CONTEXT.getResources().getString(R.string.msg_settings));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {}});
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }
                return true;
            case R.id.menu_myPaths:
                Intent j = new Intent(getApplicationContext(), MyFilesListActivity.class);
                startActivity(j);

                return true;
            case R.id.menu_about:
                Intent aboutActivity = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(aboutActivity);
                return true;
            default:
                // Any other item is also reported as handled.
                return true;
        }

    }

    /**
     * Helper overloads that start and stop ServiceLocation with an explicit Intent; onCreate, the
     * permission callback and onDestroy use them.
     */
    public void startService() {
        startService(new Intent(getBaseContext(), ServiceLocation.class));
    }

    public void stopService() {
        stopService(new Intent(getBaseContext(), ServiceLocation.class));
    }

    /**
     * Only flips the flag; the caller handles the icon, the notification and the track row.
     */
    public void startTracking() {
        isTrackingOn = true;
    }

    public void stopTracking() {
        isTrackingOn = false;
    }

    /**
     * Posts the tracking notification under id 0, the same id cancelNotification removes.
     */
    public void createNotification(View view) {
        // Prepare intent which is triggered if the
        // notification is selected
        Intent intent = new Intent(this, CompassActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(CompassActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);
        // Marked as a launcher MAIN intent, so tapping the notification brings the app up as its
        // icon would.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time and
        // refreshes its contents.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);



        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext())
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getResources().getString(R.string.title_notification_track))
                .setContentText(getResources().getString(R.string.msg_notification_track))
                .setSmallIcon(R.drawable.notification)
                .setContentIntent(pIntent)
                .setAutoCancel(true);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Assignment replaces the flags set by the builder, auto-cancel included, leaving only
        // FLAG_NO_CLEAR, so the notification stays until cancelNotification removes it.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(0, notification);

    }

    public void cancelNotification(View view) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(NOTIFICATION_SERVICE);
        // Cancelling id 0 does nothing when no notification is posted, so onDestroy may call it
        // whether or not tracking is on.
        notificationManager.cancel(0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the screen stops the GPS updates, the location service and the tracking
        // notification.
        if (LocManager != null) {
            LocManager.removeUpdates(this);
        }
        stopService();
        cancelNotification(view);
    }



    @Override
    public void onOrientationChanged(Orientation orientation, float tilt,
                                     float roll, final float rotation) {

        // At exactly 0 or 359 the start equals the end, so no animation runs. Otherwise, when the
        // heading crosses north, the start moves a full turn so the image takes the short way: a
        // heading going from 2 to 357 animates from -362 to -357.
        if (rotation == 359 || rotation == 0){
            currentDegree = -rotation;
        } else if (currentDegree + rotation > 180) {
            currentDegree = currentDegree - 360;
        } else if (currentDegree + rotation < -180) {
            currentDegree = currentDegree + 360;
        }

        // The image turns opposite to the heading so north keeps pointing north; for a heading
        // going from 357 to 2, currentDegree -357 plus 2 is below -180, so it becomes 3 and the
        // image animates from 3 to -2.
        float referencia = -rotation;

        // Pivots at the centre of the image, half its width and height.
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                referencia,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        ra.setDuration(150);
        // A 150 ms animation that keeps its end angle; storing that angle right after lets the
        // next event start from where this one stops.
        ra.setFillAfter(true);
        image.startAnimation(ra);
        currentDegree = -rotation;

        // The compass view gets the raw orientation values unchanged.
        view.onOrientationChanged(orientation, tilt, roll, rotation);


    }


    public boolean isTablet(){
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Takes a device with no phone radio as a tablet.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
            isTablet = true;
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the sensor and frees the screen wake lock acquired in onResume, so the screen can
        // sleep while the compass is not visible.
        if (provider.isListening()) {
            provider.stopListening();
        }
        wakeLock.release();
    }

    @Override
    public void onCalibrationReset(boolean resetSuccessful) {
    }

    @Override
    public void onCalibrationSaved(boolean saveSuccessful) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The provider is fetched again on each resume; with a usable sensor the hint that none
        // exists is hidden, otherwise the compass image turns grey.
        if (Provider.ORIENTATION != null) {
            this.provider = Provider.ORIENTATION.getProvider();
            if (this.provider != null && this.provider.isSupported()) {
                this.provider.startListening(this);
                TextView tv = (TextView) findViewById(R.id.tv_sensor_orientacion);
                tv.setVisibility(View.GONE);
            } else {
                grayImage();
            }
        }

        // A new screen-bright wake lock is made on every resume, and onPause releases it.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());



        this.wakeLock.acquire();
        // Registers for preference changes so a switch to or from a custom location takes effect
        // at once.
        this.sharedPrefs.registerOnSharedPreferenceChangeListener(this);

        // Reloads the position and the custom location setting, which may have changed in
        // SettingsActivity, then redraws the legend.
        currentLocation = ServiceLocation.getCurrentLocation();
        isCustomLocation = SettingsActivity.isCustomLocation(CONTEXT);

        drawLeyend();
    }



    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Any change of key only refreshes the custom location flag.
        isCustomLocation = SettingsActivity.isCustomLocation(CONTEXT);
    }

    /**
     * Closes the screen, which runs onDestroy and stops the GPS updates, the service and the
     * notification.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        // Each fix, even a null one, reaches the compass view and the legend; only non-null fixes
        // are recorded.
        view.onLocationChanged(currentLocation);
        drawLeyend();

        if(location != null && isTrackingOn && !isCustomLocation) {
            DateTime dateTime = new DateTime();
            // Track points carry their time as day/month/year and hours:minutes:seconds text.
            String time = dateTime.getDateDMY("/") + " " + dateTime.getTime(":");
            TrackDTO trackDTO = new TrackDTO();
            trackDTO.latitude = location.getLatitude();
            trackDTO.longitude = location.getLongitude();
            // Altitude and accuracy are cut to whole metres, so an accuracy of 12.7 m is stored as
            // 12.
            trackDTO.altitude = (int) location.getAltitude();
            trackDTO.accuracy = (int) location.getAccuracy();
            trackDTO.time = time;

            TrackDAO trackDAO = new TrackDAO(CONTEXT);
            // Each point goes through TrackDAO to the track opened by newTrack.
            trackDAO.insertPoint(trackDTO);
        }

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Refreshes the three legend texts from currentLocation and the settings.
     */
    public void drawLeyend() {
        String typeCityName = SettingsActivity.getTypeCityName(getApplicationContext());
        tvCitiesName.setText(typeCityName);
        if (currentLocation != null) {
            acurracy = (int) currentLocation.getAccuracy();
            tvLocation.setText(serializer.decimalToDMS(currentLocation));
            // The accuracy label is set first and then either replaced by the custom location text
            // or extended with the metres; with an accuracy of 8.9 m it reads the label plus " 8
            // m".
            tvAccuracyValue.setText(getString(R.string.compass_accuracy));
            if (isCustomLocation) {
                tvAccuracyValue.setText(getString(R.string.display_location_custom));
            } else {
                tvAccuracyValue.setText(tvAccuracyValue.getText() + " " + acurracy + " m");
            }
        } else {
            // Without a fix both fields show their undefined texts.
            tvAccuracyValue.setText(getText(R.string.display_accuracy_undefined));
            tvLocation.setText(getString(R.string.display_location_undefined));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return true;
    }


    /**
     * The request code is shared with showErrorDialog.
     */
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // With a resolution, Google Play services starts the screen that may resolve the error;
        // without one, an error dialog is shown.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this,
                        LocationUtils.CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showErrorDialog(connectionResult.getErrorCode());
        }
    }

    private void showErrorDialog(int errorCode) {

        // getErrorDialog may return null, and then nothing is shown.
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this,
                LocationUtils.CONNECTION_FAILURE_RESOLUTION_REQUEST);

        if (dialog != null) {

            ErrorDialogFragment errorFragment = new ErrorDialogFragment();

            errorFragment.setDialog(dialog);

            // Shown inside a DialogFragment under the tag "LocationSample".
            errorFragment.show(getSupportFragmentManager(), "LocationSample");
        }
    }

    /**
     * Carries a ready-made Dialog: setDialog must run before show, as onCreateDialog returns
     * whatever was stored.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        private Dialog mDialog;

        public ErrorDialogFragment() {
            super();
            mDialog = null;
        }

        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }

    /**
     * Returns the instance last created; it stays null until onCreate has run.
     */
    public static CompassActivity getContext() {
        return CONTEXT;
    }

    /**
     * Returns that instance's orientation provider, so it needs onCreate to have run.
     */
    public static OrientationProvider getProvider() {
        return getContext().provider;
    }
}
