/*
 * Brings the points the app handles (server pairs, booking destinations and Places picks) into one
 * lat, lng and address form. The coordinates can be changed afterwards, but the address is fixed
 * once the object is built.
 */
package it.mahd.taxidriver.model;

import com.google.android.gms.location.places.Place;

/**
 * A point with its address, as the server sends it: {lat, lng, addr}.
 */
public class Location {
    private double lat;
    private double lng;
    private String addr;

    /**
     * Leaves 0.0, 0.0 and a null address until the setters run.
     */
    public Location() {
    }

    public Location(double lat, double lng, String addr) {
        this.lat = lat;
        this.lng = lng;
        this.addr = addr;
    }

    public Location(End end) {
        this.lat = end.getLat();
        this.lng = end.getLng();
        this.addr = end.getAddr();
    }

    public Location(Place place) {
        this.lat = place.getLatLng().latitude;
        this.lng = place.getLatLng().longitude;
        // Place.getAddress can return null, so the check keeps addr null instead of calling
        // toString on it.
        this.addr = place.getAddress() == null ? null : place.getAddress().toString();
    }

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

    public String getAddr() {
        return addr;
    }

}
