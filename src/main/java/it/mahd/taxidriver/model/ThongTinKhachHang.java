/*
 * A customer and trip record. Its only constructor copies part of a TaxiModel: the id, phone,
 * note, name, description, sell-off flag and code, the percent flag, the conditions, and the
 * coordinates. Every other field (time, type, cachdieu, money, distance, moneyselloff, end,
 * bangGiaTuyen, IdBangGiaTuyen) keeps its Java default, 0, false or null, until its setter is
 * called.
 */
package it.mahd.taxidriver.model;

import it.mahd.taxidriver.network.ConditionModel;
import it.mahd.taxidriver.network.TaxiModel;

import java.util.ArrayList;

public class ThongTinKhachHang {
    private int Id;
    private String phone;
    private String time;
    private String note;
    private int type;
    private String name;
    private String description;
    private boolean isselloff;
    private String selloffcode;
    private boolean ispercent;
    private int cachdieu;
    /**
     * The int amounts are 0 after construction, because the constructor never reads them from
     * TaxiModel.
     */
    private int money;
    private int distance;
    private int moneyselloff;
    private End end;
    private ArrayList<ConditionModel> condition;
    private BangGiaTuyen bangGiaTuyen;
    private Location location;
    /**
     * Held alongside the bangGiaTuyen object; setting one does not update the other.
     */
    private int IdBangGiaTuyen;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * These boolean getters use the get prefix rather than is, which matters to any tool that
     * finds properties by name.
     */
    public boolean getIsselloff() {
        return isselloff;
    }

    public void setIsselloff(boolean isselloff) {
        this.isselloff = isselloff;
    }

    public String getSelloffcode() {
        return selloffcode;
    }

    public void setSelloffcode(String selloffcode) {
        this.selloffcode = selloffcode;
    }

    public int getMoneyselloff() {
        return moneyselloff;
    }

    public void setMoneyselloff(int moneyselloff) {
        this.moneyselloff = moneyselloff;
    }

    public boolean getIspercent() {
        return ispercent;
    }

    public void setIspercent(boolean ispercent) {
        this.ispercent = ispercent;
    }

    public ArrayList<ConditionModel> getCondition() {
        return condition;
    }

    public void setCondition(ArrayList<ConditionModel> condition) {
        this.condition = condition;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public End getEnd() {
        return end;
    }

    public void setEnd(End end) {
        this.end = end;
    }

    public int getCachdieu() {
        return cachdieu;
    }

    public void setCachdieu(int cachdieu) {
        this.cachdieu = cachdieu;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public BangGiaTuyen getBangGiaTuyen() {
        return bangGiaTuyen;
    }

    public void setBangGiaTuyen(BangGiaTuyen bangGiaTuyen) {
        this.bangGiaTuyen = bangGiaTuyen;
    }

    public int getIdBangGiaTuyen() {
        return IdBangGiaTuyen;
    }

    public void setIdBangGiaTuyen(int idBangGiaTuyen) {
        IdBangGiaTuyen = idBangGiaTuyen;
    }

    /**
     * Integer.valueOf converts the TaxiModel id to an int. If getId returns a String, a
     * non-numeric id throws NumberFormatException, and a null id throws as well.
     */
    public ThongTinKhachHang(TaxiModel taxiModel) {
        this.Id = Integer.valueOf(taxiModel.getId());
        this.phone = taxiModel.getInfo_phone();
        this.note = taxiModel.getInfo_note();
        this.name = taxiModel.getInfo_name();
        this.description = taxiModel.getDescription();
        this.isselloff = taxiModel.isSellOff();
        this.selloffcode = taxiModel.getSellOffCode();
        this.ispercent = taxiModel.isPerCent();
        // Assigns whatever list getConditionSeal returns, and no copy is made here.
        this.condition = taxiModel.getConditionSeal();
        // A new Location is built from the lat and lng, so moving it later does not alter the
        // TaxiModel's coordinates.
        Location vt = new Location();
        vt.setLat(taxiModel.getLat());
        vt.setLng(taxiModel.getLng());
        this.location = vt;
    }

}
