package mx.org.solbevik.dggma.movil.brujula;

/****************************************************************
 * Todas las constantes fijas para ser utilizadas por el programa
 *****************************************************************/
public class Constants {
	/**
	 * Plain int codes for the kind of place, all cities versus capitals; keep them distinct.
	 */
	public static final int POI_TYPE_ALL_CITIES = 0;
	public static final int POI_TYPE_CAPITALS = 1;
}
