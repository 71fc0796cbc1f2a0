/*
 * Plain holder for the saved login and car settings. Every field has a getter and a setter and
 * nothing else, so any rule about the values comes from the code that saves and reads them.
 */
package it.mahd.taxidriver.model;

/**
 * The driver's and the admin's settings, kept as JSON in DDApplication.Setting.
 */
public class SettingMode {
    /**
     * The String fields start as empty strings, so a new object never returns null from them; a
     * setter, or a null read from stored JSON, can still put null in.
     */
    private String user = "";
    private String password = "";
    /**
     * passDisplay is kept apart from password, and the two are set independently of each other.
     */
    private String passDisplay = "";
    private String sotai = "";
    /**
     * user, password and sotai each have a Kdv counterpart that is held separately, so setting one
     * never changes its twin.
     */
    private String userKdv = "";
    private String passwordKdv = "";
    private String sotaiKdv = "";
    /**
     * model, bs, socho and icon share their names with fields of ResultLogin; socho starts at 0
     * until it is set.
     */
    private String model = "";
    private String bs = "";
    private int socho;
    private String icon = "";
    /**
     * The Bluetooth name and address are stored as two separate strings, and nothing here keeps
     * them matched to one device.
     */
    private String bluetoothName = "";
    private String bluetoothAddress = "";
    /**
     * The flags default to false, so a new object starts with every one of them switched off.
     */
    private boolean userSetSoTai;
    /**
     * useBluetooth, checkBluetooth and userSettingBT are three independent flags; setting one
     * leaves the other two as they are.
     */
    private boolean useBluetooth;
    private boolean checkBluetooth;
    private boolean userSettingBT;
    private boolean hardScreenBrightess;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassDisplay() {
        return passDisplay;
    }

    public void setPassDisplay(String passDisplay) {
        this.passDisplay = passDisplay;
    }

    public String getSotai() {
        return sotai;
    }

    public void setSotai(String sotai) {
        this.sotai = sotai;
    }

    public String getUserKdv() {
        return userKdv;
    }

    public void setUserKdv(String userKdv) {
        this.userKdv = userKdv;
    }

    public String getPasswordKdv() {
        return passwordKdv;
    }

    public void setPasswordKdv(String passwordKdv) {
        this.passwordKdv = passwordKdv;
    }

    public String getSotaiKdv() {
        return sotaiKdv;
    }

    public void setSotaiKdv(String sotaiKdv) {
        this.sotaiKdv = sotaiKdv;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBs() {
        return bs;
    }

    public void setBs(String bs) {
        this.bs = bs;
    }

    public int getSocho() {
        return socho;
    }

    public void setSocho(int socho) {
        this.socho = socho;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public boolean isUserSetSoTai() {
        return userSetSoTai;
    }

    public void setUserSetSoTai(boolean userSetSoTai) {
        this.userSetSoTai = userSetSoTai;
    }

    public boolean isUseBluetooth() {
        return useBluetooth;
    }

    public void setUseBluetooth(boolean useBluetooth) {
        this.useBluetooth = useBluetooth;
    }

    public boolean isCheckBluetooth() {
        return checkBluetooth;
    }

    public void setCheckBluetooth(boolean checkBluetooth) {
        this.checkBluetooth = checkBluetooth;
    }

    public boolean isUserSettingBT() {
        return userSettingBT;
    }

    public void setUserSettingBT(boolean userSettingBT) {
        this.userSettingBT = userSettingBT;
    }

    public boolean isHardScreenBrightess() {
        return hardScreenBrightess;
    }

    public void setHardScreenBrightess(boolean hardScreenBrightess) {
        this.hardScreenBrightess = hardScreenBrightess;
    }
}
