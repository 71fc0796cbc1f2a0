/*
 * Extends TaxiModel with extra state used alongside it. That state includes location info, a
 * message, the server configuration, the customer record, three Double amounts, several counters,
 * the MatDongHo flag and a start-to-end timing. Every member is a plain getter or setter with no
 * checks, so consistency between fields is up to the callers.
 */
package it.mahd.taxidriver.model;

import it.mahd.taxidriver.network.TaxiModel;

public class TaxiModelNew extends TaxiModel {
    /**
     * Created eagerly, so getThongTinDinhVi returns a non-null object until a caller passes null
     * to the setter.
     */
    private ThongTinDinhVi thongTinDinhVi = new ThongTinDinhVi();
    private MessageImageModel messageImageModel;
    private boolean isDataFrom;
    private ConfigServer configServer;
    private ThongTinKhachHang thongTinKhachHang;
    /**
     * Kept separately from the IdBangGiaTuyen inside ThongTinKhachHang; nothing here keeps the two
     * in step.
     */
    private int IdBangGiaTuyen;
    /**
     * Boxed Doubles stay null until set, so unboxing one into a double before then throws
     * NullPointerException.
     */
    private Double viTien;
    private Double vote;
    private Double viTien2;
    /**
     * The counters start at 0 and change only through their setters.
     */
    private int soCuocNhan;
    private int soCuocHuy;
    private int soCuocDuocDieu;
    private boolean MatDongHo;
    /**
     * Defaults to 0 and is only stored here, never computed.
     */
    private long timingStartToEnd;

    public ThongTinKhachHang getThongTinKhachHang() {
        return thongTinKhachHang;
    }

    public void setThongTinKhachHang(ThongTinKhachHang thongTinKhachHang) {
        this.thongTinKhachHang = thongTinKhachHang;
    }

    public ThongTinDinhVi getThongTinDinhVi() {
        return thongTinDinhVi;
    }

    public void setThongTinDinhVi(ThongTinDinhVi thongTinDinhVi) {
        this.thongTinDinhVi = thongTinDinhVi;
    }

    public MessageImageModel getMessageImageModel() {
        return messageImageModel;
    }

    public void setMessageImageModel(MessageImageModel messageImageModel) {
        this.messageImageModel = messageImageModel;
    }

    public boolean isDataFrom() {
        return isDataFrom;
    }

    public void setDataFrom(boolean dataFrom) {
        isDataFrom = dataFrom;
    }

    public ConfigServer getConfigServer() {
        return configServer;
    }

    public void setConfigServer(ConfigServer configServer) {
        this.configServer = configServer;
    }

    public int getIdBangGiaTuyen() {
        return IdBangGiaTuyen;
    }

    public void setIdBangGiaTuyen(int idBangGiaTuyen) {
        IdBangGiaTuyen = idBangGiaTuyen;
    }

    public Double getViTien() {
        return viTien;
    }

    public void setViTien(Double viTien) {
        this.viTien = viTien;
    }

    public Double getVote() {
        return vote;
    }

    public void setVote(Double vote) {
        this.vote = vote;
    }

    public Double getViTien2() {
        return viTien2;
    }

    public void setViTien2(Double viTien2) {
        this.viTien2 = viTien2;
    }

    public int getSoCuocNhan() {
        return soCuocNhan;
    }

    public void setSoCuocNhan(int soCuocNhan) {
        this.soCuocNhan = soCuocNhan;
    }

    public int getSoCuocHuy() {
        return soCuocHuy;
    }

    public void setSoCuocHuy(int soCuocHuy) {
        this.soCuocHuy = soCuocHuy;
    }

    public int getSoCuocDuocDieu() {
        return soCuocDuocDieu;
    }

    public void setSoCuocDuocDieu(int soCuocDuocDieu) {
        this.soCuocDuocDieu = soCuocDuocDieu;
    }

    public boolean isMatDongHo() {
        return MatDongHo;
    }

    public void setMatDongHo(boolean matDongHo) {
        MatDongHo = matDongHo;
    }

    public long getTimingStartToEnd() {
        return timingStartToEnd;
    }

    public void setTimingStartToEnd(long timingStartToEnd) {
        this.timingStartToEnd = timingStartToEnd;
    }
}
