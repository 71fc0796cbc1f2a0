/*
 * Drives the sign-in screen of the driver app: it collects a user name, a password and the sotai
 * value, gets a device location, and waits for a Bluetooth check before a manual login may start.
 * onCreate wires the views and builds the location request and client, onStart registers on
 * EventBus and connects that client, and onResume refills the fields, arms the screen dimmer,
 * checks the location settings and jumps to Main when a token and a sotai are already stored.
 * actionLogin gates the request, LoginTask posts it to one of three URLs, and its result is saved
 * through DDApplication before startMain replaces the task. The static loacationPhone is written
 * by every location callback and read by the login request, and loginEvent's progress id, updated
 * from bus events, decides whether a manual login is allowed.
 */
package it.mahd.taxidriver.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.fenritor.network.util.HttpParamsList;
import com.fenritor.ui.app.kbase.KUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;

import it.mahd.taxidriver.BuildConfig;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.app.GPSTracker;
import it.mahd.taxidriver.event.LoginEvent;
import it.mahd.taxidriver.event.ServiceToLoginEvent;
import it.mahd.taxidriver.model.LoginModelWithLocation;
import it.mahd.taxidriver.model.LoginModelWithOS;
import it.mahd.taxidriver.model.SettingMode;
import it.mahd.taxidriver.network.AutoLoginModel;
import it.mahd.taxidriver.network.LoginModelMoi;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.ResultLogin;
import it.mahd.taxidriver.network.ServerResult;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.network.WebApiManager;
import it.mahd.taxidriver.util.AudioPlayer;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.dilatingdotsprogressbar.DilatingDotsProgressBar;
import it.mahd.taxidriver.util.widget.AndroidGradientImageView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, for the GPSTracker callback, for GoogleApiClient
 * connection events and for fused location updates, so every location source ends up in the same
 * static field.
 */
public class LoginActivity extends Activity implements View.OnClickListener, GPSTracker.CustomLocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    protected static final String TAG = "LoginActivity";
    /**
     * The fused request asks for a fix every 10000 ms, which is 10 seconds.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Derived from the interval: 10000 / 2 gives 5000 ms, so updates come no faster than every 5
     * seconds.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Request code passed to startResolutionForResult by both startLocationUpdates and enableLoc;
     * onActivityResult answers it with a toast.
     */
    private static final int REQUEST_ENABLE_LOCATION = 4;
    protected static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
    /**
     * Bundle key under which onSaveInstanceState stores loacationPhone and from which
     * updateValuesFromBundle reads it back.
     */
    protected static final String KEY_LOCATION = "location";
    protected static final String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";

    private static final int RESET_GPS = 10000;
    private String sotai = "25002051";

    /**
     * Period of the auto-login timer in runAutoLogin: one attempt at once, then one every 5000 ms
     * until the timer is cancelled.
     */
    private int timeReset = 5000;

    /**
     * Connected in onStart and disconnected in onStop; it is used for the settings check, for the
     * last known location and for fused updates.
     */
    private GoogleApiClient mGoogleApiClient;

    protected LocationRequest mLocationRequest;

    protected LocationSettingsRequest mLocationSettingsRequest;

    private EditText mUser, mMatkhau, mSoTai;
    private TextView txtBluetooth;
    private Button mOK;
    private TextView txtCompany;
    private TextView txtPassword;
    private TextView txtSotai;
    private TextView txtVersion;
    private String matkhau = "PASSWORD_PLACEHOLDER";
    private String congty = "";
    private View view;
    private CheckBox cbRememberPass;
    private LinearLayout llStatusLogin;
    private Button btnForgetPass;
    public AudioPlayer audio;
    private ImageView adminLogin;
    private Timer timerTask;
    private AlertDialog alertDialog;
    /**
     * Static flag, true from onResume until onPause, that tells other code whether this screen is
     * in the foreground.
     */
    public static boolean isLoginRunning;
    private LocationManager locManager;
    private Dialog dialog;
    private GPSTracker gpsTracker;
    /**
     * Static so that a fix taken by one instance is still there for the next; actionLogin and
     * LoginTask read it when the distance check is on.
     */
    private static
    Location loacationPhone;
    private ImageView btnActionMenu;

    private ImageButton btnEditableSoTai;
    private ImageButton btnLockSoTai;
    private Dialog inputAdmin;
    private boolean isSaveFlag = false;

    /**
     * A touch or key brings a dimmed screen back and starts its five minutes again.
     */
    @Override
    public void onUserInteraction() {
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system, and setScreenBrightess
        // also restores full window alpha; both only happen when the hard-brightness setting is
        // on.
        setScreenBrightess(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        // Removing the pending runnable before posting it again keeps at most one dim timer
        // queued.
        hlTimeout.removeCallbacks(screentimeout);
        hlTimeout.postDelayed(screentimeout, DIM_TIME_DELAY);
    }

    public static final int REQUEST_ENABLE_BT = 2;
    private static final int numberNotFoundDevice = 2;
    private static int countBt = 5;
    private int countNotFoundDevice = numberNotFoundDevice;
    public static final int REQUEST_CONNECT_DEVICE_LOGIN = 1;
    public static final int REQUEST_CONNECT_DEVICE_LOGIN_IMG = 3;

    private Dialog dialogLoading;
    private static boolean isLoginable;
    private ImageButton imgbBluetooth;
    private TextView txtThongBaoBT;
    private CheckBox cbUseBluetooth;
    private TextView txtLoginStatus;
    private LinearLayout llMatKhau;
    private LinearLayout llUseBluetooth;
    private ImageButton mBluetooth;
    private LinearLayout llSoTai;
    private LinearLayout llBluetooth;
    private AndroidGradientImageView gradientImageView;
    private ProgressBar progXacThuc;
    private DilatingDotsProgressBar mDilatingDotsProgressBar;
    private GoogleApiClient googleApiClient;
    private DialogPlus dialogLostConnect;
    /**
     * Local copy of the Bluetooth check stage: actionLogin only logs in at stage 2, onCreate
     * starts it at 1 or 2, and onEvent(LoginEvent) moves it to 0, 1 or 2.
     */
    private LoginEvent loginEvent = new LoginEvent();
    /**
     * Settings snapshot taken in onCreate; onActivityResult writes the chosen Bluetooth name and
     * address into this object.
     */
    private SettingMode settingMode;

    @Override
    protected void onResume() {
        super.onResume();
        // The fields are refilled from stored settings on every resume, so changes made in the
        // admin or Bluetooth screens show up here.
        checkView();
        // After DIM_TIME_DELAY (5 minutes) the screen is dimmed through setScreenBrightess(0).
        hlTimeout.postDelayed(screentimeout, DIM_TIME_DELAY);
        isLoginRunning = true;
         if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
         } else {
             startLocationUpdates();
         }

        // When a token from an earlier login exists, a sotai is stored and the device is
        // connected, the form is skipped and Main opens directly.
        if ((!getApp().Token.getValue().isEmpty()) && (!getApp().getSetting().getSotai().isEmpty()) && Util.isConnected(this)) {
            startMain();
        }
    }

    /**
     * Returns at once when the sotai or the company code is empty. Otherwise any earlier timer is
     * cancelled and a new one is made, because a cancelled java.util.Timer cannot take new tasks.
     * The task runs at delay 0 and then every timeReset ms.
     */
    public void runAutoLogin() {
        if ((getApp().getSetting().getSotai().isEmpty() || getApp().MaCongTy.getValue().isEmpty())) {
            return;
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new Timer();

        timerTask.schedule(new TimerTask() {
            @Override
            public void run() {
                // The condition is checked again on every tick, because the network or the
                // settings can change between attempts.
                if (isNetworkAvailable(LoginActivity.this) && (!getApp().getSetting().getSotai().isEmpty() && !getApp().MaCongTy.getValue().isEmpty())) {
                    HttpParamsList listHeader = HttpParamsList.putQuick("content-type", "application/json");
                    listHeader.put("Accept", "application/json");
                    AutoLoginModel model = new AutoLoginModel();

                    // The body is built from the trimmed user name, the fixed company code also
                    // set in onCreate, and the device IMEI.
                    model.buildData(mUser.getText().toString().trim(), "B8FF", getApp().getImei());
                    new RequestServer(RequestServer.POST, listHeader, model.toPostContent(), null, new RequestServer.ResultServerInterface() {
                        @Override
                        public void OnResultListener(String result) {
                            // The token is cleared before the reply is read, so a null reply, a
                            // status other than 1 or a reply without a message leaves it empty.
                            getApp().Token.setValue("");
                            if (result != null) {
                                try {
                                    JSONObject loginJson = new JSONObject(result);
                                    if (loginJson.has("status")) {
                                        int flag = loginJson.getInt("status");
                                        // Only status 1 with a message stores that message as the
                                        // token, stops further ticks and opens Main.
                                        if (flag == 1) {
                                            if (loginJson.has("message")) {
                                                getApp().Token.setValue(loginJson.getString("message"));
                                                timerTask.cancel();
                                                startMain();
                                                finish();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not valid JSON is only logged, and the timer
                                    // keeps retrying.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).execute(Url.getAutoLoginUrl(getApplicationContext()));

                }

            }
        }, 0, timeReset);

    }

    /**
     * Cancels the auto-login timer so no requests go out while the screen is hidden, and the
     * screen-dim runnable, which onResume arms again. isLoginRunning tells other code that this
     * screen is no longer in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (timerTask != null) {
            timerTask.cancel();
        }
        // The dim runnable is removed so a hidden screen is not dimmed; onResume posts it again.
        hlTimeout.removeCallbacks(screentimeout);
        isLoginRunning = false;
    }


    private boolean checkLoginInStack() {
        boolean flag = false;

        ActivityManager activtyManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activtyManager.getRunningTasks(10);

        if (runningTaskInfos.get(1).numActivities == 1) {
            if (runningTaskInfos.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
                Log.i(TAG, "This is last activity in the stack");
            }
        }

        return flag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this call must stay above
        // the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(getApp().getRequestedOrientation());
        setContentView(R.layout.activity_login);
        // Writes the stored user settings to the app log each time the screen is created.
        getApp().Logs.writeInfoUser(getApp().getSetting());

        txtVersion = (TextView) findViewById(R.id.txt_version_app);
        mUser = (EditText) findViewById(R.id.edt_user);
        mMatkhau = (EditText) findViewById(R.id.edt_matkhau);
        mSoTai = (EditText) findViewById(R.id.edt_sotai);
        txtBluetooth = (TextView) findViewById(R.id.txt_bluetooth);
        mOK = (Button) findViewById(R.id.btn_ok);
        cbRememberPass = (CheckBox) findViewById(R.id.cb_remember_pass);
        btnForgetPass = (Button) findViewById(R.id.btnForgetPass);
        adminLogin = (ImageView) findViewById(R.id.img_login_admin);
        btnActionMenu = (ImageView) findViewById(R.id.btnActionMenu);
        imgbBluetooth = (ImageButton) findViewById(R.id.imgb_bluetooth);
        btnEditableSoTai = (ImageButton) findViewById(R.id.icon_sotai_login);
        txtThongBaoBT = (TextView) findViewById(R.id.txt_thongbao_dangnhap);
        progXacThuc = (ProgressBar) findViewById(R.id.prog_xacthuc);
        txtLoginStatus = (TextView) findViewById(R.id.txt_login_status);
        llSoTai = (LinearLayout) findViewById(R.id.ll_sotai);
        view = findViewById(R.id.view1);
        gradientImageView = (AndroidGradientImageView) findViewById(R.id.gradientImageView);
        mDilatingDotsProgressBar = (DilatingDotsProgressBar) findViewById(R.id.progress);

        mOK.setOnClickListener(this);

        btnActionMenu.setOnClickListener(this);
        this.mMatkhau.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                // Pressing done in the password field submits the same way as the OK button.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    actionLogin();
                    return true;
                }
                return false;
            }
        });

        // The Bluetooth image button opens the admin password dialog; a non-null password means it
        // was accepted, and SettingAdmin then opens with REQUEST_CONNECT_DEVICE_LOGIN, whose
        // result onActivityResult handles.
        imgbBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoginAdminDialog(LoginActivity.this, new LoginAdminDialog.ICallbackResult() {
                    @Override
                    public void onCallbackResult(String password) {
                        if (password != null) {
                            Intent mIntent = new Intent(getApplicationContext(), SettingAdmin.class);
                            startActivityForResult(mIntent, REQUEST_CONNECT_DEVICE_LOGIN);
                        }
                    }
                }).showDialogLogin();
            }
        });

        adminLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Outside DEBUG_TYPE builds the admin settings sit behind the password dialog,
                // while DEBUG_TYPE builds open them directly.
                if (!BuildConfig.DEBUG_TYPE) {
                    new LoginAdminDialog(LoginActivity.this, new LoginAdminDialog.ICallbackResult() {
                        @Override
                        public void onCallbackResult(String password) {
                            if (password != null) {
                                Intent mIntent = new Intent(getApplicationContext(), SettingAdmin.class);
                                startActivityForResult(mIntent, REQUEST_CONNECT_DEVICE_LOGIN);
                            }
                        }
                    }).showDialogLogin();
                } else {
                    Intent mIntent = new Intent(getApplicationContext(), SettingAdmin.class);
                    startActivityForResult(mIntent, REQUEST_CONNECT_DEVICE_LOGIN);
                }
            }
        });

        // The lock button is only wired when the user is allowed to set the sotai; each press
        // flips the field between enabled and disabled and swaps the lock icon to match.
        if (getApp().getSetting().isUserSetSoTai()) {

            btnEditableSoTai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSoTai.isEnabled()) {
                        mSoTai.setEnabled(false);
                        btnEditableSoTai.setImageResource(R.drawable.ic_locked);
                    } else {
                        mSoTai.setEnabled(true);
                        btnEditableSoTai.setImageResource(R.drawable.ic_unlocked);
                    }
                }
            });
        }
        //Quen mat khau
        btnForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mUser.getText().toString().isEmpty()) {
                    // The user name doubles as a phone number here and must have 10 or 11
                    // characters: a length of 10 passes (greater than 9), 12 fails (not below 12).
                    if (mUser.getText().toString().length() > 9 && mUser.getText().toString().length() < 12) {
                        showDialogSendPass();
                    } else {
                        UtilView.showDialogWithContent(LoginActivity.this, "Thông báo", "Vui lòng nhập số điện thoại hợp lệ!");
                    }
                } else {
                    UtilView.showDialogWithContent(LoginActivity.this, "Thông báo", "Vui lòng nhập số điện thoại vào ô tên đăng nhập!");
                }
            }
        });
        // Stores the fixed company code on every create, so the emptiness check in runAutoLogin
        // always finds a value after this point.
        getApp().MaCongTy.setValue("B8FF");
        getApp().isAutoConnect.setValue(true);

        alertDialog = new AlertDialog.Builder(this).create();
        audio = new AudioPlayer(this);
        // The screen is kept on while this activity is visible; the dim runnable lowers brightness
        // instead of letting the screen turn off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        versionApp();

        settingMode = getApp().getSetting();

        // When Bluetooth is both used and checked, stage 1 blocks a manual login until a
        // LoginEvent with stage 2 arrives; otherwise stage 2 allows a login at once.
        if (getApp().getSetting().isUseBluetooth() && getApp().getSetting().isCheckBluetooth()) {
            txtLoginStatus.setVisibility(View.VISIBLE);
            txtLoginStatus.setText("YÊU CẦU XÁC THỰC BLUETOOTH");
            loginEvent.setProgIdConnectBT(1);
        } else {
            loginEvent.setProgIdConnectBT(2);
            txtLoginStatus.setVisibility(View.GONE);
        }

        if (getApp().isKDV()) {
            adminLogin.setVisibility(View.GONE);
        } else {
            adminLogin.setVisibility(View.VISIBLE);
        }

        adminLogin.setVisibility(View.GONE);

        // Order matters: the client must exist before onStart connects it, and
        // createLocationRequest must run before buildLocationSettingsRequest, which adds
        // mLocationRequest to the settings request used by onResume.
        alphaAnimation();
        updateValuesFromBundle(savedInstanceState);
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();

    }

    private void updateValuesFromBundle(Bundle savedInstanceState) {
        // Restore the location saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains(KEY_LOCATION)) {
                Location cacheLocation = savedInstanceState.getParcelable(KEY_LOCATION);
                if (cacheLocation != null) {
                    loacationPhone = cacheLocation;
                }
            }
        }
    }

    /**
     * Fades the gradient out and back in through GradientImageView's "gradientAlpha" property.
     */
    private void alphaAnimation() {
        ObjectAnimator animation = ObjectAnimator.ofFloat(gradientImageView,
                "gradientAlpha", 1f, 0f, 1f);
        // The 2000 ms cover the whole 1 to 0 to 1 run, so each half takes about a second.
        animation.setDuration(2000);
        animation.start();
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Sets up the location request: high accuracy, updates every 10 seconds and
     * no faster than every 5 seconds.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // Begin by checking if the device has the necessary location settings.
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                mLocationSettingsRequest).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                // Each outcome of the settings check is handled on its own: success starts
                // updates, RESOLUTION_REQUIRED shows the system dialog, and
                // SETTINGS_CHANGE_UNAVAILABLE is only logged.
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i(TAG, "All location settings are satisfied.");
                        // Fused updates are only requested outside DEBUG_TYPE builds; in
                        // DEBUG_TYPE builds loacationPhone comes only from the other location
                        // callbacks and from onConnected.
                        if (!BuildConfig.DEBUG_TYPE) {
                            LocationServices.FusedLocationApi.requestLocationUpdates(
                                    mGoogleApiClient, mLocationRequest, LoginActivity.this);
                        }
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                "location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the
                            // result in onActivityResult().
                            status.startResolutionForResult(LoginActivity.this, REQUEST_ENABLE_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    // The last case needs no break, and no action is taken because the settings
                    // cannot be changed from the app.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.e(TAG, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                }
            }
        });
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        // Unregisters this activity as the fused listener; the result callback does nothing with
        // the status.
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the current fix, which may be null before any location has arrived;
        // updateValuesFromBundle ignores a null on restore.
        savedInstanceState.putParcelable(KEY_LOCATION, loacationPhone);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known fix fills loacationPhone as soon as the client connects, so a login with
        // the distance check can go ahead before the first periodic update.
        Location cacheLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (cacheLocation != null) {
            loacationPhone = cacheLocation;
        }
        getApp().Logs.writeLog(TAG, "onConnected", "da ket noi GoogleApiClient");
    }

    public void versionApp() {

        if (!Util.isAppInGooglePlay()) {
            // Shows the version title followed by the version name that KUtils reads for this
            // package.
            txtVersion.setText(getString(R.string.version_app_title) + " " + KUtils.getVersionName(this));
        } else {
            txtVersion.setText(getString(R.string.version_app_title) + " " + KUtils.getVersionName(this));
        }

    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * screentimeout runs on the main thread.
     */
    Handler hlTimeout = new Handler();
    /**
     * 300000 ms is 5 minutes of no interaction before the screen dims.
     */
    public static final int DIM_TIME_DELAY = 300000;
    private static boolean isChangeAddress = true;
    Runnable screentimeout = new Runnable() {
        public void run() {
            setScreenBrightess(0);
        }
    };

    /**
     * Only acts when the hard-brightness setting is on. A value of 0 also drops the window alpha
     * to 0.1, so the screen is nearly blank; any other value, including BRIGHTNESS_OVERRIDE_NONE,
     * brings the alpha back to 1.0.
     */
    public void setScreenBrightess(float value) {
        if (getApp().getSetting().isHardScreenBrightess()) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = value;
            if (value == 0) {
                layoutParams.alpha = 0.1f;
            } else {
                layoutParams.alpha = 1.0f;
            }
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * KDV accounts have no sotai, so its row and separator are hidden and the field is cleared;
     * every other account shows the row. Views are null-checked before their visibility is
     * changed.
     */
    public void checkView() {
        mUser.setText(getApp().getUserName());
        mSoTai.setText(getApp().getSotai());
        if (getApp().isKDV()) {
            if (llSoTai != null && view != null) {
                llSoTai.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
            mSoTai.setText("");
        } else {
            if (llSoTai != null && view != null) {
                llSoTai.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
            }

        }
        // PassDisplay is only non-empty when the remember box was checked at the last successful
        // login, so that is when the stored password is put back and the box is ticked.
        if ((getApp().getSetting().getPassDisplay() == null) || (getApp().getSetting().getPassDisplay().isEmpty())) {
            cbRememberPass.setChecked(false);
        } else {
            mMatkhau.setText(getApp().getPass());
            cbRememberPass.setChecked(true);
        }
    }

    public DDApplication getApp() {
        return (DDApplication) getApplication();
    }

    /**
     * Checks run in this order: a network exists; no token yet (a stored token goes straight to
     * Main); user name and password are not empty; the Bluetooth stage is 2; and, when the
     * distance check is on, a location is known. Only then is the loading dialog shown and
     * LoginTask started, and LoginTask's onPostExecute dismisses that dialog.
     */
    public void actionLogin() {
        if (isNetworkAvailable(LoginActivity.this)) {
            if (getApp().Token.getValue().isEmpty()) {
                if ((mMatkhau.getText().toString().length() > 0) && (mUser.getText().toString().length() > 0)) {
                    if (loginEvent.getProgIdConnectBT() == 2) {
                        if (getApp().IsCheckDistance.getValue()) {
                            // With the distance check on, LoginTask reads the latitude and
                            // longitude from loacationPhone, so the login stops here while no fix
                            // exists.
                            if (loacationPhone == null) {
                                UtilView.showDialogWithContent(LoginActivity.this, getString(R.string.thongbao_dangnhap),
                                        "Điện thoại(tablet) chưa lấy được vị trí vui lòng thử lại sau.");
                                return;
                            }
                        }

                        dialogLoading = UtilView.getDialogLoadingDot(LoginActivity.this);
                        dialogLoading.show();
                        new LoginTask().execute("");

                    } else {
                        UtilView.showDialogOnTop(LoginActivity.this, "CHƯA XÁC THỰC BLUETOOTH", "");
                    }
                } else {
                    UtilView.showDialogWithContent(LoginActivity.this, getString(R.string.thongbao_dangnhap), "Vui lòng cài đặt mã công ty, số tài, mật khẩu đầy đủ trước khi đăng nhập");

                }
            } else {
                startMain();
            }

        } else {
            UtilView.showDialogWithContent(LoginActivity.this, getString(R.string.thongbao_dangnhap), getString(R.string.ket_noi_mang));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                super.onBackPressed();
                break;
            case R.id.btnActionMenu:
                showPopupWindow(v);
                break;
            // Besides starting the login, OK posts a fresh LoginEvent, which onEvent(LoginEvent)
            // here also receives while the activity is registered.
            case R.id.btn_ok:
                actionLogin();
                LoginEvent event = new LoginEvent();
                EventBus.getDefault().post(event);
                break;
            case R.id.img_login_admin:
                if (timerTask != null) {
                    timerTask.cancel();
                }
                break;
            // Opens the Bluetooth device list and stops the auto-login timer; the chosen device
            // comes back through onActivityResult under REQUEST_CONNECT_DEVICE_LOGIN.
            case R.id.btn_bluetooth:
                Intent serverIntent = new Intent(LoginActivity.this, BluetoothActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_LOGIN);
                if (timerTask != null) {
                    timerTask.cancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Kiem tra xem Android co duoc ket noi mang khong.
     *
     * @param context
     * @return true neu duoc ket noi mang va false neu chua duoc ket noi mang
     */
    public static boolean isNetworkAvailable(Context context) {
        // Only tests that an active network entry exists, which is weaker than checking that it is
        // connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * doInBackground picks the request for the account type and copies the reply fields into a
     * ResultLogin; onPostExecute runs on the UI thread and applies that result to settings and
     * screens.
     */
    private class LoginTask extends AsyncTask<String, Void, ResultLogin> {
        private int flag = 0;
        /**
         * Returned even when the request fails or throws, so onPostExecute sees only the fields
         * that were set before that point.
         */
        ResultLogin loginResult = new ResultLogin();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ResultLogin doInBackground(String... arg0) {
            try {
                HttpParamsList listHeader = HttpParamsList.putQuick("content-type", "application/json");
                listHeader.put("Accept", "application/json");
                String imei = getApp().getImei();
                getApp().Logs.writeLog(TAG, "LongOperation", "Dang nhap moi voi imei = " + imei);
                ServerResult serverResult = null;
                // There are three request forms: a non-KDV login without the distance check sends
                // the sotai; a non-KDV login with it also sends the company code and the
                // coordinates; a KDV login sends "android", two empty strings and no sotai.
                if (!getApp().isKDV()) {
                    if (!getApp().IsCheckDistance.getValue()) {
                        LoginModelMoi loginModel = new LoginModelMoi();
                        String loginUrl = Url.getLoginUrlMoi(LoginActivity.this);
                        loginModel.buildData(mUser.getText().toString().trim(), mMatkhau.getText().toString().trim(), imei, mSoTai.getText().toString());
                        getApp().Logs.writeLog(TAG, "LongOperation", "Login user = " + mUser.getText().toString().trim());
                        serverResult = WebApiManager.requestPostServer(LoginActivity.this, loginUrl, listHeader, loginModel);
                    } else {
                        LoginModelWithLocation loginModel = new LoginModelWithLocation();
                        String loginUrl = Url.getLogin3(LoginActivity.this);
                        loginModel.buildData("B8FF", mUser.getText().toString().trim(), mMatkhau.getText().toString().trim(), imei, mSoTai.getText().toString(),
                                loacationPhone.getLatitude(),
                                loacationPhone.getLongitude());
                        getApp().Logs.writeLog(TAG, "LongOperation", "Login user = " + mUser.getText().toString().trim());
                        serverResult = WebApiManager.requestPostServer(LoginActivity.this, loginUrl, listHeader, loginModel);

                    }
                } else {
                    LoginModelWithOS loginModelWithOS = new LoginModelWithOS("android", "", "", mUser.getText().toString().trim(), mMatkhau.getText().toString().trim(), imei);
                    getApp().Logs.writeLog(TAG, "LongOperation", "Login user = " + mUser.getText().toString().trim());
                    String loginUrl = Url.getLoginmoiver2(LoginActivity.this);
                    serverResult = WebApiManager.requestPostServer(LoginActivity.this, loginUrl, listHeader, loginModelWithOS);
                }

                // Fields are read only from a successful reply. The status arrives as a string and
                // goes through Integer.parseInt, so "1" becomes 1, while text that is not a number
                // throws and ends in the catch below.
                if (serverResult != null && serverResult.isOK()) {
                    JSONObject jsonObject = serverResult.content;
                    if(jsonObject.has("status")){
                        loginResult.setFlag(Integer.parseInt(jsonObject.getString("status")));
                    }
                    if(jsonObject.has("message")){
                        loginResult.setMessage(jsonObject.getString("message"));
                    }
                    if(jsonObject.has("bs")){
                        loginResult.setBs(jsonObject.getString("bs"));
                    }
                    if(jsonObject.has("model")){
                        loginResult.setModel(jsonObject.getString("model"));
                    }
                    if(jsonObject.has("socho")){
                        loginResult.setSocho(jsonObject.getInt("socho"));
                    }
                    if(jsonObject.has("Icon")){
                        loginResult.setIcon(jsonObject.getString("Icon"));
                    }
                    if(jsonObject.has("sotai")){
                        loginResult.setSotai(jsonObject.getString("sotai"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return loginResult;
        }

        @Override
        protected void onPostExecute(ResultLogin loginResult) {
            // The loading dialog is closed first, whatever the outcome.
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
            // Status 1 saves the token and settings and opens Main; 0 plays the error sound and
            // shows the server message, with one known message replaced by the lost_device text;
            // -1 shows the server error. Any other value shows nothing.
            if (loginResult.getFlag() == 1) {
                if (timerTask != null) {
                    timerTask.cancel();
                }
                getApp().Token.setValue(loginResult.getMessage());
                getApp().IsHandleLogout.setValue(false);
                SettingMode settingMode = getApp().getSetting();
                settingMode.setModel(loginResult.getModel());
                settingMode.setBs(loginResult.getBs());
                settingMode.setSocho(loginResult.getSocho());
                settingMode.setIcon(loginResult.getIcon());
                // KDV logins keep their credentials in separate Kdv fields and take the sotai from
                // the server reply; other logins keep the sotai that was typed in.
                if (getApp().isKDV()) {
                    settingMode.setPasswordKdv(mMatkhau.getText().toString().trim());
                    settingMode.setUserKdv(mUser.getText().toString());
                    settingMode.setSotaiKdv(loginResult.getSotai());
                } else {
                    settingMode.setPassword(mMatkhau.getText().toString().trim());
                    settingMode.setUser(mUser.getText().toString());
                    settingMode.setSotai(mSoTai.getText().toString());
                }
                // Whether the password is refilled next time depends on this value, which
                // checkView reads.
                if (cbRememberPass.isChecked()) {
                    settingMode.setPassDisplay(mMatkhau.getText().toString().trim());
                } else {
                    settingMode.setPassDisplay("");
                }

                getApp().User.setValue(mUser.getText().toString().trim());
                // The whole settings object is stored as Gson JSON, so every field set above
                // survives a restart.
                getApp().Setting.setValue(new Gson().toJson(settingMode));

                getApp().IsNotDisplayBluetooth.setValue(false);

                getApp().Logs.writeLog(TAG, "LongOperation", "Dang nhat thanh cong: " + mUser.getText().toString().trim());
                startMain();
            } else if (loginResult.getFlag() == 0) {
                if (audio != null) {
                    audio.playIncorrect();
                }
                if (loginResult.getMessage().equals("Không tìm thấy thiết bị")) {
                    UtilView.showDialogWithContent(LoginActivity.this, "Thông báo đăng nhập", getString(R.string.lost_device));
                } else {
                    UtilView.showDialogWithContent(LoginActivity.this, "Thông báo đăng nhập", loginResult.getMessage());
                }
            } else if (loginResult.getFlag() == -1) {
                UtilView.showDialogWithContent(LoginActivity.this, "Thông báo đăng nhập", getString(R.string.error_server));
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop keep the pair balanced; because both
        // handlers are sticky, the last posted sticky event is delivered right after registering.
        EventBus.getDefault().register(this);
        // Connecting leads to onConnected, which takes the last known location.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        mGoogleApiClient.disconnect();
    }

    // Shows the Bluetooth verification progress
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        Log.d("LoginEven", "da nhan tren activity " + event.getProgIdConnectBT());
        if (event != null) {
            Log.d("Login", "da nhay dem onven" + event.getId());

            if (event.isCheckBT()) {
                txtLoginStatus.setVisibility(View.VISIBLE);
                mDilatingDotsProgressBar.showNow();
                switch (event.getProgIdConnectBT()) {
                    case 0:
                        txtLoginStatus.setText("Mất kết nối đến thiết bị " + getApp().getSetting().getBluetoothAddress() + ", chờ kết nối lại.");
                        loginEvent.setProgIdConnectBT(0);
                        break;
                    case 1:
                        txtLoginStatus.setText("Đang kết nối đến thiết bị bluetooth " + getApp().getSetting().getBluetoothName());
                        loginEvent.setProgIdConnectBT(1);
                        break;
                    case 2:
                        txtLoginStatus.setText("Xác thực thành công có thể đăng nhập ");
                        loginEvent.setProgIdConnectBT(2);
                        mDilatingDotsProgressBar.hideNow();
                        break;
                    case 4:
                        Log.d("LoginEven", "da nhan tren bat tren activity " + event.getProgIdConnectBT());
                        Intent serverIntent = new Intent(LoginActivity.this, BluetoothActivity.class);
                        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_LOGIN);
                        break;
                }

            } else {
                txtLoginStatus.setVisibility(View.GONE);
            }
        }

    }

    // Opens the main screen once the service reports that login is available
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceToLoginEvent event){
        switch (event.getCommand()){
            case LOGIN_AVAILIBLE:
                if (!getApp().Token.getValue().isEmpty()) {
                    if (!getApp().getSetting().getSotai().isEmpty() || getApp().isKDV()) {
                        startMain();
                    }
                }
                break;
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the task before Main starts, so Back from Main
     * cannot return here, and finish closes this instance.
     */
    private void startMain() {
        Intent intent = new Intent(getApplicationContext(), Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Callback from GPSTracker; a non-null fix replaces the stored location.
     */
    @Override
    public void onChangeLocation(Location location) {
        Log.d("TestLocation","da thay doi toa do " + location.getLatitude() + " dssd " + location.getLongitude());
        if(location != null){
            loacationPhone = location;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if(location != null){
            loacationPhone = location;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // A provider being switched off triggers enableLoc, which can show the system prompt to
        // turn location back on.
        Log.d("TestLocation","da thay doi trang thai + " + provider);
        enableLoc();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Menu actions
     */
    void showPopupWindow(View v) {
        // The theme wrapper gives the popup the app's overlay style instead of the activity theme.
        final Context wrapper = new ContextThemeWrapper(this, R.style.MyMaterialDesignTheme_PopupOverlay);
        PopupMenu popupMenu = new PopupMenu(wrapper, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_login, popupMenu.getMenu());
        // The Bluetooth settings item is only visible to non-KDV accounts that use Bluetooth; the
        // admin item is visible to every non-KDV account.
        popupMenu.getMenu().findItem(R.id.action_settings_bluetooth).setVisible(!getApp().isKDV() && getApp().getSetting().isUseBluetooth());
        popupMenu.getMenu().findItem(R.id.action_settings_admin).setVisible(!getApp().isKDV());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_settings_admin:
                        if (!BuildConfig.DEBUG_TYPE) {
                            new LoginAdminDialog(LoginActivity.this, new LoginAdminDialog.ICallbackResult() {
                                @Override
                                public void onCallbackResult(String password) {
                                    if (password != null) {
                                        Intent mIntent = new Intent(getApplicationContext(), SettingAdmin.class);
                                        startActivityForResult(mIntent, REQUEST_CONNECT_DEVICE_LOGIN);
                                    }
                                }
                            }).showDialogLogin();
                        } else {
                            Intent mIntent = new Intent(getApplicationContext(), SettingAdmin.class);
                            startActivityForResult(mIntent, REQUEST_CONNECT_DEVICE_LOGIN);
                        }

                        break;
                    case R.id.action_exit:
                        showConfirmExit();
                        break;
                    case R.id.action_settings_bluetooth:
                        // Bluetooth pairing is only opened after an admin has enabled both
                        // Bluetooth use and the user Bluetooth setting; otherwise a toast explains
                        // why.
                        if (getApp().getSetting().isUseBluetooth() && getApp().getSetting().isUserSettingBT()) {
                            Intent mIntent = new Intent(getApplicationContext(), ConnectBluetoothActivity.class);
                            startActivity(mIntent);
                        } else {
                            Toast.makeText(LoginActivity.this, "Vui lòng cài đặt bluetooth bằng quyền admin trước khi cài đặt.", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * On confirm, every notification is cleared, IsExit is set, AdsunService is stopped, this
     * screen finishes, the home screen is shown and the process is killed, so no background work
     * is left running.
     */
    private void showConfirmExit() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        mBuilder.setTitle("Yêu cầu xác nhận");
        mBuilder.setMessage("Ứng dụng sẽ bị tắt kể cả chạy ngầm bạn không thể nhận cuốc mới và thông báo mới. Bạn có chắc thoát ứng dụng!");
        mBuilder.setPositiveButton("Xác nhận", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getApp().Logs.writeLog(TAG, "showConfirmExit", "Tai xe nhan thoat úng dung");
                NotificationManager mNotifyMgr;
                mNotifyMgr = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                mNotifyMgr.cancelAll();
                getApp().IsExit.setValue(true);
                stopService(new Intent(getApplicationContext(), AdsunService.class));
                finish();
                Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                sendIntent.addCategory(Intent.CATEGORY_HOME);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(sendIntent);

                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });
        mBuilder.setNegativeButton("Hủy", null);
        mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        mBuilder.show();
    }

    /**
     * Opens the system screen for the data-roaming action as a new task.
     */
    public void gotoSetting() {

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.DATA_ROAMING_SETTINGS");
        startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.d("bluetoothLEService", "tra lai ket qua huy " + resultCode);

        switch (requestCode) {

            // Both BluetoothActivity and SettingAdmin return under this code. An OK result copies
            // the device name and address into settingMode without saving it; a cancel sets
            // ignoreScanBT. In both cases a LoginEvent with stage 5 is posted, which matches no
            // case in this activity's handler.
            case REQUEST_CONNECT_DEVICE_LOGIN:
                String address = "";
                String name = "";
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    address = data.getStringExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS);
                    name = data.getStringExtra(BluetoothActivity.EXTRA_DEVICE_NAME);
                    settingMode.setBluetoothName(name);
                    settingMode.setBluetoothAddress(address);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    getApp().ignoreScanBT = true;
                    Log.d("bluetoothLEService", "tra lai ket qua huy ");
                }
                LoginEvent eventLoginCome = new LoginEvent();
                eventLoginCome.setProgIdConnectBT(5);
                EventBus.getDefault().post(eventLoginCome);
                break;


            // The chosen device is saved and the settings written back as JSON only when its
            // address differs from the stored BtAddress.
            case REQUEST_CONNECT_DEVICE_LOGIN_IMG:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    String addressImg = data.getStringExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS);
                    String nameImg = data.getStringExtra(BluetoothActivity.EXTRA_DEVICE_NAME);
                    if (!addressImg.equals(getApp().BtAddress.getValue())) {
                        getApp().getSetting().setBluetoothName(nameImg);
                        getApp().getSetting().setBluetoothAddress(addressImg);
                        getApp().Setting.setValue(new Gson().toJson(getApp().getSetting()));
                    }

                }
                break;
            case REQUEST_ENABLE_BT:

                break;
            case REQUEST_ENABLE_LOCATION:
                // The user declined to turn on location.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(this, "chua bat gps", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "da bat gps", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Shows a dialog with the given title and message and one confirm button.
     */
    private void showInfoLogin(String title, String message) {
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(
                LoginActivity.this, R.style.Theme_Sphinx_Dialog_Alert);
        mBuilder.setTitle(title);
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton("XÁC NHẬN",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mBuilder.create().dismiss();
                    }
                });
        mBuilder.create().show();
    }

    /**
     * Returns a spinner dialog that cannot be cancelled and is not shown yet; the caller has to
     * call show.
     */
    private Dialog showProgressDialogWithTitle(String message) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * After the user confirms, a GET with the number and the IMEI goes to the forgot-password URL.
     * Status 1 shows a success notice, a null result shows a failure notice, and any other status
     * shows nothing.
     */
    private void showDialogSendPass() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(LoginActivity.this, R.style.AppCompatAlertDialogStyle);
        mBuilder.setTitle("Thông báo");
        mBuilder.setMessage("Tin nhắn chứa mật khẩu sẽ được gửi đến số: " + mUser.getText().toString() +
                ".Bạn muốn gửi tin nhắn đến số điện thoại trên!");
        mBuilder.setPositiveButton("Xác nhận", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Ask the server to send the password to the entered phone number
                HttpParamsList listParams = new HttpParamsList();
                listParams.put("sdt", mUser.getText().toString());
                listParams.put("imei", getApp().getImei());
                new RequestServer(RequestServer.GET, null, null, listParams, new RequestServer.ResultServerInterface() {
                    @Override
                    public void OnResultListener(String result) {
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("status") == 1) {
                                    UtilView.showDialogWithContent(LoginActivity.this, "Thông báo", "Đã gửi yêu cầu lấy lại mật khẩu vui lòng kiểm tra tin nhắn!");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            UtilView.showDialogWithContent(LoginActivity.this, "Thông báo", "Gửi yêu cần không thành công, vui lòng thử lại sau!");
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getQuenMatKhau(getApplicationContext()));
            }
        });
        mBuilder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.create().show();
    }


    /**
     * Builds a filter for five Bluetooth and login broadcast actions.
     */
    private static IntentFilter makeGattUpdateIntentFilterService() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_begin_connect_bt");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("action_not_found_device");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_ENABLE_LOGIN_NOT_BLUETOOTH");
        return intentFilter;
    }

    /**
     * Asks to enable location only when the device has location hardware and the GPS provider is
     * off; a device without it gets a toast, and any exception is swallowed.
     */
    public void checkGPS() {
        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    enableLoc();
                }
            } else {
                Toast.makeText(LoginActivity.this,
                        R.string.khong_gps,
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Builds its own client only while googleApiClient is null, so only the first call does
     * anything; the settings request uses setAlwaysShow(true), so the enable dialog appears, and
     * its answer comes back under REQUEST_ENABLE_LOCATION.
     */
    private void enableLoc() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // A suspended connection is simply reopened.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.d("Location error", "Location error " + connectionResult.getErrorCode());
                        }
                    }).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // This request only drives the settings check: it asks for fixes every 30 seconds and
            // no faster than every 5 seconds, separate from mLocationRequest.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied.
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                status.startResolutionForResult(LoginActivity.this, REQUEST_ENABLE_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied and cannot be fixed from here.
                            break;
                    }
                }
            });
        }
    }


    /**
     * Returns the fresher of the last GPS and network fixes, where a missing fix counts as time 0.
     * With GPS at 1000 and network at 900 it returns GPS, on a tie it returns network, and with
     * both missing it returns null.
     */
    private Location getLastBestLocation() {
        Location locationGPS = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        long GPSLocationTime = 0;
        if (null != locationGPS) {
            GPSLocationTime = locationGPS.getTime();
        }

        long NetLocationTime = 0;

        if (null != locationNet) {
            NetLocationTime = locationNet.getTime();
        }

        if (0 < GPSLocationTime - NetLocationTime) {
            return locationGPS;
        } else {
            return locationNet;
        }
    }

    public void adminLogin() {
    }

    /**
     * One-shot form of the timer's auto-login, sent through WebApiManager; a status of 1 stops the
     * timer, marks an admin login and opens Main.
     */
    private class AutoLoginTask extends AsyncTask<String, Void, Void> {
        private int flag = 0;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... arg0) {
            try {
                String loginUrl = Url.getAutoLoginUrl(LoginActivity.this);
                HttpParamsList listHeader = HttpParamsList.putQuick("content-type", "application/json");
                listHeader.put("Accept", "application/json");
                AutoLoginModel model = new AutoLoginModel();
                model.buildData(mUser.getText().toString().trim(), "B8FF", getApp().getImei());
                // A failed or non-OK result sets flag to -1; onPostExecute only acts on 1.
                ServerResult serverResult = WebApiManager.requestPostServer(LoginActivity.this, loginUrl, listHeader, model);
                if (serverResult != null && serverResult.isOK()) {
                    JSONObject jsonObject = serverResult.content;
                    if (jsonObject.has("status")) {
                        flag = Integer.parseInt(jsonObject.getString("status"));
                    }
                    if (jsonObject.has("message")) {
                        // The token takes the message whenever one is present, before the status
                        // is checked.
                        getApp().Token.setValue(jsonObject.getString("message"));
                    }
                } else {
                    flag = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (flag == 1) {
                timerTask.cancel();
                getApp().IsAdminLogin.setValue(true);
                startMain();
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


}
