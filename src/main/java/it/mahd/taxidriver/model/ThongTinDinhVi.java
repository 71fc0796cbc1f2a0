package it.mahd.taxidriver.model;

/**
 * The car's own position and its meter's reading.
 */
public class ThongTinDinhVi {
    private double lat;
    private double lng;
    /**
     * This is a Boolean, not a boolean, so a car without the sensor (null) stays distinct from an
     * empty seat (false).
     */
    private Boolean IR;
    /**
     * Null until set.
     */
    private ThongTinDongHo thongTinDongHo;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * The meter's passenger sensor: true while a passenger sits, null when the car has none.
     */
    public Boolean getIR() {
        return IR;
    }

    public ThongTinDongHo getThongTinDongHo() {
        return thongTinDongHo;
    }

    public void setThongTinDongHo(ThongTinDongHo thongTinDongHo) {
        this.thongTinDongHo = thongTinDongHo;
    }
}
