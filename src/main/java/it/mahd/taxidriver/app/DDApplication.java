package it.mahd.taxidriver.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.SettingMode;
import it.mahd.taxidriver.util.SaveLogs;

import java.util.ArrayList;

/**
 * The application object: the stored values (each kept in SharedPreferences under its own name)
 * and the models every screen shares.
 */
public class DDApplication extends Application {
    private static DDApplication instance;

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

    public SaveLogs Logs;
    public boolean ignoreScanBT;

    private SettingMode setting;
    private AppConfig appConfig;
    private String appConfigJson;

    public static DDApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logs = new SaveLogs(this);
    }

    private SharedPreferences preferences() {
        return getSharedPreferences("DDApplication", MODE_PRIVATE);
    }

    /**
     * The one SettingMode every screen changes, read once from the Setting JSON.
     */
    public SettingMode getSetting() {
        if (setting == null) {
            setting = Setting.getValue().isEmpty() ? null : new Gson().fromJson(Setting.getValue(), SettingMode.class);
            if (setting == null) {
                setting = new SettingMode();
            }
        }
        return setting;
    }

    /**
     * The config held for every caller, read again only when the stored AppConfig JSON changes.
     */
    public AppConfig getAppConfig() {
        String json = AppConfig.getValue();
        if (appConfig == null || !json.equals(appConfigJson)) {
            appConfig = json.isEmpty() ? null : new Gson().fromJson(json, AppConfig.class);
            if (appConfig == null) {
                appConfig = new AppConfig();
            }
            appConfigJson = json;
        }
        return appConfig;
    }

    public boolean isKDV() {
        return IsKDV.getValue();
    }

    /**
     * The device's identity sent with every login.
     */
    public String getImei() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public int getRequestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * The user name of the account kind in use, for the login form.
     */
    public String getUser_2() {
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
            return preferences().getString(key, "");
        }

        public void setValue(String value) {
            preferences().edit().putString(key, value).apply();
        }
    }

    public class BooleanValue {
        private final String key;

        BooleanValue(String key) {
            this.key = key;
        }

        public boolean getValue() {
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
            String json = preferences().getString(key, null);
            return json == null ? null : new Gson().<ArrayList<String>>fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        }

        public void setValue(ArrayList<String> value) {
            preferences().edit().putString(key, new Gson().toJson(value)).apply();
        }
    }
}
