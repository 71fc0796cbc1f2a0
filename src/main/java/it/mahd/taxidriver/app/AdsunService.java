package it.mahd.taxidriver.app;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.activity.Book;
import it.mahd.taxidriver.activity.LoginActivity;
import it.mahd.taxidriver.activity.NhanDiemActivity;
import it.mahd.taxidriver.activity.NhanDiemActivityKDV;
import it.mahd.taxidriver.event.LoginEvent;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.event.ServiceToBookEvent;
import it.mahd.taxidriver.event.ServiceToLoginEvent;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.MessageImageModel;
import it.mahd.taxidriver.model.ProgressCurrentCuoc;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.DeviceModel;
import it.mahd.taxidriver.network.ISyncDataCallback;
import it.mahd.taxidriver.network.SyncManager;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.GpsTrackerAlarmTrigger;
import it.mahd.taxidriver.util.NotificationHandler;
import it.mahd.taxidriver.util.UtilView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The background service that keeps the car in step with the server: while a token is stored it
 * syncs every ConfigServer.timesync seconds, sending the driver's commands and the position,
 * and hands each answer to the screens as the app's root model. It brings up the dispatch offers
 * the server makes, and a GPS alarm refreshes the position every few seconds.
 */
public class AdsunService extends Service implements ISyncDataCallback, GPSTracker.CustomLocationListener {
    private static final String TAG = "AdsunService";
    /** Seconds between syncs while the server has not set timesync. */
    private static final int DEFAULT_TIMESYNC = 5;
    /** The id NotificationHandler posts its status under. */
    private static final int NOTIFICATION_ID = 10;
    /** Seconds between GPS ticks. */
    private static final int GPS_TICK = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GPSTracker gpsTracker;
    /** The commands screens gave, oldest first; each goes with a sync of its own. */
    private final ArrayDeque<Integer> pendingCommands = new ArrayDeque<>();
    /** The position the next sync sends, as the last GPS tick found it. */
    private Location position;
    /** The link to the taximeter, while the settings use one. */
    private BluetoothMeter meter;
    /** The command the sync under way carries, answered by its result. */
    private Integer sentCommand;
    /** Whether the main screen is in front, as Book reports it. */
    private boolean bookRunning;
    /** Whether an accept never reached the server, which then still offers the kept booking. */
    private boolean acceptFailed;

    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            sync();
            int period = getApp().getConfigServer().getTimesync();
            handler.postDelayed(this, (period > 0 ? period : DEFAULT_TIMESYNC) * 1000L);
        }
    };

    private DDApplication getApp() {
        return (DDApplication) getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationHandler.createChannel(this, NotificationHandler.CHANNEL_ID_1, getString(R.string.app_name), false);
        startForeground(NOTIFICATION_ID, NotificationHandler.createBigtextNotification(this, getString(R.string.app_name), getString(R.string.trang_thai_xe)));
        EventBus.getDefault().register(this);
        SyncManager.get(this).registerSyncDataCallback(this);
        gpsTracker = new GPSTracker(this, this);
        gpsTracker.start();
        position = gpsTracker.getLocation();
        GpsTrackerAlarmTrigger.alarmCallback = new GpsTrackerAlarmTrigger.AlarmCallback() {
            @Override
            public void onUpdate() {
                position = gpsTracker.getLocation();
            }
        };
        GpsTrackerAlarmTrigger.scheduleExactAlarm(this, (AlarmManager) getSystemService(ALARM_SERVICE), GPS_TICK);
        startMeter();
        handler.post(syncTask);
    }

    /**
     * Links the taximeter when the settings use one; the app then runs in parallel with it.
     */
    private void startMeter() {
        boolean useBluetooth = getApp().getSetting().isUseBluetooth();
        getApp().IsSongSong.setValue(useBluetooth);
        if (useBluetooth) {
            meter = new BluetoothMeter(getApp());
            meter.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(syncTask);
        GpsTrackerAlarmTrigger.cancelAlarm(this, (AlarmManager) getSystemService(ALARM_SERVICE));
        GpsTrackerAlarmTrigger.alarmCallback = null;
        SyncManager.get(this).unRegisterSyncDataCallback(this);
        EventBus.getDefault().unregister(this);
        gpsTracker.stop();
        if (meter != null) {
            meter.stop();
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends the oldest pending command (or 0) and the position, unless there is no token or a sync
     * is still under way.
     */
    private void sync() {
        String token = getApp().Token.getValue();
        if (token.isEmpty() || SyncManager.get(this).isSyncRunning()) {
            return;
        }
        Location location = position;
        sentCommand = pendingCommands.poll();
        SyncManager.get(this).syncDocsByParam(new DeviceModel(token, sentCommand == null ? 0 : sentCommand,
                location == null ? 0 : location.getLatitude(), location == null ? 0 : location.getLongitude()));
    }

    /**
     * A screen's command goes to the server with a sync started now; the running flag says
     * whether the main screen is in front.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (event.getRunning() != null) {
            bookRunning = event.getRunning();
        }
        if (event.getCommand() != null) {
            pendingCommands.add(event.getCommand());
            handler.removeCallbacks(syncTask);
            handler.post(syncTask);
            if (event.getCommand() == 102) {
                sendToMeter(BluetoothMeter.HIRED);
            } else if (event.getCommand() == 103) {
                sendToMeter(BluetoothMeter.STOP);
            }
        }
    }
    /**
     * A command a screen gives the meter directly (type 0); results, which the service posts back
     * with type 1 or 2, are not for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Command command) {
        if (command.getType() == 0) {
            sendToMeter(command.getCmd());
        }
    }

    /**
     * The login screen's choice of a new meter device (state 5).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if (event.getProgIdConnectBT() == 5) {
            if (meter == null) {
                startMeter();
            } else {
                meter.reconnect();
            }
        }
    }

    /**
     * Writes the command off the main thread and tells the screens whether it went: type 2 sent,
     * 1 failed.
     */
    private void sendToMeter(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean sent = meter != null && meter.write(text);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Command result = new Command();
                        result.setCmd(text);
                        result.setType(sent ? 2 : 1);
                        EventBus.getDefault().post(result);
                    }
                });
            }
        }).start();
    }


    @Override
    public void onSyncStart() {
    }

    @Override
    public void onSyncError(String message) {
        Log.w(TAG, "sync error: " + message);
    }

    /**
     * The server's answer becomes the app's root model. "State" arrives as the command: a command
     * 1-6 is the car's new state, any other keeps the state it had. Command 0 means the server
     * logged the car out.
     */
    @Override
    public void onSyncedData(TaxiModel taxiModel) {
        TaxiModelNew model = (TaxiModelNew) taxiModel;
        Location location = position;
        if (location != null) {
            model.getThongTinDinhVi().setLat(location.getLatitude());
            model.getThongTinDinhVi().setLng(location.getLongitude());
        }
        if (meter != null) {
            meter.fill(model);
        }
        Integer answered = sentCommand;
        sentCommand = null;
        if (!pendingCommands.isEmpty()) {
            // The next command a screen gave goes out at once.
            handler.removeCallbacks(syncTask);
            handler.post(syncTask);
        }
        DDApplication app = getApp();
        // An accepted offer's result, for the main screen as the app config asks.
        boolean accepting = answered != null && (answered == 6 || answered == 100);
        AppConfig appConfig = app.getAppConfig();
        if (model.isError()) {
            if (answered != null) {
                EventBus.getDefault().postSticky(new ServiceCMDEvent(2));
            }
            if (accepting && appConfig.isHienThiThongBaoNhanCuocThatBai()) {
                EventBus.getDefault().post(new ServiceToBookEvent(Book.TUNG_DIEM_ERROR));
            }
            acceptFailed |= accepting;
            EventBus.getDefault().postSticky(model);
            return;
        }
        int command = model.getCommand();
        model.setState(command >= 1 && command <= 6 ? command : app.getRootTaxiModel().getState());
        if (accepting && (model.getState() == Book.DANG_DON_KHACH ? appConfig.isHienThiThongBaoNhanCuocThanhCong() : appConfig.isHienThiThongBaoNhanCuocThatBai())) {
            // State 5: the booking is the car's; else another car took it first.
            EventBus.getDefault().post(new ServiceToBookEvent(model.getState() == Book.DANG_DON_KHACH ? Book.TUNG_DIEM_SUCCESS : Book.TUNG_DIEM_FAILURE));
        }
        if (model.getState() == Book.NHAN_DIEU_XE && model.getThongTinKhachHang() != null) {
            offer(model.getThongTinKhachHang());
        } else if (app.getProgressCurrentCuoc() != null) {
            // The offer is over: its notification gives way to the car's status again.
            app.setProgressCurrentCuoc(null);
            NotificationHandler.getInstance(this).remove(NotificationHandler.PRIORITIZE_DON_KHACH);
        }
        if (model.getState() == Book.DANG_CHO_KHACH && model.getThongTinDinhVi().getThongTinDongHo() == null) {
            // With no meter reading, the trip's fare and distance are the server's (datafFrom false).
            ThongTinDongHo dongHo = new ThongTinDongHo();
            dongHo.setMoney(model.getFee());
            dongHo.setDistance(model.getDistance());
            model.getThongTinDinhVi().setThongTinDongHo(dongHo);
        }
        if (model.getConfigServer() != null) {
            app.ConfigfromServer.setValue(new Gson().toJson(model.getConfigServer()));
        }
        app.setRootTaxiModel(model);
        if (answered != null) {
            EventBus.getDefault().postSticky(new ServiceCMDEvent(1));
        }
        if (command == 0) {
            app.Logs.writeLog(TAG, "onSyncedData", "Server dang xuat xe");
            app.Token.setValue("");
            Intent login = new Intent(this, LoginActivity.class);
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(login);
        } else {
            EventBus.getDefault().postSticky(new ServiceToLoginEvent(ServiceToLoginEvent.Command.LOGIN_AVAILIBLE));
        }
        if (command == 33) {
            // The server's text message, stamped with the answer's time so it shows once.
            model.setMessageImageModel(new MessageImageModel(MessageImageModel.TEXT_MESSAGE, model.getMsg(), model.getTimeUpdate()));
        }
        if (command == 26) {
            app.Logs.uploadLogs(this, app.Token.getValue(), model.getFileName());
        }
        EventBus.getDefault().postSticky(model);
        NotificationHandler.getInstance(this).createBigtextNotification(this, getString(R.string.trang_thai_xe),
                UtilView.StatustoString(model, app.getSetting().isUseBluetooth()), app, NotificationHandler.PRIORITIZE_STATUS);
    }

    /**
     * A booking the server offers, new unless it is the one already kept: kept with the time it
     * came (so its countdown survives the offer screen's restart), handed to the offer screen as
     * the sticky list, and that screen brought up at once while the main screen is in front, else
     * through the notification. The kept one comes up again only after its accept failed.
     */
    private void offer(ThongTinKhachHang booking) {
        DDApplication app = getApp();
        ProgressCurrentCuoc current = app.getProgressCurrentCuoc();
        boolean kept = current != null && current.getThongTinKhachHang().getId() == booking.getId();
        if (kept && !acceptFailed) {
            return;
        }
        acceptFailed = false;
        if (!kept) {
            app.setProgressCurrentCuoc(new ProgressCurrentCuoc(booking, UtilView.getCurentTimeÌnfo()));
        }
        EventBus.getDefault().postSticky(new ArrayList<>(Collections.singletonList(booking)));
        if (bookRunning) {
            Intent screen = new Intent(this, app.isKDV() ? NhanDiemActivityKDV.class : NhanDiemActivity.class);
            startActivity(screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            NotificationHandler.getInstance(this).createBigtextNotification(this, "NHẤN VÀO ĐỂ MỞ MÀN HÌNH ĐIỀU XE",
                    getString(R.string.co_dieu_xe), app, NotificationHandler.PRIORITIZE_DON_KHACH);
        }
    }

    @Override
    public void onChangeLocation(Location location) {
        getApp().Lat.setValue(String.valueOf(location.getLatitude()));
        getApp().Long.setValue(String.valueOf(location.getLongitude()));
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.w(TAG, "location provider off: " + provider);
    }
}
