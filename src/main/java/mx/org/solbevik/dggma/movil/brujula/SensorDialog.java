/*
 * Shows a one-button notice about the orientation sensor, with a checkbox below the message, and
 * acts only once the notice closes. A ticked box writes SENSOR_MESSAGE as false into the
 * preferences handed to the constructor, and then the location-service check runs. Both steps hang
 * on dismissal, so the location prompt never overlaps the notice, and the choice is saved however
 * the dialog is closed.
 */
package mx.org.solbevik.dggma.movil.brujula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import mx.org.solbevik.dggma.movil.brujula.tools.LocationServiceEx;

/****************************************************************
 * Aviso sobre el sensor de orientación. Si el usuario marca "No volver a mostrar", guarda
 * SENSOR_MESSAGE en falso; al cerrarse revisa el servicio de ubicación.
 *****************************************************************/
public class SensorDialog {

    private final Activity activity;
    private final SharedPreferences preferences;

    public SensorDialog(Activity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    public void show() {
        // Final so the dismiss listener can read its state when the dialog closes.
        final CheckBox hide = new CheckBox(activity);
        hide.setText(R.string.sensor_dialog_hide);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.sensor_dialog_title)
                .setMessage(R.string.sensor_dialog_message)
                .setView(hide)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (hide.isChecked()) {
                    preferences.edit().putBoolean("SENSOR_MESSAGE", false).apply();
                }
                // The returned flag is not needed here, because the check shows its own dialog
                // when location is off.
                new LocationServiceEx(activity).isEnabledLocationService();
            }
        });
        dialog.show();
    }
}
