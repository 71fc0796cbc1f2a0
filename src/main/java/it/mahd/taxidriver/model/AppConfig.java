/*
 * Holds app behaviour flags and map settings that Gson can fill from JSON through the
 * SerializedName keys. Java runs field initializers before constructor bodies, so the values set
 * in the constructors win over the inline ones. Each call to getInstance reads the config held by
 * the application object rather than building one here. All flags are primitive booleans except
 * hienThiDialogXacNhanTienTruocKhiThanhToan, which is a Boolean.
 */
package it.mahd.taxidriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.mahd.taxidriver.app.DDApplication;

import java.util.List;

public class AppConfig {

    @Expose @SerializedName("MapAPI")
    private MapAPIConfig mapAPIConfig;

    @Expose
    @SerializedName("IsNhapSDTKhiThanhToan")
    private boolean isNhapSDTKhiThanhToan = true;

    public boolean getNhapSDTKhiThanhToan() {
        return isNhapSDTKhiThanhToan;
    }

    /**
     * The Boolean parameter is unboxed into a primitive field, so passing null throws
     * NullPointerException.
     */
    public void setNhapSDTKhiThanhToan(Boolean nhapSDTKhiThanhToan) {
        isNhapSDTKhiThanhToan = nhapSDTKhiThanhToan;
    }

    @Expose
    @SerializedName("IsHienThiNhapSDTKhiXacNhan")
    private boolean isHienThiNhapSDTKhiXacNhan;

    /**
     * Gson uses a no-argument constructor when one exists, so these values become the defaults for
     * any key missing from the JSON; cauThongBaoBaoBanKhiPhatHienGiaLapGPS and
     * danhSachUngDungGiaLapBoQua stay null.
     */
    public AppConfig() {
        //Mac dinh cai noi dung app
        mapAPIConfig = new MapAPIConfig();
        this.isNhapSDTKhiThanhToan = true;
        this.isHienThiNhapSDTKhiXacNhan = true;
        // Overrides the inline false further down, since initializers run before this body.
        this.hienThiDialogXacNhanTienTruocKhiThanhToan = true;

        this.choPhepTinhChimBayKhiYeuCauKC = false;
        this.hienThiThongBaoNhanCuocThanhCong = false;
        this.hienThiThongBaoNhanCuocThatBai = true;
        this.hienThiThongBaoThongTinKhachHangNhanCuoc = false;
    }

    /**
     * Unlike the no-argument constructor, stores mapAPIConfig exactly as given and copies the
     * dialog flag as a Boolean, so a null argument leaves that field null.
     */
    public AppConfig(MapAPIConfig mapAPIConfig, boolean isNhapSDTKhiThanhToan, boolean isHienThiNhapSDTKhiXacNhan,
                     Boolean hienThiDialogXacNhanTienTruocKhiThanhToan) {
        this.danhSachUngDungGiaLapBoQua = null;

        this.mapAPIConfig = mapAPIConfig;
        this.isNhapSDTKhiThanhToan = isNhapSDTKhiThanhToan;
        this.isHienThiNhapSDTKhiXacNhan = isHienThiNhapSDTKhiXacNhan;
        this.hienThiDialogXacNhanTienTruocKhiThanhToan = hienThiDialogXacNhanTienTruocKhiThanhToan;
        this.choPhepTinhChimBayKhiYeuCauKC = false;
        this.hienThiThongBaoNhanCuocThanhCong = false;
        this.hienThiThongBaoNhanCuocThatBai = true;
        this.hienThiThongBaoThongTinKhachHangNhanCuoc = false;
    }

    public boolean getHienThiNhapSDTKhiXacNhan() {
        return isHienThiNhapSDTKhiXacNhan;
    }

    public void setHienThiNhapSDTKhiXacNhan(boolean isHienThiNhapSDTKhiXacNhan) {
        this.isHienThiNhapSDTKhiXacNhan = isHienThiNhapSDTKhiXacNhan;
    }

    public MapAPIConfig getMapAPIConfig() {
        return mapAPIConfig;
    }

    public void setMapAPIConfig(MapAPIConfig mapAPIConfig) {
        this.mapAPIConfig = mapAPIConfig;
    }

    /**
     * Declared Boolean, so its getter can return null after the four-argument constructor gets
     * null; the setter takes a primitive boolean and can never put null back.
     */
    @Expose
    @SerializedName("HienThiDialogXacNhanTienTruocKhiThanhToan")
    private Boolean hienThiDialogXacNhanTienTruocKhiThanhToan = false;

    public Boolean getHienThiDialogXacNhanTienTruocKhiThanhToan() {
        return hienThiDialogXacNhanTienTruocKhiThanhToan;
    }

    public void setHienThiDialogXacNhanTienTruocKhiThanhToan(boolean hienThiDialogXacNhanTienTruocKhiThanhToan) {
        this.hienThiDialogXacNhanTienTruocKhiThanhToan = hienThiDialogXacNhanTienTruocKhiThanhToan;
    }

    @Expose
    @SerializedName("ChoPhepTinhChimBayKhiYeuCauKC")
    private boolean choPhepTinhChimBayKhiYeuCauKC = false;

    public boolean isChoPhepTinhChimBayKhiYeuCauKC() {
        return choPhepTinhChimBayKhiYeuCauKC;
    }

    public void setChoPhepTinhChimBayKhiYeuCauKC(boolean choPhepTinhChimBayKhiYeuCauKC) {
        this.choPhepTinhChimBayKhiYeuCauKC = choPhepTinhChimBayKhiYeuCauKC;
    }

    /**
     * Has no inline value and neither constructor sets it, so it is null until JSON or the setter
     * supplies it.
     */
    @Expose
    @SerializedName("cauThongBaoBaoBanKhiPhatHienGiaLapGPS")
    private String cauThongBaoBaoBanKhiPhatHienGiaLapGPS;

    public String getCauThongBaoBaoBanKhiPhatHienGiaLapGPS() {
        return cauThongBaoBaoBanKhiPhatHienGiaLapGPS;
    }

    public void setCauThongBaoBaoBanKhiPhatHienGiaLapGPS(String cauThongBaoBaoBanKhiPhatHienGiaLapGPS) {
        this.cauThongBaoBaoBanKhiPhatHienGiaLapGPS = cauThongBaoBaoBanKhiPhatHienGiaLapGPS;
    }

    /**
     * Also null by default; code iterating it must handle null when the key was absent.
     */
    @Expose
    @SerializedName("DanhSachUngDungGiaLapBoQua")
    private List<String> danhSachUngDungGiaLapBoQua;

    public List<String> getDanhSachUngDungGiaLapBoQua() {
        return danhSachUngDungGiaLapBoQua;
    }

    public void setDanhSachUngDungGiaLapBoQua(List<String> danhSachUngDungGiaLapBoQua) {
        this.danhSachUngDungGiaLapBoQua = danhSachUngDungGiaLapBoQua;
    }

    @Expose
    @SerializedName("hienThiThongBaoNhanCuocThanhCong")
    private boolean hienThiThongBaoNhanCuocThanhCong;

    public boolean isHienThiThongBaoNhanCuocThanhCong() {
        return hienThiThongBaoNhanCuocThanhCong;
    }

    public void setHienThiThongBaoNhanCuocThanhCong(boolean hienThiThongBaoNhanCuocThanhCong) {
        this.hienThiThongBaoNhanCuocThanhCong = hienThiThongBaoNhanCuocThanhCong;
    }

    @Expose
    @SerializedName("hienThiThongBaoThongTinKhachHangNhanCuoc")
    private boolean hienThiThongBaoThongTinKhachHangNhanCuoc;

    public boolean isHienThiThongBaoThongTinKhachHangNhanCuoc() {
        return hienThiThongBaoThongTinKhachHangNhanCuoc;
    }

    public void setHienThiThongBaoThongTinKhachHangNhanCuoc(boolean hienThiThongBaoThongTinKhachHangNhanCuoc) {
        this.hienThiThongBaoThongTinKhachHangNhanCuoc = hienThiThongBaoThongTinKhachHangNhanCuoc;
    }

    @Expose
    @SerializedName("hienThiThongBaoNhanCuocThatBai")
    private boolean hienThiThongBaoNhanCuocThatBai;

    public boolean isHienThiThongBaoNhanCuocThatBai() {
        return hienThiThongBaoNhanCuocThatBai;
    }

    public void setHienThiThongBaoNhanCuocThatBai(boolean hienThiThongBaoNhanCuocThatBai) {
        this.hienThiThongBaoNhanCuocThatBai = hienThiThongBaoNhanCuocThatBai;
    }

    /**
     * Nothing is cached here; each call asks DDApplication.getInstance() for its config.
     */
    public static AppConfig getInstance() {
        return DDApplication.getInstance().getAppConfig();
    }
}
