package it.mahd.taxidriver.util;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.BangGiaTuyen;
import it.mahd.taxidriver.model.ProgressCurrentCuoc;
import it.mahd.taxidriver.model.UpdatePrice;
import it.mahd.taxidriver.network.ConditionModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Util {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // There is no active network when airplane mode is on or no link is up.
        return info != null && info.isConnected();
    }

    /**
     * The active network, or null when there is none.
     */
    public static NetworkInfo checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Seconds since the offer was made (its timeCreate, as UtilView.getCurentTimeÌnfo writes it);
     * 0 when there is no offer.
     */
    public static int getTimeoutCuoc(ProgressCurrentCuoc progress) {
        // 0 is also the result when the time cannot be parsed.
        if (progress == null || progress.getTimeCreate() == null) {
            return 0;
        }
        try {
            // Parsed in the device's time zone with a two-digit year, so the writer must use the
            // same zone and format.
            Date created = new SimpleDateFormat("yy/MM/dd HH:mm:ss").parse(progress.getTimeCreate());
            // Negative when timeCreate lies in the future.
            return (int) ((System.currentTimeMillis() - created.getTime()) / 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Whether the installed app came from Google Play.
     */
    public static boolean isAppInGooglePlay() {
        DDApplication app = DDApplication.getInstance();
        // The installer is null for a side-loaded app; comparing from the constant handles that.
        return "com.android.vending".equals(app.getPackageManager().getInstallerPackageName(app.getPackageName()));
    }

    /**
     * The rows that describe a route price table: its prices, the distance the price covers and
     * the price per km beyond it.
     */
    public static List<Pair<String, String>> getItemBangGiaTuyen(BangGiaTuyen bangGiaTuyen) {
        List<Pair<String, String>> items = new ArrayList<>();
        items.add(new Pair<>("Giá 1 chiều", UtilView.getFormatNumble().format(bangGiaTuyen.getTien1Chieu()) + " đ"));
        items.add(new Pair<>("Giá 2 chiều", UtilView.getFormatNumble().format(bangGiaTuyen.getTien2Chieu()) + " đ"));
        // Divided by 1000 for display; for example, 2500 shows as 2.5 Km.
        items.add(new Pair<>("Km không chế", UtilView.getFormatNumble1().format(bangGiaTuyen.getKmKhongChe() / 1000.0) + " Km"));
        items.add(new Pair<>("Tiền quá Km", UtilView.getFormatNumble().format(bangGiaTuyen.getTienQuaKm()) + " đ/Km"));
        return items;
    }

    /**
     * The distance in metres between two points.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        // distanceBetween fills a float, so the result carries float precision.
        return result[0];
    }

    public static double getDistanceTo(double lat1, double lng1, double lat2, double lng2) {
        return getDistance(lat1, lng1, lat2, lng2);
    }

    /**
     * The server's price for this car's model and seat count, or null when it has none.
     */
    public static Double getPricefromServer(UpdatePrice updatePrice, String model, int socho) {
        if (updatePrice == null || updatePrice.getData() == null) {
            return null;
        }
        for (UpdatePrice.Price price : updatePrice.getData()) {
            // The first match wins. A price with no model never matches.
            if (price.getModel() != null && price.getModel().equals(model) && price.getSocho() == socho) {
                return price.getPrice();
            }
        }
        return null;
    }

    /**
     * The square around a point reaching radius metres from it on each side.
     */
    public static LatLngBounds toBounds(LatLng center, double radius) {
        // One degree of latitude is about 111320 m, so 1000 m is about 0.009 degrees.
        double dLat = radius / 111320.0;
        // Degrees of longitude shrink with cos(latitude); at 60 degrees the span doubles.
        double dLng = radius / (111320.0 * Math.cos(Math.toRadians(center.latitude)));
        return new LatLngBounds(new LatLng(center.latitude - dLat, center.longitude - dLng),
                new LatLng(center.latitude + dLat, center.longitude + dLng));
    }

    /**
     * The id of the resource with this name in an R class (e.g. R.drawable.class), or -1.
     */
    public static int getResId(String name, Class<?> resClass) {
        try {
            // R fields are static, hence the null receiver. Any missing or inaccessible name gives
            // -1.
            return resClass.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The promotion rules that apply to this car: a rule applies when its model is empty or the
     * car's model, and its seat count is 0 or the car's.
     */
    public static ArrayList<ConditionModel> filterConditionModel(ArrayList<ConditionModel> conditions, String model, int socho) {
        ArrayList<ConditionModel> result = new ArrayList<>();
        if (conditions == null) {
            return result;
        }
        for (ConditionModel condition : conditions) {
            // A rule with no model, whether null or empty, applies to every model.
            boolean modelMatches = condition.getModel() == null || condition.getModel().isEmpty() || condition.getModel().equals(model);
            boolean seatsMatch = condition.getSocho() == 0 || condition.getSocho() == socho;
            if (modelMatches && seatsMatch) {
                result.add(condition);
            }
        }
        return result;
    }

    /**
     * The date of a "yyyy-M-d" text, e.g. "2017-4-18", at midnight; null when it does not parse.
     */
    public static Date StringtoDate(String input) {
        try {
            // The default format is lenient, so out-of-range parts roll over instead of failing.
            return new SimpleDateFormat("yyyy-M-d").parse(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Whole days from begin to end (negative when end comes first), e.g. 18 Apr to 25 Apr gives 7.
     */
    public static long differenceTwoDate(Date begin, Date end) {
        // Rounded, so a day that a clock change made 23 or 25 hours long still counts as one.
        return Math.round((end.getTime() - begin.getTime()) / 86400000.0);
    }

    /**
     * Midnight of the first day of the current week, as the device's locale starts the week.
     */
    public static Date getFirstDayOfWeek() {
        Calendar calendar = startOfToday();
        // Adding 7 keeps the result non-negative. For example, Sunday (1) with Monday (2) as the
        // first day gives 6 days back.
        int daysIntoWeek = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysIntoWeek);
        return calendar.getTime();
    }

    /**
     * Midnight of the first day of the current month.
     */
    public static Date getFirstDayOfMonth() {
        Calendar calendar = startOfToday();
        // The time stays at midnight from startOfToday.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    private static Calendar startOfToday() {
        // Uses the device's default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
