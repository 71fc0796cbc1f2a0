/*
 * Holds one parsed meter frame as plain fields with no checks or conversions: each setter stores
 * what it is given and each getter hands it back unchanged. The boxed Double and Integer fields
 * stay null until set. The primitive state and gps fields start as 0 and false. Distances and
 * times stay as the text the caller stores.
 */
package it.mahd.taxidriver.network;

/**
 * One METER frame of the Bluetooth taximeter (see util.ParseDataFromBT): the device, its GPS fix
 * and speeds, and the trip state (1 running, 2 waiting) with its fare, distances and times as the
 * meter sends them.
 */
public class TaxiModelBT {
    private String sn;
    private String id;
    /**
     * Null until setLat runs, so getLat returns null then, and unboxing that result into a double
     * would throw NullPointerException; the same holds for lng.
     */
    private Double lat;
    private Double lng;
    private boolean gps;
    private String speedGps;
    private Integer speed;
    /**
     * Primitive, so a frame whose state was never set reads 0, which is neither the running (1)
     * nor the waiting (2) value.
     */
    private int state;
    /**
     * Boxed like lat, so getFee returns null for a frame whose fare was never set.
     */
    private Double fee;
    /**
     * Kept as the received text; nothing here parses it, so callers that need a number must parse
     * it themselves.
     */
    private String distance;
    private String totalDistance;
    private String totalCount;
    private String zeroDistance;
    private String currentTime;
    private String timeWait;
    private String count;
    private String timeStart;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setGPS(boolean gps) {
        this.gps = gps;
    }

    public void setSpeedGps(String speedGps) {
        this.speedGps = speedGps;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Double getFee() {
        return fee;
    }

    public void setFee(Double fee) {
        this.fee = fee;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public void setZeroDistance(String zeroDistance) {
        this.zeroDistance = zeroDistance;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Returns the stored text as is, or null when setTimeWait was never called.
     */
    public String getTimeWait() {
        return timeWait;
    }

    public void setTimeWait(String timeWait) {
        this.timeWait = timeWait;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }
}
