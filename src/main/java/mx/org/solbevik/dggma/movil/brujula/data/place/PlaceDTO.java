package mx.org.solbevik.dggma.movil.brujula.data.place;

/**
 * Plain holder for one row of the place table. Fields are public and not validated.
 */
public class PlaceDTO {

    public int id;
    public int idclass;
    public String subclass;
    public String name;
    /**
     * Longitude is declared before latitude, but the full constructor takes latitude first.
     */
    public double longitude;
    public double latitude;
    public String cve_ent;
    public String cve_mun;
    public String cve_loc;

    /**
     * Crea un place.
     */
    public PlaceDTO() {
    }

    /**
     * Crea un place y asigna de los parametros correspondientes a cada variable del place.
     * @param id el ID asociado al place.
     * @param idclass la clase asociada al place.
     * @param subclass la subclase asociada al place.
     * @param name el nombre del place.
     * @param latitude la latitud del place.
     * @param longitude la longitud del place.
     * @param cve_ent la clave de estado del place.
     * @param cve_mun la clave de municipio del place.
     * @param cve_loc la clave de localidad del place.
     */
    public PlaceDTO(int id, int idclass, String subclass, String name, double latitude, double longitude, String cve_ent, String cve_mun, String cve_loc) {
        // The argument order follows the table's column order. Swapping latitude and longitude
        // would still compile, since both are double.
        this.id = id;
        this.idclass = idclass;
        this.subclass = subclass;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.cve_ent = cve_ent;
        this.cve_mun = cve_mun;
        this.cve_loc = cve_loc;
    }
}
