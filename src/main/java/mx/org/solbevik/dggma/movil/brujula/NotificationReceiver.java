/*
 * Shows only the result layout when it opens; it adds no handling of its own beyond loading that
 * layout.
 */
package mx.org.solbevik.dggma.movil.brujula;

import android.app.Activity;
import android.os.Bundle;

/****************************************************************
 * Clase receptor de notificiones para rastreo
 *****************************************************************/
public class NotificationReceiver extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.result);
	}

}
