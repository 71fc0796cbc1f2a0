package it.mahd.taxidriver.app;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.activity.LoginActivity;
import it.mahd.taxidriver.event.LoginEvent;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.event.ServiceToLoginEvent;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.MessageImageModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.network.DeviceModel;
import it.mahd.taxidriver.network.ISyncDataCallback;
import it.mahd.taxidriver.network.SyncManager;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.NotificationHandler;
import it.mahd.taxidriver.util.UtilView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The background service that keeps the car in step with the server: while a token is stored it
 * syncs every ConfigServer.timesync seconds, sending the driver's last command and the position,
 * and hands each answer to the screens as the app's root model.
 */
public class AdsunService extends Service implements ISyncDataCallback, GPSTracker.CustomLocationListener {
    private static final String TAG = "AdsunService";
    /** Seconds between syncs while the server has not set timesync. */
    private static final int DEFAULT_TIMESYNC = 5;
    /** The id NotificationHandler posts its status under. */
    private static final int NOTIFICATION_ID = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GPSTracker gpsTracker;
    /** The command a screen gave, for the next sync; null for none. */
    private Integer pendingCommand;
    /** The command the sync under way carries, answered by its result. */
    private Integer sentCommand;
    /** Whether the main screen is in front, as Book reports it. */
    private boolean bookRunning;
    /** The link to the taximeter, while the settings use one. */
    private BluetoothMeter meter;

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
     * Sends the pending command (or 0) and the position, unless there is no token or a sync is
     * still under way.
     */
    private void sync() {
        String token = getApp().Token.getValue();
        if (token.isEmpty() || SyncManager.get(this).isSyncRunning()) {
            return;
        }
        Location location = gpsTracker.getLocation();
        sentCommand = pendingCommand;
        pendingCommand = null;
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
            pendingCommand = event.getCommand();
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
        Location location = gpsTracker.getLocation();
        if (location != null) {
            model.getThongTinDinhVi().setLat(location.getLatitude());
            model.getThongTinDinhVi().setLng(location.getLongitude());
        }
        if (meter != null) {
            meter.fill(model);
        }
        Integer answered = sentCommand;
        sentCommand = null;
        if (model.isError()) {
            if (answered != null) {
                EventBus.getDefault().postSticky(new ServiceCMDEvent(2));
            }
            EventBus.getDefault().postSticky(model);
            return;
        }
        DDApplication app = getApp();
        int command = model.getCommand();
        model.setState(command >= 1 && command <= 6 ? command : app.getRootTaxiModel().getState());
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
