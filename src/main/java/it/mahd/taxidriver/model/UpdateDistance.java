package it.mahd.taxidriver.model;

/**
 * The body of a fare request: the distance driven in metres, from the pickup to the car's
 * position.
 */
public class UpdateDistance {
    /**
     * The distance is sent as text, formatted by the caller. Every field is fixed at construction.
     */
    private final String distance;
    private final double latFrom;
    private final double lngFrom;
    private final double latTo;
    private final double lngTo;

    public UpdateDistance(String distance, double latFrom, double lngFrom, double latTo, double lngTo) {
        this.distance = distance;
        this.latFrom = latFrom;
        this.lngFrom = lngFrom;
        this.latTo = latTo;
        this.lngTo = lngTo;
    }
}
