package mx.org.solbevik.dggma.movil.brujula.view;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import mx.org.solbevik.dggma.movil.brujula.SettingsActivity;
import mx.org.solbevik.dggma.movil.brujula.config.DisplayType;
import mx.org.solbevik.dggma.movil.brujula.config.Provider;
import mx.org.solbevik.dggma.movil.brujula.config.Viscosity;
import mx.org.solbevik.dggma.movil.brujula.location.ServiceLocation;
import mx.org.solbevik.dggma.movil.brujula.orientation.Orientation;
import mx.org.solbevik.dggma.movil.brujula.painter.CompassPainter;

/**
 * CompassView. Esta clase es principalmente una superficie para el painter
 */
public class CompassView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

    /**
     * Objeto de tipo painter.
     */
    private CompassPainter painter;

    /**
     * Constructor de la clase.
     *
     * @param context contexto de la aplicacion.
     * @param attrs   atributos para constuir la vista.
     */
    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The painter exists only between surfaceCreated and surfaceDestroyed, so every delegate
        // below checks it for null.
        getHolder().addCallback(this);
        setFocusable(true);
        setOnTouchListener(this);
    }

    /**
     * Metodo hereadado de la clase View, utilizado para pausar las tareas
     * cuando la ventana pierde el foco.
     *
     * @param hasFocus si la ventana tiene el foco
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing window focus pauses drawing, and regaining it resumes.
        if (painter != null) {
            painter.pause(!hasFocus);
        }
    }

    /**
     * Metodo de la interface SurfaceHolder.Callback, utilizado cuando sucede
     * algun cambio en la superficie.
     *
     * @param holder contenedor de la superficie
     * @param format formato de la superficie
     * @param w      ancho de la superficie
     * @param h      alto de la superficie
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (painter != null) {
            painter.setSurfaceSize(w, h);
        }
    }

    /**
     * Metodo inicial de la superficie cuando es creada.
     *
     * @param holder contenedor de dicha superficie
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs again if the surface is recreated after surfaceDestroyed cleared the painter. The
        // new painter always gets the fixed ANGLE display, MEDIUM viscosity and accelerometer
        // provider. The width and height here are replaced by surfaceChanged, which follows
        // creation.
        if (painter == null) {
            painter = new CompassPainter(
                    holder,
                    getContext(),
                    new Handler(),
                    getWidth(),
                    getHeight(),
                    true,
                    DisplayType.ANGLE,
                    Viscosity.MEDIUM,
                    false,
                    Provider.ACCELEROMETER,
                    SettingsActivity.getTypeCity(getContext()),
                    ServiceLocation.getCurrentLocation()
            );
        }
    }

    /**
     * Metodo de destruccion de la superficie.
     *
     * @param holder contenedor de la superficie
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (painter != null) {
            // Drawing is paused before clean releases resources. Setting the painter to null makes
            // later callbacks no-ops until a new surface exists.
            painter.pause(true);
            painter.clean();
            painter = null;
        }

        // This only requests a collection.
        System.gc();
    }

    /**
     * Utilizado cuando hay algun cambio de orientacion en el dispositivo.
     *
     * @param orientation orientacion
     * @param azimuth     azimuth
     * @param pitch       pitch
     * @param roll        roll
     */
    public void onOrientationChanged(Orientation orientation, float azimuth, float pitch, float roll) {
        if (painter != null) {
            painter.onOrientationChanged(orientation, azimuth, pitch, roll);
        }
    }

    /**
     * Utilizado cuando hay algun cambio de localizacion en el dispositivo.
     *
     * @param location objeto de tipo location
     */
    public void onLocationChanged(Location location) {
        if (painter != null) {
            painter.onLocationChanged(location);
        }
    }

    /**
     * Metodo de la interface OnTouchListener
     * utilizada para admistrar las acciones cuando la superficie es pulsada.
     *
     * @param views     vista actual
     * @param motionEvent evento del dispositivo movil
     * @return siempre retorna true
     */
    @Override
    public boolean onTouch(View views, MotionEvent motionEvent) {
        // Only the initial press is forwarded, with coordinates truncated to int.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (painter != null) {
                painter.onTouch((int) motionEvent.getX(), (int) motionEvent.getY());
            }
        }
        // Returning true consumes the whole gesture, so later move and up events still arrive here
        // and are ignored.
        return true;
    }

}
