/*
 * Pairs a ThongTinKhachHang with a creation time string and a long progress value. The constructor
 * does not set progress, so it starts at 0 until setProgress is called.
 */
package it.mahd.taxidriver.model;

public class ProgressCurrentCuoc {
    private ThongTinKhachHang thongTinKhachHang;
    private String timeCreate;
    private long progress;

    public ThongTinKhachHang getThongTinKhachHang() {
        return thongTinKhachHang;
    }

    public void setThongTinKhachHang(ThongTinKhachHang thongTinKhachHang) {
        this.thongTinKhachHang = thongTinKhachHang;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public ProgressCurrentCuoc(ThongTinKhachHang thongTinKhachHang, String timeCreate) {
        this.thongTinKhachHang = thongTinKhachHang;
        this.timeCreate = timeCreate;
    }

    public String getTimeCreate() {
        return timeCreate;
    }

    public void setTimeCreate(String timeCreate) {
        this.timeCreate = timeCreate;
    }
}
