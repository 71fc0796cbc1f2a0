package it.mahd.taxidriver.model;

/**
 * The driver's own display settings, kept as JSON in DDApplication.SettingUser: text sizes in sp
 * (0 keeps the layout's size), one-line addresses, one-touch accept, the press sound, how a
 * dispatch offer is accepted (0 a button, 1 a tap anywhere, 2 the slide bar) and whether the
 * app's notifications show.
 */
public class SettingUserModel {
    /**
     * Starts at 0, so a new setting accepts offers with a button.
     */
    private int cachNhanDiem;
    /**
     * This is the only field that starts true, so notifications show until turned off.
     */
    private boolean showNoti = true;
    private boolean singleAddress;
    private boolean oneTouch;
    private boolean offSoundPress;
    /**
     * The sizes start at 0, which keeps each layout's own text size.
     */
    private int sizeDonKhach;
    private int sizeDiemDen;
    private int sizeNameCustomer;

    public int getCachNhanDiem() {
        return cachNhanDiem;
    }

    public boolean isShowNoti() {
        return showNoti;
    }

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
