/*
 * Shows a full-screen ride offer that appears over the lock screen and counts down the seconds the
 * driver has left to answer it. Each answer (accept, reject or skip, or the timer running out) is
 * turned into a numeric command, posted as a ServiceEvent on the default EventBus, and the
 * activity then finishes. The ride list arrives as a sticky EventBus event once the activity
 * registers in onStart, and each new list rebuilds the screen through setup. The static isRunning
 * flag is true from onCreate until onPause or onDestroy.
 */
package it.mahd.taxidriver.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.lujun.androidtagview.ColorFactory;
import co.lujun.androidtagview.TagContainerLayout;

import com.fenritor.util.Log;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.util.BlinkTextView;
import it.mahd.taxidriver.util.HomeKeyLocker;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import it.mahd.taxidriver.util.circleprogress.ArcProgress;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NhanDiemActivityKDV extends AppCompatActivity {
    private static final String TAG = NhanDiemActivityKDV.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onPause and onDestroy, so it is false while the activity is
     * paused even though the activity still exists.
     */
    public static boolean isRunning;
    private CountDownTimer countTimer;
    private BlinkTextView txtTip;
    /**
     * Seconds still left to answer, which is at most the server-configured countdown; setup
     * recomputes it on every call.
     */
    private int countdown;
    private boolean isShowingNhandiem = false;
    private Button btnTuChoi;
    private LinearLayout llSoCuocDieu;
    private HomeKeyLocker homeKeyLocker;
    /**
     * Replaced by reference in onEvent; only its last element is shown on screen, and its size is
     * shown as the ride count.
     */
    private ArrayList<ThongTinKhachHang> arrayCuoc = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.setRequestedOrientation(getApp().getRequestedOrientation());
        this.setContentView(R.layout.activity_nhan_diem_kdv);
        // Hide the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Together these flags let the offer appear over the keyguard, turn the screen on and keep
        // it on until the activity finishes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);


        btnTuChoi = (Button) findViewById(R.id.btn_tuchoi_dialog);
        llSoCuocDieu = (LinearLayout) findViewById(R.id.ll_socuoc_dieu);
        txtTip = (BlinkTextView) findViewById(R.id.txt_tip);
        txtTip.setFadingDuration(300);
        // setup thong tin cuoc
        isRunning = true;
        // Provisional value only; setup, called right after, reduces it by the time already spent
        // on the current ride.
        countdown = getApp().getConfigServer().getCountdown();
        setup();
    }

    private DDApplication getApp() {
        return (DDApplication) this.getApplication();
    }

    /**
     * Left empty so the back key cannot dismiss the offer; the driver must answer it or wait for
     * the timeout.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Commands used here are 6 or 100 (accept), 101 (reject), and 107 (skip or timeout). The event
     * is posted even when there is no network; the toast only warns the driver.
     */
    public void pushServerCommand(int code) {
        getApp().Logs.writeLog(TAG, "pushServerCommand", "Check trang thai mang connect = " + Util.checkNetwork(this));
        if (Util.checkNetwork(this) == null) {
            Toast tos = Toast.makeText(this, "Thông tin đã được ghi nhận kết nối mạng đã bị tắt, vui lòng mở lại kết nối mạng", Toast.LENGTH_LONG);
            tos.show();
        }
        ServiceEvent event = new ServiceEvent();
        event.setCommand(code);
        event.setRunning(null);
        EventBus.getDefault().post(event);
        if (homeKeyLocker != null) {
            homeKeyLocker.unlock();
        }
        finish();

    }

    /**
     * Builds the whole screen from the current ride list and starts a fresh countdown. It runs
     * once from onCreate with an empty list and again for each new list from onEvent.
     */
    private void setup() {
        // Only the time still left on the current ride is counted down; when none is left the
        // activity finishes and no timer is built.
        if (Util.getTimeoutCuoc(getApp().getProgressCurrentCuoc()) < getApp().getConfigServer().getCountdown()) {
            // For example, a configured countdown of 15 s with 4 s already elapsed leaves 11 s, so
            // the timer runs 11000 ms and the arc starts at 110 of a maximum of 150.
            countdown = getApp().getConfigServer().getCountdown() - Util.getTimeoutCuoc(getApp().getProgressCurrentCuoc());
        } else {
            finish();
            return;
        }
        final ArcProgress progress = (ArcProgress) findViewById(R.id.arc_store);
        TextView txtDiemDi = (TextView) findViewById(R.id.txt_diem_don);
        TextView txtDiemDen = (TextView) findViewById(R.id.txt_diem_den);
        TextView txtGiaTien = (TextView) findViewById(R.id.txt_estimates_money_dialog);
        TextView txtKhoangCachDuKien = (TextView) findViewById(R.id.txt_estimates_distance_dialog);

        TagContainerLayout tagLayout = findViewById(R.id.tag_layout);
        tagLayout.setTheme(ColorFactory.NONE);
        tagLayout.setTagBackgroundColor(Color.TRANSPARENT);
        tagLayout.setBackgroundColor(Color.TRANSPARENT);
        tagLayout.setTagBackgroundColor(getResources().getColor(R.color.md_green_500));
        tagLayout.setTagTextColor(getResources().getColor(R.color.white));
        tagLayout.setTagBorderColor(Color.TRANSPARENT);
        tagLayout.setGravity(Gravity.CENTER);
        tagLayout.setVisibility(View.GONE);

        // Fields are filled only from the newest ride in the list; with an empty list, the labels
        // keep whatever the layout gives them.
        if(arrayCuoc != null && arrayCuoc.size() > 0) {
            ThongTinKhachHang khachHang = arrayCuoc.get(arrayCuoc.size() - 1);
            if (khachHang != null) {
                if (khachHang.getLocation() != null && khachHang.getLocation().getAddr() != null)
                txtDiemDi.setText(khachHang.getLocation().getAddr());
                if (khachHang.getEnd() != null && khachHang.getEnd().getAddr() != null)
                txtDiemDen.setText(khachHang.getEnd().getAddr());
                // Math.round turns the money value into a whole number before it is formatted with
                // a trailing "đ".
                txtGiaTien.setText(UtilView.getFormatNumble().format(Math.round(khachHang.getMoney())) + "đ");
                // The distance is divided by 1000 and rounded to whole kilometres, so 2600 becomes
                // 2.6 and is shown as 3 Km.
                txtKhoangCachDuKien.setText(UtilView.getFormatNumble().format(Math.round((double) (khachHang.getDistance()) / 1000)) + "Km");
                if(khachHang.getIsselloff()){
                    tagLayout.addTag(getString(R.string.txt_khuyen_mai));
                    tagLayout.setVisibility(View.VISIBLE);
                }
                // The route tag is added only when both the table id is non-zero and the table
                // object is present; the tag layout stays hidden unless at least one tag is added.
                if((khachHang.getIdBangGiaTuyen() != 0 && khachHang.getBangGiaTuyen() != null)){
                    tagLayout.addTag(getString(R.string.txt_tuyen));
                    tagLayout.setVisibility(View.VISIBLE);
                }
                TextView txtNote = (TextView)findViewById(R.id.txtNote);
                txtNote.setVisibility(View.GONE);
                if(khachHang.getNote() != null && !khachHang.getNote().isEmpty()){
                    txtNote.setText("Ghi chú: " + khachHang.getNote());
                    txtNote.setVisibility(View.VISIBLE);
                }else {
                    txtNote.setVisibility(View.GONE);
                }
            }
        }


        // In tungdiem mode the negative button means skip, which posts 107, the same code as a
        // timeout; otherwise it means reject and posts 101.
        if (getApp().getConfigServer().getTungdiem()) {
            llSoCuocDieu.setVisibility(View.VISIBLE);
            btnTuChoi.setText("BỎ QUA");
            btnTuChoi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e(TAG, "da nhan vao tu choi");
                    getApp().Logs.writeLog(TAG, "dieuXeDialog", "User: " + getApp().getSetting().getUser() + " bo qua cuoc xe tung diem");
                    isShowingNhandiem = false;
                    countTimer.cancel();
                    getApp().setProgDieuxe(0);
                    pushServerCommand(107);
                }
            });
        } else {
            llSoCuocDieu.setVisibility(View.GONE);
            btnTuChoi.setText("TỪ CHỐI");
            btnTuChoi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {// neu tu choi dieu xe
                    Log.e(TAG, "da nhan vao tu choi");
                    getApp().Logs.writeLog(TAG, "dieuXeDialog", "User: " + getApp().getSetting().getUser() + " tu choi nhan cuoc xe quet xe");
                    pushServerCommand(101);
                    isShowingNhandiem = false;
                    countTimer.cancel();
                    getApp().setProgDieuxe(0);
                }
            });
        }
        // The arc works in tenths of a second, which matches onTick below, where the remaining
        // milliseconds are divided by 100.
        progress.setMax(getApp().getConfigServer().getCountdown() * 10);
        progress.setProgress(countdown * 10);
        Log.d("testViewDialog", "ma code 0");
        // Setting 1 makes a tap anywhere on the content accept the ride, and shows the tip text.
        // Setting 0 shows a dedicated accept button instead. Any other value sets up no accept
        // control at all.
        if (getApp().getSettingUser().getCachNhanDiem() == 1) {//cham vao man hinh de nhan diem
            findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countTimer.cancel();
                    Log.e(TAG, "da nhan vao nhan diem");
                    getApp().Logs.writeLog(TAG, "dieuXeDialog", "User: " + getApp().getSetting().getUser() + " nhan nhan cuoc xe");
                    if (getApp().getConfigServer().getTungdiem()) {
                        pushServerCommand(100);
                    } else {
                        pushServerCommand(6);

                    }
                    isShowingNhandiem = false;
                    finish();
                }
            });
            txtTip.setVisibility(View.VISIBLE);
        } else if (getApp().getSettingUser().getCachNhanDiem() == 0) {
            Button nhanCuoc = (Button) findViewById(R.id.btn_nhan_cuoc);
            nhanCuoc.setVisibility(View.VISIBLE);
            nhanCuoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countTimer.cancel();
                    Log.e(TAG, "da nhan vao nhan diem");
                    getApp().Logs.writeLog(TAG, "dieuXeDialog", "User: " + getApp().getSetting().getUser() + " nhan nhan cuoc xe");
                    if (getApp().getConfigServer().getTungdiem()) {
                        pushServerCommand(100);
                    } else {
                        pushServerCommand(6);

                    }
                    isShowingNhandiem = false;
                    finish();
                }
            });
            txtTip.setVisibility(View.GONE);
        }
        // Cancels any timer left from an earlier setup call, so a new ride list never leaves two
        // countdowns running together.
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
        // The timer ticks every 100 ms so the arc moves in tenth-of-second steps.
        countTimer = new CountDownTimer(countdown * 1000, 100) {
            public void onTick(final long millisUntilFinished) {
                // Publishes the remaining milliseconds to the application on every tick; the
                // reject, skip and timeout paths and onStop reset it to 0.
                getApp().setProgDieuxe(millisUntilFinished);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "gia tri cua prog " + (int) millisUntilFinished / 100);
                        progress.setProgress((int) millisUntilFinished / 100);
                    }
                });
            }

            // On timeout the list is cleared and 107 is posted, the same command as an explicit
            // skip in tungdiem mode.
            public void onFinish() {
                isShowingNhandiem = false;
                arrayCuoc.clear();
                getApp().setProgDieuxe(0);
                getApp().Logs.writeLog(TAG, "dieuXeDialog", "User: " + getApp().getSetting().getUser() + " het thoi gian diem nguoc tai xe ko nhan cuoc");
                pushServerCommand(107);
            }
        };
        TextView txtSoCuocDieu = (TextView) findViewById(R.id.txt_socuoc_dieu);
        // Shows how many rides are in the list; the row holding this count is visible only in
        // tungdiem mode.
        txtSoCuocDieu.setText(String.valueOf(arrayCuoc.size()));
        Log.d("testViewDialog", "ma code 1");
        if (countTimer != null)
            countTimer.start();
    }

    /**
     * Because the subscription is sticky, the latest list posted before registration is delivered
     * as soon as onStart registers. The comparison is by reference, so redelivering the same list
     * object does not rebuild the screen.
     */
    @SuppressWarnings("ConstantConditions")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ArrayList<ThongTinKhachHang> arrayItems) {
        if (arrayItems != arrayCuoc) {
            arrayCuoc = arrayItems;
            setup();
            Log.d(TAG, "thong tin cuoc cap nhat: " + arrayItems.toString());
        }
    }

    private void updateView(ArrayList<ThongTinKhachHang> arrayCuoc) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register to receive messages.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes if the offer has already outlived the configured countdown while the activity
        // was in the background. Note that this check uses a strict greater-than, while setup also
        // finishes when the elapsed time equals the countdown.
        if (Util.getTimeoutCuoc(getApp().getProgressCurrentCuoc()) > getApp().getConfigServer().getCountdown())
            finish();

    }

    /**
     * Unregistering here pairs with the registration in onStart, so events stop arriving once the
     * activity is no longer visible, and the published progress is reset to 0.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Unregister to receive messages.
        EventBus.getDefault().unregister(this);
        getApp().setProgDieuxe(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        if (countTimer != null) {
            countTimer.cancel();
        }
    }
}
