package mx.org.solbevik.dggma.movil.brujula;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Arrays;

/****************************************************************
 * Pantalla de configuración: frecuencia de ubicación, formato de mis archivos, ubicación
 * personalizada y tipo de ciudad. Los valores se guardan en las preferencias por omisión.
 *****************************************************************/
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isCustomLocation(Context context) {
        return getPreferences(context).getBoolean("settingsIsCustomLocation", false);
    }

    /**
     * La ubicación escrita por el usuario, o null si la latitud o la longitud no es un número.
     */
    public static Location getCustomLocation(Context context) {
        SharedPreferences preferences = getPreferences(context);
        try {
            Location location = new Location("custom");
            location.setLatitude(Double.parseDouble(preferences.getString("settingsLatitude", "")));
            location.setLongitude(Double.parseDouble(preferences.getString("settingsLongitude", "")));
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return Constants.POI_TYPE_ALL_CITIES o Constants.POI_TYPE_CAPITALS.
     */
    public static int getTypeCity(Context context) {
        return Integer.parseInt(getPreferences(context).getString("settingsTypeCity",
                String.valueOf(Constants.POI_TYPE_ALL_CITIES)));
    }

    public static String getTypeCityName(Context context) {
        String[] values = context.getResources().getStringArray(R.array.type_city_values);
        int index = Arrays.asList(values).indexOf(String.valueOf(getTypeCity(context)));
        return context.getResources().getStringArray(R.array.type_city_names)[index];
    }
}
