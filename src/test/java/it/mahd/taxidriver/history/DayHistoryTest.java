/*
 * Checks the trip-history screen that Main opens from its drawer, and the two list adapters on
 * their own. Most tests drive trips through the server StandIn.start returns, using the token
 * setUp stores. They then rewrite each stored trip's begin and end times with move, so the trips
 * fall on chosen days before openHistory builds Main. Each range request goes through load, which
 * expects the loading dialog to appear and waits for it to close before the test reads section
 * titles and trip cards from rows. The adapter tests skip the server and bind rows directly from
 * Gson-parsed lists.
 */
package it.mahd.taxidriver.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static it.mahd.taxidriver.Screens.text;
import static it.mahd.taxidriver.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import it.mahd.taxidriver.Car;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.Screens;
import it.mahd.taxidriver.StandIn;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.model.LichSuViModel;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The trip history as Main shows it, over trips driven on the company's server stand-in, and the
 * wallet history rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DayHistoryTest {
    /**
     * The toast texts are compared verbatim, so any change in the app's wording breaks these
     * tests.
     */
    private static final String MISSING_DATE = "Vui lòng chọn đầy đủ ngày bắt đầu và ngày kết thúc.";
    private static final String OVER_A_WEEK = "Vui lòng chọn khoảng thời gian không quá 1 tuần.";
    private static final String NO_DATA = "Không có dữ liệu trong thời gian trên.";

    private DDApplication app;
    /**
     * Kept so trip can reach the stored trips through the session for this token.
     */
    private CompanyServer server;
    private Car car;
    private String token;
    private ActivityController<Main> controller;
    private View screen;
    /**
     * The dialog openHistory captures; load relies on this same dialog object showing again for
     * later requests.
     */
    private Dialog loading;

    @Before
    public void setUp() throws Exception {
        app = (DDApplication) RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        car = new Car(app);
        token = car.logIn(Car.USER, Car.PASS, Car.SOTAI, Url.getLoginUrlMoi(app));
        // Stored in the app so Main's history requests are made as this driver.
        app.Token.setValue(token);
    }

    @After
    public void tearDown() {
        // Null in the adapter-only tests, which never build Main.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void todayShowsTheEndedTripsUnderTheirDayNewestFirstWithTheSum() throws Exception {
        drive(21.0285, 105.8542, 21.0330, 105.8542);
        drive(21.0330, 105.8542, 21.0420, 105.8542);
        // Puts the first trip at 00:00–00:20 today, so the second trip stays the newer one.
        move(0, Calendar.getInstance(), 0);
        // A lone Cmd 9 with no Cmd 22 after it; the assertions below still expect only the two
        // driven trips.
        car.post("/device/taxiVer4", token, "{\"Cmd\":9,\"Lat\":21.05,\"Lng\":105.85}");

        openHistory();
        // The toolbar's items act on Book, so they leave with it.
        assertFalse(((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_address).isVisible());

        assertEquals(Arrays.asList("Ngày " + day(Calendar.getInstance())), sections());
        List<View> cards = cards();
        assertEquals(2, cards.size());
        // The newest trip, which the list shows as the first card.
        JsonObject newest = trip(1);
        // substring(11, 16) takes HH:mm from a time like yyyy-MM-ddTHH:mm:ss, and the coordinates
        // are printed to five decimals; the card's text lines must come in exactly this order.
        assertEquals(String.join("\n", "0912345678", "Từ: " + newest.get("TimeBegin").getAsString().substring(11, 16),
                        "Đến: " + newest.get("TimeEnd").getAsString().substring(11, 16), "21.03300, 105.85420", "21.04200, 105.85420",
                        "1 Km", money(newest) + " VND", "Khuyến mãi: -0 VND", "Tổng cộng: " + money(newest) + " VND") + "\n",
                Screens.texts(cards.get(0)));
        assertEquals("21.02850, 105.85420", text(cards.get(1), R.id.txt_start_address_history));
        long sum = trip(0).get("Money").getAsLong() + newest.get("Money").getAsLong();
        // %,d with Locale.US groups by commas; for example, a sum of 45000 gives "2 Cuốc, 45,000
        // đồng".
        assertEquals(String.format(Locale.US, "2 Cuốc, %,d đồng", sum), text(screen, R.id.txtSum));
    }

    /**
     * Three trips: today, on the week's first day and on the day before; the week shows the first
     * two under their days.
     */
    @Test
    public void weekReachesBackToItsFirstDay() throws Exception {
        Calendar first = Calendar.getInstance();
        // The week's first day follows the default locale, and before is the day just outside that
        // week.
        first.set(Calendar.DAY_OF_WEEK, first.getFirstDayOfWeek());
        Calendar before = (Calendar) first.clone();
        before.add(Calendar.DAY_OF_MONTH, -1);
        drive(21.0285, 105.8542, 21.0330, 105.8542);
        drive(21.0285, 105.8542, 21.0330, 105.8542);
        drive(21.0285, 105.8542, 21.0330, 105.8542);
        // Trip 0 stays today, trip 1 moves to the week's first day at 08:00, and trip 2 moves to
        // the day before.
        move(1, first, 8);
        move(2, before, 8);
        openHistory();

        load(R.id.btnTuan);

        List<String> days = new ArrayList<>(Arrays.asList("Ngày " + day(Calendar.getInstance())));
        // When today is the week's first day, both trips fall under one day and only one section
        // is expected.
        if (!days.contains("Ngày " + day(first))) {
            days.add("Ngày " + day(first));
        }
        assertEquals(days, sections());
        assertEquals(2, cards().size());
        assertTrue(text(screen, R.id.txtSum).startsWith("2 Cuốc, "));
    }

    @Test
    public void customRangePickedWithTheTwoDatePickers() throws Exception {
        for (int i = 0; i < 4; i++) {
            drive(21.0285, 105.8542, 21.0330, 105.8542);
        }
        // Trip 0 stays today and the rest move 2, 3 and 4 days back, so a range from 3 days ago to
        // 2 days ago catches trips 1 and 2 only.
        move(1, daysAgo(2), 7);
        move(2, daysAgo(3), 9);
        move(3, daysAgo(4), 10);
        openHistory();
        click(R.id.btnKhac);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llSetTime).getVisibility());

        pick(R.id.btnSetStartTime, daysAgo(3));
        pick(R.id.btnSetEndTime, daysAgo(2));
        load(R.id.btn_xem_history);

        Calendar start = daysAgo(3);
        // The label is d/M/yyyy without zero padding, and the month needs +1 because Calendar
        // counts months from 0.
        assertEquals(start.get(Calendar.DAY_OF_MONTH) + "/" + (start.get(Calendar.MONTH) + 1) + "/" + start.get(Calendar.YEAR),
                text(screen, R.id.btnSetStartTime));
        // The sections run newest day first.
        assertEquals(Arrays.asList("Ngày " + day(daysAgo(2)), "Ngày " + day(daysAgo(3))), sections());
        assertEquals(2, cards().size());
        assertTrue(text(screen, R.id.txtSum).startsWith("2 Cuốc, "));
    }

    @Test
    public void customRangeChecksAndAnEmptyRangeShowTheirToasts() throws Exception {
        drive(21.0285, 105.8542, 21.0330, 105.8542);
        openHistory();
        click(R.id.btnKhac);

        // The checks in order: no dates, then only a start date, both give the missing-date toast;
        // a range from 8 days back to 1 day back gives the over-a-week toast.
        click(R.id.btn_xem_history);
        assertEquals(MISSING_DATE, ShadowToast.getTextOfLatestToast());
        pick(R.id.btnSetStartTime, daysAgo(8));
        click(R.id.btn_xem_history);
        assertEquals(MISSING_DATE, ShadowToast.getTextOfLatestToast());
        pick(R.id.btnSetEndTime, daysAgo(1));
        click(R.id.btn_xem_history);
        assertEquals(OVER_A_WEEK, ShadowToast.getTextOfLatestToast());
        // Each rejected range is refused before any request, so the loading dialog never shows.
        assertFalse(loading.isShowing());

        // Leaving the custom range forgets both dates and their labels.
        load(R.id.btnNgay);
        assertEquals(View.GONE, screen.findViewById(R.id.llSetTime).getVisibility());
        assertEquals("Bắt đầu", text(screen, R.id.btnSetStartTime));
        assertEquals("Kết thúc", text(screen, R.id.btnSetEndTime));
        click(R.id.btnKhac);
        // With only an end date picked, the missing-date toast proves the earlier start date was
        // cleared.
        pick(R.id.btnSetEndTime, daysAgo(1));
        click(R.id.btn_xem_history);
        assertEquals(MISSING_DATE, ShadowToast.getTextOfLatestToast());

        // A range from 7 days back to 1 day back passes the week check but misses the one trip
        // driven today, so the list and sum are hidden.
        pick(R.id.btnSetStartTime, daysAgo(7));
        load(R.id.btn_xem_history);
        assertEquals(NO_DATA, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.cardList).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txtSum).getVisibility());
    }

    @Test
    public void aDatePickerOpenWhenTheScreenTurnsComesBackWithoutItsButton() throws Exception {
        openHistory();
        click(R.id.btnKhac);
        click(R.id.btnSetStartTime);
        // Recreating restores the open DatePickerDialog but not the button it was opened from, so
        // pressing OK leaves the start label at its default.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        screen = controller.get().findViewById(R.id.cardList).getRootView();

        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bắt đầu", text(screen, R.id.btnSetStartTime));
    }

    @Test
    public void anUnfinishedTripShowsNoDiscountOfTheTripItsRowShowedBefore() {
        // The first trip is complete with a MoneySellOff of 15000, and the second is unfinished
        // with TicketSellOffId "0"; binding one holder to row 0 and then row 1 checks that the
        // second bind clears the promotion text left by the first.
        List<CuocHistoryModel> trips = new Gson().fromJson("["
                        + "{\"TimeBegin\":\"2024-03-05T14:07:30\",\"TimeEnd\":\"2024-03-05T14:30:00\",\"Distacne\":\"4200\",\"Money\":80000,\"IsComplete\":true,"
                        + "\"TicketSellOffId\":\"7\",\"MoneySellOff\":15000,\"From\":{},\"To\":{}},"
                        + "{\"TimeBegin\":\"2024-03-05T15:10:00\",\"TimeEnd\":\"2024-03-05T15:14:00\",\"Distacne\":\"900\",\"Money\":20000,\"IsComplete\":false,"
                        + "\"TicketSellOffId\":\"0\",\"From\":{},\"To\":{}}]",
                new TypeToken<List<CuocHistoryModel>>() {
                }.getType());
        DayHistoryAdapter adapter = new DayHistoryAdapter(trips);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));

        // Both rows reuse the holder created for position 0's view type, as a recycled row would.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals("Khuyến mãi: -15,000 VND", text(row.itemView, R.id.txt_promotion_money));
        adapter.onBindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.txt_promotion_money));
        assertEquals("Chưa hoàn thành", text(row.itemView, R.id.txt_final_money));
    }

    @Test
    public void walletRowsShowTimeChangeBalanceAndNote() {
        // One wallet change: the row shows the time as HH:mm, and the signed change and the
        // balance grouped by commas with a VND suffix.
        List<LichSuViModel> changes = new Gson().fromJson(
                "[{\"Time\":\"2024-03-05T14:07:30\",\"SoThayDoi\":-25000,\"SoDuConLai\":1225000,\"GhiChu\":\"Phí cuốc 25002051\"}]",
                new TypeToken<List<LichSuViModel>>() {
                }.getType());
        LichSuVITienAdapter adapter = new LichSuVITienAdapter(changes);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));

        LichSuViViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);

        assertEquals(1, adapter.getItemCount());
        assertEquals("14:07", text(row.itemView, R.id.txtTimeViTien));
        assertEquals("-25,000 VND", text(row.itemView, R.id.txtThayDoi));
        assertEquals("1,225,000 VND", text(row.itemView, R.id.txt_money_vitien));
        assertEquals("Phí cuốc 25002051", text(row.itemView, R.id.txt_noidung));
    }

    // ---- helpers ----

    /**
     * Opens the trip history in Main as its drawer entry does, and waits for today's trips.
     */
    private void openHistory() throws Exception {
        // setup takes Main through create, start and resume before the drawer is touched.
        controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        Screens.tap(main.findViewById(R.id.drawerList), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Later lookups go through the root view, not Main, so they keep working after recreate
        // replaces the activity.
        screen = main.findViewById(R.id.cardList).getRootView();
        // Opening the history shows the loading dialog, which is the latest dialog at this point.
        loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a view that asks the stand-in for trips, and waits for the answer to be shown.
     */
    private void load(int id) throws Exception {
        screen.findViewById(id).performClick();
        // Asserting that the dialog shows right after the tap catches a tap that made no request,
        // which would otherwise pass the wait at once.
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
    }

    /**
     * Taps a date button and sets that day in the date picker it opens.
     */
    private void pick(int button, Calendar day) {
        click(button);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, the same as Calendar stores.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One trip as the car drives it: picked up at one point (command 9), ended at another (22),
     * then the meter set vacant.
     */
    private void drive(double fromLat, double fromLng, double toLat, double toLng) throws Exception {
        car.post("/device/taxiVer4", token, "{\"Cmd\":9,\"Lat\":" + fromLat + ",\"Lng\":" + fromLng + "}");
        car.post("/device/taxiVer4", token, "{\"Cmd\":22,\"Lat\":" + toLat + ",\"Lng\":" + toLng + "}");
        // Each call leaves one more stored trip for this driver, so the trip indexes follow the
        // order of the drive calls.
        car.setMeterVacant();
    }

    /**
     * The n-th trip the stand-in keeps for this driver, oldest first.
     */
    private JsonObject trip(int index) {
        return server.session(token).trips.get(index);
    }

    /**
     * Moves a driven trip to that day, from the hour to 20 minutes past, as if it had been driven
     * then.
     */
    private void move(int index, Calendar day, int hour) {
        // Only the date part comes from day; for example, hour 8 gives a TimeBegin of T08:00:00
        // and a TimeEnd of T08:20:00.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        trip(index).addProperty("TimeBegin", date + String.format(Locale.US, "T%02d:00:00", hour));
        trip(index).addProperty("TimeEnd", date + String.format(Locale.US, "T%02d:20:00", hour));
    }

    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    private static String day(Calendar day) {
        return new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
    }

    private static String money(JsonObject trip) {
        return String.format(Locale.US, "%,d", trip.get("Money").getAsLong());
    }

    /**
     * The list's rows, laid out in a window tall enough for all of them.
     */
    private List<View> rows() {
        // The exact 1080 by 20000 size makes RecyclerView lay out every row; at a normal height it
        // would lay out only the visible ones, and cards would miss rows.
        RecyclerView list = screen.findViewById(R.id.cardList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> sections() {
        List<String> titles = new ArrayList<>();
        for (View row : rows()) {
            // Only section header rows contain section_text.
            if (row.findViewById(R.id.section_text) != null) {
                titles.add(text(row, R.id.section_text));
            }
        }
        return titles;
    }

    private List<View> cards() {
        List<View> cards = new ArrayList<>();
        for (View row : rows()) {
            // Only trip cards contain txtAccount, so headers are skipped.
            if (row.findViewById(R.id.txtAccount) != null) {
                cards.add(row);
            }
        }
        return cards;
    }
}
