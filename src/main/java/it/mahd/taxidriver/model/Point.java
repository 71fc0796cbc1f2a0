package it.mahd.taxidriver.model;

/**
 * The first point of the trip, as the app stores it (DDApplication.restoreDiemDau).
 */
public class Point {
    /**
     * With no getters, code outside can read these only by reflection.
     */
    private double lat;
    private double lng;

    public Point() {
    }

    public Point(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
