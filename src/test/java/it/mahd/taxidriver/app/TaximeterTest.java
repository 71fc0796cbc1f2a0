package it.mahd.taxidriver.app;

import static it.mahd.taxidriver.Screens.text;
import static it.mahd.taxidriver.Screens.texts;
import static it.mahd.taxidriver.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;

import it.mahd.taxidriver.Car;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.StandIn;
import it.mahd.taxidriver.activity.BluetoothActivity;
import it.mahd.taxidriver.activity.LoginActivity;
import it.mahd.taxidriver.meter.TaxiMeter;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.UtilView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.UUID;

/**
 * The taximeter linked over Bluetooth, with the stand-in meter on the socket Robolectric shadows:
 * the login's Bluetooth check and the meter's fare in parallel mode.
 */
@RunWith(RobolectricTestRunner.class)
public class TaximeterTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    private DDApplication app;
    private TaxiMeter meter;
    private Car car;

    @Before
    public void setUp() throws Exception {
        app = (DDApplication) RuntimeEnvironment.getApplication();
        StandIn.start(app);
        car = new Car(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName("Meter");
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setBondedDevices(Collections.singleton(device));
        app.getSetting().setUseBluetooth(true);
        app.getSetting().setCheckBluetooth(true);
        app.getSetting().setBluetoothAddress(ADDRESS);
        app.getSetting().setBluetoothName("Meter");
        // The socket the app's RFCOMM link gets: the meter sits on its other end.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        meter = new TaxiMeter(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), 200, 50);
    }

    @After
    public void tearDown() {
        car.stop();
        meter.stop();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void loginBluetoothCheckPassesOnceTheMeterAnswersAndShowsWhenItGoes() throws Exception {
        car.service = Robolectric.buildService(AdsunService.class).create();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = login.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.txt_login_status).startsWith("Đang kết nối đến thiết bị bluetooth Meter"));

        meter.start();
        waitFor(() -> text(screen, R.id.txt_login_status).equals("Xác thực thành công có thể đăng nhập "));
        login.findViewById(R.id.btn_ok).performClick();
        assertFalse(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("CHƯA XÁC THỰC BLUETOOTH"));

        meter.stop();
        waitFor(() -> text(screen, R.id.txt_login_status).equals("Mất kết nối đến thiết bị " + ADDRESS + ", chờ kết nối lại."));
        EventBus.getDefault().unregister(login);
    }

    @Test
    public void anUnknownMeterOpensThePickerAndThePickedOneIsLinked() throws Exception {
        app.getSetting().setBluetoothAddress("");
        car.service = Robolectric.buildService(AdsunService.class).create();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picking = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(BluetoothActivity.class.getName(), picking.intent.getComponent().getClassName());

        meter.start();
        shadowOf(login).receiveResult(picking.intent, Activity.RESULT_OK, new Intent()
                .putExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS, ADDRESS).putExtra(BluetoothActivity.EXTRA_DEVICE_NAME, "Meter"));
        waitFor(() -> text(login.getWindow().getDecorView(), R.id.txt_login_status).equals("Xác thực thành công có thể đăng nhập "));
        EventBus.getDefault().unregister(login);
    }

    @Test
    public void inParallelModeBookShowsTheMetersFareAndDrivesIt() throws Exception {
        Main screen = startLoggedIn();
        View root = screen.getWindow().getDecorView();
        waitFor(() -> screen.findViewById(R.id.btn_state_roi_hired).isShown());

        screen.findViewById(R.id.btn_state_roi_hired).performClick();
        waitFor(() -> texts(root).contains("Bắt đầu cuốc thành công"));
        waitFor(() -> screen.findViewById(R.id.ll_face).isShown() && !text(root, R.id.txt_money_meter).equals("12,000"));
        assertEquals(screen.getString(R.string.state_chokhach_title), screen.Title.getText().toString());
        double fee = meter.getFee();
        waitFor(() -> meter.getFee() > fee + 2000);
        waitFor(() -> text(root, R.id.txt_money_meter).equals(UtilView.getFormatNumble().format(meter.getFee())));

        screen.findViewById(R.id.btn_state_chokhach_stop).performClick();
        waitFor(() -> texts(root).contains("Đã gửi lệnh ngưng tính tiền chờ"));
        waitFor(() -> !text(root, R.id.txt_time_meter).equals(UtilView.formatTimeFromSecond("0")));
        String waited = text(root, R.id.txt_time_meter);
        waitFor(() -> !text(root, R.id.txt_time_meter).equals(waited));

        screen.findViewById(R.id.btn_state_chokhach_ketthuc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_xacnhan_detail).performClick();
        waitFor(() -> texts(root).contains("Đã gửi lệnh kết thúc, đồng hồ sẽ ngưng tính tiền"));
        waitFor(() -> meter.getFee() == 0);
        // The meter, wired to the car, tells the server too.
        car.setMeterVacant();
        waitFor(() -> screen.Title.getText().toString().equals(screen.getString(R.string.state_roi_title)));
    }

    @Test
    public void aFrameWithAWrongChecksumIsIgnored() throws Exception {
        Main screen = startLoggedIn();
        View root = screen.getWindow().getDecorView();
        waitFor(() -> screen.findViewById(R.id.btn_state_roi_hired).isShown());
        screen.findViewById(R.id.btn_state_roi_hired).performClick();
        waitFor(() -> screen.findViewById(R.id.ll_face).isShown());
        meter.hold();
        String good = meter.frame();
        meter.send(good);
        String shown = UtilView.getFormatNumble().format(meter.getFee());
        waitFor(() -> text(root, R.id.txt_money_meter).equals(shown));

        meter.send(good.replaceFirst("&tx=1;\\d+;", "&tx=1;999999;"));
        long until = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(shown, text(root, R.id.txt_money_meter));
    }

    /**
     * Logs the driver in on the stand-in, then starts the app with the meter on.
     */
    private Main startLoggedIn() throws Exception {
        String token = car.logIn(Car.USER, Car.PASS, Car.SOTAI, Url.getLoginUrlMoi(app));
        meter.start();
        Main screen = car.start(token);
        assertTrue(app.IsSongSong.getValue());
        return screen;
    }
}
