/*
 * Static helpers, plus two instance ones, for Android screens: they build and time dialogs, turn
 * customer and vehicle data into display text, convert date and duration strings, format money and
 * parse coordinate lists. Several dialog helpers return a dialog without showing it, so the caller
 * must call show() and dismiss(). Others show the dialog at once and post a delayed dismissal on a
 * Handler. The customer formatters produce HTML fragments, built with getColoredSpanned, that are
 * meant to pass through fromHtml before display. The parsing and date helpers catch their own
 * exceptions and fall back to an empty string, null or an empty list.
 */
package it.mahd.taxidriver.util;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.gun0912.tedpermission.normal.TedPermission;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.history.CuocHistoryModel;
import it.mahd.taxidriver.model.BangGiaTuyen;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.DieuXeModel;
import it.mahd.taxidriver.util.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Holds no instance state. Only DialogLoadingWithContent and the two-argument getDialogLoading are
 * instance methods, so callers need an object for those two alone.
 */
public class UtilView {
    /**
     * Three column header labels, in display order.
     */
    public static final String[] TABLE_HEADERS = { "Thông số", "Đơn giá", "Thành tiền", };
    /**
     * A JSON fragment with no enclosing braces. It holds a Datas array with one route object, then
     * Status and Message keys. The route object has the same fields and values as the one
     * getbanggiatuyenSameple parses.
     */
    public static String temp = "\"Datas\": [\n" +
            "        {\n" +
            "            \"Id\": 1,\n" +
            "            \"TenTuyen\": \"Sài Gòn - Vũng Tàu 1 chiều\",\n" +
            "            \"TienQuaKm\": 0,\n" +
            "            \"TienQuaThoiGian\": 0,\n" +
            "            \"LoaiXe\": \"taxi\",\n" +
            "            \"SoGhe\": 4,\n" +
            "            \"KmKhongChe\": 200,\n" +
            "            \"ThoiGianKhongChe1Chieu\": 0,\n" +
            "            \"ThoiGianKhongChe2Chieu\": 0,\n" +
            "            \"Tien1Chieu\": 1000000,\n" +
            "            \"Tien2Chieu\": 1500000\n" +
            "        }\n" +
            "    ],\n" +
            "    \"Status\": 1,\n" +
            "    \"Message\": null";
    /**
     * Log tag for this class; the brightness check logs under its own tag instead.
     */
    private static final String TAG = "UtilView";
    /**
     * Coordinate pairs, one per line, written as longitude then latitude separated by " ; ". This
     * is the layout getPosition reads, where it swaps the order into LatLng(lat, lng).
     */
    public static final String test = "105.484344 ; 21.503311\n" +
            "105.504906 ; 21.485123\n" +
            "105.522690 ; 21.464922\n" +
            "105.530830 ; 21.440762\n" +
            "105.550285 ; 21.426962\n" +
            "105.570938 ; 21.407894\n" +
            "105.592422 ; 21.390020\n" +
            "105.596184 ; 21.385967\n" +
            "105.596191 ; 21.385983\n" +
            "105.596222 ; 21.386013\n" +
            "105.595909 ; 21.386005\n" +
            "105.595909 ; 21.386004\n" +
            "105.595909 ; 21.385998\n" +
            "105.605911 ; 21.372322\n" +
            "105.606033 ; 21.357313\n" +
            "105.605553 ; 21.356201\n" +
            "105.628250 ; 21.340313\n" +
            "105.648094 ; 21.317960\n" +
            "105.648095 ; 21.317961\n" +
            "105.648094 ; 21.317960\n" +
            "105.648095 ; 21.317961\n" +
            "105.648094 ; 21.317960\n" +
            "105.660500 ; 21.290686\n" +
            "105.684280 ; 21.272020\n" +
            "105.709572 ; 21.255554\n" +
            "105.739273 ; 21.253035\n" +
            "105.739708 ; 21.252848\n" +
            "105.739792 ; 21.252810\n" +
            "105.740112 ; 21.252642\n" +
            "105.765259 ; 21.240160\n" +
            "105.777077 ; 21.217365\n" +
            "105.777489 ; 21.217037\n" +
            "105.804031 ; 21.212680\n" +
            "105.833130 ; 21.202980\n" +
            "105.824936 ; 21.175640\n" +
            "105.819351 ; 21.146368\n" +
            "105.832878 ; 21.124622\n" +
            "105.850395 ; 21.107145\n" +
            "105.853752 ; 21.102594\n" +
            "105.873600 ; 21.078337\n" +
            "105.888800 ; 21.054422\n" +
            "105.906914 ; 21.033250\n" +
            "105.934891 ; 21.022448\n" +
            "105.938820 ; 21.020730\n" +
            "105.939600 ; 21.020208\n" +
            "105.939602 ; 21.020209\n" +
            "105.939603 ; 21.020208\n" +
            "105.939604 ; 21.020207\n" +
            "105.948318 ; 21.013967\n" +
            "105.958200 ; 21.006720\n" +
            "105.979042 ; 20.985521\n" +
            "105.996185 ; 20.961775\n" +
            "106.012505 ; 20.949383\n" +
            "106.021843 ; 20.945286\n" +
            "106.022339 ; 20.945074\n" +
            "106.051430 ; 20.934746\n" +
            "106.080940 ; 20.926743\n" +
            "106.109261 ; 20.915089\n" +
            "106.139854 ; 20.920006\n" +
            "106.168877 ; 20.927440\n" +
            "106.196762 ; 20.934757\n" +
            "106.225479 ; 20.936460\n" +
            "106.256706 ; 20.933900\n" +
            "106.288704 ; 20.936201\n" +
            "106.311478 ; 20.947739\n" +
            "106.315361 ; 20.949995\n" +
            "106.344600 ; 20.948008\n" +
            "106.368256 ; 20.958946\n" +
            "106.394119 ; 20.975416\n" +
            "106.423683 ; 20.978752\n" +
            "106.452583 ; 20.969112\n" +
            "106.481812 ; 20.973562";
    /**
     * Pipe-separated records of the form prefix|payload|suffix, where the payload is START, NODATA
     * or semicolon-separated fields.
     */
    public static String[] tempRead = {
            "READ1|START|211",
            "READ1|0;0;17;50;119;10:49-21/12/17;10:49-21/12/17|241",
            "READ1|0;0;21;50;120;10:50-21/12/17;10:50-21/12/17|212",
            "READ1|0;0;31;50;121;11:10-21/12/17;11:11-21/12/17|209",
            "READ1|0;10;25;100;122;13:16-21/12/17;13:27-21/12/17|067",
            "READ1|0;0;16;50;123;14:15-21/12/17;14:16-21/12/17|230",
            "READ1|NODATA|252" };

    /**
     * Builds a spinner ProgressDialog in the context's default dialog theme and does not show it.
     * Because it is not cancelable, back presses leave it open, and the caller must dismiss it.
     */
    public Dialog DialogLoadingWithContent(String mess, Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(mess);
        return progressDialog;
    }

    /**
     * Same as DialogLoadingWithContent, but themed with AppCompatAlertDialogStyle; returned
     * unshown and not cancelable.
     */
    public Dialog getDialogLoading(String mess, Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(mess);
        return progressDialog;
    }

    /**
     * Builds a spinner dialog with no message or title, a transparent window background and a
     * full-screen layout, so only the spinner shows over the screen. The window feature is
     * requested before show(), which Android requires. The dialog is not cancelable and is
     * returned unshown.
     */
    public static Dialog getDialogLoading(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyleTransparent);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(null);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return progressDialog;
    }

    /**
     * Shows a themed alert at once with a single "OK" button. A null listener on that button
     * simply closes the dialog.
     */
    public static void showDialogWithContent(Context context, String title, String mess) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        adb.setTitle(title);
        adb.setMessage(mess);
        adb.setNegativeButton("OK", null);
        adb.show();
    }

    /**
     * Linkify wraps each web URL in the message in a clickable span. Setting LinkMovementMethod is
     * what makes taps on those spans open the link; without it the links would only be coloured.
     * Padding is given in raw pixels. The dismiss listener runs whether the user taps OK, presses
     * back or touches outside.
     */
    public static void showDialogWithContent(Context context, String title, String mess, DialogInterface.OnDismissListener onDismissListener) {
        TextView text = new TextView(context);
        text.setPadding(60, 10, 20, 10);
        SpannableString s = new SpannableString(mess);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        text.setText(s);
        text.setTextSize(20f);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        adb.setTitle(title);
        adb.setView(text);
        adb.setNegativeButton("OK", null);
        adb.setOnDismissListener(onDismissListener);
        adb.show();
    }

    /**
     * Builds the same alert as the two-string overload; the int argument does not change the
     * dialog.
     */
    public static void showDialogWithContent(Context context, String title, String mess, int blacklist) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        adb.setTitle(title);
        adb.setMessage(mess);
        adb.setNegativeButton("OK", null);
        adb.show();
    }

    /**
     * Returns 0.8 from 06:00 through 18:00 inclusive and 0.2 otherwise. Parsing both sides with
     * "HH:mm" puts them on the same base day, so only the time of day is compared. For example,
     * 05:59 gives 0.2, 18:00 gives 0.8 and 18:01 gives 0.2. If parsing fails, the default 0.8 is
     * returned.
     */
    public static float compareTimeSetBrightness() {
        float result = 0.8f;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String now = sdf.format(new Date());
        try {
            if (sdf.parse(now).compareTo(sdf.parse("06:00")) >= 0 && sdf.parse(now).compareTo(sdf.parse("18:00")) <= 0) {
                result = 0.8f;
                Log.d("dosangmanhinh", "do sang la 0.8f");
            } else {
                result = 0.2f;
                Log.d("dosangmanhinh", "do sang la 0.8f");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Wraps text in an HTML font tag with an unquoted color attribute, for example ("A",
     * "#E91E63") gives <font color=#E91E63>A</font>. The result only shows as colour after it
     * passes through fromHtml.
     */
    public static String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Builds an HTML fragment: address, then phone in pink with the name after "; " on the same
     * line, then a non-empty note, then a blue dispatch line when isCuocTuTongDai is true. Each
     * part after the address begins with <br>, so when the address is null the text starts with a
     * line break. A note that is an empty string is skipped, just like a null one.
     */
    public static String formatInfoCustomer(DieuXeModel model) {
        String result = "";
        if (model.getInfo_address() != null)
            result = "ĐC: " + model.getInfo_address();
        if (model.getInfo_phone() != null)
            result += "<br>SĐT: " + getColoredSpanned(model.getInfo_phone(), "#E91E63");
        if (model.getInfo_name() != null)
            result += "; " + model.getInfo_name();
        if (model.getInfo_note() != null && !model.getInfo_note().isEmpty())
            result += "<br>Ghi chú: " + model.getInfo_note();
        if (model.isCuocTuTongDai())
            result += "<br>" + getColoredSpanned("Cuốc chỉ định từ tổng đài", "#3F51B5");
        return result;
    }

    /**
     * Same fields as formatInfoCustomer, but the address is coloured blue and the name goes on its
     * own "Tên khách" line instead of trailing the phone.
     */
    public static String formatInfoCustomer2(DieuXeModel model) {
        String result = "";
        if (model.getInfo_address() != null)
            result = "ĐC: " + getColoredSpanned(model.getInfo_address(), "#3F51B5");
        if (model.getInfo_phone() != null)
            result += "<br>SĐT: " + getColoredSpanned(model.getInfo_phone(), "#E91E63");
        if (model.getInfo_name() != null)
            result += "<br>Tên khách: " + model.getInfo_name();
        if (model.getInfo_note() != null && !model.getInfo_note().isEmpty())
            result += "<br>Ghi chú: " + model.getInfo_note();
        if (model.isCuocTuTongDai())
            result += "<br>" + getColoredSpanned("Cuốc chỉ định từ tổng đài", "#3F51B5");
        return result;
    }

    /**
     * The address is added only when both the location and its address are non-null. The phone
     * appears only when isAdress is true, so callers pass false to hide it. This variant has no
     * dispatch line.
     */
    public static String formatInfoCustomer2(ThongTinKhachHang model, boolean isAdress) {
        String result = "";
        if (model.getLocation() != null && model.getLocation().getAddr() != null)
            result = "ĐC: " + getColoredSpanned(model.getLocation().getAddr(), "#3F51B5");
        if (model.getPhone() != null && isAdress)
            result += "<br>SĐT: " + getColoredSpanned(model.getPhone(), "#E91E63");
        if (model.getName() != null)
            result += "<br>Tên khách: " + model.getName();
        if (model.getNote() != null && !model.getNote().isEmpty())
            result += "<br>Ghi chú: " + model.getNote();
        return result;
    }

    public static String formatInfoCustomerSS(ThongTinKhachHang model, boolean isAdress) {
        String result = "";
        if (model.getLocation() != null && model.getLocation().getAddr() != null)
            result = "ĐC: " + model.getLocation().getAddr();
        if (model.getPhone() != null && isAdress)
            result += "\r\nSĐT: " + model.getPhone();
        if (model.getName() != null)
            result += "; " + model.getName();
        if (model.getNote() != null && !model.getNote().isEmpty())
            result += "\r\nGhi chú: " + model.getNote();
        return result;
    }

    /**
     * Plain text with the name first and any non-empty note on the next line. When the name is
     * null but a note exists, the text starts with a line break.
     */
    public static String formatInfoNameandNote(DieuXeModel model) {
        String result = "";
        if (model.getInfo_name() != null)
            result = "Tên KH: " + model.getInfo_name();
        if (model.getInfo_note() != null && !model.getInfo_note().isEmpty())
            result += "\r\nGhi chú: " + model.getInfo_note();
        return result;
    }

    /**
     * Zero-pads each part whose numeric value is below 10, so ("7", "5") gives "07:05" and ("12",
     * "30") stays "12:30". If either part is not an integer, the exception is caught and the
     * original strings are joined unchanged.
     */
    public static String formatTimeWait(String hour, String minute) {
        try {
            int h = Integer.valueOf(hour);
            int m = Integer.valueOf(minute);
            if (h < 10) {
                hour = "0" + hour;
            }
            if (m < 10) {
                minute = "0" + minute;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hour + ":" + minute;
    }

    /**
     * Reads the installed versionCode of this package. Any failure, such as the package lookup
     * throwing, returns 0, which callers should treat as unknown.
     */
    public static int getCurrentVersionApp(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Shows a title-less, transparent-background popup using the dialog_success layout, with a
     * success or warning icon and the message. The window animation is set before show() so it
     * applies on entry. After 3000 ms the dialog closes itself. new Handler() binds to the calling
     * thread's Looper, so this must run on a thread that has one, normally the main thread.
     */
    public static void showDialogState(final Context context, boolean isSuccess, String mess) {
        final Dialog mPopupDialog = new DieuXeDialog(context);
        mPopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupDialog.setContentView(R.layout.dialog_success);
        ImageView state = mPopupDialog.findViewById(R.id.img_state);
        TextView txt_mess = mPopupDialog.findViewById(R.id.txt_comment);
        if (isSuccess)
            state.setBackgroundResource(R.drawable.success_icon);
        else
            state.setImageResource(R.drawable.warning);
        txt_mess.setText(mess);
        mPopupDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;
        mPopupDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checks isShowing so the timer does nothing if the user already closed the popup.
                if (mPopupDialog != null && mPopupDialog.isShowing())
                    mPopupDialog.dismiss();
            }
        }, 3000);
    }

    /**
     * Full-screen popup using the dialog_state layout. duration is in seconds and is multiplied by
     * 1000, so 3 closes it after 3000 ms. The isSuccess flag does not change the content.
     */
    public static void showDialogState(final Context context, boolean isSuccess, int duration) {
        final Dialog mPopupDialog = new DieuXeDialog(context);
        mPopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupDialog.setContentView(R.layout.dialog_state);
        mPopupDialog.getWindow().getAttributes().windowAnimations = R.style.MyCustomTheme;
        mPopupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPopupDialog != null && mPopupDialog.isShowing())
                    mPopupDialog.dismiss();
            }
        }, duration * 1000);
    }

    /**
     * Shows a cancelable DialogPlus pinned to the top over a dimmed overlay, sized to its content,
     * and closes it after 5000 ms. A null title or content leaves that view at the layout's
     * default visibility; only non-null ones are forced visible.
     */
    public static void showDialogOnTop(Context context, String title, String content) {
        ViewHolder holder = new ViewHolder(R.layout.dialog_top);
        final DialogPlus dialog = DialogPlus.newDialog(context)
                .setContentHolder(holder)
                .setCancelable(true)
                .setGravity(Gravity.TOP)
                .setExpanded(false)
                .setContentBackgroundResource(android.R.color.transparent)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOverlayBackgroundResource(R.color.black_with_alpha)
                .create();
        if (content != null) {
            TextView txtContent = dialog.getHolderView().findViewById(R.id.txt_content_dialogplus);
            txtContent.setVisibility(View.VISIBLE);
            txtContent.setText(content);
        }
        if (title != null) {
            TextView txtTitle = dialog.getHolderView().findViewById(R.id.txt_title_dialogplus);
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(title);
        }
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        }, 5000);
    }

    /**
     * Acts only on Android 11 (API R) and later, and only once coarse location is granted and
     * background location is not.
     */
    public static void checkLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean coarseLocationGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (coarseLocationGranted) {
                boolean backgroundLocationGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (!backgroundLocationGranted) {
                    TedPermission.create()
                            .setPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                }
            }
        }
    }

    /**
     * Builds a top-pinned DialogPlus that the user cannot dismiss by touching outside or pressing
     * back, and returns it unshown. The caller owns both show() and dismiss(). Unlike
     * showDialogOnTop, it does not change the content view's visibility.
     */
    public static DialogPlus showDialogOnTopNotCancelable(Context context, String content) {
        ViewHolder holder = new ViewHolder(R.layout.dialog_top);
        final DialogPlus dialog = DialogPlus.newDialog(context)
                .setContentHolder(holder)
                .setCancelable(false)
                .setGravity(Gravity.TOP)
                .setExpanded(false)
                .setContentBackgroundResource(android.R.color.transparent)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOverlayBackgroundResource(R.color.black_with_alpha)
                .create();
        TextView txtContent = dialog.getHolderView().findViewById(R.id.txt_content_dialogplus);
        txtContent.setText(content);
        return dialog;
    }

    /**
     * Splits the input into lines and each line on ";", reading index 1 as latitude and index 0 as
     * longitude. The spaces around the numbers are accepted because Double.valueOf trims them. For
     * example, "105.48 ; 21.50" becomes LatLng(21.50, 105.48). A malformed line ends parsing, and
     * the list keeps the points read before it. A null input returns an empty list.
     */
    public static List<LatLng> getPosition(String input) {
        List<LatLng> list = new LinkedList<>();
        try {
            String elements[] = input.split("\n");
            if (elements.length > 0) {
                for (String e : elements) {
                    String result[] = e.split(";");
                    LatLng temp = new LatLng(Double.valueOf(result[1]), Double.valueOf(result[0]));
                    list.add(temp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Picks the Html.fromHtml overload by API level: from API 24 (N) it passes
     * FROM_HTML_MODE_LEGACY, and before that it uses the one-argument form, which behaves the same
     * way.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Current local time as "yy/MM/dd HH:mm:ss". Like the other time getters, it builds a new
     * SimpleDateFormat with the default locale and time zone on every call.
     */
    public static String getCurentTimeÌnfo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Current local time as "dd/MM/yyyy HH:mm:ss", the same layout that StringToDate3,
     * StringToDate5 and StringToDate8 parse.
     */
    public static String getCurentTimeÌnfo4() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Current local time in the ISO-like "yyyy-MM-dd'T'HH:mm:ss" layout, with no zone or
     * milliseconds. This is the layout StringToDate and StringToDate4 parse.
     */
    public static String getCurentTimeÌnfoServer() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return sdf.format(Calendar.getInstance().getTime());
    }

    public static String getCurentTimeÌnfo2() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        return sdf.format(Calendar.getInstance().getTime());
    }

    public static String getCurentTimeÌnfo3() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(Calendar.getInstance().getTime());
    }

    public static String getCurentTime_Hour() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Returns a new formatter with US symbols, so grouping uses commas and no decimals are kept;
     * 1500000 becomes "1,500,000" and 1234.6 rounds to "1,235".
     */
    public static DecimalFormat getFormatNumble() {
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        formatter.applyPattern("#,###");
        return formatter;
    }

    /**
     * Like getFormatNumble, but keeps up to two fraction digits without trailing zeros: 1234.5
     * gives "1,234.5" and 1234.567 gives "1,234.57".
     */
    public static DecimalFormat getFormatNumble1() {
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        formatter.applyPattern("#,###.##");
        return formatter;
    }

    /**
     * Takes a count of seconds and returns HH:mm:ss. Hours come from seconds/3600 and minutes from
     * (seconds/60)%60; the cast in the seconds line applies before % 60. For example, "3725" gives
     * hour 1, minute 2 and second 5, so the result is "01:02:05". Hours of 100 or more print in
     * full. Unparseable input returns "".
     */
    public static String formatTimeFromSecond(String sec) {
        String result = "";
        try {
            float time = Float.parseFloat(sec);
            time = (time / 60);
            long hour = (long) (time / 60);
            long minute = (long) (time % 60);
            long second = (long) Float.parseFloat(sec) % 60;
            String second_fm = String.valueOf(second);
            if (second == 0) {
                second_fm = "00";
            }
            if (second < 10 && second > 0) {
                second_fm = "0" + second_fm;
            }
            long min_fm = minute % 60;
            String minute_fm = String.valueOf(min_fm);
            if (min_fm == 0) {
                minute_fm = "00";
            }
            if (min_fm < 10 && min_fm > 0) {
                minute_fm = "0" + minute_fm;
            }
            String hour_fm = String.valueOf(hour);
            if (hour == 0) {
                hour_fm = "00";
            }
            if (hour < 10 && hour > 0) {
                hour_fm = "0" + hour_fm;
            }
            result = hour_fm + ":" +  minute_fm + ":" + second_fm;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes a count of seconds and returns only HH:mm; the computed seconds never reach the
     * result. For example, "3725" gives 62.08 minutes, then minute 62 and hour 1, so min_fm is 2
     * and the result is "01:02". Unparseable input returns "".
     */
    public static String formatTimeFromMinute(String sec) {
        String result = "";
        try {
            float sec_fl = Float.parseFloat(sec);
            long sec_fm = ((long) sec_fl) % 60;
            String second_fm = String.valueOf(sec_fm);
            if (sec_fm == 0) {
                second_fm = "00";
            }
            if (sec_fm < 10 && sec_fm > 0) {
            }

            sec_fl = (sec_fl / 60);
            long minute = (long) (sec_fl);
            long hour = (long) (sec_fl / 60);

            long min_fm = minute % 60;
            String minute_fm = String.valueOf(min_fm);
            if (min_fm == 0) {
                minute_fm = "00";
            }
            if (min_fm < 10 && min_fm > 0) {
                minute_fm = "0" + minute_fm;
            }
            String hour_fmm = String.valueOf(hour);
            if (hour == 0) {
                hour_fmm = "00";
            }
            if (hour < 10 && hour > 0) {
                hour_fmm = "0" + hour_fmm;
            }
            result = hour_fmm + ":" + minute_fm;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Splits a minute count into a word form: 125 gives hour 2 and minute 5, 60 gives only the
     * hour part, 45 gives only the minute part, and 0 gives "".
     */
    public static String formatTimeFromMinute(int time) {
        String result = "";
        try {
            long totalMinutes = time;
            long hour = (totalMinutes / 60);
            long minute = totalMinutes % 60;
            String minute_fm = String.valueOf(minute);
            if (minute == 0) {
                minute_fm = "";
            } else {
                minute_fm = minute + " phút";
            }
            String hour_fmm = String.valueOf(hour);
            if (hour == 0) {
                hour_fmm = "";
            } else {
                hour_fmm = hour + " giờ";
            }
            result = hour_fmm + minute_fm;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses a server timestamp, reformats it as dd/MM/yyyy and parses that back. This drops the
     * time of day, so the result is local midnight of the same day. It returns null if the input
     * does not match.
     */
    public static Date StringToDate(String input) {
        SimpleDateFormat service_time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            String current = displayFormat.format(service_time.parse(input));
            date = displayFormat.parse(current);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Same date-only truncation as StringToDate, reading input in the "HH:mm-dd/MM/yyyy" layout.
     */
    public static Date StringToDate2(String input) {
        SimpleDateFormat service_time = new SimpleDateFormat("HH:mm-dd/MM/yyyy");
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            String current = displayFormat.format(service_time.parse(input));
            date = displayFormat.parse(current);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Same date-only truncation, reading input in the "dd/MM/yyyy HH:mm:ss" layout.
     */
    public static Date StringToDate3(String input) {
        SimpleDateFormat service_time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            String current = displayFormat.format(service_time.parse(input));
            date = displayFormat.parse(current);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Keeps only the time of day. Round-tripping through "HH:mm:ss" puts the result on the epoch
     * day in the local zone, so results from different days compare by clock time alone.
     */
    public static Date StringToDate4(String input) {
        SimpleDateFormat service_time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            String current = displayFormat.format(service_time.parse(input));
            date = displayFormat.parse(current);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Time-of-day-only variant of StringToDate4 for "dd/MM/yyyy HH:mm:ss" input.
     */
    public static Date StringToDate5(String input) {
        SimpleDateFormat service_time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            String current = displayFormat.format(service_time.parse(input));
            date = displayFormat.parse(current);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Time-of-day-only variant for "HH:mm-dd/MM/yy" input. That layout has no seconds, so the
     * result always has zero seconds.
     */
    public static Date StringToDate6(String input) {
        SimpleDateFormat service_time = new SimpleDateFormat("HH:mm-dd/MM/yy");
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            String current = displayFormat.format(service_time.parse(input));
            date = displayFormat.parse(current);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Round-trips a server timestamp through "dd/MM/yyyy HH:mm:ss", so the result keeps both date
     * and time but loses any fraction of a second.
     */
    public static Date StringToDate7(String input) {
        SimpleDateFormat service_time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = null;
        try {
            String current = displayFormat.format(service_time.parse(input));
            date = displayFormat.parse(current);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Parses "dd/MM/yyyy HH:mm:ss" directly, keeping the full date and time; returns null on
     * mismatch.
     */
    public static Date StringToDate8(String input) {
        SimpleDateFormat service_time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = null;
        try {
            date = service_time.parse(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Reformats a server timestamp to "HH:mm"; returns "" if the input does not parse.
     */
    public static String StringDateToTring(String input) {
        SimpleDateFormat displayFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
        String current = "";
        try {
            current = displayFormat.format(displayFormat1.parse(input));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return current;
    }

    /**
     * Reformats a "dd/MM/yyyy HH:mm:ss" string to "HH:mm"; returns "" on a parse failure.
     */
    public static String StringDateToTring1(String input) {
        SimpleDateFormat displayFormat1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
        String current = "";
        try {
            current = displayFormat.format(displayFormat1.parse(input));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return current;
    }

    /**
     * Formats a Date as "HH:mm". Any failure while formatting, such as a null date, is caught and
     * leaves "".
     */
    public static String DateToTring(Date input) {
        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
        String current = "";
        try {
            current = displayFormat.format(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return current;
    }

    /**
     * Returns a new "dd/MM/yyyy" formatter on each call, so callers can change or use it without
     * affecting one another.
     */
    public static SimpleDateFormat getCurentTime_Date() {
        return new SimpleDateFormat("dd/MM/yyyy");
    }

    /**
     * Full-screen, non-cancelable dialog with animated dots, returned unshown. Here duration is in
     * milliseconds, unlike the showDialogState overloads, which take seconds. A value of 0 or less
     * schedules no auto-dismiss, so the caller must close the dialog. The timer starts when this
     * method runs, not when show() is called.
     */
    public static Dialog getDialogLoadingDot(Context context, final int duration) {
        final Dialog progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressDialog.setContentView(R.layout.loading_dialog_layout);
        progressDialog.setCancelable(false);
        DilatingDotsProgressBar mDilatingDotsProgressBar = (DilatingDotsProgressBar) progressDialog.findViewById(R.id.progress_loading_dialog);
        mDilatingDotsProgressBar.showNow();
        if (duration > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }, duration);
        }
        return progressDialog;
    }

    /**
     * Default auto-dismiss of 20000 ms, which is 20 seconds.
     */
    public static Dialog getDialogLoadingDot(Context context) {
        return getDialogLoadingDot(context, 20000);
    }

    /**
     * Dots dialog whose layout has a cancel button. The button is set to GONE but already wired to
     * dismiss, so a caller only needs to make it visible to let the user close the dialog. No
     * timeout is scheduled, and the dialog keeps Dialog's default cancelable setting.
     */
    public static Dialog getDialogLoadingDotWithCancel(Context context) {
        final Dialog progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressDialog.setContentView(R.layout.loading_dialog_cancel_layout);
        DilatingDotsProgressBar mDilatingDotsProgressBar = (DilatingDotsProgressBar) progressDialog.findViewById(R.id.progress_loading_dialog);
        mDilatingDotsProgressBar.showNow();
        ImageButton cancel = (ImageButton) progressDialog.findViewById(R.id.btnCancel);
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
        return progressDialog;
    }

    /**
     * Full-screen status popup that shows the message in txtSuccess and closes after duration
     * seconds; for example, 2 gives 2000 ms.
     */
    public static void showDialogState(final Context context, String mess, int duration) {
        final Dialog mPopupDialog = new DieuXeDialog(context);
        mPopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupDialog.setContentView(R.layout.dialog_status_state);
        mPopupDialog.getWindow().getAttributes().windowAnimations = R.style.MyCustomTheme;
        mPopupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView txtSuccess = (TextView) mPopupDialog.findViewById(R.id.txtSuccess);
        txtSuccess.setText(mess);
        mPopupDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPopupDialog != null && mPopupDialog.isShowing())
                    mPopupDialog.dismiss();
            }
        }, duration * 1000);
    }

    /**
     * Both buttons report to the same listener, which tells them apart by its which argument:
     * BUTTON_POSITIVE for "Xác nhận" and BUTTON_NEGATIVE for "Hủy". Because the dialog is not
     * cancelable, back presses and outside touches leave it open, so the empty onCancel is never
     * reached that way.
     */
    public static void showDialogComfirm(Context context, String title, String mess,
                                         DialogInterface.OnClickListener listener) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        adb.setTitle(title);
        adb.setMessage(mess);
        adb.setCancelable(false);
        adb.setPositiveButton("Xác nhận", listener);
        adb.setNegativeButton("Hủy", listener);
        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        adb.show();
    }

    /**
     * Offers only the confirm button and is not cancelable, so tapping it is the only way for the
     * user to close the dialog.
     */
    public static void showDialogComfirmNotCancel(Context context, String title, String mess,
                                                  DialogInterface.OnClickListener listener) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        adb.setTitle(title);
        adb.setMessage(mess);
        adb.setCancelable(false);
        adb.setPositiveButton("Xác nhận", listener);
        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        adb.show();
    }

    /**
     * Shows the transparent full-screen spinner from getDialogLoading(Context) and closes it after
     * 60000 ms, unless it was already dismissed.
     */
    private static void showDialogDotloading(Context context) {
        final Dialog progressDialog = getDialogLoading(context);
        progressDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }, 60000);
    }

    /**
     * Returns the fare minus any discount, clamped at zero. A discount applies only when the
     * ticket id is non-zero. As a percentage, 10 on 100000 removes 10000 and leaves 90000. As a
     * fixed amount, 150000 on 100000 would go negative, so 0 is returned. A null model also
     * returns 0.
     */
    public static double getPromotionMoney(CuocHistoryModel model) {
        double money_promotion = 0;
        double money_original = 0;
        double sub_money = 0;
        double result = 0;
        if (model != null) {
            money_original = Double.valueOf(model.getMoney());
            sub_money = Double.valueOf(model.getMoneySellOff());
            if (Double.valueOf(model.getTicketSellOffId()) != 0) {
                if (model.isSubPercent()) {
                    money_promotion = sub_money * money_original / 100;
                } else {
                    money_promotion = sub_money;
                }
            } else {
                money_promotion = 0;
            }
            result = money_original - money_promotion;
        }
        if (result >= 0) {
            return result;
        } else {
            return 0;
        }
    }

    /**
     * When isShow is true the view may wrap onto several lines; otherwise it is limited to one
     * line. Both branches truncate with an ellipsis at the end.
     */
    public static void setSettingFullAddress(TextView address, boolean isShow) {
        address.setSingleLine(!isShow);
        if (isShow) {
            address.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            address.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Uses the view's window token to choose which window's keyboard to hide. HIDE_NOT_ALWAYS
     * leaves a keyboard that was opened with SHOW_FORCED still showing.
     */
    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Scans the container's direct children, treating each as a TagView, and stops at the first
     * exact, case-sensitive text match. An empty container, or a null text, gives false.
     */
    public static boolean isTagExist(String text, TagContainerLayout view) {
        boolean isExist = false;
        int count = view.getChildCount();
        if (count > 0) {
            for (int i=0; i<count;i++) {
                TagView childView = (TagView) view.getChildAt(i);
                if (childView != null) {
                    String data = childView.getText();
                    if (data.equals(text)) {
                        isExist = true;
                        break;
                    }
                }
            }
            return isExist;
        } else {
            return isExist;
        }
    }

    /**
     * Builds a multi-line status report joined by CRLF, in this order: GSM, GPS, Bluetooth (only
     * when isBluetooth is true), zone, and finally the current timestamp from getCurentTimeÌnfo. A
     * null model gives "" with no timestamp.
     */
    public static String StatustoString(TaxiModelNew tm, boolean isBluetooth) {
        if (tm == null) return "";
        String result = "";
        if (tm.isGsm()) {
            result = "GSM: Tốt";
        } else {
            result = "GSM: Mất liên lạc";
        }
        if (tm.isGps()) {
            result = result + "\r\nGPS: Tốt";
        } else {
            result = result + "\r\nGPS: Mất vệ tinh";
        }
        if (isBluetooth) {
            if (tm.isConnectBT()) {
                result = result + "\r\nBluetooth: Tốt";
            } else {
                result = result + "\r\nBluetooth: Mất kết nối";
            }
        }
        if (tm.isZone()) {
            result = result + "\r\nXe trong vùng xếp tài";
        } else {
            result = result + "\r\nXe ngoài vùng xếp tài";
        }
        result = result + "\r\n" + getCurentTimeÌnfo();
        return result;
    }

    /**
     * Both times are parsed as "HH:mm" on the same base day. The difference in milliseconds is
     * divided by 1000 in long arithmetic and then formatted as HH:mm. For example, "08:15" to
     * "09:40" gives 5100000 ms, which is 5100 s, so the result is "01:25".
     */
    public static String timeTrip(String fromTime, String toTime) {
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date fromDate = null;
        Date toDate = null;
        try {
            fromDate = format.parse(fromTime);
            toDate = format.parse(toTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = toDate.getTime() - fromDate.getTime();
        long second = Math.round(diff / 1000);
        time = formatTimeFromMinute(String.valueOf(second));
        return time;
    }

    /**
     * Gson fills a BangGiaTuyen from the fixed JSON object below by matching its keys to the
     * model's fields, and creates a new Gson instance on every call.
     */
    public static BangGiaTuyen getbanggiatuyenSameple() {
        String json = "{\n" +
                "            \"Id\": 1,\n" +
                "            \"TenTuyen\": \"Sài Gòn - Vũng Tàu 1 chiều\",\n" +
                "            \"TienQuaKm\": 0,\n" +
                "            \"TienQuaThoiGian\": 0,\n" +
                "            \"LoaiXe\": \"taxi\",\n" +
                "            \"SoGhe\": 4,\n" +
                "            \"KmKhongChe\": 200,\n" +
                "            \"ThoiGianKhongChe1Chieu\": 0,\n" +
                "            \"ThoiGianKhongChe2Chieu\": 0,\n" +
                "            \"Tien1Chieu\": 1000000,\n" +
                "            \"Tien2Chieu\": 1500000\n" +
                "        }";
        return new Gson().fromJson(json, BangGiaTuyen.class);
    }

    /**
     * A null view or tag gives null. Otherwise findViewWithTag checks the view itself and then its
     * descendants, comparing tags with equals, and returns null when nothing matches.
     */
    public static View checkViewExist(View view, String tag) {
        if (view == null || tag == null) {
            return null;
        }
        return view.findViewWithTag(tag);
    }

    public static int getRequestedOrientation(boolean isLandscape) {
        if (isLandscape) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

}
