package it.mahd.taxidriver.model;

/**
 * The first point of the trip, as the app stores it (DDApplication.restoreDiemDau).
 */
public class Point {
}
