/*
 * Read-only destination point; no code here sets its fields, and Location(End) copies all three of
 * them out.
 */
package it.mahd.taxidriver.model;

/**
 * A booking's destination: {lat, lng, addr}.
 */
public class End {
    private double lat;
    private double lng;
    private String addr;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getAddr() {
        return addr;
    }
}
