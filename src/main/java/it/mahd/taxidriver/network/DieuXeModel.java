/*
 * Immutable booking summary, set in one constructor call; TaxiModel.getCuocNhan creates one from
 * its info_ fields.
 */
package it.mahd.taxidriver.network;

/**
 * A dispatched booking as the car receives it: the pickup address and the customer.
 */
public class DieuXeModel {
    private String info_address;
    private String info_phone;
    private String info_name;
    private String info_note;
    /**
     * cuocTuTongDai comes from whoever creates the object; getCuocNhan in TaxiModel always passes
     * false.
     */
    private boolean cuocTuTongDai;

    /**
     * Values are stored as given, nulls included, and no field is checked.
     */
    public DieuXeModel(String info_address, String info_phone, String info_name, String info_note, boolean cuocTuTongDai) {
        this.info_address = info_address;
        this.info_phone = info_phone;
        this.info_name = info_name;
        this.info_note = info_note;
        this.cuocTuTongDai = cuocTuTongDai;
    }

    public String getInfo_address() {
        return info_address;
    }

    public String getInfo_phone() {
        return info_phone;
    }

    public String getInfo_name() {
        return info_name;
    }

    public String getInfo_note() {
        return info_note;
    }

    public boolean isCuocTuTongDai() {
        return cuocTuTongDai;
    }
}
