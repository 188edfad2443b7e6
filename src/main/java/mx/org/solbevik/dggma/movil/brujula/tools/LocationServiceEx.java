/*
 * Reports whether the GPS or the network location provider is enabled. When neither is, it also
 * shows a dialog whose positive button opens the system location-source settings.
 */
package mx.org.solbevik.dggma.movil.brujula.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import mx.org.solbevik.dggma.movil.brujula.R;

/**
 * Revisa si la ubicación del dispositivo está activa y, si no, ofrece abrir su configuración.
 */
public class LocationServiceEx {

    private final Context context;

    public LocationServiceEx(Context context) {
        this.context = context;
    }

    public boolean isEnabledLocationService() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // The dialog is shown without waiting for an answer, so the method returns false at once.
        // Callers that ignore the result still get the prompt.
        if (!enabled) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.location_off_title)
                    .setMessage(R.string.location_off_message)
                    .setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
        return enabled;
    }
}
