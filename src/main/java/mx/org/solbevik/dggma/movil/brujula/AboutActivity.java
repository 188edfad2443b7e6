package mx.org.solbevik.dggma.movil.brujula;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.widget.TextView;

/****************************************************************
 * Clase que muestra información sobre la Brújula, como la versión de la aplicación
 *****************************************************************/
public class AboutActivity extends Activity {
    /**
     * Actualiza la información de versión
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The version text is set once here, because it cannot change while the app runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        try {
            // versionName comes from this app's own manifest. If the lookup fails, the version
            // field keeps its layout text and the screen still opens.
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            String version = pInfo.versionName;
            TextView v = (TextView) findViewById(R.id.version);
            v.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
    /**
     * Actualiza la información del uso de fuentes para titulos y texto del activity
     */
    @Override public void onResume() {
        // Fonts are loaded from assets on every resume. A wrong path makes createFromAsset throw,
        // so the paths must match the files under assets/fonts.
        super.onResume();
        // Obtenemos las fuentes
        Typeface title_font = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular.ttf");
        Typeface normal_font = Typeface.createFromAsset(getAssets(), "fonts/verdana.ttf");

        // Creamos el TextView y le asignamos la fuente
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setTypeface(title_font);

        TextView agr = (TextView) findViewById(R.id.agradecimiento);
        agr.setTypeface(normal_font);

        TextView version = (TextView) findViewById(R.id.version);
        // The version uses the title font, not the body font.
        version.setTypeface(title_font);
    }

    /**============================================================================
     * Método sobrecargado para leer las interacciones del usuario para cerrar la actividad.
     * @param event Evento del usuario, que regresa siempre TRUE
     * @return El valor del evento
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = MotionEventCompat.getActionMasked(event);

        // The first touch anywhere closes the screen.
        switch (action){
            case MotionEvent.ACTION_DOWN:
                finish();
                break;
        }

        // Every touch is reported as handled, whatever its action.
        return true;
    }
}
