/*
 * Plain holder of integer and boolean settings with one getter and one setter per field and no
 * validation. It declares no constructor, so every int starts at 0 and every boolean at false
 * until a setter or a mapper fills it. Setters accept any int, zero and negatives included.
 */
package it.mahd.taxidriver.model;

public class ConfigServer {

    private int countdown;
    private boolean rotate;
    private int timesync;
    private boolean tungdiem;
    /**
     * Capitalised unlike the other fields; a mapper matching by field name needs the key CachDieu,
     * while the bean property implied by getCachDieu is cachDieu.
     */
    private int CachDieu;
    private boolean kiemtravitridonkhach;
    private int khoangcachdonkhach;
    private int khoangcachtrakhach;
    private int thoigiantudongbaoban;
    private int thoigiantudonglogout;
    private int khoangcachkiemtralogout;

    /**
     * Each getter returns the stored value unchanged, so a value never set reads as 0 or false and
     * cannot be told apart from one explicitly set to that.
     */
    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public boolean getRotate() {
        return rotate;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public int getTimesync() {
        return timesync;
    }

    public void setTimesync(int timesync) {
        this.timesync = timesync;
    }

    public boolean getTungdiem() {
        return tungdiem;
    }

    public void setTungdiem(boolean tungdiem) {
        this.tungdiem = tungdiem;
    }

    public int getCachDieu() {
        return CachDieu;
    }

    public void setCachDieu(int cachDieu) {
        this.CachDieu = cachDieu;
    }

    public boolean getKiemtravitridonkhach() {
        return kiemtravitridonkhach;
    }

    public void setKiemtravitridonkhach(boolean kiemtravitridonkhach) {
        this.kiemtravitridonkhach = kiemtravitridonkhach;
    }

    public int getKhoangcachdonkhach() {
        return khoangcachdonkhach;
    }

    public void setKhoangcachdonkhach(int khoangcachdonkhach) {
        this.khoangcachdonkhach = khoangcachdonkhach;
    }

    public int getKhoangcachtrakhach() {
        return khoangcachtrakhach;
    }

    public void setKhoangcachtrakhach(int khoangcachtrakhach) {
        this.khoangcachtrakhach = khoangcachtrakhach;
    }

    public int getThoigiantudongbaoban() {
        return thoigiantudongbaoban;
    }

    public void setThoigiantudongbaoban(int thoigiantudongbaoban) {
        this.thoigiantudongbaoban = thoigiantudongbaoban;
    }

    public int getThoigiantudonglogout() {
        return thoigiantudonglogout;
    }

    public void setThoigiantudonglogout(int thoigiantudonglogout) {
        this.thoigiantudonglogout = thoigiantudonglogout;
    }

    public int getKhoangcachkiemtralogout() {
        return khoangcachkiemtralogout;
    }

    public void setKhoangcachkiemtralogout(int khoangcachkiemtralogout) {
        this.khoangcachkiemtralogout = khoangcachkiemtralogout;
    }
}
