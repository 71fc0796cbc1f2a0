package it.mahd.taxidriver.model;

/**
 * One row of a route fare: its label, how it is reckoned, and its amount.
 */
public class DetailTuyenModel {
    private final String title;
    private final String value;
    private final String total;

    /**
     * All three values are display text that is already formatted. Nothing here parses them or
     * adds them up.
     */
    public DetailTuyenModel(String title, String value, String total) {
        this.title = title;
        this.value = value;
        this.total = total;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getTotal() {
        return total;
    }
}
