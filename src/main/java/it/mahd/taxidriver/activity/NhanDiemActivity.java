/*
 * Runs a full-screen countdown, shown over the lock screen, on which the driver accepts or turns
 * down a ride offer before time runs out. setup works out how much of the configured countdown is
 * left for the current ride and wires the reject control plus one of three accept controls, chosen
 * by the user's getCachNhanDiem setting. It then starts a CountDownTimer that drives the progress
 * bar and the seconds label. Each control and the timeout go through pushServerCommand, which
 * posts a sticky ServiceEvent carrying a command number on EventBus, stops the timer and finishes
 * the activity. A sticky list of ThongTinKhachHang posted on EventBus reruns setup, so each new
 * list rebuilds the controls and restarts the timer from the time left.
 */
package it.mahd.taxidriver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenritor.util.Log;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.util.BlinkTextView;
import it.mahd.taxidriver.util.RippleBackground;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NhanDiemActivity extends AppCompatActivity {

    private static final String TAG = NhanDiemActivity.class.getSimpleName();
    /**
     * Static, so all instances share it: onCreate sets it and onDestroy clears it, which lets
     * other code tell whether this screen exists.
     */
    public static boolean isRunning;
    private boolean isShowingNhandiem = false;
    private long progingNhandiem = 0;
    private LinearLayout llSoCuocDieu;
    /**
     * Replaced by each list that onEvent delivers; only its size is shown, and onFinish clears it.
     */
    private ArrayList<ThongTinKhachHang> arrayCuoc = new ArrayList<>();
    /**
     * Seconds the timer runs for; onCreate first reads the full configured value, and setup then
     * overwrites it with only the time left.
     */
    private int countdown;

    /**
     * Timer for the latest setup run; setup cancels any previous timer before creating a new one,
     * and onStop and pushServerCommand cancel it too.
     */
    private CountDownTimer countTimer;
    private CountDownTimer countDownND;
    private TextView count;
    private RelativeLayout llNhanDiem;
    private Button btnTuChoi;
    private RippleBackground background;
    private BlinkTextView txtTip;

    private DDApplication getApp() {
        return (DDApplication) getApplication();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setRequestedOrientation(getApp().getRequestedOrientation());
        setContentView(R.layout.dieuxe_dialog);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // These flags wake the screen, keep it on and show the activity above the keyguard, so an
        // offer can be answered without unlocking the phone.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        llNhanDiem = (RelativeLayout) findViewById(R.id.ll_background_dieuxe);
        txtTip = (BlinkTextView) findViewById(R.id.txt_tip);
        btnTuChoi = (Button) findViewById(R.id.btn_tuchoi_dialog);
        llSoCuocDieu = (LinearLayout) findViewById(R.id.ll_socuoc_dieu);
        background = (RippleBackground) findViewById(R.id.ripple_background_dieuxe);
        background.startRippleAnimation();
        isRunning = true;
        getIntent();
        countdown = getApp().getConfigServer().getCountdown();
        // Runs before onStart registers with EventBus; if a list was posted sticky earlier,
        // registration delivers it at once and setup runs a second time with that list.
        setup();
        Log.d(TAG, "countdown diem nguoc " + countdown);

    }

    public void pushServerCommand(int commandStatus) {
        getApp().Logs.writeLog(TAG, "pushServerCommand",
                "Check trang thai mang connect = " + Util.checkNetwork(NhanDiemActivity.this));
        // A missing network only adds a long toast; the command is still posted and the activity
        // still closes.
        if (Util.checkNetwork(NhanDiemActivity.this) == null) {
            Toast.makeText(NhanDiemActivity.this,
                    "Thông tin đã được ghi nhận kết nối mạng đã bị tắt,"
                            + " vui lòng mở lại kết nối mạng",
                    Toast.LENGTH_LONG).show();
        }
        ServiceEvent event = new ServiceEvent();
        event.setCommand(commandStatus);
        event.setRunning(null);
        // Posting sticky keeps the last ServiceEvent on the bus, so a subscriber that registers
        // after this point still receives it.
        EventBus.getDefault().postSticky(event);
        getApp().Logs.writeLog(TAG, "pushServerCommand",
                "User: " + getApp().getSetting().getUser() + " truyen xuong service");
        if (countTimer != null) {
            countTimer.cancel();
        }

        // Every command path ends here, so each control closes the screen; onStop then unregisters
        // from EventBus and cancels the timer again.
        finish();
    }

    private void setup() {

        // Uses only the time left of the overall countdown for the current ride. For example, a
        // countdown of 30 with 12 seconds already elapsed leaves 18. If the time is already used
        // up the activity finishes and no timer is started.
        if (Util.getTimeoutCuoc(getApp().getProgressCurrentCuoc()) <
                getApp().getConfigServer().getCountdown()) {
            countdown = getApp().getConfigServer().getCountdown() - Util.getTimeoutCuoc(
                    getApp().getProgressCurrentCuoc());
        } else {
            finish();
            return;
        }
        // With getTungdiem on, the count of offered rides is shown and the negative button sends
        // 107, the same command as a timeout; otherwise the button sends 101.
        if (getApp().getConfigServer().getTungdiem()) {
            llSoCuocDieu.setVisibility(View.VISIBLE);
            btnTuChoi.setText("BỎ QUA");
            btnTuChoi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e(TAG, "da nhan vao tu choi");
                    getApp().Logs.writeLog(TAG, "dieuXeDialog",
                            "User: " + getApp().getSetting().getUser()
                                    + " bo qua cuoc xe tung diem");
                    isShowingNhandiem = false;
                    countTimer.cancel();
                    // Resets the app's setProgDieuxe value to 0, since onTick keeps it equal to
                    // the milliseconds remaining.
                    getApp().setProgDieuxe(0);
                    pushServerCommand(107);
                }
            });
        } else {
            llSoCuocDieu.setVisibility(View.GONE);
            btnTuChoi.setText("TỪ CHỐI");
            btnTuChoi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e(TAG, "da nhan vao tu choi");
                    getApp().Logs.writeLog(TAG, "dieuXeDialog",
                            "User: " + getApp().getSetting().getUser()
                                    + " tu choi nhan cuoc xe quet xe");
                    pushServerCommand(101);
                    isShowingNhandiem = false;
                    countTimer.cancel();
                    getApp().setProgDieuxe(0);
                }
            });
        }

        txtTip.setFadingDuration(300);
        count = (TextView) findViewById(R.id.nhan_diem_count);
        final ProgressBar progBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The bar counts tenths of a second over the full configured countdown, so a partly used
        // countdown starts part-filled: with 30 configured and 18 left, max is 300 and progress is
        // 180.
        progBar.setMax(getApp().getConfigServer()
                .getCountdown() * 10);
        progBar.setProgress(countdown * 10);
        Log.d("testViewDialog", "ma code 0");
        // getCachNhanDiem picks the accept control: 1 makes the whole background tappable and
        // shows the blinking tip, 2 shows the slide bar, and 0 shows a button. Any other value
        // shows no accept control, leaving only reject or timeout. Every accept path sends 100
        // when getTungdiem is on and 6 otherwise.
        if (getApp().getSettingUser().getCachNhanDiem() == 1) {
            llNhanDiem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countTimer.cancel();
                    Log.e(TAG, "da nhan vao nhan diem");
                    getApp().Logs.writeLog(TAG, "dieuXeDialog",
                            "User: " + getApp().getSetting().getUser()
                                    + " nhan nhan cuoc xe");
                    if (getApp().getConfigServer().getTungdiem()) {
                        pushServerCommand(100);
                    } else {
                        pushServerCommand(6);
                    }
                    isShowingNhandiem = true;
                    finish();

                }
            });
            txtTip.setVisibility(View.VISIBLE);
        } else if (getApp().getSettingUser().getCachNhanDiem() == 2) {
            UnlockBar slideToSelect = (UnlockBar) findViewById(R.id.slide_to_select);
            slideToSelect.setVisibility(View.VISIBLE);
            slideToSelect.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    countTimer.cancel();
                    Log.e(TAG, "da nhan vao nhan diem");
                    getApp().Logs.writeLog(TAG, "dieuXeDialog",
                            "User: " + getApp().getSetting().getUser()
                                    + " nhan nhan cuoc xe");
                    if (getApp().getConfigServer().getTungdiem()) {
                        pushServerCommand(100);
                    } else {
                        pushServerCommand(6);
                    }
                    isShowingNhandiem = false;
                }
            });
            txtTip.setVisibility(View.GONE);
        } else if (getApp().getSettingUser().getCachNhanDiem() == 0) {
            Button buttonNhanDiem = (Button) findViewById(R.id.btnNhanDiem);
            buttonNhanDiem.setVisibility(View.VISIBLE);
            buttonNhanDiem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countTimer.cancel();
                    Log.e(TAG, "da nhan vao nhan diem");
                    getApp().Logs.writeLog(TAG, "dieuXeDialog",
                            "User: " + getApp().getSetting().getUser()
                                    + " nhan nhan cuoc xe");
                    if (getApp().getConfigServer().getTungdiem()) {
                        pushServerCommand(100);
                    } else {
                        pushServerCommand(6);
                    }
                    isShowingNhandiem = false;
                }
            });
            txtTip.setVisibility(View.GONE);
        }
        // setup can run more than once, so the old timer is cancelled here; otherwise it would
        // keep ticking and could send 107 alongside the new one.
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }

        countTimer =
                new CountDownTimer(countdown * 1000, 100) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        // Keeps the remaining milliseconds in the app object on every tick.
                        getApp().setProgDieuxe(millisUntilFinished);
                        Handler mainHandler = new Handler();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG,
                                        "gia tri cua prog " + (int) millisUntilFinished / 100);
                                // The cast binds before the division, so 12,345 ms left gives 123
                                // tenths, which matches the bar's units.
                                progBar.setProgress((int) millisUntilFinished / 100);
                            }
                        });
                        // Whole seconds by integer division: 12,999 ms left shows 12s.
                        count.setText(millisUntilFinished / 1000 + "s");
                    }

                    // Runs only if no control cancelled the timer first; the timeout sends 107,
                    // which is also what the skip button sends.
                    @Override
                    public void onFinish() {
                        isShowingNhandiem = false;
                        arrayCuoc.clear();
                        getApp().setProgDieuxe(0);
                        getApp().Logs.writeLog(TAG, "dieuXeDialog",
                                "User: " + getApp().getSetting().getUser()
                                        + " het thoi gian diem nguoc tai xe ko nhan cuoc");
                        pushServerCommand(107);
                    }
                };
        ((TextView) findViewById(R.id.txt_socuoc_dieu)).setText(String.valueOf(arrayCuoc.size()));
        Log.d("testViewDialog", "ma code 1");
        if (countTimer != null) {
            countTimer.start();
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final ArrayList<ThongTinKhachHang> lstCuoc) {
        arrayCuoc = lstCuoc;
        setup();
        Log.d(TAG, "thong tin cuoc cap nhat: " + lstCuoc.toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here rather than in onCreate means a sticky list is delivered each time the
        // activity becomes visible again, which reruns setup.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen cancels the countdown without sending any command, because cancel
        // does not call onFinish.
        EventBus.getDefault().unregister(this);
        getApp().setProgDieuxe(0);
        if (countTimer != null) {
            countTimer.cancel();
        }
    }

    /**
     * Left empty, so the back key does nothing; the driver must use a control or wait for the
     * timer.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes on return only when the elapsed time strictly exceeds the configured countdown:
        // 31 s of 30 closes the screen, while 30 of 30 does not close it here.
        if (Util.getTimeoutCuoc(getApp().getProgressCurrentCuoc()) >
                getApp().getConfigServer().getCountdown()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    private void updateView(final ArrayList<ThongTinKhachHang> lstCuoc) {
    }

    private void takeScreenshot() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        try {
            String mPath =
                    Environment.getExternalStorageDirectory().toString() +
                            "/TaxiAdsun/" + now + ".jpg";
            // create bitmap screen capture
            View v1 = getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            File imageFile = new File(mPath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            openScreenshot(imageFile);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void openScreenshot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

}
