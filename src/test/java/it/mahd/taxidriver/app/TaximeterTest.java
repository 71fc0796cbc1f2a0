/*
 * Runs Main end to end against the server StandIn.start brings up and a meter linked through a
 * Bluetooth device that Car pairs, in parallel mode. setUp pairs the device and stores it in the
 * app's Bluetooth settings; tearDown stops the car and the meter and clears sticky EventBus
 * events. Each test logs in through startLoggedIn, which turns the meter on before Main starts. It
 * then taps through the trip states and polls with waitFor until the screen or the meter reaches
 * the expected value.
 */
package it.mahd.taxidriver.app;

import static it.mahd.taxidriver.Screens.text;
import static it.mahd.taxidriver.Screens.texts;
import static it.mahd.taxidriver.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import it.mahd.taxidriver.Car;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.StandIn;
import it.mahd.taxidriver.activity.Book;
import it.mahd.taxidriver.meter.TaxiMeter;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.UtilView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The taximeter linked over Bluetooth, with the stand-in meter on the socket Robolectric shadows:
 * the meter's fare in parallel mode.
 */
@RunWith(RobolectricTestRunner.class)
public class TaximeterTest {
    /**
     * Used both to pair the device and as the stored Bluetooth address, so the app is pointed at
     * the device Car paired.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private DDApplication app;
    private TaxiMeter meter;
    private Car car;

    @Before
    public void setUp() throws Exception {
        app = (DDApplication) RuntimeEnvironment.getApplication();
        StandIn.start(app);
        car = new Car(app);
        BluetoothDevice device = car.pair(ADDRESS, "Meter");
        app.getSetting().setUseBluetooth(true);
        app.getSetting().setCheckBluetooth(true);
        app.getSetting().setBluetoothAddress(ADDRESS);
        app.getSetting().setBluetoothName("Meter");
        // The meter is bound to the paired device here but started only in startLoggedIn, after
        // login.
        meter = Car.meterOn(device);
    }

    @After
    public void tearDown() {
        car.stop();
        meter.stop();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void inParallelModeBookShowsTheMetersFareAndDrivesIt() throws Exception {
        Main screen = startLoggedIn();
        View root = screen.getWindow().getDecorView();
        waitFor(() -> screen.findViewById(R.id.btn_state_roi_hired).isShown());

        screen.findViewById(R.id.btn_state_roi_hired).performClick();
        waitFor(() -> texts(root).contains("Bắt đầu cuốc thành công"));
        // Waits until the ride face is up and the fare has moved off "12,000", so the checks below
        // compare a fare that is changing.
        waitFor(() -> screen.findViewById(R.id.ll_face).isShown() && !text(root, R.id.txt_money_meter).equals("12,000"));
        assertEquals(screen.getString(R.string.state_chokhach_title), screen.Title.getText().toString());
        // A snapshot of the fee; the next two waits require the meter to climb more than 2000 past
        // it and the screen to show exactly the meter's formatted fee, so the screen must follow
        // the meter.
        double fee = meter.getFee();
        waitFor(() -> meter.getFee() > fee + 2000);
        waitFor(() -> text(root, R.id.txt_money_meter).equals(UtilView.getFormatNumble().format(meter.getFee())));

        screen.findViewById(R.id.btn_state_chokhach_stop).performClick();
        waitFor(() -> texts(root).contains("Đã gửi lệnh ngưng tính tiền chờ"));
        // The wait time must first leave zero and then change again, showing it keeps counting
        // after the stop command.
        waitFor(() -> !text(root, R.id.txt_time_meter).equals(UtilView.formatTimeFromSecond("0")));
        String waited = text(root, R.id.txt_time_meter);
        waitFor(() -> !text(root, R.id.txt_time_meter).equals(waited));

        screen.findViewById(R.id.btn_state_chokhach_ketthuc).performClick();
        // The end button opens a confirm dialog; its confirm button sends the end command.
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
        // The meter is held and its frame is sent by hand, so the fee shown must equal getFee at
        // that moment.
        meter.hold();
        String good = meter.frame();
        meter.send(good);
        String shown = UtilView.getFormatNumble().format(meter.getFee());
        waitFor(() -> text(root, R.id.txt_money_meter).equals(shown));

        // The same frame with the tx field's value swapped, so its checksum no longer matches the
        // contents.
        meter.send(good.replaceFirst("&tx=1;\\d+;", "&tx=1;999999;"));
        // Four seconds of wall-clock time give the app room to handle the bad frame before the
        // assertion checks that the shown fare is unchanged.
        long until = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(shown, text(root, R.id.txt_money_meter));
    }

    @Test
    public void aRouteFaresKilometresAreTypedWhileTheMeterShowsNone() throws Exception {
        Main screen = startLoggedIn();
        car.post("/stub/booking", "", "{\"name\":\"Phạm Thị Dung\",\"location\":{\"lat\":21.0385,\"lng\":105.8542,\"addr\":\"12 Tràng Tiền\"},"
                + "\"IdBangGiaTuyen\":1,\"bangGiaTuyen\":{\"Id\":1,\"TenTuyen\":\"Hà Nội - Nội Bài\",\"Tien1Chieu\":250000,\"KmKhongChe\":30000,\"TienQuaKm\":9000}}");
        // The posted booking moves the root model to state 4 before the fragment is used.
        waitFor(() -> app.getRootTaxiModel().getState() == 4);
        ((Book) screen.getSupportFragmentManager().findFragmentById(R.id.container_body)).pushServerCommand(6);
        car.waitForState(R.string.state_dangdonkhach_title, 3);
        car.answer(R.id.ll_don_khach, DialogInterface.BUTTON_POSITIVE);
        car.waitForState(R.string.state_chokhach_title, 4);

        // The meter, linked but not hired, shows no distance: the driver types the km.
        screen.findViewById(R.id.btn_state_chokhach_ketthuc).performClick();
        View fare = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText km = fare.findViewById(R.id.txt_money_meter);
        // The expected 340,000 matches Tien1Chieu 250000 plus TienQuaKm 9000 for each of the 10 km
        // past 30 km, with KmKhongChe 30000 read as metres.
        km.setText("40");
        Car.syncOnce();
        // The km field stays editable because the meter supplied no distance.
        assertTrue(km.isEnabled());
        assertEquals("340,000", text(fare, R.id.txt_money_detail));
    }

    /**
     * Logs the driver in on the stand-in, then starts the app with the meter on.
     */
    private Main startLoggedIn() throws Exception {
        String token = car.logIn(Car.USER, Car.PASS, Car.SOTAI, Url.getLoginUrlMoi(app));
        meter.start();
        Main screen = car.start(token);
        // Checks that login has switched the app into parallel mode, which the fare assertions
        // depend on.
        assertTrue(app.IsSongSong.getValue());
        return screen;
    }
}
