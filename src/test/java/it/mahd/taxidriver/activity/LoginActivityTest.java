/*
 * Robolectric tests drive LoginActivity through the login form, the admin login dialog, the popup
 * menu, the Bluetooth gate and the device pickers, with the CompanyServer from StandIn.start
 * answering the screen's requests. Each test builds screens through open() or an
 * ActivityController, fills the form with fill and taps OK; logIn then waits for Main to start and
 * returns the token the app stored, which the test looks up through server.session. State is
 * shared through the DDApplication's stored values (Setting, Token, User, IsKDV, IsCheckDistance,
 * IsExit) and sticky events on the default EventBus, so tearDown stops what a test started and
 * clears that bus. Steps that finish on other threads are awaited with Screens.waitFor before
 * anything is asserted.
 */
package it.mahd.taxidriver.activity;

import static it.mahd.taxidriver.Car.PASS;
import static it.mahd.taxidriver.Car.SOTAI;
import static it.mahd.taxidriver.Car.USER;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static it.mahd.taxidriver.Screens.dialogText;
import static it.mahd.taxidriver.Screens.text;
import static it.mahd.taxidriver.Screens.texts;
import static it.mahd.taxidriver.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import it.mahd.taxidriver.Car;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.Screens;
import it.mahd.taxidriver.StandIn;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.LoginEvent;
import it.mahd.taxidriver.event.ServiceToLoginEvent;
import it.mahd.taxidriver.meter.TaxiMeter;
import it.mahd.taxidriver.model.SettingMode;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.server.CompanyServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The login screen's jobs, run against the company's server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Cast so the stored values (Setting, Token, User, IsKDV, IsCheckDistance, IsExit) can be set
     * before a screen opens and read after it acts.
     */
    private DDApplication app;
    /**
     * Started anew in setUp for each test; tests read what it recorded for a login through
     * session(token), such as lat and kdv.
     */
    private CompanyServer server;
    /**
     * Every activity a test builds is added here so tearDown can unregister it from the default
     * EventBus, which is static and outlives the test.
     */
    private final List<Activity> opened = new ArrayList<>();
    /**
     * Set only by the Bluetooth tests that create AdsunService; null elsewhere, hence the check in
     * tearDown.
     */
    private ServiceController<AdsunService> service;
    /**
     * Set only where Car.meterOn is used; null in every other test.
     */
    private TaxiMeter meter;

    @Before
    public void setUp() throws Exception {
        // The cast holds only if the test application is a DDApplication; otherwise every test
        // fails here.
        app = (DDApplication) RuntimeEnvironment.getApplication();
        // Started before any screen is built, so that the first request a login screen sends
        // already has this server behind it.
        server = StandIn.start(app);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        if (meter != null) {
            meter.stop();
        }
        // Sticky events such as ServiceToLoginEvent and LoginEvent would otherwise stay on the
        // static bus and be delivered to the next test's login screen as soon as it registers.
        EventBus.getDefault().removeAllStickyEvents();
        for (Activity activity : opened) {
            if (EventBus.getDefault().isRegistered(activity)) {
                EventBus.getDefault().unregister(activity);
            }
        }
    }

    @Test
    public void launcherOpensOnTheLoginForm() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package's launcher entry, so this checks that
        // LoginActivity is declared as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // Built with that same intent; isShown is true only if each of the four views and all of
        // its parents are visible.
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        opened.add(activity);
        for (int id : new int[]{R.id.edt_user, R.id.edt_matkhau, R.id.edt_sotai, R.id.btn_ok}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void normalLoginStoresTheAccountOpensMainAndRefillsTheForm() throws Exception {
        LoginActivity login = open();
        fill(login, USER, PASS, SOTAI);
        ((CheckBox) login.findViewById(R.id.cb_remember_pass)).setChecked(true);
        String token = logIn(login);

        // No position is sent because IsCheckDistance was not set, so the session's lat stays
        // null.
        assertNull(server.session(token).lat);
        // Setting holds a SettingMode as JSON; the model, plate, seat count and icon come from the
        // server's answer, the user and vehicle number from the form.
        SettingMode saved = new Gson().fromJson(app.Setting.getValue(), SettingMode.class);
        assertEquals("Toyota Vios", saved.getModel());
        assertEquals("30A-123.45", saved.getBs());
        assertEquals(4, saved.getSocho());
        assertEquals("taxi", saved.getIcon());
        assertEquals(USER, saved.getUser());
        assertEquals(SOTAI, saved.getSotai());
        assertEquals(USER, app.User.getValue());

        // Needed: with a token and vehicle number stored the screen skips the form and starts
        // Main, so the refill could not be checked.
        app.Token.setValue("");
        LoginActivity again = open();
        assertEquals(USER, text(again.getWindow().getDecorView(), R.id.edt_user));
        assertEquals(PASS, text(again.getWindow().getDecorView(), R.id.edt_matkhau));
        assertEquals(SOTAI, text(again.getWindow().getDecorView(), R.id.edt_sotai));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_remember_pass)).isChecked());
    }

    @Test
    public void loginWithLocationSendsThePhonesPosition() throws Exception {
        // Turns on the distance check, so OK is refused until the screen has a position.
        app.IsCheckDistance.setValue(true);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        opened.add(login);
        fill(login, USER, PASS, SOTAI);
        // With no fix yet, the refusal dialog shows at once, before any request, and no activity
        // starts.
        login.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialogText().contains("Điện thoại(tablet) chưa lấy được vị trí vui lòng thử lại sau."));
        assertNull(shadowOf(login).peekNextStartedActivity());

        Location fix = new Location("fused");
        fix.setLatitude(21.0285);
        fix.setLongitude(105.8542);
        // The fix is handed straight to the screen's location callback rather than through a
        // location provider.
        login.onLocationChanged(fix);
        // The screen turns before OK: the position comes back with it.
        login = controller.recreate().get();
        opened.add(login);
        fill(login, USER, PASS, SOTAI);
        String token = logIn(login);

        // A delta of 0.0 means the exact latitude must survive the recreate and the request.
        assertEquals(21.0285, server.session(token).lat, 0.0);
    }

    @Test
    public void theScreenDimsAfterFiveIdleMinutesUntilTouched() {
        // Turns on dimming; without it the alpha would stay at 1.
        app.getSetting().setHardScreenBrightess(true);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        opened.add(login);
        // idleFor moves the main looper's clock forward five minutes and runs the delayed tasks
        // that fall due, including the dim.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(0.1f, login.getWindow().getAttributes().alpha, 0f);
        // Any touch restores full brightness and restarts the idle count.
        login.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(1f, login.getWindow().getAttributes().alpha, 0f);

        // Away for four minutes and back: the five minutes start again.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        controller.restart().resume();
        // Four minutes after resume the screen must still be bright: had the timer kept running
        // while stopped, 4 + 4 = 8 minutes would already have dimmed it; one more minute makes 5
        // and dims it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(1f, login.getWindow().getAttributes().alpha, 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0.1f, login.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void kdvLoginStoresTheVehicleTheServerNames() throws Exception {
        // KDV mode hides the vehicle number row, and the vehicle comes from the server instead.
        app.IsKDV.setValue(true);
        LoginActivity login = open();
        assertEquals(View.GONE, login.findViewById(R.id.ll_sotai).getVisibility());
        // An empty vehicle number is accepted in this mode.
        fill(login, "kdv01", "kdv123", "");
        String token = logIn(login);

        assertTrue(server.session(token).kdv);
        assertEquals("kdv01", app.getSetting().getUserKdv());
        // The vehicle number is stored from the server's answer, since the form's field was empty.
        assertEquals("25009001", app.getSetting().getSotaiKdv());
    }

    @Test
    public void refusedLoginShowsTheReasonAndPlaysTheIncorrectSound() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Gives ShadowMediaPlayer media info for every data source, so the screen's sound can be
        // prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Collects the shadow of each player the screen creates, so the count and state can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        LoginActivity login = open();
        fill(login, USER, "wrong", SOTAI);
        login.findViewById(R.id.btn_ok).performClick();
        // The refusal arrives from another thread; null means any AlertDialog counts, since none
        // was shown before.
        waitForAlert(null);
        assertTrue(dialogText().contains("Sai tên đăng nhập hoặc mật khẩu"));
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // With this ANDROID_ID stored, even the correct account is refused with the lost_device
        // message and no token is kept.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "000000000000000");
        fill(login, USER, PASS, SOTAI);
        // The first refusal is still the latest dialog; waiting for a different one keeps it from
        // satisfying the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btn_ok).performClick();
        waitForAlert(before);
        assertTrue(dialogText().contains(app.getString(R.string.lost_device)));
        assertTrue(app.Token.getValue().isEmpty());
    }

    @Test
    public void emptyFieldsAndNoNetworkStopTheLoginBeforeTheRequest() {
        LoginActivity login = open();
        // An empty password is enough to stop the login; the check runs before any request, so the
        // dialog is there without waiting.
        fill(login, USER, "", SOTAI);
        login.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialogText().contains("Vui lòng cài đặt mã công ty, số tài, mật khẩu đầy đủ trước khi đăng nhập"));

        fill(login, USER, PASS, SOTAI);
        // A null active network makes the screen treat the phone as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        login.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialogText().contains(app.getString(R.string.ket_noi_mang)));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void unreachableServerShowsTheServerError() throws Exception {
        // Points the API base at an address where no server answers, so the request fails and the
        // error_server alert shows.
        System.setProperty(Url.BASE_API_PROPERTY, "http://127.0.0.1:1");
        LoginActivity login = open();
        fill(login, USER, PASS, SOTAI);
        login.findViewById(R.id.btn_ok).performClick();
        waitForAlert(null);

        assertTrue(dialogText().contains(app.getString(R.string.error_server)));
        assertTrue(app.Token.getValue().isEmpty());
    }

    @Test
    public void storedLoginOrTheServicesWordSkipsTheForm() {
        // A stored token and vehicle number make the screen start Main at once, without waiting
        // for OK.
        app.Token.setValue("stored-token");
        app.getSetting().setSotai(SOTAI);
        assertEquals(Main.class.getName(), nextStarted(open()));

        // In KDV mode with an empty vehicle number the screen waits for the service instead.
        app.IsKDV.setValue(true);
        app.getSetting().setSotai("");
        LoginActivity kdv = open();
        assertNull(shadowOf(kdv).peekNextStartedActivity());
        EventBus.getDefault().postSticky(new ServiceToLoginEvent(ServiceToLoginEvent.Command.LOGIN_AVAILIBLE));
        // Runs the main-thread work the sticky event queues, then checks that Main was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Main.class.getName(), nextStarted(kdv));
    }

    @Test
    public void forgotPasswordChecksThePhoneNumberThenSendsTheRequest() throws Exception {
        LoginActivity login = open();
        View forgot = login.findViewById(R.id.btnForgetPass);
        forgot.performClick();
        // The user field must hold the phone number, so an empty one is refused first.
        assertTrue(dialogText().contains("Vui lòng nhập số điện thoại vào ô tên đăng nhập!"));
        // This value is refused as not a valid phone number; no request is sent.
        fill(login, "091234", "", "");
        forgot.performClick();
        assertTrue(dialogText().contains("Vui lòng nhập số điện thoại hợp lệ!"));

        fill(login, USER, "", "");
        forgot.performClick();
        // A valid number first shows a confirmation naming it; the request is sent only after the
        // positive button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains(USER));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation is the latest dialog until the server's answer replaces it.
        waitForAlert(confirm);
        assertTrue(dialogText().contains("Đã gửi yêu cầu lấy lại mật khẩu vui lòng kiểm tra tin nhắn!"));
    }

    @Test
    public void adminLoginChecksTheFormThenOpensSettingAdmin() throws Exception {
        LoginActivity login = open();
        // This button opens the admin login dialog; its fields and button are looked up inside
        // that dialog.
        login.findViewById(R.id.imgb_bluetooth).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        View go = form.findViewById(R.id.btn_login_admin);
        // Empty admin fields give a toast, not a dialog, and no request.
        go.performClick();
        assertEquals(app.getString(R.string.admin_log), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.edt_admin)).setText("admin");
        ((EditText) form.findViewById(R.id.edt_pass_admin)).setText("wrong");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after the offline check below.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        go.performClick();
        assertEquals(app.getString(R.string.ket_noi_mang), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        go.performClick();
        // The admin form is itself the latest dialog, so the wait needs a dialog other than it.
        waitForAlert(form);
        assertTrue(dialogText().contains(app.getString(R.string.admin_sai)));

        ((EditText) form.findViewById(R.id.edt_pass_admin)).setText("admin@123");
        go.performClick();
        // The correct password is checked by the server, so the start of SettingAdmin is awaited.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(SettingAdmin.class.getName(), nextStarted(login));
        assertFalse(form.isShowing());
    }

    @Test
    public void settingAdminSavesWhatTheLoginScreenReads() {
        SettingAdmin admin = Robolectric.buildActivity(SettingAdmin.class).setup().get();
        // Ticks every admin option so the saved SettingMode can be checked flag by flag.
        for (int id : new int[]{R.id.cb_user_set_sotai, R.id.cb_use_bluetooth, R.id.cb_check_bluetooth,
                R.id.cb_user_setting_bt, R.id.cb_hard_screen_brightess, R.id.cb_check_distance}) {
            ((CheckBox) admin.findViewById(id)).setChecked(true);
        }
        admin.findViewById(R.id.btn_save_admin).performClick();
        // Saving closes the admin screen.
        assertTrue(admin.isFinishing());

        SettingMode saved = new Gson().fromJson(app.Setting.getValue(), SettingMode.class);
        // Five of the options are saved inside SettingMode; the distance check is kept apart in
        // IsCheckDistance.
        assertTrue(saved.isUserSetSoTai() && saved.isUseBluetooth() && saved.isCheckBluetooth()
                && saved.isUserSettingBT() && saved.isHardScreenBrightess());
        assertTrue(app.IsCheckDistance.getValue());
        // A new login screen reads these options: with Bluetooth checking required, its status
        // line asks for verification.
        assertEquals("YÊU CẦU XÁC THỰC BLUETOOTH", text(open().getWindow().getDecorView(), R.id.txt_login_status));
    }

    @Test
    public void popupMenuShowsItsItemsPerAccountAndGuardsTheBluetoothSetting() {
        LoginActivity login = open();
        String admin = app.getString(R.string.action_settings_admin);
        String bluetooth = app.getString(R.string.action_settings_bluetooth);
        String exit = app.getString(R.string.action_exit);
        // With the default settings the menu holds only the admin and exit items.
        assertEquals(asList(admin, exit), menuTitles(showMenu(login)));

        app.getSetting().setUseBluetooth(true);
        // The Bluetooth item appears only when UseBluetooth is set.
        assertEquals(asList(admin, bluetooth, exit), menuTitles(showMenu(login)));
        // Without UserSettingBT, picking it only shows a toast and starts nothing.
        pick(showMenu(login), bluetooth);
        assertEquals("Vui lòng cài đặt bluetooth bằng quyền admin trước khi cài đặt.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());

        app.getSetting().setUserSettingBT(true);
        pick(showMenu(login), bluetooth);
        // getNextStartedActivity consumes the intent, so later checks see only newer starts.
        Intent connect = shadowOf(login).getNextStartedActivity();
        assertEquals(ConnectBluetoothActivity.class.getName(), connect.getComponent().getClassName());
        // Pairs the device so the picker has it as its first item.
        new Car(app).pair("00:11:22:33:44:55", "Meter");
        Activity picker = pickFirstDevice(ConnectBluetoothActivity.class, connect);
        assertTrue(picker.isFinishing());
        SettingMode saved = new Gson().fromJson(app.Setting.getValue(), SettingMode.class);
        assertEquals("00:11:22:33:44:55", saved.getBluetoothAddress());
        assertEquals("Meter", saved.getBluetoothName());

        app.IsKDV.setValue(true);
        // In KDV mode exit is the only item left.
        assertEquals(Collections.singletonList(exit), menuTitles(showMenu(login)));
    }

    @Test
    public void exitStopsTheServiceAndEndsTheProcess() {
        LoginActivity login = open();
        pick(showMenu(login), app.getString(R.string.action_exit));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button's tap is run through Screens.refuseExit, which must report
        // System.exit(1) for the test to pass.
        assertEquals("System.exit(1)", Screens.refuseExit(() -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertTrue(app.IsExit.getValue());
        // Exiting stops AdsunService, marks IsExit, finishes the screen and kills the app's own
        // process.
        assertEquals(AdsunService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void vehicleNumberLockTogglesOnlyWhenTheAdminAllowsIt() {
        LoginActivity plain = open();
        // Without the admin's UserSetSoTai option, the lock does nothing and the field stays
        // editable.
        plain.findViewById(R.id.icon_sotai_login).performClick();
        assertTrue(plain.findViewById(R.id.edt_sotai).isEnabled());

        app.getSetting().setUserSetSoTai(true);
        LoginActivity login = open();
        ImageButton lock = login.findViewById(R.id.icon_sotai_login);
        lock.performClick();
        assertFalse(login.findViewById(R.id.edt_sotai).isEnabled());
        // getCreatedFromResId tells which drawable the button shows: locked after the first tap,
        // unlocked after the second.
        assertEquals(R.drawable.ic_locked, shadowOf(lock.getDrawable()).getCreatedFromResId());
        lock.performClick();
        assertTrue(login.findViewById(R.id.edt_sotai).isEnabled());
        assertEquals(R.drawable.ic_unlocked, shadowOf(lock.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bluetoothGateHoldsTheLoginUntilTheDeviceIsVerified() throws Exception {
        SettingMode setting = app.getSetting();
        // Use and check Bluetooth, with the device's name and address already saved, so the screen
        // connects to it without a picker.
        setting.setUseBluetooth(true);
        setting.setCheckBluetooth(true);
        setting.setBluetoothName("Meter");
        setting.setBluetoothAddress("00:11:22:33:44:55");
        // Paired but not started: the screen can connect, yet verification fails until
        // meter.start.
        meter = Car.meterOn(new Car(app).pair("00:11:22:33:44:55", "Meter"));
        // create() runs only onCreate; the service is destroyed in tearDown.
        service = Robolectric.buildService(AdsunService.class).create();
        LoginActivity login = open();
        View screen = login.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.txt_login_status).equals("Đang kết nối đến thiết bị bluetooth Meter"));
        fill(login, USER, PASS, SOTAI);
        login.findViewById(R.id.btn_ok).performClick();
        // The refusal is a text anywhere on the screen, not a dialog, and no activity starts.
        assertTrue(texts(screen).contains("CHƯA XÁC THỰC BLUETOOTH"));
        assertNull(shadowOf(login).peekNextStartedActivity());

        meter.start();
        // The expected status has a trailing space; the compare is exact, so it must match.
        waitFor(() -> text(screen, R.id.txt_login_status).equals("Xác thực thành công có thể đăng nhập "));
        logIn(login);

        meter.stop();
        // The screen still follows the link after logging in, so losing the meter changes its
        // status.
        waitFor(() -> text(screen, R.id.txt_login_status).equals("Mất kết nối đến thiết bị 00:11:22:33:44:55, chờ kết nối lại."));
    }

    @Test
    public void deviceNotFoundOpensThePickerAndItsAnswerIsKept() throws Exception {
        app.getSetting().setUseBluetooth(true);
        app.getSetting().setCheckBluetooth(true);
        // No name or address is saved here, so the screen cannot find the device and opens
        // BluetoothActivity for a result.
        meter = Car.meterOn(new Car(app).pair("00:11:22:33:44:55", "Meter"));
        service = Robolectric.buildService(AdsunService.class).create();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        opened.add(login);
        View screen = login.getWindow().getDecorView();
        Intent picking = toPicker(controller);

        Activity picker = pickFirstDevice(BluetoothActivity.class, picking);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Started before the answer is delivered, so verification can succeed once the picked
        // device is saved.
        meter.start();
        fromPicker(controller, picking, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Meter", app.getSetting().getBluetoothName());
        assertEquals("00:11:22:33:44:55", app.getSetting().getBluetoothAddress());
        waitFor(() -> text(screen, R.id.txt_login_status).equals("Xác thực thành công có thể đăng nhập "));
        // After a good pick the screen must not ask for the picker again.
        assertNull(shadowOf(login).peekNextStartedActivityForResult());

        // The meter goes missing: the picker opens again; the driver backs out, and the form stays.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setBondedDevices(Collections.emptySet());
        meter.stop();
        picking = toPicker(controller);
        picker = Robolectric.buildActivity(BluetoothActivity.class, picking).setup().get();
        picker.onBackPressed();
        // Passes on whatever result code backing out gave, with no data.
        fromPicker(controller, picking, shadowOf(picker).getResultCode(), null);
        // Time for the link to ask again, were it to.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).peekNextStartedActivityForResult());
        fill(login, USER, PASS, SOTAI);
        login.findViewById(R.id.btn_ok).performClick();
        // The form is kept, but OK is still refused without a verified device.
        assertTrue(texts(screen).contains("CHƯA XÁC THỰC BLUETOOTH"));
    }

    @Test
    public void withTheCheckOffTheLoginGoesThroughWhileTheMeterConnects() throws Exception {
        // Bluetooth is used but not checked, so the login need not wait for verification.
        app.getSetting().setUseBluetooth(true);
        app.getSetting().setBluetoothAddress("00:11:22:33:44:55");
        new Car(app).pair("00:11:22:33:44:55", "Meter");
        service = Robolectric.buildService(AdsunService.class).create();
        // The service posts a sticky LoginEvent; the test waits for it and expects
        // getProgIdConnectBT to be 1.
        waitFor(() -> EventBus.getDefault().getStickyEvent(LoginEvent.class) != null);
        assertEquals(1, EventBus.getDefault().getStickyEvent(LoginEvent.class).getProgIdConnectBT());
        LoginActivity login = open();
        // With the check off the status line is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.txt_login_status).getVisibility());
        fill(login, USER, PASS, SOTAI);
        logIn(login);
    }

    private LoginActivity open() {
        // setup runs the lifecycle through resume, so the screen is visible and registered before
        // it is returned.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        opened.add(login);
        return login;
    }

    /**
     * Sets all three fields each time; passing an empty string clears text left from an earlier
     * step.
     */
    private static void fill(LoginActivity login, String user, String pass, String sotai) {
        ((EditText) login.findViewById(R.id.edt_user)).setText(user);
        ((EditText) login.findViewById(R.id.edt_matkhau)).setText(pass);
        ((EditText) login.findViewById(R.id.edt_sotai)).setText(sotai);
    }

    /**
     * Taps OK, waits for Main and returns the stored token.
     */
    private String logIn(LoginActivity login) throws Exception {
        login.findViewById(R.id.btn_ok).performClick();
        // The request ends on another thread, so the start of Main is awaited; peek leaves it for
        // nextStarted to consume.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Main.class.getName(), nextStarted(login));
        // The login screen closes itself once Main is started.
        assertTrue(login.isFinishing());
        String token = app.Token.getValue();
        assertFalse(token.isEmpty());
        return token;
    }

    private static String nextStarted(Activity activity) {
        // Consumes the next started intent; a test that expects nothing started uses
        // peekNextStartedActivity instead.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Waits for the login screen to open the picker, and leaves the screen for it as Android does.
     */
    private static Intent toPicker(ActivityController<LoginActivity> login) throws InterruptedException {
        // The picker is opened for a result, possibly from another thread; getNext then consumes
        // it so a later peek sees only new requests.
        waitFor(() -> shadowOf(login.get()).peekNextStartedActivityForResult() != null);
        Intent picking = shadowOf(login.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothActivity.class.getName(), picking.getComponent().getClassName());
        // The screen is paused and stopped as when a picker covers it.
        login.pause().stop();
        return picking;
    }

    /**
     * Comes back from the picker as Android does: the screen starts again, then gets the answer.
     */
    private static void fromPicker(ActivityController<LoginActivity> login, Intent picking, int result, Intent data) {
        login.restart();
        // The answer is delivered between restart and resume, as the javadoc describes.
        shadowOf(login.get()).receiveResult(picking, result, data);
        login.resume();
    }

    private static Activity pickFirstDevice(Class<? extends BluetoothActivity> screen, Intent intent) {
        Activity picker = Robolectric.buildActivity(screen, intent).setup().get();
        ListView devices = picker.findViewById(R.id.list_devices);
        // Each device item reads name, newline, address; the first must be the paired meter.
        assertEquals("Meter\n00:11:22:33:44:55", devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        return picker;
    }

    /**
     * Each call opens a fresh popup, so a call after a pick reads the menu as the current settings
     * build it.
     */
    private ListView showMenu(LoginActivity login) {
        login.findViewById(R.id.btnActionMenu).performClick();
        return Screens.listIn(shadowOf(app).getLatestPopupWindow().getContentView());
    }

    private static List<String> menuTitles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Titles are the items' toString values, compared against the menu strings.
            titles.add(menu.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    private static void pick(ListView menu, String title) {
        // Finds the item by title, then idles the main looper so work the pick posted has run.
        menu.performItemClick(null, menuTitles(menu).indexOf(title), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForAlert(Dialog before) throws InterruptedException {
        // before is compared by identity: the wait ends only on a new dialog, and only if it is an
        // AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
