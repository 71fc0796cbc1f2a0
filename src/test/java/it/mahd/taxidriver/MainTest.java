package it.mahd.taxidriver;

import static it.mahd.taxidriver.Screens.dialogText;
import static it.mahd.taxidriver.Screens.text;
import static it.mahd.taxidriver.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;


import it.mahd.taxidriver.activity.Book;
import it.mahd.taxidriver.activity.LoginActivity;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.network.Url;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
    private DDApplication app;
    private CompanyServer server;
    private Car car;

    @Before
    public void setUp() throws Exception {
        app = (DDApplication) RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        car = new Car(app);
        // The car stands inside the stand-in's queue zone.
        car.moveTo(21.0285, 105.8542);
    }

    @After
    public void tearDown() {
        car.stop();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void afterLoginMainShowsTheServersState() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_user)).setText(Car.USER);
        ((EditText) login.findViewById(R.id.edt_matkhau)).setText(Car.PASS);
        ((EditText) login.findViewById(R.id.edt_sotai)).setText(Car.SOTAI);
        login.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
        // The login screen is taken out of EventBus so that it does not also react to the events
        // Main and the service post from now on.
        EventBus.getDefault().unregister(login);

        // Main starts with the very Intent that the login built, so any extras it carries are
        // used.
        Main main = car.start(toMain);
        View screen = main.getWindow().getDecorView();
        assertEquals(0, ((ViewFlipper) main.findViewById(R.id.switcher_state)).getDisplayedChild());
        assertEquals("Nguyễn Văn An", text(screen, R.id.txt_user_name));
        assertEquals("Số tài: " + Car.SOTAI, text(screen, R.id.txt_user_sotai));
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
        Main main = car.start(car.logIn("kdv01", "kdv123", "", Url.getLoginmoiver2(app)));
        View screen = main.getWindow().getDecorView();
        assertEquals("Lê Văn Cường", text(screen, R.id.txt_user_name));
        assertEquals("500,000 VND", text(screen, R.id.txt_vitaikhoan));
        assertEquals("4.9", text(screen, R.id.txt_vote));
        assertEquals("0/0", text(screen, R.id.txt_tylehuy));
        assertEquals("0/0", text(screen, R.id.txt_tylenhan));

        // Two offers: the first taken (then its customer cancels), the second refused.
        Book book = (Book) main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // Each row is one offer's list of commands, pushed straight into Book as if they came from
        // the server, in order: 6 then 8 for the first offer and 101 for the second.
        for (int[] answers : new int[][]{{6, 8}, {101}}) {
            car.post("/stub/booking", "", "{\"name\":\"Phạm Thị Dung\"}");
            waitFor(() -> app.getRootTaxiModel().getState() == 4);
            for (int answer : answers) {
                book.pushServerCommand(answer);
            }
            waitFor(() -> app.getRootTaxiModel().getState() == 1);
        }
        // The ratios come from the server after the two offers, so the test waits for one of them
        // to change before reading both as 1/2.
        waitFor(() -> text(screen, R.id.txt_tylenhan).equals("1/2"));
        assertEquals("1/2", text(screen, R.id.txt_tylehuy));
    }

    @Test
    public void stateButtonsSendTheirCommands() throws Exception {
        Main main = car.startLoggedIn();

        // press also asserts that the loading dialog is showing, so the screen's change must wait
        // for the server's answer.
        car.press(R.id.btn_state_roi_baoban);
        car.waitForState(R.string.state_ban_title, 1);
        assertTrue(main.findViewById(R.id.btn_state_ban_huybaoban).isShown());
        assertEquals("Nguyễn Văn An", app.DriverName.getValue());
        car.press(R.id.btn_state_ban_huybaoban);
        car.waitForState(R.string.state_roi_title, 0);

        car.press(R.id.btn_state_roi_xeptai);
        car.waitForState(R.string.state_xeptai_title, 2);
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.txt_rank_number));
        // The negative answer must leave the car queued: after a sync, the server still holds
        // state 3 for this token.
        car.answer(R.id.btn_state_xeptai_huyxeptai, DialogInterface.BUTTON_NEGATIVE);
        Car.syncOnce();
        assertEquals(3, server.session(app.Token.getValue()).state);
        // The positive answer leaves the queue, and the screen goes back to the first child.
        car.answer(R.id.btn_state_xeptai_huyxeptai, DialogInterface.BUTTON_POSITIVE);
        car.waitForState(R.string.state_roi_title, 0);

        // Khách vẫy: its Hủy sends nothing, its Xác nhận starts the trip.
        car.answer(R.id.btn_state_roi_khachvay, DialogInterface.BUTTON_NEGATIVE);
        Car.syncOnce();
        assertEquals(1, server.session(app.Token.getValue()).state);
        car.answer(R.id.btn_state_roi_khachvay, DialogInterface.BUTTON_POSITIVE);
        car.waitForState(R.string.state_chokhach_title, 4);

        main.findViewById(R.id.btn_state_chokhach_ketthuc).performClick();
        Car.syncOnce();
        car.setMeterVacant();
        car.waitForState(R.string.state_roi_title, 0);
        assertEquals(1, server.session(app.Token.getValue()).trips.size());
    }

    @Test
    public void afterTheScreenTurnsTheLoadingDialogShowsOnTheNewOne() throws Exception {
        car.startLoggedIn();
        car.press(R.id.btn_state_roi_baoban);
        car.waitForState(R.string.state_ban_title, 1);
        // The screen turns: Book, kept, shows its next loading dialog on the new Main.
        Main turned = car.main.recreate().get();
        car.press(R.id.btn_state_ban_huybaoban);
        // The dialog's context wraps the recreated Main, not the destroyed one.
        assertSame(turned, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        car.waitForState(R.string.state_roi_title, 0);
    }

    @Test
    public void theConfigStaysForAnAnswerThatIsNoneAndIsKeptWhenItComesAfterMainCloses() throws Exception {
        app.AppConfig.setValue("{\"IsNhapSDTKhiThanhToan\":true}");
        // A plain ServerSocket stands in for the config host, so the test chooses when each
        // request is answered and with what. The 20 s timeout makes accept fail instead of waiting
        // forever.
        try (ServerSocket resources = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            resources.setSoTimeout(20000);
            // The resources URL is read from this property, so config requests go to the socket
            // above.
            System.setProperty(Url.RESOURCES_PROPERTY, "http://127.0.0.1:" + resources.getLocalPort());
            // A Wi-Fi login page, then a server error; each Book view asks once.
            car.startLoggedIn();
            // A 200 with an HTML body is not a config, so the config set at the start must stay.
            answer(resources.accept(), "200 OK", "<html>Wi-Fi</html>");
            Car.syncOnce();
            // Recreating Main builds a new Book view, which asks for the config again.
            car.main.recreate();
            answer(resources.accept(), "503 Service Unavailable", "");
            Car.syncOnce();
            // Neither answer replaced the config set at the start, which still holds true.
            assertTrue(app.AppConfig.getValue().contains("true"));

            // A config that comes after Main has closed is kept all the same.
            car.main.recreate();
            // The request is accepted before Main is destroyed and answered only afterwards, so
            // the answer arrives when no screen is left.
            Socket late = resources.accept();
            car.main.pause().stop().destroy();
            answer(late, "200 OK", "{\"IsNhapSDTKhiThanhToan\":false}");
            waitFor(() -> app.AppConfig.getValue().contains("false"));
        }
    }

    /**
     * Answers a request the config host got, once it has been read.
     */
    private static void answer(Socket request, String status, String body) throws Exception {
        try (Socket socket = request) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Lines are read up to the blank line that ends the request head; any body is left
            // unread.
            while (!in.readLine().isEmpty()) {
                // the request's head
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Content-Length and Connection: close tell the client that the answer is complete
            // when the socket closes at the end of the try block.
            socket.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().write(bytes);
        }
    }

    @Test
    public void aServerMessageShowsItsDialog() throws Exception {
        car.startLoggedIn();
        car.post("/stub/message", "", "{\"sotai\":\"" + Car.SOTAI + "\",\"message\":\"Đường Láng đang tắc\"}");
        // A plain message arrives with a sync and shows in an AlertDialog titled with the
        // server-info string.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogText().contains("Đường Láng đang tắc"));
        assertTrue(dialogText().contains(app.getString(R.string.info_server_title)));

        // A JSON notice the server sends again with each sync shows once.
        car.post("/stub/message", "", "{\"sotai\":\"" + Car.SOTAI + "\",\"notice\":{\"Type\":0,\"Content\":\"Cầu Long Biên cấm xe\",\"Time\":\"08:00\"}}");
        waitFor(() -> dialogText().contains("Cầu Long Biên cấm xe"));
        // One more sync, which brings the same notice again, must not add a second showing dialog
        // with its text.
        Car.syncOnce();
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown += dialog.isShowing() && Screens.texts(dialog.getWindow().getDecorView()).contains("Cầu Long Biên cấm xe") ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void lostConnectionShowsItsNoticeUntilTheServerAnswersAgain() throws Exception {
        Main main = car.startLoggedIn();
        String reachable = System.getProperty(Url.BASE_API_PROPERTY);
        // Pointing the API at a local port with nothing listening makes every sync fail to
        // connect.
        System.setProperty(Url.BASE_API_PROPERTY, "http://127.0.0.1:" + Car.closedPort());
        try {
            waitFor(() -> main.findViewById(R.id.txt_status_app).isShown());
            assertEquals(app.getString(R.string.thongbao_off_data), text(main.getWindow().getDecorView(), R.id.txt_status_app));
            Dialog lost = ShadowDialog.getLatestDialog();
            assertTrue(lost.isShowing());
        } finally {
            // Restored in finally, so the property is put back even if the wait fails. After that,
            // a sync that succeeds must close the notice dialog and hide the status text.
            System.setProperty(Url.BASE_API_PROPERTY, reachable);
        }
        Dialog lost = ShadowDialog.getLatestDialog();
        waitFor(() -> !lost.isShowing());
        assertFalse(main.findViewById(R.id.txt_status_app).isShown());
    }

    @Test
    public void aSyncTheServerRefusesIsTimedAsItsAnswer() throws Exception {
        car.startLoggedIn();
        String reachable = System.getProperty(Url.BASE_API_PROPERTY);
        // No path under /none: the stand-in answers 404.
        System.setProperty(Url.BASE_API_PROPERTY, reachable + "/none");
        try {
            waitFor(() -> EventBus.getDefault().getStickyEvent(TaxiModelNew.class).isError());
            // The 404 comes back at once, so the failed sync's start-to-end time stays under 3000
            // ms: it is timed up to its answer.
            assertTrue(EventBus.getDefault().getStickyEvent(TaxiModelNew.class).getTimingStartToEnd() < 3000);
        } finally {
            System.setProperty(Url.BASE_API_PROPERTY, reachable);
        }
    }

    @Test
    public void drawerLogsOutAndExits() throws Exception {
        Main main = car.startLoggedIn();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        RecyclerView entries = main.findViewById(R.id.drawerList);
        String[] labels = app.getResources().getStringArray(R.array.nav_drawer_labels);
        // The list's second row carries labels[8], so rows and array indexes differ.
        assertEquals(labels[8], text(entries.getChildAt(1), R.id.title));

        // Tapping row 1 logs out: the token is emptied, the login screen is started and Main
        // finishes.
        Screens.tap(entries, 1);
        assertEquals("", app.Token.getValue());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        Screens.tap(entries, 2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expected string records that confirming exit ends in System.exit(1). The exit flag
        // is set and the service stopped along the way.
        assertEquals("System.exit(1)", Screens.refuseExit(() -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertTrue(app.IsExit.getValue());
        assertEquals(AdsunService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theServerAskingForALogGetsItUploaded() throws Exception {
        car.startLoggedIn();
        app.Logs.writeLog("MainTest", "log", "a line for the company");
        String today = new SimpleDateFormat("MMddyyyy", Locale.US).format(new Date()) + ".txt";
        car.post("/stub/getlog", "", "{\"sotai\":\"" + Car.SOTAI + "\",\"file\":\"" + today + "\"}");
        CompanyServer.DriverState onServer = server.session(app.Token.getValue());
        // The upload happens in the background, and the first file the server received must
        // contain that line.
        waitFor(() -> !onServer.logs.isEmpty());
        assertTrue(new String(onServer.logs.get(0), StandardCharsets.UTF_8).contains("a line for the company"));
    }

    @Test
    public void theServiceStaysInFrontWithTheCarsStatus() throws Exception {
        car.startLoggedIn();
        // The service runs in the foreground. Its notification uses CHANNEL_ID_1, and that channel
        // must exist in the NotificationManager.
        Notification status = shadowOf(car.service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), shadowOf(status).getContentTitle());
        assertEquals(NotificationHandler.CHANNEL_ID_1, status.getChannelId());
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel(NotificationHandler.CHANNEL_ID_1) != null);
    }

    @Test
    public void theServerLoggingTheCarOutReturnsToLogin() throws Exception {
        car.startLoggedIn();
        car.post("/stub/logout", "", "{\"sotai\":\"" + Car.SOTAI + "\"}");
        waitFor(() -> app.Token.getValue().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
