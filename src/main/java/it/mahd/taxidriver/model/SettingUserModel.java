package it.mahd.taxidriver.model;

/**
 * The driver's own display settings, kept as JSON in DDApplication.SettingUser: text sizes in sp
 * (0 keeps the layout's size), one-line addresses, one-touch accept and the press sound.
 */
public class SettingUserModel {
    private boolean singleAddress;
    private boolean oneTouch;
    private boolean offSoundPress;
    private int sizeDonKhach;
    private int sizeDiemDen;
    private int sizeNameCustomer;

    public boolean isSingleAddress() {
        return singleAddress;
    }

    public boolean isOneTouch() {
        return oneTouch;
    }

    public boolean isOffSoundPress() {
        return offSoundPress;
    }

    public int getSizeDonKhach() {
        return sizeDonKhach;
    }

    public void setSizeDonKhach(int sizeDonKhach) {
        this.sizeDonKhach = sizeDonKhach;
    }

    public int getSizeDiemDen() {
        return sizeDiemDen;
    }

    public void setSizeDiemDen(int sizeDiemDen) {
        this.sizeDiemDen = sizeDiemDen;
    }

    public int getSizeNameCustomer() {
        return sizeNameCustomer;
    }

    public void setSizeNameCustomer(int sizeNameCustomer) {
        this.sizeNameCustomer = sizeNameCustomer;
    }
}
