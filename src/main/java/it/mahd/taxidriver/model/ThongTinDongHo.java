/*
 * Carries one trip's meter values from the code that reads the meter to the code that shows them.
 * Every field except idCuoc has a setter; idCuoc has only a getter, so other code can read it but
 * cannot change it.
 */
package it.mahd.taxidriver.model;

/**
 * The meter's reading of one trip: money, distance in metres, waiting time, whether the car
 * waits (stop), and whether the values come from the meter itself.
 */
public class ThongTinDongHo {
    private String idCuoc;
    private double money;
    private double distance;
    /**
     * timeWait is text and starts as "0", so a new reading already has a wait value before any is
     * set.
     */
    private String timeWait = "0";
    private boolean stop;
    /**
     * false by default, so a new reading counts as not coming from the meter until it is set.
     */
    private boolean datafFrom;
    private String startTime;
    /**
     * startTime and startLocation stay null until they are set, so readers must allow for a trip
     * whose start was never recorded.
     */
    private Location startLocation;

    public String getIdCuoc() {
        return idCuoc;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getTimeWait() {
        return timeWait;
    }

    public void setTimeWait(String timeWait) {
        this.timeWait = timeWait;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public boolean isDatafFrom() {
        return datafFrom;
    }

    public void setDatafFrom(boolean datafFrom) {
        this.datafFrom = datafFrom;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(Location startLocation) {
        this.startLocation = startLocation;
    }

}
