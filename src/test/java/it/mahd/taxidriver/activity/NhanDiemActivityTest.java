/*
 * Drives the booking offer screens under Robolectric and checks which service commands each accept
 * or skip path posts on the EventBus. The test subscribes itself, so every ServiceEvent posted
 * during a test lands in commands, and each test compares that list with the sequence it expects.
 * show stores the accept setting and the server config, posts the one-booking list as a sticky
 * event, then builds and resumes the screen. show calls close first, so after it returns only the
 * screen it just opened is alive. tearDown closes that screen before unsubscribing and clearing
 * sticky events.
 */
package it.mahd.taxidriver.activity;

import static it.mahd.taxidriver.Screens.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.Screens;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.ProgressCurrentCuoc;
import it.mahd.taxidriver.model.ThongTinKhachHang;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The offer screens with the list of bookings the service posts, tùng điểm mode, and the
 * driver's way of accepting; each answer goes to the service as a command.
 */
@RunWith(RobolectricTestRunner.class)
public class NhanDiemActivityTest {
    /**
     * One booking as JSON that Gson maps onto ThongTinKhachHang; show posts it as a one-element
     * list, and the KDV test reads its addresses, money, distance, note and tags back off the
     * screen.
     */
    private static final String BOOKING = "{\"Id\":7,\"name\":\"Phạm Thị Dung\",\"note\":\"Cổng chính\","
            + "\"location\":{\"lat\":21.03,\"lng\":105.85,\"addr\":\"12 Tràng Tiền\"},"
            + "\"end\":{\"lat\":21.21,\"lng\":105.8,\"addr\":\"Sân bay Nội Bài\"},\"money\":150000,\"distance\":26400,"
            + "\"isselloff\":true,\"IdBangGiaTuyen\":1,\"bangGiaTuyen\":{\"Id\":1,\"TenTuyen\":\"Nội Bài\"}}";

    private DDApplication app;
    /**
     * Filled by onEvent in posting order, so assertions see the commands in the order the screens
     * sent them; JUnit builds a new instance per test, so each test starts empty.
     */
    private final List<Integer> commands = new ArrayList<>();
    /**
     * Controllers opened by show, kept so close can pause, stop and destroy them; screens.get(0)
     * relies on show having added exactly one since the last close.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // The tests reach stored settings such as SettingUser and ConfigfromServer through this
        // cast, so setUp fails with ClassCastException unless the test application is a
        // DDApplication.
        app = (DDApplication) RuntimeEnvironment.getApplication();
        // Frames only as the clock moves: the blinking tip never stops animating.
        ShadowChoreographer.setPaused(true);
        // Registering before any screen opens lets onEvent record commands sent from onCreate as
        // well as from click handlers.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        close();
        EventBus.getDefault().unregister(this);
        // A sticky booking list left behind would be delivered to the next test's screens on
        // registration.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * The commands the screens send to the service.
     */
    @Subscribe
    public void onEvent(ServiceEvent event) {
        // Duplicates are kept, so a command sent twice shows up twice and fails the list
        // comparison.
        commands.add(event.getCommand());
    }

    @Test
    public void theButtonAccepts() {
        // With cachNhanDiem 0 and tungdiem off, the count row stays hidden and btnNhanDiem is the
        // accept control.
        NhanDiemActivity screen = show(NhanDiemActivity.class, 0, false);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_socuoc_dieu).getVisibility());
        screen.findViewById(R.id.btnNhanDiem).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(asList(6), commands);
    }

    @Test
    public void inTungDiemModeATapAnywhereAcceptsAndBoQuaSkips() {
        // The first screen is closed when show opens the second, so the expected list holds the
        // background tap's command followed by the skip button's command.
        NhanDiemActivity screen = show(NhanDiemActivity.class, 1, true);
        assertTrue(screen.findViewById(R.id.txt_tip).isShown());
        assertEquals("1", text(screen.getWindow().getDecorView(), R.id.txt_socuoc_dieu));
        screen.findViewById(R.id.ll_background_dieuxe).performClick();

        Button boQua = show(NhanDiemActivity.class, 1, true).findViewById(R.id.btn_tuchoi_dialog);
        assertEquals("BỎ QUA", boQua.getText().toString());
        boQua.performClick();
        assertEquals(asList(100, 107), commands);
    }

    @Test
    public void theSlideBarAccepts() {
        NhanDiemActivity screen = show(NhanDiemActivity.class, 2, false);
        // With cachNhanDiem 2 the slide bar is the accept control; sliding sends the same single
        // command as the button path and finishes the screen.
        Screens.slide(screen.findViewById(R.id.slide_to_select));
        assertEquals(asList(6), commands);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theKdvScreenShowsTheLastBookingAndATapAccepts() {
        NhanDiemActivityKDV screen = show(NhanDiemActivityKDV.class, 1, false);
        View content = screen.getWindow().getDecorView();
        assertEquals("12 Tràng Tiền", text(content, R.id.txt_diem_don));
        assertEquals("Sân bay Nội Bài", text(content, R.id.txt_diem_den));
        assertEquals("150,000đ", text(content, R.id.txt_estimates_money_dialog));
        // The distance 26400 shows as "26Km", so 26.4 is cut to 26; the money 150000 shows grouped
        // by commas with an đ suffix.
        assertEquals("26Km", text(content, R.id.txt_estimates_distance_dialog));
        assertEquals("Ghi chú: Cổng chính", text(content, R.id.txtNote));
        String tags = Screens.texts(screen.findViewById(R.id.tag_layout));
        // The whole tag text is the failure message, so a failing run prints what was shown;
        // BOOKING carries isselloff true and a bangGiaTuyen for the two tags.
        assertTrue(tags, tags.contains(app.getString(R.string.txt_khuyen_mai)) && tags.contains(app.getString(R.string.txt_tuyen)));

        screen.findViewById(android.R.id.content).performClick();
        assertEquals(asList(6), commands);
    }

    @Test
    public void anOfferWhoseCountdownIsOverClosesWithoutSkippingLater() {
        // Set here directly because the loop below builds screens without show.
        app.ConfigfromServer.setValue("{\"countdown\":15,\"tungdiem\":true}");
        // A progress timestamp long past the 15 s countdown, so both screens finish during create.
        ProgressCurrentCuoc late = new ProgressCurrentCuoc(null, "24/01/01 08:00:00");
        for (Class<? extends Activity> screen : asList(NhanDiemActivity.class, NhanDiemActivityKDV.class)) {
            // Opened from the notification long after the offer came.
            app.setProgressCurrentCuoc(late);
            ActivityController<?> controller = Robolectric.buildActivity(screen).create();
            assertTrue(controller.get().isFinishing());
            // Running the main looper past the 15 s countdown checks that no timer left by the
            // early finish sends a skip later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            controller.destroy();
        }
        assertEquals(asList(), commands);

        // The KDV screen comes back after its countdown ran out while it was away.
        app.setProgressCurrentCuoc(null);
        NhanDiemActivityKDV kdv = show(NhanDiemActivityKDV.class, 0, true);
        // Stopping, then storing the late progress, then resuming makes the start and resume path
        // be the one that sees the expired offer.
        screens.get(0).pause().stop();
        app.setProgressCurrentCuoc(late);
        screens.get(0).start().resume();
        assertTrue(kdv.isFinishing());
        close();
        // Idling after close checks that the destroyed screen's countdown posts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(asList(), commands);
    }

    /**
     * Opens an offer screen the way the service does: the booking list posted sticky, the
     * server's config (a 15 s countdown) and the driver's accept control stored.
     */
    private <T extends Activity> T show(Class<T> screen, int cachNhanDiem, boolean tungdiem) {
        app.SettingUser.setValue("{\"cachNhanDiem\":" + cachNhanDiem + "}");
        app.ConfigfromServer.setValue("{\"countdown\":15,\"tungdiem\":" + tungdiem + "}");
        ArrayList<ThongTinKhachHang> bookings = new ArrayList<>();
        bookings.add(new Gson().fromJson(BOOKING, ThongTinKhachHang.class));
        close();
        EventBus.getDefault().postSticky(bookings);
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller.get();
    }

    private void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }
}
