/*
 * Animates a compass dial on a SurfaceHolder, with the city chosen toward each cardinal point
 * drawn on its rim. Sensor readings only set the target heading, and location changes only re-pick
 * the cities; each then calls draw, which queues one frame on the handler. Each frame moves the
 * drawn heading a fixed fraction toward the target and queues the next frame until the two meet,
 * so drawing stops by itself while nothing changes. pause and clean block further queuing, and
 * touches pick a point by the heading currently drawn.
 */
package mx.org.solbevik.dggma.movil.brujula.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.util.List;

import mx.org.solbevik.dggma.movil.brujula.config.DisplayType;
import mx.org.solbevik.dggma.movil.brujula.config.Provider;
import mx.org.solbevik.dggma.movil.brujula.config.Viscosity;
import mx.org.solbevik.dggma.movil.brujula.data.Ciudad;
import mx.org.solbevik.dggma.movil.brujula.data.PuntoCardinal;
import mx.org.solbevik.dggma.movil.brujula.data.place.PlaceDAO;
import mx.org.solbevik.dggma.movil.brujula.orientation.Orientation;

/**
 * Dibuja sobre la superficie de CompassView la carátula con la ciudad elegida hacia cada punto
 * cardinal, girada según el rumbo. Cada cuadro se dibuja en el Handler recibido.
 */
public class CompassPainter {

    /* Milisegundos entre cuadros mientras el rumbo dibujado alcanza al del sensor. */
    private static final int FRAME_MS = 40;
    /* Fracción del radio que ocupa el centro de la carátula. */
    private static final float CENTER_FRACTION = 0.4f;

    private final SurfaceHolder holder;
    private final Handler handler;
    private int width;
    private int height;
    private final boolean showAngle;
    private final DisplayType displayType;
    private final Viscosity viscosity;
    // Kept as CompassView passes them; nothing here depends on them.
    private final boolean reserved;
    private final Provider provider;
    private final List<Ciudad> ciudades;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Ciudad[] elegidas;
    int seleccion = PuntoCardinal.CENTER;
    private float heading;
    /**
     * Heading actually on screen, kept in [0, 360); it trails heading, and both touches and
     * painting use it.
     */
    private float drawnHeading;
    private boolean paused;
    private boolean finished;

    /**
     * A single Runnable instance, so removeCallbacks(frame) cancels whichever frame is pending.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            drawFrame();
        }
    };

    public CompassPainter(SurfaceHolder holder, Context context, Handler handler, int width, int height,
                          boolean showAngle, DisplayType displayType, Viscosity viscosity, boolean reserved,
                          Provider provider, int typeCity, Location location) {
        this.holder = holder;
        this.handler = handler;
        this.width = width;
        this.height = height;
        this.showAngle = showAngle;
        this.displayType = displayType;
        this.viscosity = viscosity;
        this.reserved = reserved;
        this.provider = provider;
        this.ciudades = new PlaceDAO(context).getAllPlacesToCiudades(typeCity);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        // Picks the cities for the starting location and queues the first frame.
        onLocationChanged(location);
    }

    public void pause(boolean pause) {
        paused = pause;
        if (pause) {
            // Dropping the pending frame ends the easing loop; resuming queues a fresh frame that
            // carries on from the drawn heading.
            handler.removeCallbacks(frame);
        } else {
            draw();
        }
    }

    public void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
        draw();
    }

    /**
     * Stops drawing for good: no frame runs after this.
     */
    public void clean() {
        finished = true;
        handler.removeCallbacks(frame);
    }

    public void onOrientationChanged(Orientation orientation, float tilt, float roll, float rotation) {
        heading = rotation;
        draw();
    }

    public void onLocationChanged(Location location) {
        elegidas = Ciudad.porPuntoCardinal(ciudades, location);
        draw();
    }

    /**
     * Selects the cardinal point under the touch, or clears the selection on the centre.
     */
    public void onTouch(int x, int y) {
        float dx = x - width / 2f;
        float dy = y - height / 2f;
        if (Math.hypot(dx, dy) < radius() * CENTER_FRACTION) {
            seleccion = PuntoCardinal.CENTER;
        } else {
            // The dial is turned by -drawnHeading, so the point under the touch lies at the
            // touch's screen angle plus the heading.
            double angulo = Math.toDegrees(Math.atan2(dx, -dy)) + drawnHeading + 360;
            // With eight points 45° apart, a touch straight right of centre with drawnHeading 0
            // gives atan2 = 90, so 450 / 45 = 10 and 10 % 8 = 2. The added 360 keeps the sum
            // positive, so the remainder is never negative.
            seleccion = (int) Math.round(angulo / 45) % PuntoCardinal.ANGULOS.length;
        }
        draw();
    }

    private float radius() {
        return Math.min(width, height) * 0.4f;
    }

    private void draw() {
        if (!paused && !finished) {
            // Removing before posting keeps at most one frame queued, so a burst of sensor events
            // costs one redraw.
            handler.removeCallbacks(frame);
            handler.post(frame);
        }
    }

    private void drawFrame() {
        // Shortest signed turn, in [-180, 180). For example, heading 10 and drawnHeading 350 give
        // (10 - 350 + 540) % 360 - 180 = 20, so with factor 0.25 the drawn heading moves 5° to
        // 355.
        float diff = (heading - drawnHeading + 540) % 360 - 180;
        if (Math.abs(diff) <= 0.5f) {
            // Within half a degree it snaps to the target and queues nothing more, which ends the
            // loop.
            drawnHeading = heading;
        } else {
            drawnHeading = (drawnHeading + diff * viscosity.factor + 360) % 360;
            handler.postDelayed(frame, FRAME_MS);
        }
        // A surface that is not ready gives no canvas; surfaceChanged draws again once it is.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            try {
                paint(canvas);
            } finally {
                // Unlocking in finally releases the surface even if painting throws.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void paint(Canvas canvas) {
        float cx = width / 2f;
        float cy = height / 2f;
        float r = radius();
        float line = paint.getTextSize() * 1.2f;
        canvas.drawColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int punto = 0; punto < elegidas.length; punto++) {
            // Each point sits at its angle minus the drawn heading, so the dial turns against the
            // device. For example, north with heading 90 gives a = -90°, which lands at the left
            // edge (x = cx - r, y = cy).
            double a = Math.toRadians(PuntoCardinal.ANGULOS[punto] - drawnHeading);
            float x = cx + (float) (Math.sin(a) * r);
            float y = cy - (float) (Math.cos(a) * r);
            paint.setColor(punto == seleccion ? Color.YELLOW : Color.WHITE);
            canvas.drawCircle(x, y, 4, paint);
            if (elegidas[punto] != null) {
                canvas.drawText(elegidas[punto].nombre, x, y - 8, paint);
            }
        }
        paint.setColor(Color.WHITE);
        if (showAngle && displayType == DisplayType.ANGLE) {
            // Rounding comes before the modulo, so 359.6 shows as 0° rather than 360°.
            canvas.drawText(Math.round(drawnHeading) % 360 + "°", line * 1.5f, line, paint);
        }
        if (seleccion != PuntoCardinal.CENTER && elegidas[seleccion] != null) {
            paint.setColor(Color.YELLOW);
            canvas.drawText(elegidas[seleccion].nombre, cx, cy, paint);
            canvas.drawText(Math.round(elegidas[seleccion].distancia) + " km", cx, cy + line, paint);
        }
    }
}
