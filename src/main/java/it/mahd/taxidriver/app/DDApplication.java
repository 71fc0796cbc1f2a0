package it.mahd.taxidriver.app;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.ConfigServer;
import it.mahd.taxidriver.model.Location;
import it.mahd.taxidriver.model.NavDrawerItem;
import it.mahd.taxidriver.model.Point;
import it.mahd.taxidriver.model.ProgressCurrentCuoc;
import it.mahd.taxidriver.model.SettingMode;
import it.mahd.taxidriver.model.SettingUserModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.util.SaveLogs;
import it.mahd.taxidriver.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application object: the stored values (each kept in SharedPreferences under its own name)
 * and the models every screen shares.
 */
public class DDApplication extends Application {
    /**
     * Set in onCreate; null before the application object has been created.
     */
    private static DDApplication instance;

    /**
     * Each value reads and writes SharedPreferences on every call and caches nothing, so every
     * reader sees a change at once. The key strings are the stored names: changing one makes its
     * stored value read as the default.
     */
    public final StringValue Token = new StringValue("Token");
    public final StringValue MaCongTy = new StringValue("MaCongTy");
    public final StringValue User = new StringValue("User");
    public final StringValue Setting = new StringValue("Setting");
    public final StringValue BtAddress = new StringValue("BtAddress");
    public final StringValue AppConfig = new StringValue("AppConfig");
    public final BooleanValue IsKDV = new BooleanValue("IsKDV");
    public final BooleanValue IsCheckDistance = new BooleanValue("IsCheckDistance");
    public final BooleanValue IsHandleLogout = new BooleanValue("IsHandleLogout");
    public final BooleanValue IsNotDisplayBluetooth = new BooleanValue("IsNotDisplayBluetooth");
    public final BooleanValue IsExit = new BooleanValue("IsExit");
    public final BooleanValue IsAdminLogin = new BooleanValue("IsAdminLogin");
    public final BooleanValue isAutoConnect = new BooleanValue("isAutoConnect");
    public final ListValue ArrayFile = new ListValue("ArrayFile");
    public final StringValue DriverName = new StringValue("DriverName");
    public final BooleanValue IsSongSong = new BooleanValue("IsSongSong");
    public final BooleanValue isEditDiemDen = new BooleanValue("isEditDiemDen");
    public final BooleanValue isWhatNew = new BooleanValue("isWhatNew");
    public final BooleanValue isBatDauCuocDisplay = new BooleanValue("isBatDauCuocDisplay");
    public final StringValue beginLostConnect = new StringValue("beginLostConnect");
    public final StringValue ConfigfromServer = new StringValue("ConfigfromServer");
    public final StringValue SettingUser = new StringValue("SettingUser");
    public final StringValue Lat = new StringValue("Lat");
    public final StringValue Long = new StringValue("Long");
    public final StringValue InfoAddress = new StringValue("InfoAddress");
    public final StringValue InfoPhone = new StringValue("InfoPhone");
    public final StringValue InfoName = new StringValue("InfoName");
    public final StringValue InfoNote = new StringValue("InfoNote");
    public final StringValue InfoLat = new StringValue("InfoLat");
    public final StringValue InfoLong = new StringValue("InfoLong");
    public final StringValue Type = new StringValue("Type");
    public final BooleanValue IsSellOff = new BooleanValue("IsSellOff");
    public final StringValue MoneySellOff = new StringValue("MoneySellOff");
    public final BooleanValue IsPercent = new BooleanValue("IsPercent");
    public final StringValue SellOffCode = new StringValue("SellOffCode");
    public final BooleanValue IsSaleNew = new BooleanValue("IsSaleNew");
    public final BooleanValue IsUserBaoBan = new BooleanValue("IsUserBaoBan");
    public final StringValue HashMapNhanDon = new StringValue("HashMapNhanDon");
    public final StringValue HashMapNhacKhach = new StringValue("HashMapNhacKhach");
    public final StringValue HashMapTTDH = new StringValue("HashMapTTDH");
    public final StringValue LocationDiemDen = new StringValue("LocationDiemDen");
    public final StringValue DiemDau = new StringValue("DiemDau");
    /**
     * The customers whose details the main screen has shown, by customer id.
     */
    public final Map<Integer, Boolean> infoCustomeShowed = new HashMap<>();

    /**
     * Set in onCreate, so it is null before then.
     */
    public SaveLogs Logs;
    public boolean ignoreScanBT;

    private SettingMode setting;
    private AppConfig appConfig;
    private String appConfigJson;
    private SettingUserModel settingUser;
    private ConfigServer configServer;
    private String configServerJson;
    private TaxiModelNew rootTaxiModel = new TaxiModelNew();
    private ProgressCurrentCuoc progressCurrentCuoc;

    public static DDApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logs = new SaveLogs(this);
        // A service started this way must call startForeground soon after it starts, or Android
        // stops the app.
        ContextCompat.startForegroundService(this, new Intent(this, AdsunService.class));
    }

    private SharedPreferences preferences() {
        // Every value shares this one private file; renaming it makes every stored value read as
        // its default.
        return getSharedPreferences("DDApplication", MODE_PRIVATE);
    }

    /**
     * The one SettingMode every screen changes, read once from the Setting JSON.
     */
    public SettingMode getSetting() {
        if (setting == null) {
            // Later changes to the stored Setting string are not read back; callers change this
            // object and store it themselves.
            setting = fromJson(Setting.getValue(), SettingMode.class, new SettingMode());
        }
        return setting;
    }

    /**
     * The config held for every caller, read again only when the stored AppConfig JSON changes.
     */
    public AppConfig getAppConfig() {
        String json = AppConfig.getValue();
        // The stored text is compared, so the object is rebuilt only when the JSON changes.
        // Changes a caller made to the old object are then dropped.
        if (appConfig == null || !json.equals(appConfigJson)) {
            appConfig = fromJson(json, AppConfig.class, new AppConfig());
            appConfigJson = json;
        }
        return appConfig;
    }

    /**
     * The driver's display settings, read once from the SettingUser JSON; callers change this one
     * object and store it back as JSON.
     */
    public SettingUserModel getSettingUser() {
        if (settingUser == null) {
            // Later changes to the stored SettingUser string are not read back while this object
            // is held.
            settingUser = fromJson(SettingUser.getValue(), SettingUserModel.class, new SettingUserModel());
        }
        return settingUser;
    }

    /**
     * The server's settings last stored in ConfigfromServer, or all defaults before any.
     */
    public ConfigServer getConfigServer() {
        String json = ConfigfromServer.getValue();
        // Same rule as getAppConfig: rebuilt only when the stored JSON text changes.
        if (configServer == null || !json.equals(configServerJson)) {
            configServer = fromJson(json, ConfigServer.class, new ConfigServer());
            configServerJson = json;
        }
        return configServer;
    }

    /**
     * The car's state as last synced from the server; one object for the whole app.
     */
    public TaxiModelNew getRootTaxiModel() {
        return rootTaxiModel;
    }

    public void setRootTaxiModel(TaxiModelNew rootTaxiModel) {
        this.rootTaxiModel = rootTaxiModel;
    }

    /**
     * The dispatch offer on screen and how long it has been shown, or null.
     */
    public ProgressCurrentCuoc getProgressCurrentCuoc() {
        return progressCurrentCuoc;
    }

    /**
     * Keeps the offer the service brought up, with the time it came; null once it is over.
     */
    public void setProgressCurrentCuoc(ProgressCurrentCuoc progressCurrentCuoc) {
        this.progressCurrentCuoc = progressCurrentCuoc;
    }

    /**
     * Keeps the milliseconds left on the offer's countdown.
     */
    public void setProgDieuxe(long millisLeft) {
        // With no offer on screen the countdown value is dropped.
        if (progressCurrentCuoc != null) {
            progressCurrentCuoc.setProgress(millisLeft);
        }
    }

    /**
     * The drawer's entries: those the app has a screen or an action for (trip history, log out,
     * exit), with the labels of R.array.nav_drawer_labels.
     */
    public List<NavDrawerItem> getDataMenu() {
        String[] labels = getResources().getStringArray(R.array.nav_drawer_labels);
        // Each entry is {index into the labels, icon}. nav_drawer_labels must have at least 10
        // items, or labels[9] throws ArrayIndexOutOfBoundsException.
        int[][] entries = {{1, R.drawable.icon_history}, {8, R.drawable.icon_logout}, {9, R.drawable.icon_exit}};
        List<NavDrawerItem> menu = new ArrayList<>();
        for (int[] entry : entries) {
            NavDrawerItem item = new NavDrawerItem();
            item.setTitle(labels[entry[0]]);
            item.setImgId(entry[1]);
            menu.add(item);
        }
        return menu;
    }

    /**
     * The customer of the current trip, if any.
     */
    public ThongTinKhachHang getThongTinKhachHang() {
        return rootTaxiModel.getThongTinKhachHang();
    }

    /**
     * Metres between the phone's last position (Lat, Long) and the car's, or 0 while either is
     * unknown.
     */
    public double getDistanceToDriver() {
        // Unset keys read as the empty string, which Double.valueOf would reject with
        // NumberFormatException; so they are checked first.
        if (Lat.getValue().isEmpty() || Long.getValue().isEmpty() || rootTaxiModel.getThongTinDinhVi() == null) {
            return 0;
        }
        return Util.getDistanceTo(Double.valueOf(Lat.getValue()), Double.valueOf(Long.getValue()),
                rootTaxiModel.getThongTinDinhVi().getLat(), rootTaxiModel.getThongTinDinhVi().getLng());
    }

    /**
     * Records that the driver reported the car busy himself.
     */
    public void setUserBaoBan(boolean userBaoBan) {
        IsUserBaoBan.setValue(userBaoBan);
    }

    /**
     * Whether the driver has confirmed he will pick up this customer.
     */
    public boolean getHashMapNhanDon(int idCuoc) {
        HashMap<String, Boolean> map = read(HashMapNhanDon, new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
        // Keys are strings because JSON object keys are strings. An id never saved gives null,
        // which counts as not confirmed.
        return Boolean.TRUE.equals(map.get(String.valueOf(idCuoc)));
    }

    public void saveHashMapNhanDon(int idCuoc, boolean accepted) {
        HashMap<String, Boolean> map = read(HashMapNhanDon, new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
        // The whole map is read, changed and written back on each save.
        map.put(String.valueOf(idCuoc), accepted);
        HashMapNhanDon.setValue(new Gson().toJson(map));
    }

    /**
     * How many times the driver has reminded each customer, by customer id.
     */
    public HashMap<String, Integer> getHashMapNhacKhach() {
        return read(HashMapNhacKhach, new TypeToken<HashMap<String, Integer>>() {
        }.getType());
    }

    public void saveHashMapNhacKhach(HashMap<String, Integer> map) {
        HashMapNhacKhach.setValue(new Gson().toJson(map));
    }

    /**
     * The meter's reading at the start of each trip, by customer id or meter trip id ("0" when
     * the trip has neither).
     */
    public HashMap<String, ThongTinDongHo> getHashMapTTDH() {
        return read(HashMapTTDH, new TypeToken<HashMap<String, ThongTinDongHo>>() {
        }.getType());
    }

    public void saveHashMapTTDH(HashMap<String, ThongTinDongHo> map) {
        HashMapTTDH.setValue(new Gson().toJson(map));
    }

    /**
     * The destination the driver picked himself, or null.
     */
    public Location getLocationDiemDen() {
        return new Gson().fromJson(LocationDiemDen.getValue(), Location.class);
    }

    public void saveLocationDiemDen(Location location) {
        // Null is stored as the empty string, the same as never saved.
        LocationDiemDen.setValue(location == null ? "" : new Gson().toJson(location));
    }

    /**
     * The trip's first point as stored in DiemDau, or null.
     */
    public Point restoreDiemDau() {
        return new Gson().fromJson(DiemDau.getValue(), Point.class);
    }

    public void saveDiemDau(Point point) {
        // A null point is stored as JSON "null", which reads back as null.
        DiemDau.setValue(new Gson().toJson(point));
    }

    /**
     * A stored JSON object, or the given empty one when nothing (or JSON null) is stored.
     */
    private static <T> T fromJson(String json, Class<T> type, T empty) {
        // Nothing stored reads as the empty string and is checked first. JSON "null" parses to
        // null and also falls back to the given empty object.
        T value = json.isEmpty() ? null : new Gson().fromJson(json, type);
        return value == null ? empty : value;
    }

    /**
     * A map stored as JSON, empty when none is stored.
     */
    private <T> T read(StringValue value, java.lang.reflect.Type type) {
        // "{}" stands in for an unset key, so an unset map reads as an empty map rather than null.
        return new Gson().fromJson(value.getValue().isEmpty() ? "{}" : value.getValue(), type);
    }

    public boolean isKDV() {
        return IsKDV.getValue();
    }

    /**
     * The device's identity sent with every login.
     */
    public String getImei() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, so callers get the empty string instead.
        return id == null ? "" : id;
    }

    public int getRequestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * The user name of the account kind in use, for the login form.
     */
    public String getUserName() {
        // IsKDV chooses which credential set in Setting is used: the Kdv one or the plain one.
        return isKDV() ? getSetting().getUserKdv() : getSetting().getUser();
    }

    public String getSotai() {
        return isKDV() ? getSetting().getSotaiKdv() : getSetting().getSotai();
    }

    public String getPass() {
        return isKDV() ? getSetting().getPasswordKdv() : getSetting().getPassword();
    }

    public class StringValue {
        private final String key;

        StringValue(String key) {
            this.key = key;
        }

        public String getValue() {
            // The empty string is the default for a key never written, and several callers test
            // for it.
            return preferences().getString(key, "");
        }

        public void setValue(String value) {
            // apply writes the file in the background; readers in this process see the new value
            // at once.
            preferences().edit().putString(key, value).apply();
        }
    }

    public class BooleanValue {
        private final String key;

        BooleanValue(String key) {
            this.key = key;
        }

        public boolean getValue() {
            // A key never written reads as false.
            return preferences().getBoolean(key, false);
        }

        public void setValue(boolean value) {
            preferences().edit().putBoolean(key, value).apply();
        }
    }

    public class ListValue {
        private final String key;

        ListValue(String key) {
            this.key = key;
        }

        public ArrayList<String> getValue() {
            // Null means never stored, which is kept apart from a stored empty list.
            String json = preferences().getString(key, null);
            return json == null ? null : new Gson().<ArrayList<String>>fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        }

        public void setValue(ArrayList<String> value) {
            // A null list is stored as JSON "null", which reads back as null.
            preferences().edit().putString(key, new Gson().toJson(value)).apply();
        }
    }
}
