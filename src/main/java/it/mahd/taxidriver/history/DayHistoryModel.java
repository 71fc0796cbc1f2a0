package it.mahd.taxidriver.history;

/**
 * One trip as a plain row: its time, the customer's phone, the distance and the money.
 */
public class DayHistoryModel {
    /**
     * Fields are null or 0 until set; the class has setters only.
     */
    private String time;
    private String phone;
    private double distance;
    private double money;

    public void setTime(String time) {
        this.time = time;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
