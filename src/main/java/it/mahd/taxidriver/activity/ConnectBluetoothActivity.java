package it.mahd.taxidriver.activity;

import com.google.gson.Gson;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.SettingMode;

/**
 * The driver's choice of the taximeter's Bluetooth device: the same list of paired devices, and
 * the tapped one is saved in the settings.
 */
public class ConnectBluetoothActivity extends BluetoothActivity {

    @Override
    protected void onDevicePicked(String name, String address) {
        DDApplication app = (DDApplication) getApplication();
        SettingMode setting = app.getSetting();
        setting.setBluetoothName(name);
        setting.setBluetoothAddress(address);
        app.Setting.setValue(new Gson().toJson(setting));
        finish();
    }
}
