package it.mahd.taxidriver;

import static it.mahd.taxidriver.Screens.dialogText;
import static it.mahd.taxidriver.Screens.text;
import static it.mahd.taxidriver.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenritor.network.util.HttpParamsList;

import it.mahd.taxidriver.activity.LoginActivity;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.LoginModelWithOS;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.network.LoginModelMoi;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.network.WebApiManager;
import it.mahd.taxidriver.server.CompanyServer;
import it.mahd.taxidriver.util.NotificationHandler;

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

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Main and Book as the app joins them: the background service syncs with the server stand-in and
 * the screen follows the car's state.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private static final String USER = "0912345678";
    private static final String PASS = "123456";
    private static final String SOTAI = "25002051";

    private DDApplication app;
    private CompanyServer server;
    private ActivityController<Main> controller;
    private ServiceController<AdsunService> service;

    @Before
    public void setUp() throws Exception {
        app = (DDApplication) RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The car stands inside the stand-in's queue zone.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(21.0285);
        here.setLongitude(105.8542);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void bookShowsTheStateTheAppHolds() {
        TaxiModelNew taxi = app.getRootTaxiModel();
        taxi.setCommand(2);
        taxi.setState(2);
        taxi.setDriverName("Nguyễn Văn An");
        EventBus.getDefault().postSticky(taxi);

        controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();

        assertEquals(app.getString(R.string.state_ban_title), main.Title.getText().toString());
        assertEquals(1, ((ViewFlipper) main.findViewById(R.id.switcher_state)).getDisplayedChild());
        assertTrue(main.findViewById(R.id.btn_state_ban_huybaoban).isShown());
        assertEquals("Nguyễn Văn An", text(main.getWindow().getDecorView(), R.id.txt_user_name));
        assertEquals("Nguyễn Văn An", app.DriverName.getValue());
    }

    @Test
    public void afterLoginMainShowsTheServersState() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_user)).setText(USER);
        ((EditText) login.findViewById(R.id.edt_matkhau)).setText(PASS);
        ((EditText) login.findViewById(R.id.edt_sotai)).setText(SOTAI);
        login.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
        EventBus.getDefault().unregister(login);

        Main main = start(toMain);
        View screen = main.getWindow().getDecorView();
        assertEquals(0, ((ViewFlipper) main.findViewById(R.id.switcher_state)).getDisplayedChild());
        assertEquals("Nguyễn Văn An", text(screen, R.id.txt_user_name));
        assertEquals("Số tài: " + SOTAI, text(screen, R.id.txt_user_sotai));
        assertEquals(app.getString(R.string.gps_true), text(screen, R.id.txt_status_gps));
        assertEquals(app.getString(R.string.gsm_true), text(screen, R.id.txt_status_gsm));
        // In the queue's zone the car may join the queue.
        assertTrue(main.findViewById(R.id.btn_state_roi_xeptai).isShown());
        // The driver's picture comes from the server, into the card and the drawer.
        ImageView drawerPicture = main.findViewById(R.id.pictureTool_iv);
        waitFor(() -> drawerPicture.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) drawerPicture.getDrawable()).getBitmap().getWidth());
        // So does the company's app config.
        waitFor(() -> app.AppConfig.getValue().contains("MapAPI"));
    }

    @Test
    public void aKdvDriversCardShowsWalletVoteAndRatios() throws Exception {
        app.IsKDV.setValue(true);
        Main main = startLoggedIn("kdv01", "kdv123", "", Url.getLoginmoiver2(app));
        View screen = main.getWindow().getDecorView();
        assertEquals("Lê Văn Cường", text(screen, R.id.txt_user_name));
        assertEquals("500,000 VND", text(screen, R.id.txt_vitaikhoan));
        assertEquals("4.9", text(screen, R.id.txt_vote));
        assertEquals("0/0", text(screen, R.id.txt_tylehuy));
        assertEquals("0/0", text(screen, R.id.txt_tylenhan));
    }

    @Test
    public void stateButtonsSendTheirCommands() throws Exception {
        Main main = startLoggedIn();

        press(main, R.id.btn_state_roi_baoban);
        waitForState(main, R.string.state_ban_title, 1);
        press(main, R.id.btn_state_ban_huybaoban);
        waitForState(main, R.string.state_roi_title, 0);

        press(main, R.id.btn_state_roi_xeptai);
        waitForState(main, R.string.state_xeptai_title, 2);
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.txt_rank_number));
        answer(main, R.id.btn_state_xeptai_huyxeptai, DialogInterface.BUTTON_NEGATIVE);
        syncOnce();
        assertEquals(3, server.session(app.Token.getValue()).state);
        answer(main, R.id.btn_state_xeptai_huyxeptai, DialogInterface.BUTTON_POSITIVE);
        waitForState(main, R.string.state_roi_title, 0);

        // Khách vẫy: its Hủy sends nothing, its Xác nhận starts the trip.
        answer(main, R.id.btn_state_roi_khachvay, DialogInterface.BUTTON_NEGATIVE);
        syncOnce();
        assertEquals(1, server.session(app.Token.getValue()).state);
        answer(main, R.id.btn_state_roi_khachvay, DialogInterface.BUTTON_POSITIVE);
        waitForState(main, R.string.state_chokhach_title, 4);

        main.findViewById(R.id.btn_state_chokhach_ketthuc).performClick();
        waitForState(main, R.string.state_roi_title, 0);
        assertEquals(1, server.session(app.Token.getValue()).trips.size());
    }

    @Test
    public void aServerMessageShowsItsDialog() throws Exception {
        startLoggedIn();
        company("/stub/message", "{\"sotai\":\"" + SOTAI + "\",\"message\":\"Đường Láng đang tắc\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogText().contains("Đường Láng đang tắc"));
        assertTrue(dialogText().contains(app.getString(R.string.info_server_title)));
    }

    @Test
    public void lostConnectionShowsItsNoticeUntilTheServerAnswersAgain() throws Exception {
        Main main = startLoggedIn();
        String reachable = System.getProperty(Url.BASE_API_PROPERTY);
        System.setProperty(Url.BASE_API_PROPERTY, "http://127.0.0.1:" + closedPort());
        try {
            waitFor(() -> main.findViewById(R.id.txt_status_app).isShown());
            assertEquals(app.getString(R.string.thongbao_off_data), text(main.getWindow().getDecorView(), R.id.txt_status_app));
            Dialog lost = ShadowDialog.getLatestDialog();
            assertTrue(lost.isShowing());
        } finally {
            System.setProperty(Url.BASE_API_PROPERTY, reachable);
        }
        Dialog lost = ShadowDialog.getLatestDialog();
        waitFor(() -> !lost.isShowing());
        assertFalse(main.findViewById(R.id.txt_status_app).isShown());
    }

    @Test
    public void drawerLogsOutAndExits() throws Exception {
        Main main = startLoggedIn();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        RecyclerView entries = main.findViewById(R.id.drawerList);
        String[] labels = app.getResources().getStringArray(R.array.nav_drawer_labels);
        assertEquals(labels[8], text(entries.getChildAt(1), R.id.title));

        Screens.tap(entries, 1);
        assertEquals("", app.Token.getValue());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        Screens.tap(entries, 2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("System.exit(1)", Screens.refuseExit(() -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertTrue(app.IsExit.getValue());
        assertEquals(AdsunService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theServerAskingForALogGetsItUploaded() throws Exception {
        startLoggedIn();
        app.Logs.writeLog("MainTest", "log", "a line for the company");
        String today = new SimpleDateFormat("MMddyyyy", Locale.US).format(new Date()) + ".txt";
        company("/stub/getlog", "{\"sotai\":\"" + SOTAI + "\",\"file\":\"" + today + "\"}");
        CompanyServer.DriverState car = server.session(app.Token.getValue());
        waitFor(() -> !car.logs.isEmpty());
        assertTrue(new String(car.logs.get(0), StandardCharsets.UTF_8).contains("a line for the company"));
    }

    @Test
    public void theServiceStaysInFrontWithTheCarsStatus() throws Exception {
        startLoggedIn();
        Notification status = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), shadowOf(status).getContentTitle());
        assertEquals(NotificationHandler.CHANNEL_ID_1, status.getChannelId());
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel(NotificationHandler.CHANNEL_ID_1) != null);
    }

    @Test
    public void theServerLoggingTheCarOutReturnsToLogin() throws Exception {
        startLoggedIn();
        company("/stub/logout", "{\"sotai\":\"" + SOTAI + "\"}");
        waitFor(() -> app.Token.getValue().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Logs the driver in on the stand-in as the login screen does, then starts the app.
     */
    private Main startLoggedIn() throws Exception {
        return startLoggedIn(USER, PASS, SOTAI, Url.getLoginUrlMoi(app));
    }

    private Main startLoggedIn(String user, String pass, String sotai, String url) throws Exception {
        HttpParamsList body = app.isKDV() ? new LoginModelWithOS("android", "", "", user, pass, StandIn.IMEI) : new LoginModelMoi();
        if (body instanceof LoginModelMoi) {
            ((LoginModelMoi) body).buildData(user, pass, StandIn.IMEI, sotai);
        }
        HttpParamsList headers = HttpParamsList.putQuick("content-type", "application/json");
        app.Token.setValue(WebApiManager.requestPostServer(app, url, headers, body).content.getString("message"));
        app.getSetting().setSotai(sotai);
        return start(new Intent(app, Main.class));
    }

    /**
     * The service the app starts, and Main, until Book shows the car free.
     */
    private Main start(Intent intent) throws Exception {
        service = Robolectric.buildService(AdsunService.class).create();
        controller = Robolectric.buildActivity(Main.class, intent).setup();
        Main main = controller.get();
        waitForState(main, R.string.state_roi_title, 0);
        return main;
    }

    private void waitForState(Main main, int title, int child) throws Exception {
        ViewFlipper states = main.findViewById(R.id.switcher_state);
        waitFor(() -> main.Title.getText().toString().equals(app.getString(title)) && states.getDisplayedChild() == child);
    }

    /**
     * Presses a state button and checks the loading dialog waits for the server.
     */
    private static void press(Main main, int button) {
        main.findViewById(button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Presses a button that asks first, and answers its dialog.
     */
    private static void answer(Main main, int button, int which) {
        main.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /**
     * Lets one more sync reach the server.
     */
    private static void syncOnce() throws Exception {
        long until = SystemClock.uptimeMillis() + 6000;
        waitFor(() -> SystemClock.uptimeMillis() >= until);
    }

    /**
     * What the company does on its own server: a request to one of the stand-in's /stub paths.
     */
    private void company(String path, String json) {
        WebApiManager.requestPostServer(app, Url.getBaseApiUrl(app) + path, HttpParamsList.putQuick("content-type", "application/json"), new HttpParamsList() {
            @Override
            public String toPostContent() {
                return json;
            }
        });
    }

    private static int closedPort() throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
