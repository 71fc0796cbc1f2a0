package it.mahd.taxidriver.model;

/**
 * A command for the meter, sent over Bluetooth as its text (e.g. "*$$$$$$,METER|VACANT|096#\r\n"),
 * and the result the sender reports back with the same command: type 1 failed, 2 sent.
 */
public class Command {
    private String cmd;
    /**
     * Type is 0 until a result is set, which means neither failed nor sent.
     */
    private int type;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
