package it.mahd.taxidriver.model;

/**
 * A route price table: a fixed price one way or return, the distance and time it covers, and
 * the price per km and per minute beyond them.
 */
public class BangGiaTuyen {
    /**
     * Nothing in this class sets the fields, so they keep 0 or null unless set by reflection;
     * their names must match the data they are filled from.
     */
    private int Id;
    private String TenTuyen;
    private double TienQuaKm;
    private double TienQuaThoiGian;
    private String LoaiXe;
    private int SoGhe;
    private double KmKhongChe;
    private double ThoiGianKhongChe1Chieu;
    private double ThoiGianKhongChe2Chieu;
    private double Tien1Chieu;
    private double Tien2Chieu;

    public int getId() {
        return Id;
    }

    public String getTenTuyen() {
        return TenTuyen;
    }

    public double getTienQuaKm() {
        return TienQuaKm;
    }

    public double getKmKhongChe() {
        return KmKhongChe;
    }

    public double getTien1Chieu() {
        return Tien1Chieu;
    }

    public double getTien2Chieu() {
        return Tien2Chieu;
    }
}
