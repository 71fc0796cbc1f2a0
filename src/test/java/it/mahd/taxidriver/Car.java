package it.mahd.taxidriver;

import static it.mahd.taxidriver.Screens.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.fenritor.network.util.HttpParamsList;

import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.meter.TaxiMeter;
import it.mahd.taxidriver.model.LoginModelWithOS;
import it.mahd.taxidriver.network.LoginModelMoi;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.network.WebApiManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

/**
 * The car as the tests drive it: a driver logged in on the server stand-in, the app's service and
 * Main, where the car stands, and the buttons its driver presses.
 */
public final class Car {
    /**
     * These are the driver the tests log in as. MainTest checks that SOTAI appears on the card.
     */
    public static final String USER = "0912345678";
    public static final String PASS = "123456";
    public static final String SOTAI = "25002051";

    private final DDApplication app;
    public ServiceController<AdsunService> service;
    public ActivityController<Main> main;

    public Car(DDApplication app) {
        this.app = app;
    }

    /**
     * Logs a driver in on the stand-in as the login screen does and keeps the car it answers; the
     * token is returned.
     */
    public String logIn(String user, String pass, String sotai, String url) throws Exception {
        // A KDV driver sends LoginModelWithOS with empty strings. Any other driver sends
        // LoginModelMoi, filled by buildData, which is the only body that carries sotai.
        HttpParamsList body = app.isKDV() ? new LoginModelWithOS("android", "", "", user, pass, StandIn.IMEI) : new LoginModelMoi();
        if (body instanceof LoginModelMoi) {
            ((LoginModelMoi) body).buildData(user, pass, StandIn.IMEI, sotai);
        }
        // The body is sent as JSON. The answer supplies the car's model, socho and, in "message",
        // the token.
        JSONObject answer = WebApiManager.requestPostServer(app, url, HttpParamsList.putQuick("content-type", "application/json"), body).content;
        // The car number is stored as given, even when it is empty for a KDV login.
        app.getSetting().setSotai(sotai);
        app.getSetting().setModel(answer.getString("model"));
        app.getSetting().setSocho(answer.getInt("socho"));
        return answer.getString("message");
    }

    public Main startLoggedIn() throws Exception {
        return start(logIn(USER, PASS, SOTAI, Url.getLoginUrlMoi(app)));
    }

    public Main start(String token) throws Exception {
        // The token must be set before Main starts, because the app reads it from there.
        app.Token.setValue(token);
        return start(new Intent(app, Main.class));
    }

    /**
     * The service the app starts, and Main, until Book shows the car free.
     */
    public Main start(Intent intent) throws Exception {
        // The service is created before Main, as the app does. It is only created, not started by
        // a command.
        service = Robolectric.buildService(AdsunService.class).create();
        main = Robolectric.buildActivity(Main.class, intent).setup();
        // Free is the state_roi title with child 0 of the state switcher.
        waitForState(R.string.state_roi_title, 0);
        return main.get();
    }

    public void stop() {
        // A test may already have destroyed Main. Its lifecycle is only driven on while it is
        // still alive.
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    public void waitForState(int title, int child) throws Exception {
        Main screen = main.get();
        ViewFlipper states = screen.findViewById(R.id.switcher_state);
        // Both the title and the switcher child must match. The title alone can change before the
        // switcher has moved.
        waitFor(() -> screen.Title.getText().toString().equals(app.getString(title)) && states.getDisplayedChild() == child);
    }

    public void moveTo(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The fix is stamped with the current wall time and elapsed realtime, so it reads as a
        // fresh location.
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    /**
     * Moves the car there and lets the service's GPS tick find it, so the next sync sends it.
     */
    public void driveTo(double lat, double lng) {
        moveTo(lat, lng);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Firing the next scheduled alarm runs the service's GPS tick now instead of waiting for
        // it.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        frame();
    }

    /**
     * The driver presses VACANT on the car's meter (the stand-in's /stub/vacant).
     */
    public void setMeterVacant() {
        // The meter's stub needs only the car number, so no token is sent.
        post("/stub/vacant", "", "{\"sotai\":\"" + app.getSetting().getSotai() + "\"}");
    }

    /**
     * Posts JSON to a path of the server stand-in as the car does, the token in the header: the
     * car's own requests, and the company's on its /stub paths.
     */
    public void post(String path, String token, String json) {
        HttpParamsList headers = HttpParamsList.putQuick("content-type", "application/json").put("token", token);
        // toPostContent is overridden so the JSON string is posted exactly as given.
        WebApiManager.requestPostServer(app, Url.getBaseApiUrl(app) + path, headers, new HttpParamsList() {
            @Override
            public String toPostContent() {
                return json;
            }
        });
    }

    /**
     * Presses a state button and checks the loading dialog waits for the server.
     */
    public void press(int button) {
        main.get().findViewById(button).performClick();
        // The loading dialog must be showing right after the click, before the server has
        // answered.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Presses a button that asks first, and answers its dialog.
     */
    public void answer(int button, int which) {
        main.get().findViewById(button).performClick();
        answer(which);
    }

    /**
     * Answers the dialog on screen; its button acts through the main looper.
     */
    public static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        frame();
    }

    /**
     * Lets the screens lay out and draw what changed.
     */
    public static void frame() {
        // Runs 100 ms of main-looper time, letting posted layout and drawing work happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Lets one more sync reach the server.
     */
    public static void syncOnce() throws Exception {
        // The deadline is 6000 ms ahead on the uptime clock, not on wall time.
        long until = SystemClock.uptimeMillis() + 6000;
        waitFor(() -> SystemClock.uptimeMillis() >= until);
    }

    /**
     * A Bluetooth device paired with the phone, the only one.
     */
    public BluetoothDevice pair(String address, String name) {
        // Reading bonded devices and their names needs BLUETOOTH_CONNECT on newer Android
        // versions.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // The bonded set holds only this device, so it is the only one the app can pick.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /**
     * The stand-in meter on the serial socket the app's link to this device gets.
     */
    public static TaxiMeter meterOn(BluetoothDevice device) throws IOException {
        // This must be the same UUID the app's link asks for, or this meter would be on a
        // different socket from the app's.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        return new TaxiMeter(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), 200, 50);
    }

    public static int closedPort() throws Exception {
        // Binds a free port and closes it again on return. Nothing is listening there afterwards,
        // so connections to it are refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
