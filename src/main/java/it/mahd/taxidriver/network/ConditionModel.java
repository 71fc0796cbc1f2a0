package it.mahd.taxidriver.network;

/**
 * One promotion rule of a booking: for a fare in [min, max] the discount is value (percent or
 * amount, as the booking says). A rule may be limited to one vehicle model and seat count; an
 * empty model or 0 seats applies to every car.
 */
public class ConditionModel {
    /**
     * value has no unit of its own. Whether it is a percent or an amount is set by the booking,
     * not by this rule.
     */
    private double min;
    private double max;
    private double value;
    private String model;
    private int socho;

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getValue() {
        return value;
    }

    public String getModel() {
        return model;
    }

    public int getSocho() {
        return socho;
    }
}
