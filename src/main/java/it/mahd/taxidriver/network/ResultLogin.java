/*
 * Mutable login answer filled in through setters; bs, model, socho, icon and sotai share their
 * names with SettingMode fields.
 */
package it.mahd.taxidriver.network;

/**
 * A login answer. The flag is the server's status: 1 logged in, 0 refused; -1 until the server
 * answers.
 */
public class ResultLogin {
    /**
     * Starting at -1 lets a caller tell a login with no answer yet from a refusal, which sets 0.
     */
    private int flag = -1;
    /**
     * message is free text from the server, and nothing here ties it to the flag.
     */
    private String message;
    private String bs;
    private String model;
    /**
     * socho starts at 0 and the strings start at null, unlike SettingMode, whose strings start
     * empty.
     */
    private int socho;
    private String icon;
    private String sotai;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBs() {
        return bs;
    }

    public void setBs(String bs) {
        this.bs = bs;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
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

    public String getSotai() {
        return sotai;
    }

    public void setSotai(String sotai) {
        this.sotai = sotai;
    }
}
