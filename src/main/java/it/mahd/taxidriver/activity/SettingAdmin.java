package it.mahd.taxidriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.SettingMode;

/**
 * The admin's settings, opened after an admin login: one switch per flag the login screen reads,
 * saved with the other settings when "LƯU" is tapped.
 */
public class SettingAdmin extends AppCompatActivity {
    private CheckBox cbUserSetSoTai;
    private CheckBox cbUseBluetooth;
    private CheckBox cbCheckBluetooth;
    private CheckBox cbUserSettingBT;
    private CheckBox cbHardScreenBrightess;
    private CheckBox cbCheckDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_admin);
        cbUserSetSoTai = findViewById(R.id.cb_user_set_sotai);
        cbUseBluetooth = findViewById(R.id.cb_use_bluetooth);
        cbCheckBluetooth = findViewById(R.id.cb_check_bluetooth);
        cbUserSettingBT = findViewById(R.id.cb_user_setting_bt);
        cbHardScreenBrightess = findViewById(R.id.cb_hard_screen_brightess);
        cbCheckDistance = findViewById(R.id.cb_check_distance);

        SettingMode setting = getApp().getSetting();
        cbUserSetSoTai.setChecked(setting.isUserSetSoTai());
        cbUseBluetooth.setChecked(setting.isUseBluetooth());
        cbCheckBluetooth.setChecked(setting.isCheckBluetooth());
        cbUserSettingBT.setChecked(setting.isUserSettingBT());
        cbHardScreenBrightess.setChecked(setting.isHardScreenBrightess());
        cbCheckDistance.setChecked(getApp().IsCheckDistance.getValue());

        findViewById(R.id.btn_save_admin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                finish();
            }
        });
    }

    /**
     * Writes the switches into the shared SettingMode, stores it as JSON, and stores the distance
     * flag on its own.
     */
    private void save() {
        SettingMode setting = getApp().getSetting();
        setting.setUserSetSoTai(cbUserSetSoTai.isChecked());
        setting.setUseBluetooth(cbUseBluetooth.isChecked());
        setting.setCheckBluetooth(cbCheckBluetooth.isChecked());
        setting.setUserSettingBT(cbUserSettingBT.isChecked());
        setting.setHardScreenBrightess(cbHardScreenBrightess.isChecked());
        getApp().Setting.setValue(new Gson().toJson(setting));
        getApp().IsCheckDistance.setValue(cbCheckDistance.isChecked());
    }

    private DDApplication getApp() {
        return (DDApplication) getApplication();
    }
}
