package mx.org.solbevik.dggma.movil.brujula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    @Test
    public void launcherStartsTheCompassScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.compass_view));
        assertEquals(activity.getString(R.string.display_location_undefined),
                ((TextView) activity.findViewById(R.id.tv_location_value)).getText().toString());
    }
}
