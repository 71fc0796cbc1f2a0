package it.mahd.taxidriver.activity;

import androidx.appcompat.app.AppCompatActivity;

public class SettingAdmin extends AppCompatActivity {
}
