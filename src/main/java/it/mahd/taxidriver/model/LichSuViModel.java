package it.mahd.taxidriver.model;

/**
 * One change of the driver's wallet, as the wallet history request returns it (Gson fills the
 * fields, so their names are the JSON keys): when (yyyy-MM-dd'T'HH:mm:ss), by how much, the
 * balance left after it, and the note.
 */
public class LichSuViModel {
    /**
     * These capitalized names must not be renamed. A renamed field silently keeps its default.
     */
    private String Time;
    private double SoThayDoi;
    private double SoDuConLai;
    private String GhiChu;

    public String getTime() {
        return Time;
    }

    public double getSoThayDoi() {
        return SoThayDoi;
    }

    public double getSoDuConLai() {
        return SoDuConLai;
    }

    public String getGhiChu() {
        return GhiChu;
    }
}
