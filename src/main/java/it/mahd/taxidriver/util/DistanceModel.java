/*
 * Holds a distance and a time as plain ints with no checks or unit conversion; buildData sets both
 * at once, the same as calling the two setters.
 */
package it.mahd.taxidriver.util;

/**
 * A route's length in metres and its driving time in minutes.
 */
public class DistanceModel {
    private int distance;
    private int timeWait;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getTimeWait() {
        return timeWait;
    }

    public void setTimeWait(int timeWait) {
        this.timeWait = timeWait;
    }

    public void buildData(int distance, int timeWait) {
        this.distance = distance;
        this.timeWait = timeWait;
    }
}
