package it.mahd.taxidriver.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.event.LoginEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists the phone's paired Bluetooth devices; a tap returns the device's address and name to the
 * caller (RESULT_OK with EXTRA_DEVICE_ADDRESS and EXTRA_DEVICE_NAME). Back returns RESULT_CANCELED.
 */
public class BluetoothActivity extends AppCompatActivity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";
    private static final int REQUEST_BLUETOOTH_CONNECT = 1;

    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        ListView listDevices = findViewById(R.id.list_devices);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listDevices.setAdapter(adapter);
        listDevices.setEmptyView(findViewById(R.id.txt_no_device));
        listDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = devices.get(position);
                onDevicePicked(device.getName(), device.getAddress());
            }
        });

        // The login screen's request for a device (LoginEvent 4) is answered here: left on the
        // bus, it would open the picker again each time that screen comes back.
        LoginEvent request = EventBus.getDefault().getStickyEvent(LoginEvent.class);
        if (request != null && request.getProgIdConnectBT() == 4) {
            EventBus.getDefault().removeStickyEvent(request);
        }

        // From Android 12 the paired devices and their names need BLUETOOTH_CONNECT at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_CONNECT);
        } else {
            listPairedDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listPairedDevices();
        }
    }

    private void listPairedDevices() {
        BluetoothAdapter bluetooth = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (bluetooth == null) {
            return;
        }
        for (BluetoothDevice device : bluetooth.getBondedDevices()) {
            devices.add(device);
            adapter.add(device.getName() + "\n" + device.getAddress());
        }
    }

    /**
     * Hands the tapped device back to the screen that asked for it.
     */
    protected void onDevicePicked(String name, String address) {
        Intent data = new Intent();
        data.putExtra(EXTRA_DEVICE_ADDRESS, address);
        data.putExtra(EXTRA_DEVICE_NAME, name);
        setResult(RESULT_OK, data);
        finish();
    }
}
