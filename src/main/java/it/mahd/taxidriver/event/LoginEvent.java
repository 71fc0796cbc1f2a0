package it.mahd.taxidriver.event;

/**
 * The Bluetooth verification state shown on the login screen: 0 lost, 1 connecting, 2 verified,
 * 4 device not found (open the picker), 5 a device was picked. isCheckBT tells whether the state
 * comes from a Bluetooth check at all.
 */
public class LoginEvent {
    private static int lastId;

    /**
     * Each event takes the next number from lastId, counting 1, 2, 3 from the first one created in
     * the process.
     */
    private final int id = ++lastId;
    private int progIdConnectBT;
    private boolean checkBT;

    public int getId() {
        return id;
    }

    public int getProgIdConnectBT() {
        return progIdConnectBT;
    }

    public void setProgIdConnectBT(int progIdConnectBT) {
        this.progIdConnectBT = progIdConnectBT;
    }

    public boolean isCheckBT() {
        return checkBT;
    }

    public void setCheckBT(boolean checkBT) {
        this.checkBT = checkBT;
    }
}
