package it.mahd.taxidriver.activity;

import androidx.appcompat.app.AppCompatActivity;

public class ConnectBluetoothActivity extends AppCompatActivity {
}
