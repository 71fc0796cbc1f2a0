/*
 * One snapshot of the car, the type that ISyncDataCallback.onSyncedData receives. It covers the
 * server command, the screen state, the meter fee and distance, the driver, the current booking,
 * the promotion and the link status. Every field is set one at a time through setters, so a
 * half-filled object is possible, and readers must allow for nulls and zeros. The booking fields
 * are gathered into a DieuXeModel by getCuocNhan, and the promotion fields go with the
 * ConditionModel list.
 */
package it.mahd.taxidriver.network;

import java.util.ArrayList;

/**
 * The car's state as the server and the meter report it. "State" from the server arrives as the
 * command; state is the screen state the service keeps from the commands that are states (1-6).
 * gps, gsm and zone arrive as 1 (good) or 0.
 */
public class TaxiModel {
    /**
     * command is whatever the server last sent, while state moves only on the screen-state
     * commands 1-6, so the two can differ: a command of 9 leaves state at its last value, say 3.
     */
    private int command;
    private int state;
    private int rank;
    private String msg;
    /**
     * fee and distance start at 0.0, which readers cannot tell apart from a real zero reading.
     */
    private double fee;
    private double distance;
    /**
     * error and httpErrorCode are set separately, and nothing here keeps them in step.
     */
    private boolean error;
    private int httpErrorCode;
    private String driverName;
    private String driverId;
    private String manv;
    /**
     * timeUpdate and timeSync are text, and no format for them is fixed here.
     */
    private String timeUpdate;
    private boolean khoaTai;
    private String dhId;
    private double lat;
    private double lng;
    private String addressPassenger;
    private String angle;
    private String version;
    private int timeStep;
    private int countImage;
    private int cameaLocation;
    private int imageHeight;
    private int imageWidth;
    /**
     * The info_ fields describe the booking the car has taken; getCuocNhan reads info_address,
     * info_phone, info_name and info_note, but not the two coordinates.
     */
    private double info_lat;
    private double info_long;
    private String info_address;
    private String info_name;
    private String info_phone;
    private String info_note;
    /**
     * type is free text, and nothing here limits its values.
     */
    private String type;
    /**
     * sellOff says a promotion applies. moneySellOff is its size, read as a percent when perCent
     * is true and as an amount otherwise: 10 means either 10% or 10 money units.
     */
    private boolean sellOff;
    private String sellOffCode;
    private double moneySellOff;
    private boolean perCent;
    private String id;
    /**
     * conditionSeal lists fare ranges with their own discounts; it stays null until set, so
     * readers must check it before looping.
     */
    private ArrayList<ConditionModel> conditionSeal;
    private boolean sealNew;
    private String description;
    /**
     * countDown, rotate and timeWait are kept as text, so any number in them must be parsed by the
     * reader.
     */
    private String countDown;
    private String rotate;
    private String timeSync;
    private boolean tungdiem;
    /**
     * fileName is stored as given, and nothing here checks that it names an existing file.
     */
    private String fileName;
    private String timeFileLog;
    /**
     * connectBT and stateBT are separate values, and each is set independently of the other.
     */
    private boolean connectBT;
    private int stateBT;
    private String timeWait;
    /**
     * gps, gsm and zone are kept as the raw ints. Their is-getters turn any non-zero value into
     * true, so 1 and 2 both read as good and only 0 reads as bad.
     */
    private int gps;
    private int gsm;
    private int zone;

    public int getCommand() {
        return command;
    }

    /**
     * setCommand does not touch state; the caller updates state itself when the command is a
     * screen state.
     */
    public void setCommand(int command) {
        this.command = command;
    }

    public int getState() {
        return state;
    }

    /**
     * setState accepts any int; the 1-6 range is kept by the caller and is not checked here.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setHttpErrorCode(int httpErrorCode) {
        this.httpErrorCode = httpErrorCode;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setManv(String manv) {
        this.manv = manv;
    }

    public String getTimeUpdate() {
        return timeUpdate;
    }

    public void setTimeUpdate(String timeUpdate) {
        this.timeUpdate = timeUpdate;
    }

    public boolean isKhoaTai() {
        return khoaTai;
    }

    public void setKhoaTai(boolean khoaTai) {
        this.khoaTai = khoaTai;
    }

    public void setDhId(String dhId) {
        this.dhId = dhId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setAddressPassenger(String addressPassenger) {
        this.addressPassenger = addressPassenger;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTimeStep(int timeStep) {
        this.timeStep = timeStep;
    }

    public void setCountImage(int countImage) {
        this.countImage = countImage;
    }

    public void setCameaLocation(int cameaLocation) {
        this.cameaLocation = cameaLocation;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public double getInfo_lat() {
        return info_lat;
    }

    public void setInfo_lat(double info_lat) {
        this.info_lat = info_lat;
    }

    public double getInfo_long() {
        return info_long;
    }

    public void setInfo_long(double info_long) {
        this.info_long = info_long;
    }

    public String getInfo_address() {
        return info_address;
    }

    public void setInfo_address(String info_address) {
        this.info_address = info_address;
    }

    public String getInfo_name() {
        return info_name;
    }

    public void setInfo_name(String info_name) {
        this.info_name = info_name;
    }

    public String getInfo_phone() {
        return info_phone;
    }

    public void setInfo_phone(String info_phone) {
        this.info_phone = info_phone;
    }

    public String getInfo_note() {
        return info_note;
    }

    public void setInfo_note(String info_note) {
        this.info_note = info_note;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSellOff() {
        return sellOff;
    }

    public void setSellOff(boolean sellOff) {
        this.sellOff = sellOff;
    }

    public String getSellOffCode() {
        return sellOffCode;
    }

    public void setSellOffCode(String sellOffCode) {
        this.sellOffCode = sellOffCode;
    }

    public double getMoneySellOff() {
        return moneySellOff;
    }

    public void setMoneySellOff(double moneySellOff) {
        this.moneySellOff = moneySellOff;
    }

    public boolean isPerCent() {
        return perCent;
    }

    public void setPerCent(boolean perCent) {
        this.perCent = perCent;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller alter this model.
     */
    public ArrayList<ConditionModel> getConditionSeal() {
        return conditionSeal;
    }

    public void setConditionSeal(ArrayList<ConditionModel> conditionSeal) {
        this.conditionSeal = conditionSeal;
    }

    public boolean isSealNew() {
        return sealNew;
    }

    public void setSealNew(boolean sealNew) {
        this.sealNew = sealNew;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCountDown() {
        return countDown;
    }

    public void setCountDown(String countDown) {
        this.countDown = countDown;
    }

    public String getRotate() {
        return rotate;
    }

    public void setRotate(String rotate) {
        this.rotate = rotate;
    }

    public void setTimeSync(String timeSync) {
        this.timeSync = timeSync;
    }

    public void setTungdiem(boolean tungdiem) {
        this.tungdiem = tungdiem;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTimeFileLog(String timeFileLog) {
        this.timeFileLog = timeFileLog;
    }

    public boolean isConnectBT() {
        return connectBT;
    }

    public void setConnectBT(boolean connectBT) {
        this.connectBT = connectBT;
    }

    public int getStateBT() {
        return stateBT;
    }

    public void setStateBT(int stateBT) {
        this.stateBT = stateBT;
    }

    public String getTimeWait() {
        return timeWait;
    }

    public void setTimeWait(String timeWait) {
        this.timeWait = timeWait;
    }

    public boolean isGps() {
        return gps != 0;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }

    public boolean isGsm() {
        return gsm != 0;
    }

    public void setGsm(int gsm) {
        this.gsm = gsm;
    }

    public boolean isZone() {
        return zone != 0;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    /**
     * Returns the same flag as isSellOff, since both names read sellOff.
     */
    public boolean getIsSellOff() {
        return sellOff;
    }

    /**
     * The booking the car has taken, or null while it has none.
     */
    public DieuXeModel getCuocNhan() {
        // Whether the result is null depends on info_phone alone, so a booking with an address but
        // no phone reads as none. A new DieuXeModel is made on each call, so two calls never
        // return the same object, and cuocTuTongDai is always false.
        return info_phone == null ? null : new DieuXeModel(info_address, info_phone, info_name, info_note, false);
    }
}
