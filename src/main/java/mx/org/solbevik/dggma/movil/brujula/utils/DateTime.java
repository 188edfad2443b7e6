package mx.org.solbevik.dggma.movil.brujula.utils;

import java.util.Calendar;

/**
 * Clase para obtener la fecha
 */
public class DateTime {
    /**
     * Obtener fecha en formato dia/mes/año
     * @param separador dato de separacion
     * @return fecha formatada
     */
    public String getDateDMY(String separador) {
        // Each call reads the clock anew in the default time zone, so separate calls near midnight
        // can return different days.
        StringBuffer date = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the 1 +. Day and month are padded to two digits and
        // the year is not, e.g. day 7, month index 2 gives "07/03/" plus the year.
        date.append(getNumber(calendar.get(Calendar.DATE))).append(separador).append(getNumber(1 + calendar.get(Calendar.MONTH))).append(separador).append(calendar.get(Calendar.YEAR));
        return date.toString();
    }

    /**
     * Obtener fecha en formato año/Mes/Dia
     * @param separador dato de separacion
     * @return fecha formateada
     */
    public String getDateYMD(String separador) {
        StringBuffer date = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        date.append(calendar.get(Calendar.YEAR)).append(separador).append(getNumber(1 + calendar.get(Calendar.MONTH))).append(separador).append(getNumber(calendar.get(Calendar.DATE)));
        return date.toString();
    }

    /**
     * Obtener Hora
     * @param separador  dato de separación
     * @return Hora formateada
     */
    public String getTime(String separador) {
        StringBuffer time = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY is 0–23, so this is 24-hour time, e.g. 9:05:03 with ":" gives "09:05:03".
        time.append(getNumber(calendar.get(Calendar.HOUR_OF_DAY))).append(separador).append(getNumber(calendar.get(Calendar.MINUTE))).append(separador).append(getNumber(calendar.get(Calendar.SECOND)));
        return time.toString();
    }

    /**
     * Obtener el numero
     * @param number numero a formatear
     * @return numero formateado
     */
    private String getNumber(int number) {
        // Pads only below 10: 7 gives "07", 12 stays "12".
        if (number < 10) {
            return "0" + String.valueOf(number);
        } else {
            return String.valueOf(number);
        }
    }
}
