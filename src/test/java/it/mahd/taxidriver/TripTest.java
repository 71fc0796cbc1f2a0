/*
 * Plays whole trips through the real screens and AdsunService, with the in-process CompanyServer
 * as the company: each test posts bookings to it, drives the car's state and position through Car,
 * and checks what both the screens and the server's per-token DriverState show. setUp must run in
 * order: StandIn.start before anything reads a URL, then Car, paused frames, granted permissions
 * and the starting position. Offer screens opened by offerScreen are kept in screens so each new
 * one, and tearDown, destroys the previous ones before the next wait on started activities.
 */
package it.mahd.taxidriver;

import static it.mahd.taxidriver.Screens.dialogText;
import static it.mahd.taxidriver.Screens.text;
import static it.mahd.taxidriver.Screens.texts;
import static it.mahd.taxidriver.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

import it.mahd.taxidriver.activity.NhanDiemActivity;
import it.mahd.taxidriver.activity.NhanDiemActivityKDV;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.server.CompanyServer;
import it.mahd.taxidriver.util.GpsTrackerAlarmTrigger;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A trip from the dispatch offer to the fare, through the app's screens and service against the
 * server stand-in: the car stands at 21.0285, 105.8542 and the customer waits 1.1 km north.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
    /**
     * The booking's JSON members without braces, so book can append more keys before closing the
     * object; its pickup, 21.0385, 105.8542, lies 0.01 degrees of latitude, about 1.1 km, north of
     * the car.
     */
    private static final String BOOKING = "\"name\":\"Phạm Thị Dung\",\"phone\":\"0901234567\",\"note\":\"Cổng chính\","
            + "\"location\":{\"lat\":21.0385,\"lng\":105.8542,\"addr\":\"12 Tràng Tiền\"},"
            + "\"end\":{\"lat\":21.06,\"lng\":105.9,\"addr\":\"Sân bay Nội Bài\"}";

    private DDApplication app;
    private CompanyServer server;
    private Car car;
    /**
     * Controllers of offer screens still alive; only offerScreen adds to it and closeOfferScreens
     * empties it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The cast holds only while the manifest's application class is DDApplication.
        app = (DDApplication) RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        car = new Car(app);
        // Frames only as the clock moves: the offer screen's tip never stops blinking.
        ShadowChoreographer.setPaused(true);
        // Location and call permissions are granted up front so no permission dialog can hide the
        // screens the tests read, and so the call button can start ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        car.moveTo(21.0285, 105.8542);
    }

    @After
    public void tearDown() {
        // Offer screens go first so their pause and destroy run while the car's service still
        // exists; sticky EventBus events are removed so none reaches the next test.
        closeOfferScreens();
        car.stop();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void anAcceptedOfferBringsTheCustomer() throws Exception {
        Main main = car.startLoggedIn();
        book("");
        NhanDiemActivity offer = offerScreen(NhanDiemActivity.class);
        // The booking is read back from the application before the click, proving the offer
        // screen's data is the posted booking's.
        assertEquals("12 Tràng Tiền", app.getProgressCurrentCuoc().getThongTinKhachHang().getLocation().getAddr());
        offer.findViewById(R.id.btnNhanDiem).performClick();

        car.waitForState(R.string.state_dangdonkhach_title, 3);
        // showing scans every dialog on screen, so the success message is found whichever dialog
        // holds it.
        waitFor(() -> showing(app.getString(R.string.nhadiem_thanhcong)));
        View screen = main.getWindow().getDecorView();
        assertEquals("Phạm Thị Dung", text(screen, R.id.txt_name));
        assertEquals("12 Tràng Tiền", text(screen, R.id.content_address_person));
        // The number shows once the driver confirms the pickup.
        assertEquals("", text(screen, R.id.txtPhoneNumber));
        // Accepting clears the pending ride from the application, so a later offer does not see
        // this one.
        assertNull(app.getProgressCurrentCuoc());
    }

    @Test
    public void aRefusedOrTimedOutOfferLeavesTheCarFree() throws Exception {
        car.startLoggedIn();
        // The DriverState is looked up once and then polled: the waits below read its fields as
        // the service's syncs update them.
        CompanyServer.DriverState onServer = server.session(app.Token.getValue());
        book("");
        Button tuChoi = offerScreen(NhanDiemActivity.class).findViewById(R.id.btn_tuchoi_dialog);
        assertEquals("TỪ CHỐI", tuChoi.getText().toString());
        tuChoi.performClick();
        // State 1 with no offer on the server is the free car; both the refusal here and the
        // timeout below must reach it.
        waitFor(() -> onServer.state == 1 && onServer.offer == null);

        book("");
        NhanDiemActivity offer = offerScreen(NhanDiemActivity.class);
        // The stand-in's 15 s countdown, in tenths of a second; its end skips the offer.
        assertEquals(150, ((ProgressBar) offer.findViewById(R.id.progress_bar)).getMax());
        // No click is made: the offer screen finishes by itself when its countdown ends, with the
        // clock advanced by waitFor.
        waitFor(offer::isFinishing);
        waitFor(() -> onServer.state == 1 && onServer.offer == null);
    }

    @Test
    public void anAcceptThatCameSecondOrFailedIsReported() throws Exception {
        car.startLoggedIn();
        // A second driver with its own token, so the server can give the booking to someone else
        // first.
        String other = car.logIn("0987654321", "654321", "25002052", Url.getLoginUrlMoi(app));
        book("");
        NhanDiemActivity offer = offerScreen(NhanDiemActivity.class);
        // The other car takes the booking first.
        car.post("/device/taxiVer4", other, "{\"Cmd\":6,\"Lat\":21.03,\"Lng\":105.85}");
        offer.findViewById(R.id.btnNhanDiem).performClick();
        waitFor(() -> showing(app.getString(R.string.nhandiem_khong_thanhcong_end)));
        // The losing accept leaves this car's server state at 1, not the pickup state 3.
        assertEquals(1, server.session(app.Token.getValue()).state);

        book("");
        offer = offerScreen(NhanDiemActivity.class);
        // Pointing the API at a closed port makes the accept fail to connect; the finally restores
        // the address so the later wait and tearDown talk to the server again.
        String reachable = System.getProperty(Url.BASE_API_PROPERTY);
        System.setProperty(Url.BASE_API_PROPERTY, "http://127.0.0.1:" + Car.closedPort());
        try {
            offer.findViewById(R.id.btnNhanDiem).performClick();
            waitFor(() -> showing(app.getString(R.string.nhandiem_khong_thanhcong_error)));
        } finally {
            System.setProperty(Url.BASE_API_PROPERTY, reachable);
        }
        // The server never got the accept and still offers the booking: it opens again, on the
        // time it has left.
        ProgressBar left = offerScreen(NhanDiemActivity.class).findViewById(R.id.progress_bar);
        // A progress below its maximum shows the countdown resumed partway rather than restarting
        // from full.
        assertTrue(left.getProgress() < left.getMax());
    }

    @Test
    public void anOfferWhileTheMainScreenIsAwayComesAsANotification() throws Exception {
        // NotificationHandler keeps the first caller's NotificationManager: this test's is new.
        for (String name : new String[]{"nHandler", "mNotificationManager"}) {
            // Both static fields are cleared by reflection so NotificationHandler builds its
            // handler and manager again from this test's application.
            Field field = NotificationHandler.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Logged in and with the service created, but no main activity started, so the offer has
        // no screen to go to.
        app.Token.setValue(car.logIn(Car.USER, Car.PASS, Car.SOTAI, Url.getLoginUrlMoi(app)));
        car.service = Robolectric.buildService(AdsunService.class).create();
        book("");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notification id 10 is polled until it exists and carries the title, since the service
        // posts it from its sync.
        waitFor(() -> shadowOf(notifications).getNotification(10) != null
                && "NHẤN VÀO ĐỂ MỞ MÀN HÌNH ĐIỀU XE".equals(shadowOf(notifications).getNotification(10).extras.getString(Notification.EXTRA_TITLE)));
        // The last of the pending intent's saved intents is the one that opens when the driver
        // taps the notification.
        Intent[] opens = shadowOf(shadowOf(notifications).getNotification(10).contentIntent).getSavedIntents();
        assertEquals(NhanDiemActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        // Nothing was launched directly: the offer reached the driver only through the
        // notification.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void thePickupIsConfirmedBeforeTheNumberShowsAndTheCallGoes() throws Exception {
        Main main = acceptOffer(car.startLoggedIn(), "");
        View customer = main.findViewById(R.id.info_customer);
        // The confirmation overlay is added to the customer card under this tag some time after
        // the accept, hence the wait.
        waitFor(() -> customer.findViewWithTag("xac_nhan_don_khach") != null);
        main.findViewById(R.id.llActionCall).performClick();
        // Before confirmation the call button starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        View overlay = customer.findViewWithTag("xac_nhan_don_khach");
        // A frame lays the overlay out so its height can be compared with the card it covers.
        Car.frame();
        assertEquals(customer.getHeight(), overlay.getHeight());
        Screens.tap(overlay.findViewById(R.id.btnTuChoi));
        assertTrue(dialogText().contains(app.getString(R.string.tai_xe_huy_dialog)));
        // The negative answer to the cancel question keeps the pickup, so the overlay is still
        // there for the next tap.
        Car.answer(DialogInterface.BUTTON_NEGATIVE);
        Screens.tap(overlay.findViewById(R.id.btnNhanDon));
        assertTrue(dialogText().contains("SĐT của KH"));
        Car.answer(DialogInterface.BUTTON_POSITIVE);
        // The phone number appears only after the positive answer, and the overlay is removed at
        // the same time.
        waitFor(() -> text(customer, R.id.txtPhoneNumber).equals("0901234567"));
        assertNull(customer.findViewWithTag("xac_nhan_don_khach"));
        main.findViewById(R.id.llActionCall).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0901234567", call.getDataString());

        main.findViewById(R.id.llInfoCustomer).performClick();
        String details = dialogText();
        assertTrue(details, details.contains("12 Tràng Tiền") && details.contains("Sân bay Nội Bài")
                && details.contains("0901234567") && details.contains("Ghi chú: Cổng chính"));
        main.findViewById(R.id.btnNavigationDiemDon).performClick();
        Intent maps = shadowOf(main).getNextStartedActivity();
        // The route runs from the car's position to the booking's pickup, with coordinates as the
        // screen holds them, and goes to the Google Maps package.
        assertEquals("https://maps.google.com/maps?saddr=21.0285,105.8542&daddr=21.0385,105.8542", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
    }

    @Test
    public void remindersCountAgainstTheLimitAndThePickupStartsTheTrip() throws Exception {
        Main main = acceptOffer(car.startLoggedIn(), "");
        CompanyServer.DriverState onServer = server.session(app.Token.getValue());
        car.press(R.id.btn_state_donkhach_nhackhach);
        // The first press of the reminder state button counts as one reminder, the loop adds
        // SO_LAN_NHACKHACH more, so the server expects 1 + SO_LAN_NHACKHACH.
        for (int i = 0; i < BuildConfig.SO_LAN_NHACKHACH; i++) {
            car.press(R.id.ll_nhac_khach);
        }
        waitFor(() -> onServer.reminders == 1 + BuildConfig.SO_LAN_NHACKHACH);
        // One click past the limit shows the over-limit message on the main screen instead of
        // sending.
        main.findViewById(R.id.ll_nhac_khach).performClick();
        assertTrue(texts(main.getWindow().getDecorView()).contains("Đã quá số lần nhắc khách(3 lần)"));
        // After a sync the server count is unchanged, proving the extra click sent nothing.
        Car.syncOnce();
        assertEquals(1 + BuildConfig.SO_LAN_NHACKHACH, onServer.reminders);

        // Đón được khách: its Hủy sends nothing, its Xác nhận starts the trip.
        car.answer(R.id.btn_state_donkhach_donduockhach, DialogInterface.BUTTON_NEGATIVE);
        Car.syncOnce();
        // State 5 after the cancelled answer: the pickup state the server already held, not the
        // trip state 4.
        assertEquals(5, onServer.state);
        car.answer(R.id.btn_state_donkhach_donduockhach, DialogInterface.BUTTON_POSITIVE);
        car.waitForState(R.string.state_chokhach_title, 4);
        assertNotNull(onServer.trip);
        Car.syncOnce();
        // dialogsWith counts every dialog shown so far, so exactly one trip-start dialog means the
        // sync did not show it again.
        assertEquals(1, dialogsWith("BẮT ĐẦU CUỐC XE"));
    }

    @Test
    public void cancelsFromThePopupAndTheButtonsEndThePickup() throws Exception {
        Main main = car.startLoggedIn();
        // Each pair is a button and the popup menu item it opens, or 0 for a button that asks
        // directly.
        int[][] cancels = {{R.id.ll_cancel_cuoc, R.id.action_menu_customer_cancel}, {R.id.ll_cancel_cuoc, R.id.action_menu_taixe_cancel},
                {R.id.btn_state_donkhach_khachhuy, 0}, {R.id.btn_state_donkhach_laixehuy, 0}};
        for (int[] cancel : cancels) {
            acceptOffer(main, "");
            main.findViewById(cancel[0]).performClick();
            if (cancel[1] != 0) {
                pick(cancel[1]);
            }
            // The confirmation stays open after the positive answer, so the loop does not depend
            // on which dialog closes.
            Car.answer(DialogInterface.BUTTON_POSITIVE);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The first answer in state 1 already shows the car free.
            waitFor(() -> app.getRootTaxiModel().getState() == 1);
            assertEquals(app.getString(R.string.state_roi_title), main.Title.getText().toString());
        }
        // No empty strip of the customer card stays above the driver card.
        Car.frame();
        // After four accepted and cancelled pickups the customer card must collapse to height 0
        // once a frame lays it out.
        assertEquals(0, main.findViewById(R.id.info_customer).getHeight());
    }

    @Test
    public void theDestinationIsPickedShownAndCleared() throws Exception {
        Main main = car.startLoggedIn();
        pickDestination(main, "Hồ Hoàn Kiếm", "21.0288", "105.8525");

        View screen = main.getWindow().getDecorView();
        assertEquals("Hồ Hoàn Kiếm", text(screen, R.id.content_address_diemden));
        // With no size set by the driver, the layout's size stays.
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.content_address_diemden)).getTextSize() > 0);
        assertEquals("Hồ Hoàn Kiếm", app.getLocationDiemDen().getAddr());
        Car.syncOnce();
        assertTrue(main.findViewById(R.id.llAddressDiemDen).isShown());
        main.findViewById(R.id.btnNavigationDiemDen).performClick();
        assertEquals("https://maps.google.com/maps?saddr=21.0285,105.8542&daddr=21.0288,105.8525",
                shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.btn_clear_address).performClick();
        assertNull(app.getLocationDiemDen());
        Car.syncOnce();
        assertEquals("", text(screen, R.id.content_address_diemden));
        assertFalse(main.findViewById(R.id.cardViewAddress).isShown());

        // The first route could not be drawn (no map here); the next destination still asks for its own.
        int routes = server.routesAsked;
        pickDestination(main, "Nhà hát Lớn", "21.0245", "105.8575");
        waitFor(() -> server.routesAsked > routes);
    }

    /**
     * The driver searches for a destination from the menu and picks this one.
     */
    private static void pickDestination(Main main, String name, String lat, String lng) {
        // The menu item starts the place picker for a result; the request is replayed into a real
        // PlaceAutocompleteActivity built from the same intent.
        shadowOf(main).clickMenuItem(R.id.search_address);
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        PlaceAutocompleteActivity picker = Robolectric.buildActivity(PlaceAutocompleteActivity.class, search.intent).setup().get();
        // The picker's form is read by child position: 0 name, 1 latitude, 2 longitude, 3 the
        // button that returns the result.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The search starts where the car is.
        assertEquals(21.0285, Double.parseDouble(((EditText) form.getChildAt(1)).getText().toString()), 1e-6);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(lat);
        ((EditText) form.getChildAt(2)).setText(lng);
        // The button sets the picker's result; receiveResult hands that code and intent back to
        // the main activity as if the picker had closed.
        form.getChildAt(3).performClick();
        shadowOf(main).receiveResult(search.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void theFareStaysFromTheStoppedMeterUntilConfirmedThenThePromotionWithAnEditableAmount() throws Exception {
        Main main = car.startLoggedIn();
        // The khachvay button starts a trip without a booking; the positive answer confirms it.
        car.answer(R.id.btn_state_roi_khachvay, DialogInterface.BUTTON_POSITIVE);
        car.waitForState(R.string.state_chokhach_title, 4);
        // Characters 11 to 15 of the server's TimeBegin are what the fare dialog must show as the
        // start time.
        String start = server.session(app.Token.getValue()).trip.get("TimeBegin").getAsString().substring(11, 16);
        // 1.1 km on: kết thúc goes with the next sync, and the meter stops there.
        car.driveTo(21.0385, 105.8542);
        main.findViewById(R.id.btn_state_chokhach_ketthuc).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View fare = dialog.getWindow().getDecorView();
        assertTrue(texts(fare).contains("QUẢNG ĐƯỜNG"));
        // Right after the end press the dialog shows 12,000 from the meter before its stop, then
        // 28,123 once the meter's stop at 1.11 km arrives.
        assertEquals("12,000", text(fare, R.id.txt_money_detail));
        assertEquals(start, text(fare, R.id.txt_start_time));
        assertEquals("21.02850, 105.85420", text(fare, R.id.txt_start_address));
        waitFor(() -> text(dialog.getWindow().getDecorView(), R.id.txt_money_detail).equals("28,123"));
        // txt_money_meter shows 1.11 here, the distance after 1.1 km of driving.
        assertEquals("1.11", text(fare, R.id.txt_money_meter));
        Car.syncOnce();
        // A sync does not close the fare: it stays until the driver confirms, and the title stays
        // in the trip state until the meter goes vacant.
        assertTrue(dialog.isShowing());
        fare.findViewById(R.id.btn_xacnhan_detail).performClick();
        assertFalse(dialog.isShowing());
        Car.syncOnce();
        assertEquals(app.getString(R.string.state_chokhach_title), main.Title.getText().toString());
        car.setMeterVacant();
        car.waitForState(R.string.state_roi_title, 0);

        // Extra keys mark the booking as promoted with a 5000 discount and its description.
        acceptOffer(main, ",\"isselloff\":true,\"moneyselloff\":5000,\"description\":\"Giảm 5.000đ cho khách mới\"");
        main.findViewById(R.id.tag_group).findViewWithTag(app.getString(R.string.txt_khuyen_mai)).performClick();
        assertTrue(dialogText().contains("Giảm 5.000đ cho khách mới"));
        car.answer(R.id.ll_don_khach, DialogInterface.BUTTON_POSITIVE);
        car.waitForState(R.string.state_chokhach_title, 4);
        main.findViewById(R.id.btn_state_chokhach_ketthuc).performClick();
        fare = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(fare).contains("TIỀN KHUYẾN MÃI"));
        assertEquals("12,000", text(fare, R.id.txt_money_meter));
        assertEquals("5,000", text(fare, R.id.txt_money_promotion));
        // 12,000 minus the 5,000 promotion gives 7,000; editing the meter field to 20000 gives
        // 20,000 minus 5,000, so 15,000.
        assertEquals("7,000", text(fare, R.id.txt_money_detail));
        ((EditText) fare.findViewById(R.id.txt_money_meter)).setText("20000");
        assertEquals("15,000", text(fare, R.id.txt_money_detail));
    }

    @Test
    public void aRoutePricedTripEndsWithTheRouteFare() throws Exception {
        // The route price table carries the one-way price 250000, the distance covered 30000 and
        // the price 9000 per km beyond.
        Main main = acceptOffer(car.startLoggedIn(), ",\"IdBangGiaTuyen\":1,\"bangGiaTuyen\":{\"Id\":1,\"TenTuyen\":\"Hà Nội - Nội Bài\","
                + "\"Tien1Chieu\":250000,\"Tien2Chieu\":450000,\"KmKhongChe\":30000,\"TienQuaKm\":9000}");
        main.findViewById(R.id.tag_group).findViewWithTag(app.getString(R.string.txt_tuyen)).performClick();
        // A frame lays out the route table so its texts are shown when read.
        Car.frame();
        String table = dialogText();
        assertTrue(table, table.contains("Hà Nội - Nội Bài") && table.contains("250,000 đ"));
        car.answer(R.id.ll_don_khach, DialogInterface.BUTTON_POSITIVE);
        car.waitForState(R.string.state_chokhach_title, 4);
        String start = server.session(app.Token.getValue()).trip.get("TimeBegin").getAsString().substring(11, 16);

        main.findViewById(R.id.btn_state_chokhach_ketthuc).performClick();
        View fare = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Hà Nội - Nội Bài", text(fare, R.id.txt_username_detail));
        assertEquals(start, text(fare, R.id.txt_start_time));
        assertEquals("21.02850, 105.85420", text(fare, R.id.txt_start_address));
        assertEquals("250,000", text(fare, R.id.txt_money_detail));
        // 40 km: 10 km past the 30 the route price covers.
        ((EditText) fare.findViewById(R.id.txt_money_meter)).setText("40");
        // 250,000 for the route plus 10 km at 9,000 each, 90,000, gives 340,000.
        assertEquals("340,000", text(fare, R.id.txt_money_detail));
    }

    @Test
    public void aKdvFareIsRecomputedForALongerRouteAndKeptForAShorterOne() throws Exception {
        // IsKDV is set before login so the start goes through the KDV login URL and KDV offer
        // screens.
        app.IsKDV.setValue(true);
        Main main = car.start(car.logIn("kdv01", "kdv123", "", Url.getLoginmoiver2(app)));
        CompanyServer.DriverState onServer = server.session(app.Token.getValue());
        // The trip count before the first KDV trip; confirming its fare must add one.
        int trips = onServer.trips.size();
        // Booked for 500 m, driven 1.1 km: the fare is the Kia Morning's for 1112 m, asked for the
        // model without its suffix.
        app.getSetting().setModel("Kia Morning_AT");
        startKdvTrip(main, ",\"money\":20000,\"distance\":500");
        slide(main);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogText().contains("Tính lại cước phí"));
        Car.answer(DialogInterface.BUTTON_POSITIVE);
        View fare = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(fare).contains("TIỀN CUỐC"));
        // 23,900 is the fare the server returns for the Kia Morning over 1112 m, replacing the
        // booked 20,000.
        assertEquals("23,900", text(fare, R.id.txt_money_detail));
        fare.findViewById(R.id.btn_xacnhan_detail).performClick();
        car.waitForState(R.string.state_roi_title, 0);
        assertEquals(trips + 1, onServer.trips.size());

        // A model the server has no price for: the booked fare stays, with no spinner left.
        app.getSetting().setModel("Mazda 3");
        startKdvTrip(main, ",\"money\":20000,\"distance\":500");
        slide(main);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogText().contains("Không có giá"));
        Car.answer(DialogInterface.BUTTON_POSITIVE);
        fare = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("20,000", text(fare, R.id.txt_money_detail));
        // No dialog still showing may hold the loading spinner once the no-price message has been
        // answered.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.progress_loading_dialog) != null);
        }
        fare.findViewById(R.id.btn_xacnhan_detail).performClick();
        car.waitForState(R.string.state_roi_title, 0);

        // Booked for 5 km: the booked fare stays. Google Directions out of reach, the straight line
        // measures the route.
        startKdvTrip(main, ",\"money\":80000,\"distance\":5000");
        // Directions pointed at a closed port forces the straight-line distance; the finally
        // restores it for later tests.
        String directions = System.getProperty(Url.DIRECTIONS_PROPERTY);
        System.setProperty(Url.DIRECTIONS_PROPERTY, "http://127.0.0.1:" + Car.closedPort());
        try {
            slide(main);
            // Reaching the fare dialog with a 5 km booking shows the shorter measured route keeps
            // the booked 80,000.
            waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("TIỀN CUỐC"));
        } finally {
            System.setProperty(Url.DIRECTIONS_PROPERTY, directions);
        }
        assertEquals("80,000", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_money_detail));
    }

    @Test
    public void eachGpsTickRefreshesThePositionTheSyncSends() throws Exception {
        app.Token.setValue(car.logIn(Car.USER, Car.PASS, Car.SOTAI, Url.getLoginUrlMoi(app)));
        car.service = Robolectric.buildService(AdsunService.class).create();
        CompanyServer.DriverState onServer = server.session(app.Token.getValue());
        // The first sync sets the server's latitude, which starts as null.
        waitFor(() -> onServer.lat != null);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The next scheduled alarm must be the GPS tick, proved by the class its pending intent
        // targets.
        ShadowAlarmManager.ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
        assertEquals(GpsTrackerAlarmTrigger.class.getName(), shadowOf(tick.operation).getSavedIntent().getComponent().getClassName());

        car.moveTo(21.05, 105.8);
        Car.syncOnce();
        // Moving alone does not change what the sync sends: the server still has 21.0285 until the
        // tick refreshes it.
        assertEquals(21.0285, onServer.lat, 1e-9);
        alarms.fireAlarm(tick);
        // Firing the tick reads the new position, and the following sync sends 21.05.
        waitFor(() -> onServer.lat == 21.05);

        car.service.destroy();
        car.service = null;
        // Destroying the service cancels its alarms, leaving none scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * A KDV booking accepted on its offer screen, then the slide bar: picked up (9, 105).
     */
    private void startKdvTrip(Main main, String booking) throws Exception {
        book(booking);
        // The KDV offer screen accepts with btn_nhan_cuoc, not the regular screen's button.
        offerScreen(NhanDiemActivityKDV.class).findViewById(R.id.btn_nhan_cuoc).performClick();
        car.waitForState(R.string.state_dangdonkhach_title, 3);
        slide(main);
        // The first slide shows a dialog and moves the car from state 3 to the trip state 4.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        car.waitForState(R.string.state_chokhach_title, 4);
    }

    /**
     * Slides Book's bar once it has been laid out.
     */
    private static void slide(Main main) {
        // The slide needs a laid-out bar, since it touches the knob at its measured width and
        // height.
        Car.frame();
        Screens.slide(main.findViewById(R.id.slide_to_select));
    }

    /**
     * A booking taken on its offer screen: the car picks the customer up.
     */
    private Main acceptOffer(Main main, String booking) throws Exception {
        book(booking);
        offerScreen(NhanDiemActivity.class).findViewById(R.id.btnNhanDiem).performClick();
        car.waitForState(R.string.state_dangdonkhach_title, 3);
        return main;
    }

    /**
     * The company takes a booking for the customer, with these keys added.
     */
    private void book(String keys) throws Exception {
        car.post("/stub/booking", "", "{" + BOOKING + keys + "}");
    }

    /**
     * The offer screen the service brings up, opened as Android would; the last one closes.
     */
    private <T extends Activity> T offerScreen(Class<T> screen) throws Exception {
        // Earlier offer screens are destroyed first so only the new one reacts to the service.
        closeOfferScreens();
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Started activities are drained until one of the wanted class appears; others, such
            // as screens the service also starts, are dropped.
            while (started[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                started[0] = next.getComponent().getClassName().equals(screen.getName()) ? next : null;
            }
            return started[0] != null;
        });
        // The screen is built from the exact intent the app started, so it sees the extras the
        // service put in.
        ActivityController<T> offer = Robolectric.buildActivity(screen, started[0]).setup();
        // Kept so closeOfferScreens, or tearDown, can destroy it.
        screens.add(offer);
        return offer.get();
    }

    private void closeOfferScreens() {
        for (ActivityController<?> screen : screens) {
            // Pause, stop and destroy in that order, the lifecycle Android runs when a screen
            // closes.
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /**
     * Picks an item of the popup menu on screen.
     */
    private static void pick(int item) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = Screens.listIn(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The popup's adapter holds MenuItem objects; the match is on the item id, not its
            // position.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Failing here means the popup did not offer the expected cancel item.
        throw new AssertionError("no item " + item);
    }

    /**
     * Whether a dialog on screen shows this text.
     */
    private static boolean showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, and the text may be any part of their combined
            // texts.
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * How many dialogs shown so far held this text.
     */
    private static int dialogsWith(String text) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every dialog shown so far counts, open or closed, each at most once.
            count += holds(dialog.getWindow().getDecorView(), text) ? 1 : 0;
        }
        return count;
    }

    private static boolean holds(View view, String text) {
        // An exact match of a single view's text, unlike showing, which looks for the text
        // anywhere in all of a dialog's texts.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
