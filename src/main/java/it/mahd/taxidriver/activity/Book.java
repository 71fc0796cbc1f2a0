/*
 * Drives the driver's main screen: a map with the car marker and route lines, status labels, a
 * ViewFlipper of per-state buttons, a customer card and end-of-trip fare dialogs. Synced taxi data
 * arrives as sticky EventBus events on the main thread and goes through onSyncedData into
 * changeState, which moves the marker via MarkerManager and rebuilds panels per state. Driver
 * actions leave as ServiceEvent posts from pushServerCommand with an integer code, or as Command
 * posts with a meter string. Shared state sits in DDApplication: root taxi model, settings, saved
 * destination, accepted rides and trip starts. Events arrive only between onStart and onStop, and
 * routes wait for onMapReady.
 */
package it.mahd.taxidriver.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.lujun.androidtagview.ColorFactory;
import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;
import com.fenritor.network.util.HttpParamsList;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.huhx0015.hxaudio.audio.HXSound;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import it.mahd.taxidriver.BuildConfig;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.event.ServiceToBookEvent;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.BangGiaTuyen;
import it.mahd.taxidriver.model.CircularImageView;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.ConfigServer;
import it.mahd.taxidriver.model.CustomeAddress;
import it.mahd.taxidriver.model.DetailTuyenModel;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.model.MessageImageModel;
import it.mahd.taxidriver.model.Point;
import it.mahd.taxidriver.model.SettingUserModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDinhVi;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.model.UpdateDistance;
import it.mahd.taxidriver.model.UpdatePrice;
import it.mahd.taxidriver.network.ConditionModel;
import it.mahd.taxidriver.network.DieuXeModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.DownloadText;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.AudioPlayer;
import it.mahd.taxidriver.util.BlinkTextView;
import it.mahd.taxidriver.util.Controllers;
import it.mahd.taxidriver.util.DistanceModel;
import it.mahd.taxidriver.util.Geocode;
import it.mahd.taxidriver.util.GetDirectionsAsyncTask;
import it.mahd.taxidriver.util.GetDistanceandTimeAsyncTask;
import it.mahd.taxidriver.util.InfoListviewAdapter;
import it.mahd.taxidriver.util.LocationMarker;
import it.mahd.taxidriver.util.NumberTextWatcherNew;
import it.mahd.taxidriver.util.RippleBackground;
import it.mahd.taxidriver.util.ServerRequest;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {
    /**
     * State codes compared with TaxiModel.getState(). ROI is declared last but has the value 1,
     * between DANG_XUAT and BAN. changeState rebuilds the screen only for 1, 2, 3, 5 and 6. For 0
     * and 4 it still moves the car marker but leaves panels, title and notices as they were.
     */
    public static final int DANG_XUAT = 0;
    public static final int BAN = 2;
    public static final int XEP_TAI = 3;
    public static final int NHAN_DIEU_XE = 4;
    public static final int DANG_DON_KHACH = 5;
    public static final int DANG_CHO_KHACH = 6;
    public static final int ROI = 1;
    public static final String KEY_PUT = "serialize_data";
    private static final String TAG = "BookFragment";
    /**
     * View tag that marks the confirm-pickup overlay inside cardViewInfoCustomer. addXacNhanDon
     * finds the overlay by this tag, adds a new one only when none is found, and removes it by the
     * same tag, so the card holds at most one overlay.
     */
    private static final String TAG_XACNHAN_DON = "xac_nhan_don_khach";
    private static final int DIM_TIME_DELAY = 600000;
    public static final int DIM_TIME_DELAY_SCREEN = 300000;
    static final int MAXTIME = 100000;
    static final int TIMEOUT = 3000;
    /**
     * Passed to startActivityForResult on the hosting activity by
     * callPlaceAutocompleteActivityIntent. Because the activity's own method is called, the picked
     * place is returned to the activity's onActivityResult, not to this fragment. The activity
     * then has to hand the place to showAddressDiemDen.
     */
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Null until onMapReady runs. MarkerManager and zoomMapByIndex check it before use.
     * handleGetDirectionsResult uses it inside a try block, so a result that arrives before the
     * map is ready is dropped and the direction flag is released.
     */
    private GoogleMap mMap;
    /**
     * The car marker. Its tag records which icon set is shown: 2 right after creation, 0 once the
     * customer icon is set for states 5 and 6, and 1 once the plain icon is set for the other
     * states. MarkerManager replaces the icon only when the tag changes. onMapReady sets the field
     * to null so a new map gets a new marker.
     */
    Marker mPositionMarker;
    Controllers conf = new Controllers();
    ServerRequest sr = new ServerRequest();
    private UtilView utilView = new UtilView();

    public AudioPlayer audio;
    MapView mMapView;

    private View v;
    private ImageView imgDataFrom;
    private LinearLayout llStatusCustomer,llStatusConnect;
    private TextView txtStatusApp, txtStatusIR, txtStatusGsm, txtStatus3G, txtStatusGPS, txtStatusBluetooth;
    private RelativeLayout cardViewInfoCustomer, rootView;
    /**
     * Editable meter field inside whichever trip dialog or route dialog was built last.
     * showInfoCuoc and showDetailTuyen rebind it. The trip dialog's cancel listener sets it to
     * null, and the updaters test for null before using it.
     */
    private EditText txtMeterMoney;
    /**
     * Child indexes used by changeState: 0 for ROI, 1 for BAN, 2 for XEP_TAI, 3 for
     * DANG_DON_KHACH, 4 for DANG_CHO_KHACH and 10 for NHAN_DIEU_XE. Reordering the layout's
     * children changes which panel each state shows.
     */
    private ViewFlipper switcherState;
    private LinearLayout llControlKhachHang,llActionCall;
    private Button btnDonKhach, btnHired;
    private LinearLayout llFaceMeter, llCancel, llCancelByCustomer, llDetailTuyen;
    private Button btnStateDonkhachByDonduockhach,  btnStateDonkhachByLaixehuy, btnStateDonkhachByKhachhuy, btnStateChokhachStop, btnStateChokhachByKetthuc;
    private Button  btnStateRoiByBaoban, btnStateRoiByKhachvay, btnStateDonkhachByNhackhach, btnStateRoiByXeptai, btnStateDonkhachByHired, btnStateXeptaiByHuyxeptai, btnStateXeptaiByKhachvay, btnStateDieuxeByNhandiem, btnStateDieuxeByTuchoi;
    private Button btnStateBanByHuybaoban;

    private ImageButton btnNavigationDiemDen, btnNavigationDiemDon, btnClearAddress;
    private LinearLayout llInfoCustomer, llInfoDriver, llDonKhach, llNhacKhach, llEstimateMoney;
    /**
     * Several of these are not part of the screen layout. txtNow, txtSubTitle1/2, txtDonVi1/2,
     * txtEndAddress and txtPromotionMoney are bound to views of the dialog built by showInfoCuoc
     * or showDetailTuyen, and txtStartTime and txtTimeTrip only by showDetailTuyen.
     * updateViewInfoCuoc returns early while some of them are still null.
     */
    private TextView txtName, txtRank, txtMarquee, txtNow, txtStartTime, txtTimeTrip, txtDonVi2, txtSubTitle2,txtDistanceMeter,
            txtSubTitle1, txtDiemKhachDen, txtPhoneNumber, txtNote, txtHuyCuoc, txtNhanCuoc, txtViTien, txtTimeWaitMeter,
            txtDonVi1,  txtEndAddress, txtMoneyMeter, txtEstimateMoney, txtPromotionMoney, txtCuocDuocNhan, txtVote;
    private TextView txtContentDonKhach;
    /**
     * txtNetMoney is likewise bound only inside the trip and route dialogs. txtSoTai and
     * txtUserName show the vehicle number and driver name on the screen and are refreshed on each
     * sync.
     */
    private AutofitTextView txtSoTai, txtNetMoney, txtUserName;
    private CircularImageView imgUser;
    private LinearLayout cvInfoDriver;
    /**
     * The place last picked in the place search. showAddressDiemDen sets it and clearDiemDen sets
     * it back to null.
     */
    private Place placeDienDen = null;
    private boolean isEditDiemDen = false;

    private UnlockBar unlockBar;
    /**
     * Keeps the avatar download to one start per created view. onCreateView resets it,
     * onSyncedData sets it when it starts the download for a usable driver id, and
     * onDownloadImageCompleted sets it again, even when no bitmap came back.
     */
    private boolean isLoadedImage;
    public static final int ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 3;
    /**
     * Start point of the next red trip segment. In state 6, animateMarker draws a segment from
     * here to the car whenever the car is more than 10 away (as measured by Util.getDistance),
     * then moves this point to the car. removePolylineTrip sets it back to null.
     */
    private Location oldLocationPolyline;
    /**
     * Bounds of the last drawn route's first and last point, used by handleGetDirectionsResult to
     * fit the camera.
     */
    private LatLngBounds latlngBounds;
    /**
     * Static results of checkKetthucCuoc. They first hold the booking's money and distance, and
     * after a successful re-pricing the measured distance and the server price. They stay set
     * after the fragment goes away.
     */
    public static double moneyFinal = 0;
    public static double distanceFinal = 0;

    /**
     * True between onResume and onPause. It is static, so it can be read without a reference to
     * this fragment.
     */
    public static boolean isBookRunning  = false;

    /**
     * positionCarMarker1 and positionCustomer belong to the pickup route and are removed by
     * clearDiemDon. positionCarMarker2 and positionDestination belong to the destination route and
     * are removed by clearDiemDen.
     */
    private Marker positionCustomer, positionDestination, positionCarMarker1, positionCarMarker2;
    /**
     * The two drawn route lines. diemdonPolyline carries the customer id as its tag, which
     * updateViewKhachHang compares to decide whether the pickup route must be redrawn.
     */
    private Polyline diemdonPolyline, diemdenPolyline;
    /**
     * The dispatch offer dialog. NhanDieuXe builds a new one for each offer and carries over the
     * count of the one it replaces. onCreateView makes a first instance so the isShowing() check
     * has an object to test.
     */
    private DieuXeDialog DieuxeDialog;
    private TaxiModel OldTaximodel;
    private ActionBar actionBar;
    private LinearLayout llAddressDiemDen, llAddressDiemDon;
    private ExpansionLayout expansionLayout;
    private LocationManager locManager;
    private LatLng addressLatLong, addressDonKhach;

    /**
     * Coordinate list built once in onCreate. The fragment is retained, so the list survives view
     * rebuilds.
     */
    private List<LatLng> position;
    /**
     * Countdown of the offer on screen. NhanDieuXe cancels it before making a new one, and the
     * accept handlers cancel it.
     */
    private CountDownTimer countTimer;
    /**
     * idCuocDiemDen is the customer id whose server destination updateViewKhachHang applied last.
     * It keeps that destination from being set up again on every sync for the same customer.
     */
    private int idCuoc, idCuocDiemDen;
    private int width, height;

    private CardView cardView, cardViewAddress;
    private View viewAddress, view1;
    /**
     * infoCuocDialog is the trip fare dialog and infoTuyenDialog the route-price dialog. Each
     * stays non-null from creation until its buttons (or, for the trip dialog, state 1) clear it.
     * LoadingDialogbySync covers the screen from onResume until synced data arrives with
     * connectivity.
     */
    private Dialog infoCuocDialog, infoTuyenDialog, LoadingDialogbySync;
    /**
     * Lost-sync dialog created by onSyncedData once per error period and dismissed when a good
     * sync arrives.
     */
    private Dialog dialogLostConect;

    private TagContainerLayout tagGroup;
    private ListView listView;
    /**
     * Static, so it is shared by all instances. changeState sets it to null in state 1.
     */
    private static DieuXeModel curentCuoc;
    /**
     * Set by searchAddressInMap after it opens the place search. While it is true, further calls
     * do nothing.
     */
    public boolean isClickSearchAddress ;// flag click seach

    /**
     * Result codes carried by ServiceToBookEvent. onEvent shows a success state for 101 and a
     * failure state for 102. 100 reaches the default branch and is ignored.
     */
    public static final int CAP_NHAT = 100;
    public static final int TUNG_DIEM_SUCCESS = 101;
    public static final int TUNG_DIEM_FAILURE = 102;
    /**
     * The other results the service reports to this screen through ServiceToBookEvent: the
     * per-point request failed on the network, and the location service is connected again.
     */
    public static final int TUNG_DIEM_ERROR = 103;
    public static final int CONNECTED_LOCATION = 104;
    private int idThongbao;
    /**
     * While true, stateChoKhach refreshes the open trip dialog with live meter values. A value
     * typed into the meter field sets it to false so the typed value is not overwritten. A
     * connected Bluetooth meter sets it to true again through updateViewInfoCuoc.
     */
    private boolean isUpdateInfoCuoc = true;
    /**
     * Same role for the route-price dialog: showDetailTuyen sets it to true when opening, and a
     * typed value sets it to false through the text watcher.
     */
    private boolean isUpdateInfoTuyen = true;
    /**
     * onCreateView and onResume reset it as well, so a request started for an earlier view cannot
     * block new ones.
     */
    private boolean isDirectionFinding = false;
    /**
     * Spinner shown by checkKetthucCuoc while the final price is re-checked. Every finishing path
     * of that method dismisses it.
     */
    private Dialog loadingTinhLai;
    /**
     * Values of findDirections' typePolyline argument: 0 draws the pickup route and 1 the
     * destination route.
     */
    public static final int POLYLINE_DIEMDON = 0;
    public static final int POLYLINE_DIEMDEN = 1;
    private HashMap<Integer, Polyline> hashMapPolylineDiemDon = new HashMap<>();
    /**
     * Destination routes keyed by customer id, plus key 0 for a driver-entered destination.
     * updateViewKhachHang requests a route only when no entry exists for the key. clearDiemDen
     * replaces the whole map with an empty one.
     */
    private HashMap<Integer, Polyline> hashMapPolylineDiemDen = new HashMap<>();

    private UiSettings mUiSettings;
    private CameraPosition cameraPosition;

    SharedPreferences pref;

    /**
     * True once the lost-sync dialog has been shown in the current error period. It keeps
     * onSyncedData from opening a new dialog on each failed sync, and a good sync clears it.
     */
    private boolean isShowed = false;
    /**
     * Measured height of the customer card. The confirm overlay is given this height, and it is
     * added only when the height is above 0.
     */
    private int heightCustome = 50;
    /**
     * Loading dialog shown after a command is sent. runnableDismissDialog closes it 10 s later
     * unless a ServiceCMDEvent with status 1 or 2 closes it first and removes the pending post.
     */
    private Dialog dialogLoading;
    Handler handlerDismissDialog = new Handler();
    Runnable runnableDismissDialog = new Runnable() {
        @Override
        public void run() {
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }
    };
    String test = "";
    /**
     * Time of the server message whose dialog is open, or "" when none is open. onSyncedData skips
     * a message whose time equals it, and each dialog's dismiss listener resets it.
     */
    private String timeInfoServer = "";
    /**
     * Id of the last dispatch offer shown. An offer repeating this id is ignored by NhanDieuXe.
     */
    String lastDieuXeId = "";
    private String oldInfo = "null";
    private String oldIdCuoc = "";
    private int type = 0;
    /**
     * Holds the car marker's previous and current position. MarkerManager fills it and
     * animateMarker and updateCamera read it.
     */
    private LocationMarker locationMarker = new LocationMarker();
    /**
     * Bearing of the previous location update, kept by animateMarker after each animated move.
     */
    private float lastRorate = 0.0F;
    /**
     * Shared index into the list replayed by startTestMoveMarket. It is not reset, so a second
     * replay continues where the first stopped.
     */
    int i = 0;
    ArrayList<Polyline> listPolyline = new ArrayList<>();
    /**
     * Red segments drawn for the current trip trace, removed from the map by removePolylineTrip.
     */
    private List<Polyline> listPolylineTrip = new ArrayList<>();
    /**
     * True while a marker animation runs. MarkerManager does not start another one then, but it
     * still updates locationMarker's target, and the running animation reads that target on every
     * frame, so it heads to the newest point.
     */
    private boolean isAnimating = false;
    /**
     * Sets isMapIdle back to true 5 s after a user gesture or a programmatic zoom, so the camera
     * resumes following the car.
     */
    Handler handlerResetMapIdle = new Handler();
    Runnable runnableResetMapIdle = new Runnable() {
        @Override
        public void run() {
            isMapIdle = true;
        }
    };
    /**
     * When true, animateMarker also moves the camera with the car. It is false while the user pans
     * or during a zoom started by this class.
     */
    private boolean isMapIdle = false;
    /**
     * Set by onMapReady. updateViewKhachHang draws routes only after that.
     */
    private boolean isMapReady = false;

    /**
     * Acts only when the hard brightness setting is on. screenBrightness follows
     * WindowManager.LayoutParams: 0 to 1, or a negative value for the system default. A brightness
     * of exactly 0 also sets the window alpha to 0, so the whole window becomes transparent; any
     * other value restores alpha 1.
     */
    public void setScreenBrightess(float brightness) {
        if(getApp().getSetting().isHardScreenBrightess()){
            WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
            layout.screenBrightness = brightness;
            if (brightness == 0) {
                layout.alpha = 0;
            } else {
                layout.alpha = 1;
            }
            getActivity().getWindow().setAttributes(layout);
        }
    }

    /**
     * Runs once per instance. Because onCreateView calls setRetainInstance(true), configuration
     * changes keep this instance and skip onCreate, so the list below is built only once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed route points, one "longitude ; latitude" pair per line
        position = UtilView.getPosition("105.484344 ; 21.503311\n" +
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
                "106.481812 ; 20.973562");
    }

    /**
     * Builds a fresh view tree, wires handlers, starts the map and two downloads, then applies the
     * default panel layout. Inside this method the local rootView is the inflated layout, while
     * this.rootView is its root_view child. The listeners declared here use the local one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("BookFragment", "khoi tao lai ui");
        View rootView = inflater.inflate(R.layout.book_new, container, false);

        // Keeps this instance across configuration changes. Fields such as dialogs, flags and maps
        // therefore outlive the views, which is why several of them are reset further down.
        setRetainInstance(true);
        this.rootView = (RelativeLayout) rootView.findViewById(R.id.root_view);
        actionBar = ((Main) getActivity()).getSupportActionBar();
        // The title goes to a TextView on the hosting Main activity. setTitle writes it only when
        // the text differs.
        setTitle("XE S\u1eb4N S\u00c0NG \u0110\u00d3N KH\u00c1CH");
        switcherState = (ViewFlipper) rootView.findViewById(R.id.switcher_state);
        // Private preference file shared with the rest of the app under this name.
        pref = getActivity().getSharedPreferences("AppTaxiDriver", Context.MODE_PRIVATE);

        mMapView = (MapView) rootView.findViewById(R.id.mapView);
        txtStatus3G = (TextView) rootView.findViewById(R.id.txt_status_3g);
        txtStatusGPS = (TextView) rootView.findViewById(R.id.txt_status_gps);
        txtStatusGsm = (TextView) rootView.findViewById(R.id.txt_status_gsm);
        txtStatusBluetooth = (TextView) rootView.findViewById(R.id.txt_status_blutooth);
        txtStatusIR = (TextView) rootView.findViewById(R.id.txt_status_IR);
        // Hidden at start. setIR shows it once a sync carries an IR value and the app is not
        // isKDV.
        txtStatusIR.setVisibility(View.GONE);
        // The Bluetooth label is shown only when Bluetooth use is enabled in settings and the app
        // is not isKDV. setBluetooth later changes only its text and color, not its visibility.
        if (getApp().getSetting().isUseBluetooth() && !getApp().isKDV()) {
            txtStatusBluetooth.setVisibility(View.VISIBLE);
        } else {
            txtStatusBluetooth.setVisibility(View.GONE);
        }


        // Font read from the app assets and used by the three meter face labels below.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "digital.ttf");

        txtMarquee = this.rootView.findViewById(R.id.TextView03);
        // A marquee TextView scrolls only while it is selected, so it is selected right away.
        txtMarquee.setSelected(true);
        txtMoneyMeter = (TextView) this.rootView.findViewById(R.id.txt_money_meter);
        imgDataFrom = (ImageView) this.rootView.findViewById(R.id.imgDataFrom);
        txtMoneyMeter.setTypeface(tf);
        txtDistanceMeter = (TextView) this.rootView.findViewById(R.id.txt_distance_meter);
        txtDistanceMeter.setTypeface(tf);
        txtTimeWaitMeter = (TextView) this.rootView.findViewById(R.id.txt_time_meter);
        txtTimeWaitMeter.setTypeface(tf);


        // These two buttons and the meter face start hidden. changeState shows btnHired in state 1
        // only with IsSongSong on and a connected Bluetooth meter, and displayToMeter shows the
        // face.
        btnHired = this.rootView.findViewById(R.id.btn_state_roi_hired);
        btnDonKhach = this.rootView.findViewById(R.id.btn_state_roi_donkhach);
        btnHired.setVisibility(View.GONE);
        btnDonKhach.setVisibility(View.GONE);
        llFaceMeter = rootView.findViewById(R.id.ll_face);
        llFaceMeter.setVisibility(View.GONE);
        // Both buttons go to onClick. btn_state_roi_donkhach shares its branch with the two
        // khachvay buttons and sends command 5 after confirmation.
        btnHired.setOnClickListener(this);
        btnDonKhach.setOnClickListener(this);
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }

        cardView = (CardView) rootView.findViewById(R.id.cardview);

        btnStateRoiByBaoban = (Button) rootView.findViewById(R.id.btn_state_roi_baoban);
        Log.d("onCreateView", btnStateRoiByBaoban.toString());
        btnStateRoiByKhachvay = (Button) rootView.findViewById(R.id.btn_state_roi_khachvay);
        btnStateRoiByXeptai = (Button) rootView.findViewById(R.id.btn_state_roi_xeptai);

        btnStateBanByHuybaoban = (Button) rootView.findViewById(R.id.btn_state_ban_huybaoban);

        btnStateXeptaiByHuyxeptai = (Button) rootView.findViewById(R.id.btn_state_xeptai_huyxeptai);
        btnStateXeptaiByKhachvay = (Button) rootView.findViewById(R.id.btn_state_xeptai_khachvay);


        btnStateDonkhachByDonduockhach = (Button) rootView.findViewById(R.id.btn_state_donkhach_donduockhach);
        btnStateDonkhachByNhackhach = (Button) rootView.findViewById(R.id.btn_state_donkhach_nhackhach);
        btnStateDonkhachByKhachhuy = (Button) rootView.findViewById(R.id.btn_state_donkhach_khachhuy);
        btnStateDonkhachByHired = (Button) rootView.findViewById(R.id.btn_state_donkhach_hired);
        btnStateDonkhachByLaixehuy = (Button) rootView.findViewById(R.id.btn_state_donkhach_laixehuy);

        btnStateChokhachByKetthuc = (Button) rootView.findViewById(R.id.btn_state_chokhach_ketthuc);
        btnStateChokhachStop = (Button) rootView.findViewById(R.id.btn_state_chokhach_stop);
        btnStateChokhachStop.setVisibility(View.GONE);
        txtStatusApp = rootView.findViewById(R.id.txt_status_app);
        txtStatusApp.setVisibility(View.GONE);
        cvInfoDriver = rootView.findViewById(R.id.InfoDriver);


        txtViTien = (TextView) rootView.findViewById(R.id.txt_vitaikhoan);
        txtVote = (TextView) rootView.findViewById(R.id.txt_vote);
        txtHuyCuoc = (TextView) rootView.findViewById(R.id.txt_tylehuy);
        txtNhanCuoc = (TextView) rootView.findViewById(R.id.txt_tylenhan);
        txtRank = (TextView) rootView.findViewById(R.id.txt_rank_number);
        imgUser = (CircularImageView) rootView.findViewById(R.id.img_user);
        txtUserName = rootView.findViewById(R.id.txt_user_name);
        txtUserName.setText(getApp().DriverName.getValue());
        txtSoTai = rootView.findViewById(R.id.txt_user_sotai);
        txtSoTai.setText("Số tài: " + getApp().getSetting().getSotai());

        // Expanding the panel hides the main control row and collapsing shows it again. The header
        // text depends on IsSongSong, and when it is off the expanded header is empty.
        expansionLayout = (ExpansionLayout) rootView.findViewById(R.id.expansionLayout);
        expansionLayout.addListener(new ExpansionLayout.Listener() {
            @Override
            public void onExpansionChanged(ExpansionLayout expansionLayout, boolean isExpanded) {
                if (isExpanded) {
                    rootView.findViewById(R.id.llRootControl).setVisibility(View.GONE);
                    if (getApp().IsSongSong.getValue()) {
                        ((TextView) rootView.findViewById(R.id.txtTitleExpansionHeader)).setText("B\u1ea3ng gi\u00e1");

                    } else {
                        ((TextView) rootView.findViewById(R.id.txtTitleExpansionHeader)).setText("");
                    }
                } else {
                    rootView.findViewById(R.id.llRootControl).setVisibility(View.VISIBLE);
                    if (getApp().IsSongSong.getValue()) {
                        ((TextView) rootView.findViewById(R.id.txtTitleExpansionHeader)).setText("Th\u00f4ng tin");

                    } else {
                        ((TextView) rootView.findViewById(R.id.txtTitleExpansionHeader)).setText("Th\u1ed1ng k\u00ea nhanh trong ng\u00e0y");

                    }
                }
            }
        });
        txtContentDonKhach = (TextView) rootView.findViewById(R.id.content_address_person);
        txtContentDonKhach.setText("");
        txtName = (TextView) rootView.findViewById(R.id.txt_name);
        txtNote = (TextView) rootView.findViewById(R.id.txt_note);
        llDonKhach = (LinearLayout) rootView.findViewById(R.id.ll_don_khach);
        llActionCall = (LinearLayout) rootView.findViewById(R.id.llActionCall);
        llNhacKhach = (LinearLayout) rootView.findViewById(R.id.ll_nhac_khach);
        llCancelByCustomer = (LinearLayout) rootView.findViewById(R.id.ll_khach_huy);
        llCancel = (LinearLayout) rootView.findViewById(R.id.ll_cancel_cuoc);
        llStatusCustomer = rootView.findViewById(R.id.llStatusCustomer);
        txtPhoneNumber = rootView.findViewById(R.id.txtPhoneNumber);
        btnNavigationDiemDon = rootView.findViewById(R.id.btnNavigationDiemDon);
        btnNavigationDiemDen = rootView.findViewById(R.id.btnNavigationDiemDen);
        cardViewInfoCustomer = rootView.findViewById(R.id.info_customer);
        llAddressDiemDon = rootView.findViewById(R.id.llAddressDiemDon);
        llAddressDiemDen = rootView.findViewById(R.id.llAddressDiemDen);
        cardViewAddress = rootView.findViewById(R.id.cardViewAddress);
        cardViewAddress.setVisibility(View.GONE);
        viewAddress = rootView.findViewById(R.id.viewAddress);
        // Slide bar used only for isKDV. updateViewKhachHang shows it in states 5 and 6 with a
        // different label each time, and setDefaultView hides it.
        unlockBar = (UnlockBar) rootView.findViewById(R.id.slide_to_select);

        llStatusConnect = (LinearLayout) rootView.findViewById(R.id.ll_status);


        llInfoDriver = rootView.findViewById(R.id.llInfoDriver);
        llInfoCustomer = rootView.findViewById(R.id.llInfoCustomer);
        llInfoCustomer.setVisibility(View.GONE);
        llInfoCustomer.setOnClickListener(this);


        llControlKhachHang = rootView.findViewById(R.id.llControlDonKhach);
        tagGroup = rootView.findViewById(R.id.tag_group);
        tagGroup.setTheme(ColorFactory.NONE);
        tagGroup.setTagBackgroundColor(Color.TRANSPARENT);

        llControlKhachHang.setVisibility(View.GONE);
        view1 = rootView.findViewById(R.id.view1);
        view1.setVisibility(View.GONE);
        llDonKhach.setOnClickListener(this);
        llActionCall.setOnClickListener(this);
        llNhacKhach.setOnClickListener(this);
        llCancelByCustomer.setOnClickListener(this);
        llCancel.setOnClickListener(this);
        btnNavigationDiemDon.setOnClickListener(this);
        btnNavigationDiemDen.setOnClickListener(this);
        // The label tells the two uses apart. With unlock_instructions (state 5) unlocking sends
        // command 9, then command 105, as two separate events and shows the loading dialog. With
        // any other label (state 6) it runs checkKetthucCuoc to price and close the trip.
        if (unlockBar != null) {
            unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override

                public void onUnlock() {
                    if (unlockBar.getTextLabel().equals(getString(R.string.unlock_instructions))) {
                        // unlocked!
                        Log.d("BookFragment", "da unlock bat dau cuoc");
                        pushServerCommand(9);
                        pushServerCommand(105);
                        showDialogLoading();
                    } else {
                        Log.d("BookFragment", "da unlock ket thuc cuoc");


                        checkKetthucCuoc();

                    }
                }
            });
        }

        txtDiemKhachDen = (TextView) rootView.findViewById(R.id.content_address_diemden);
        txtDiemKhachDen.setText("");
        btnClearAddress = rootView.findViewById(R.id.btn_clear_address);
        // Clears the destination the driver entered: the edit flag goes off and the saved
        // destination becomes null. Then updateViewAddress hides the empty row, which already
        // calls clearDiemDen, and the direct call after it removes the route again. The log entry
        // records the tap.
        btnClearAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtDiemKhachDen != null) {
                    txtDiemKhachDen.setText("");
                    getApp().isEditDiemDen.setValue(false);
                    getApp().saveLocationDiemDen(null);
                    updateViewAddress();
                    clearDiemDen();

                    getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan xoa thong tin diemden");
                }
            }
        });

        // The card starts invisible but keeps its place in the layout, so it still gets a height.
        // addXacNhanDon reads that height.
        cardViewInfoCustomer.setVisibility(View.INVISIBLE);
        cardViewInfoCustomer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });

        // The customer details stay invisible until a pickup is accepted. addXacNhanDon and
        // updateViewKhachHang make them visible.
        this.rootView.findViewById(R.id.ll_info_customer).setVisibility(View.INVISIBLE);

        // The first dialog exists only so the isShowing() check in NhanDieuXe has an object to
        // test.
        DieuxeDialog = new DieuXeDialog(getContext());

        btnStateRoiByBaoban.setOnClickListener(this);
        btnStateRoiByKhachvay.setOnClickListener(this);
        btnStateRoiByXeptai.setOnClickListener(this);
        btnStateBanByHuybaoban.setOnClickListener(this);
        btnStateXeptaiByHuyxeptai.setOnClickListener(this);
        btnStateXeptaiByKhachvay.setOnClickListener(this);
        btnStateDonkhachByDonduockhach.setOnClickListener(this);
        btnStateDonkhachByNhackhach.setOnClickListener(this);
        btnStateDonkhachByKhachhuy.setOnClickListener(this);
        btnStateDonkhachByLaixehuy.setOnClickListener(this);
        btnStateChokhachByKetthuc.setOnClickListener(this);
        btnStateChokhachStop.setOnClickListener(this);
        btnStateDonkhachByHired.setOnClickListener(this);
        llInfoCustomer.setOnClickListener(this);

        // init map
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        // A MapView needs its lifecycle forwarded by hand: onCreate here, and onResume, onPause,
        // onDestroy and onLowMemory in the matching fragment callbacks. Calling onResume at once
        // lets the map start drawing before the fragment's own onResume.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        // Initializes the maps library. A failure is only printed, and getMapAsync still runs.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onMapReady is called later on the main thread with the map.
        mMapView.getMapAsync(this);

        // A retained instance keeps field values when the view is rebuilt. The trip dialog and
        // loading dialog are therefore dropped here, and the image and direction flags are reset,
        // so the new view starts clean.
        infoCuocDialog = null;
        dialogLoading = null;
        // Sync dialog shown by onResume and dismissed by onSyncedData on a good sync with
        // connectivity, or by onDestroyView.
        LoadingDialogbySync = utilView.DialogLoadingWithContent(getString(R.string.dialog_loading_sync_content), getActivity());
        loadingTinhLai = UtilView.getDialogLoadingDot(getActivity());
        isLoadedImage = false;
        isDirectionFinding = false;
        // Requests server configuration. The result is stored in the app asynchronously, and the
        // local tungdiem flag is kept.
        getConfigParams();
        // Loads the app configuration as JSON and stores it back as re-serialized JSON, so only
        // fields known to AppConfig are kept. It is stored for the app even when this screen has
        // closed meanwhile; a result that is no config leaves the stored one as it is.
        DownloadText downloadText = new DownloadText(new DownloadText.ResultServerInterface() {
            @Override
            public void OnResultListener(String result) {
                try {
                    AppConfig mAppConfig = (new Gson()).fromJson(result, AppConfig.class);
                    if (mAppConfig != null) DDApplication.getInstance().AppConfig.setValue((new Gson()).toJson(mAppConfig));
                } catch (com.google.gson.JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        });
        downloadText.execute(Url.getImageUrl("DriverAppConfig.json.jpg"));
        ((Main) getActivity()).pingServer.setOnPingServerResult(this);
        // Applies the default panels. changeState refines them once the first sync arrives.
        setDefaultView();
        // The what's-new dialog appears once. The flag is saved right after showing, so it is not
        // shown again on later views.
        if (!getApp().isWhatNew.getValue()) {
            showWhatNew();
            getApp().isWhatNew.setValue(true);
        }
        return rootView;
    }

    /**
     * isKDV decides which driver panel is used: llInfoDriver is hidden for isKDV and cvInfoDriver
     * for the rest. updateViewKhachHang later sets them per state.
     */
    private void setDefaultView() {
        if (getApp().isKDV()) {
            llInfoDriver.setVisibility(View.GONE);
        } else {
            if (cvInfoDriver != null) {
                cvInfoDriver.setVisibility(View.GONE);
            }
        }
        if (unlockBar != null) {
            unlockBar.setVisibility(View.GONE);
        }
    }

    /**
     * Joins all entries of R.array.what_new in order into one text, with nothing added between
     * them, and shows it in a content dialog. The info button of the confirm overlay opens the
     * same dialog.
     */
    public void showWhatNew() {
        String[] whatNews = getActivity().getResources().getStringArray(R.array.what_new);
        int len = whatNews.length;
        String whatNew = "";
        for (int i = 0; i < len; i++) {
            whatNew += whatNews[i];
        }
        UtilView utilView = new UtilView();
        utilView.showDialogWithContent(getContext(), "C\u00f3 g\u00ec m\u1edbi?", whatNew);
    }

    /**
     * Builds the non-cancelable dot dialog once and reuses it. Every call shows it and posts
     * runnableDismissDialog 10 s ahead. ServiceCMDEvent removes all pending posts when a result
     * arrives.
     */
    private void showDialogLoading() {
        if (dialogLoading == null) {
            dialogLoading = UtilView.getDialogLoadingDot(getContext());
            dialogLoading.setCancelable(false);
        }
        dialogLoading.show();
        handlerDismissDialog.postDelayed(runnableDismissDialog, 10000);
    }

    /**
     * Subscribed only while started. On register, EventBus delivers the latest sticky
     * TaxiModelNew, ServiceToBookEvent and ServiceCMDEvent, so the screen catches up right after
     * onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * After unregistering, sync and command results are not received until the next onStart. The
     * sticky ones are replayed then.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Aligns switcherState to the right edge. With isVertikcal it sits above the meter face
     * ll_face; otherwise it sits at the bottom of the parent.
     */
    private void setLayoutLLSwButton(boolean isVertikcal) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        if (isVertikcal)
            params.addRule(RelativeLayout.ABOVE, R.id.ll_face);
        else params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        switcherState.setLayoutParams(params);
    }


    /**
     * Returns null while the fragment is not attached to an activity. getConfigParams' callback
     * checks for this before using it.
     */
    public DDApplication getApp() {
        if (getActivity() != null)
            return (DDApplication) getActivity().getApplication();
        else return null;
    }


    /**
     * Sticky main-thread subscription. Every sync from the service lands here, and the last one is
     * replayed when the fragment registers again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TaxiModelNew data) {
        onSyncedData(data);
    }


    /**
     * Sticky as well, so the last posted result is delivered again after each onStart unless it
     * has been removed as a sticky event. The result dialog can therefore show again when the
     * screen returns.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceToBookEvent event) {
        if (event != null) {
            switch (event.getCommand()) {
                case TUNG_DIEM_SUCCESS:
                    UtilView.showDialogState(getContext(), getString(R.string.nhadiem_thanhcong), 2);
                    getApp().Logs.writeLog("BookFragment", "onEvent", "hiem giao dien tung diem thanh cong");
                    break;
                case TUNG_DIEM_FAILURE:
                    UtilView.showDialogState(getContext(), false, getString(R.string.nhandiem_khong_thanhcong_begin) + "\r\n" + getString(R.string.nhandiem_khong_thanhcong_end));
                    getApp().Logs.writeLog("BookFragment", "ServiceToBookEvent", "Hien thong bao Đã có tài nhận trước");
                    break;
                case TUNG_DIEM_ERROR:
                    UtilView.showDialogState(getContext(), false, getString(R.string.nhandiem_khong_thanhcong_begin) + "\r\n" + getString(R.string.nhandiem_khong_thanhcong_error));
                    getApp().Logs.writeLog("BookFragment", "ServiceToBookEvent", "Hien thong bao Đã xảy ra lỗi mạng trong quá trình gửi yêu cầu");
                    break;
                // closeThongBao hides the shared notice only if it is empty or shows the location
                // error text, so a different notice stays visible.
                case CONNECTED_LOCATION:
                    closeThongBao(getString(R.string.location_google_error));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the title only when the text differs. Selecting the TextView makes a marquee title
     * scroll.
     */
    private void setTitle(String title) {
        if (((Main) getActivity()).Title != null) {
            if (!((Main) getActivity()).Title.getText().toString().equals(title)) {
                ((Main) getActivity()).Title.setText(title);
                ((Main) getActivity()).Title.setSelected(true);
            }

        }
    }


    /**
     * Casts the model to TaxiModelNew, so callers must pass that type, as onSyncedData does.
     * MarkerManager runs first for every state. The screen panels, title and notices follow only
     * for the states checked below.
     */
    private void changeState(TaxiModel taxiModel) {
        MarkerManager(taxiModel);
        // updateViewAddress runs before updateViewKhachHang, and updateViewKhachHang may then
        // change the address texts and call updateViewAddress again.
        if (taxiModel.getState() == ROI || taxiModel.getState() == BAN || taxiModel.getState() == XEP_TAI
                || taxiModel.getState() == DANG_DON_KHACH || taxiModel.getState() == DANG_CHO_KHACH) {

            updateViewAddress();
            TaxiModelNew taxi = (TaxiModelNew) taxiModel;
            updateViewKhachHang(taxi.getThongTinKhachHang());
            // The activity menu title is diem_den in state 6 and tim_duong in the other handled
            // states.
            if (taxiModel.getState() == DANG_CHO_KHACH) {
                ((Main) getActivity()).updateTitleMenu(getResources().getString(R.string.diem_den));
            } else ((Main) getActivity()).updateTitleMenu(getResources().getString(R.string.tim_duong));


            // setStateBaoBan gets null in states 5 and 6, true in BAN, and false in states 1 and
            // 3.
            if (taxiModel.getState() == DANG_CHO_KHACH || taxiModel.getState() == DANG_DON_KHACH)
                ((Main) getActivity()).setStateBaoBan(null);
            else
                ((Main) getActivity()).setStateBaoBan(taxiModel.getState() == BAN);

            String title = "";
            switch (taxiModel.getState()) {
                // State 1 ends any ride on screen. Resetting isBatDauCuocDisplay lets
                // stateChoKhach run its start steps again on the next trip. The trip trace, the
                // open trip dialog and the confirm overlay are removed, and the trip dialog
                // reference is dropped so showInfoCuoc can build a new one.
                case ROI:
                    title = getString(R.string.state_roi_title);
                    // The hired button needs both IsSongSong and a connected Bluetooth meter. The
                    // same test governs the hired button in state 5 and the stop button in state
                    // 6.
                    if (getApp().IsSongSong.getValue() && taxi.isConnectBT()) {
                        btnHired.setVisibility(View.VISIBLE);
                    } else btnHired.setVisibility(View.GONE);

                    switcherState.setDisplayedChild(0);
                    updateInfoDriver(taxi);
                    getApp().isBatDauCuocDisplay.setValue(false);
                    curentCuoc = null;
                    removePolylineTrip();
                    if (infoCuocDialog != null && infoCuocDialog.isShowing()) {
                        infoCuocDialog.dismiss();
                    }
                    addXacNhanDon(null, false);
                    infoCuocDialog = null;
                    break;
                case BAN:
                    title = getString(R.string.state_ban_title);
                    switcherState.setDisplayedChild(1);
                    break;
                case XEP_TAI:
                    title = getString(R.string.state_xeptai_title);
                    switcherState.setDisplayedChild(2);
                    break;
                case NHAN_DIEU_XE:
                    title = getString(R.string.state_nhandieuxe_title);
                    switcherState.setDisplayedChild(10);
                    saveDataInfoAddress(taxiModel);
                    break;
                // stateDonKhach adds the confirm overlay while the ride is not yet accepted.
                case DANG_DON_KHACH:
                    title = getString(R.string.state_dangdonkhach_title);
                    switcherState.setDisplayedChild(3);
                    if (getApp().IsSongSong.getValue() && taxi.isConnectBT()) {
                        btnStateDonkhachByHired.setVisibility(View.VISIBLE);
                    } else btnStateDonkhachByHired.setVisibility(View.GONE);
                    if(taxiModel.getCuocNhan() != null) {
                        Log.d("BookFragment","dia chi don khach la: "+new Gson().toJson(taxiModel.getCuocNhan()));
                    }else Log.d("BookFragment","dia chi don khach null");
                    stateDonKhach(taxiModel);
                    break;
                // stateChoKhach refreshes open dialogs and the meter face, and on the first call
                // of a trip also saves the trip start.
                case DANG_CHO_KHACH:
                    title = getString(R.string.state_chokhach_title);
                    switcherState.setDisplayedChild(4);

                    if (getApp().IsSongSong.getValue() && taxi.isConnectBT()) {
                        btnStateChokhachStop.setVisibility(View.VISIBLE);
                    } else btnStateChokhachStop.setVisibility(View.GONE);

                    if(taxiModel.getCuocNhan() != null) {
                        Log.d("BookFragment","dia chi don khach la: "+new Gson().toJson(taxiModel.getCuocNhan()));
                    }else Log.d("BookFragment","dia chi don khach null");

                    stateChoKhach(taxiModel);
                    break;


            }

            // A locked vehicle replaces the state title with the lock title and shows the lock
            // notice. Otherwise the state title is set and the lock notice is closed, if it is
            // what is shown.
            if (taxiModel.isKhoaTai()) {
                setTitle(getString(R.string.state_khoatai_title));
                showThongBao(getString(R.string.thongbao_khoa_tai));
            } else {
                setTitle(title);
                closeThongBao(getString(R.string.thongbao_khoa_tai));
            }

            // Warns in root states 1 and 2 when getDistanceToDriver reaches the configured check
            // distance; a configured 0 turns the check off. With a threshold of 500 and a distance
            // of 523.6, the notice shows 524, the value from Math.round.
            if (getApp().getDistanceToDriver() >= getApp().getConfigServer().getKhoangcachkiemtralogout() && getApp().getConfigServer().getKhoangcachkiemtralogout() > 0 && getApp().getRootTaxiModel() != null && (getApp().getRootTaxiModel().getState() == ROI || getApp().getRootTaxiModel().getState() == BAN))
                showThongBao(getString(R.string.thongbao_bao_ban_a) + Math.round(getApp().getDistanceToDriver()) + getString(R.string.thongbao_bao_ban_b));
            else closeThongBao(getString(R.string.thongbao_bao_ban_a));

        }
    }


    /**
     * All notices share one label, so a later notice replaces the text of an earlier one.
     */
    private void showThongBao(String content) {
        txtStatusApp.setVisibility(View.VISIBLE);
        txtStatusApp.setText(content);
    }


    /**
     * Hides the notice only when it is empty or still contains the given text. For example, while
     * the GPS notice is shown, closeThongBao with the off-data text leaves it visible.
     */
    private void closeThongBao(String content) {
        if (txtStatusApp.getText().toString().isEmpty() || txtStatusApp.getText().toString().contains(content)) {
            txtStatusApp.setVisibility(View.GONE);
        }
    }


    /**
     * Writes the figures only while cvInfoDriver is visible, which updateViewKhachHang arranges
     * for isKDV outside states 5 and 6.
     */
    private void updateInfoDriver(TaxiModelNew taxi) {
        if (taxi != null) {
            if (cvInfoDriver != null && cvInfoDriver.getVisibility() == View.VISIBLE) {
                txtViTien.setText(UtilView.getFormatNumble().format(taxi.getViTien()) + " VND");
                txtVote.setText(UtilView.getFormatNumble1().format(taxi.getVote()));
                // Ratios are printed raw: 2 cancelled of 10 dispatched gives "2/10".
                txtHuyCuoc.setText(taxi.getSoCuocHuy() + "/" + taxi.getSoCuocDuocDieu());
                txtNhanCuoc.setText(taxi.getSoCuocNhan() + "/" + taxi.getSoCuocDuocDieu());
            }
        }
    }


    /**
     * No thread mode is set, so this runs on the posting thread. showInfoCuoc and showDetailTuyen
     * post their Command from the UI thread. Only the three exact command strings below are
     * handled: type 1 shows a failure snackbar and type 2 a success one.
     */
    @Subscribe
    public void onEvent(Command command) {
        switch (command.getCmd()) {
            case "*$$$$$$,METER|STOP|233#\r\n":
                if (command.getType() == 1) {
                    // ve loi
                    Snackbar.make(rootView, "Đã có lỗi vui lòng thử lại", Snackbar.LENGTH_LONG).show();
                } else if (command.getType() == 2 && getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinDinhVi() != null && getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo() != null) {
                    // The message follows the meter's stop flag as last synced, so the text
                    // differs depending on whether waiting time was stopped before the command.
                    if (getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().isStop()) {
                        Snackbar.make(rootView, "Đã gửi lệnh tiếp tục tính tiền chờ", Snackbar.LENGTH_LONG).show();
                    } else
                        Snackbar.make(rootView, "Đã gửi lệnh ngưng tính tiền chờ", Snackbar.LENGTH_LONG).show();
                }
                break;

            case "*$$$$$$,METER|HIRED|015#\r\n":
                if (command.getType() == 1) {
                    // ve loi
                    Snackbar.make(rootView, "Bắt đầu cuốc không thành công, vui lòng thử lại", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } else if (command.getType() == 2) {
                    Snackbar.make(rootView, "Bắt đầu cuốc thành công", Snackbar.LENGTH_LONG).show();
                }
                break;
            case "*$$$$$$,METER|VACANT|096#\r\n":
                if (command.getType() == 1) {
                    // ve loi
                    Snackbar.make(rootView, "Kết thúc cuốc không thành công, vui lòng thử lại", Snackbar.LENGTH_LONG).show();

                } else if (command.getType() == 2) {
                    Snackbar.make(rootView, "Đã gửi lệnh kết thúc, đồng hồ sẽ ngưng tính tiền", Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }


    // diem nhan su kien ServiceCMDEvent
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceCMDEvent event) {
        if (event.getStatus() == 2) {
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
            handlerDismissDialog.removeCallbacks(runnableDismissDialog);
        } else if (event.getStatus() == 1) {
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
            handlerDismissDialog.removeCallbacks(runnableDismissDialog);
        }
    }


    /**
     * Entry point for every sync. An error sync shows the lost-connection handling. A good sync
     * clears it, updates the indicators, runs changeState and handles server messages. Any
     * exception ends handling of this sync only, and the next sync starts fresh.
     */
    public void onSyncedData(TaxiModelNew taxiModel) {
        try {
            TaxiModelNew taxi = taxiModel;
            // The sync's timing value feeds the network label in the same way a ping result does.
            onPingServerResult(taxi.getTimingStartToEnd());
            // For an error sync, the lost-sync dialog opens once per error period. With IsSongSong
            // on and a connected Bluetooth meter, a state is set locally: 6 when meter data is
            // present (and the meter face is filled), otherwise 1. changeState then runs for a
            // non-zero position.
            if (taxi.isError()) {
                setBluetooth(taxi.isConnectBT());
                if (!isShowed) {
                    dialogLostConect = new UtilView().getDialogLoading(getString(R.string.notyfication_off_data), getContext());
                    dialogLostConect.setCancelable(true);
                    dialogLostConect.show();
                    // The start time is stored only while beginLostConnect is empty, so repeated
                    // errors keep the time of the first one.
                    if (getApp().beginLostConnect.getValue().isEmpty()){
                        getApp().Logs.writeLog("AdsunService", "DongBoserver", "xay ra loi trong qua trinh dong bo tu luc: " + UtilView.getCurentTimeÌnfo());
                        getApp().beginLostConnect.setValue(UtilView.getCurentTimeÌnfo());
                    }

                    isShowed = true;
                }

                showThongBao(getString(R.string.thongbao_off_data));
                if (taxi != null && taxi.getThongTinDinhVi() != null && getApp().IsSongSong.getValue() && taxiModel.isConnectBT()) {
                    if (taxi.getThongTinDinhVi().getThongTinDongHo() != null) {
                        taxi.setState(DANG_CHO_KHACH);
                        displayToMeter(taxi.getThongTinDinhVi().getThongTinDongHo());
                    } else {
                        taxi.setState(ROI);
                    }

                    if ((taxi.getThongTinDinhVi().getLat() != 0 && taxi.getThongTinDinhVi().getLat() != 0)) {
                        changeState(taxi);
                    }

                }

            } else {
                getCurentTime();
                closeThongBao(getString(R.string.thongbao_off_data));

                // First good sync after an error: the error period ends, the stored start time is
                // cleared, and the lost-sync dialog closes.
                if (isShowed) {
                    isShowed = false;
                    Log.w("BookFragment", "xoa thong tin loi ket noi");
                    if (!getApp().beginLostConnect.getValue().isEmpty())
                        getApp().beginLostConnect.setValue("");
                    if (dialogLostConect != null && dialogLostConect.isShowing())
                        dialogLostConect.dismiss();
                }

                // The sync dialog closes only when Util.isConnected reports a connection.
                // Otherwise it stays up even though data arrived.
                if(LoadingDialogbySync !=null && LoadingDialogbySync.isShowing() && Util.isConnected(getActivity())) LoadingDialogbySync.dismiss();

                // A good sync with command 0 stops here, after the error state is cleared but
                // before any indicator, name or state is updated.
                if (taxi.getCommand() == 0)
                    return;
                // The indicators are refreshed before changeState, so its notices are set after
                // the GPS notice.
                setGPS(taxi.isGps());
                setGSM(taxi.isGsm());
                setZone(taxi);
                setBluetooth(taxi.isConnectBT());
                if (taxi.getThongTinDinhVi() != null) {
                    setIR(taxi.getThongTinDinhVi().getIR());
                } else setIR(null);
                Log.d("BookFragment", "trang thai den " + new Gson().toJson(taxi));
                // The driver name is saved in the app and passed to the activity. The avatar is
                // requested at most once per view, and only for a driver id that is not empty or
                // the text "null".
                getApp().DriverName.setValue(taxi.getDriverName());
                ((Main) getActivity()).setUserName(taxi.getDriverName());
                if (!isLoadedImage)
                    if (taxi.getDriverId() != null && !taxi.getDriverId().isEmpty() && !taxi.getDriverId().equals("null")) {
                        new DownLoadImage(getContext(), this).execute(Url.getAvata(getContext()), taxi.getDriverId());
                        isLoadedImage = true;
                    }
                if (taxi.getDriverName() != null) {
                    txtUserName.setText(taxi.getDriverName());
                }
                // The vehicle number comes from local settings, not from the sync.
                txtSoTai.setText("Số tài: " + getApp().getSetting().getSotai());
                changeState(taxi);

                // lenh 33: thong bao tu server
                if (taxi.getCommand() == 33 && !timeInfoServer.equals(taxi.getMsg())) {
                    // Command 0 goes out whenever the stored time differs from this sync's message
                    // text, even when no dialog follows. The dialog needs a text-type model whose
                    // time differs from the stored one, and that time stays stored until the
                    // dialog is dismissed.
                    pushServerCommand(0);
                    MessageImageModel imageModel = taxi.getMessageImageModel();
                    if (imageModel != null && imageModel.getType() == MessageImageModel.TEXT_MESSAGE && !timeInfoServer.equals(imageModel.getTime())) {
                        new UtilView();
                         UtilView.showDialogWithContent(getContext(), getString(R.string.info_server_title), taxi.getMsg(), new DialogInterface.OnDismissListener() {
                             @Override
                             public void onDismiss(DialogInterface dialog) {
                                 timeInfoServer = "";
                             }
                         });
                        timeInfoServer = imageModel.getTime();
                        getApp().Logs.writeLog("BookFragment", "onSyncedData", "hien thong bao lenh 33: " + taxi.getMsg());
                    }
                }
                // lenh 35: thong bao dang json tu server
                if (taxi.getCommand() == 35) {
                    // Gson returns null for an empty message, which skips the block. A malformed
                    // one throws, and the outer catch skips the rest of this sync, including the
                    // meter notice below.
                    MessageImageModel messageImageModel = new Gson().fromJson(taxi.getMsg(), MessageImageModel.class);
                    if (messageImageModel != null) {
                        // The duplicate check compares the message's time with the time stored
                        // below, so a message sent again with the same time is not shown again
                        // while its dialog is open.
                        if (messageImageModel.getType() == MessageImageModel.TEXT_MESSAGE && !timeInfoServer.equals(messageImageModel.getTime())) {
                            new UtilView();
                             UtilView.showDialogWithContent(getContext(), "Thông báo từ server", messageImageModel.getContent(), new DialogInterface.OnDismissListener() {
                                 @Override
                                 public void onDismiss(DialogInterface dialog) {
                                     timeInfoServer = "";
                                 }
                             });
                            timeInfoServer = messageImageModel.getTime();
                        }
                        getApp().Logs.writeLog("BookFragment", "onSyncedData", "hien thong bao lenh 35: " + new Gson().toJson(messageImageModel));
                    }
                }

                // The lost-meter notice follows the sync's flag. closeThongBao removes it only
                // while it is the text shown.
                if (taxi != null) {

                    if (taxi.isMatDongHo()) {
                        showThongBao(getString(R.string.thongbao_mat_dongho));
                        getApp().Logs.writeLog("BookFragment", "onSyncedData", "hien thong bao mat dong ho ");
                    } else {
                        closeThongBao(getString(R.string.thongbao_mat_dongho));
                    }
                }

            }
        } catch (Exception e) {
            // Errors are printed only. Views already updated by this sync keep their new values.
            e.printStackTrace();
        }
    }


    /**
     * The two address texts are the source of truth: each row is shown only when its text is
     * non-empty, and an empty row also clears its map route. The card is hidden only when both
     * texts are empty. The divider viewAddress appears only when both rows are visible. For
     * example, a pickup text with no destination shows the card with the pickup row and no
     * divider.
     */
    private void updateViewAddress() {

        // With no customer, the pickup text is cleared, and the destination text is cleared too
        // unless the driver entered it.
        if (getApp().getRootTaxiModel().getThongTinKhachHang() == null) {
            // Xoa dia chi
            txtContentDonKhach.setText("");
            if (!getApp().isEditDiemDen.getValue()) {
                txtDiemKhachDen.setText("");
            }
        }

        // Single-line display follows the user setting for both addresses.
        txtContentDonKhach.setSingleLine(getApp().getSettingUser().isSingleAddress());
        txtDiemKhachDen.setSingleLine(getApp().getSettingUser().isSingleAddress());


        if (txtContentDonKhach.getText().toString().isEmpty()) {
            llAddressDiemDon.setVisibility(View.GONE);
            viewAddress.setVisibility(View.GONE);
            clearDiemDon();
        } else {
            llAddressDiemDon.setVisibility(View.VISIBLE);
            viewAddress.setVisibility(View.GONE);
        }

        if (txtDiemKhachDen.getText().toString().isEmpty()) {
            llAddressDiemDen.setVisibility(View.GONE);
            viewAddress.setVisibility(View.GONE);
            clearDiemDen();
        } else {
            llAddressDiemDen.setVisibility(View.VISIBLE);
            viewAddress.setVisibility(View.VISIBLE);
        }

        if (txtContentDonKhach.getText().toString().isEmpty() && txtDiemKhachDen.getText().toString().isEmpty()) {
            cardViewAddress.setVisibility(View.GONE);
        } else {
            cardViewAddress.setVisibility(View.VISIBLE);
        }


        if (llAddressDiemDon.getVisibility() == View.GONE || llAddressDiemDen.getVisibility() == View.GONE) {
            viewAddress.setVisibility(View.GONE);
        } else viewAddress.setVisibility(View.VISIBLE);

    }


    /**
     * Rearranges panels for state 5, state 6 and all other states, then fills customer fields,
     * tags and routes from object. A null object clears only the pickup text. The saved
     * driver-entered destination is applied last in every case.
     */
    private void updateViewKhachHang(final ThongTinKhachHang object) {
        // The call row starts hidden and is shown again below whenever the customer has a phone.
        llActionCall.setVisibility(View.GONE);

        // State 5: the customer card and controls are shown and the driver panels hidden. The
        // slide bar appears for isKDV with the start label, and the button flipper is visible only
        // with IsSongSong on.
        if (getApp().getRootTaxiModel().getState() == DANG_DON_KHACH) {
            cardViewInfoCustomer.setVisibility(View.VISIBLE);
            // getHashMapNhanDon(id) is true once the pickup has been accepted; addXacNhanDon saves
            // it on a status 1 reply. Until then, the details under the overlay stay invisible.
            if (object == null || !getApp().getHashMapNhanDon(object.getId())) {
                rootView.findViewById(R.id.ll_info_customer).setVisibility(View.INVISIBLE);
            } else {
                rootView.findViewById(R.id.ll_info_customer).setVisibility(View.VISIBLE);
            }

            llInfoDriver.setVisibility(View.GONE);
            if (cvInfoDriver != null) cvInfoDriver.setVisibility(View.GONE);
            llInfoCustomer.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            llControlKhachHang.setVisibility(View.VISIBLE);
            if (getApp().isKDV()) {
                if (unlockBar != null) {
                    unlockBar.setVisibility(View.VISIBLE);
                    unlockBar.setTextLabel(getString(R.string.unlock_instructions));
                }
            }

            llFaceMeter.setVisibility(View.GONE);
            if (getApp().IsSongSong.getValue() == true) {
                switcherState.setVisibility(View.VISIBLE);
            } else {
                switcherState.setVisibility(View.GONE);
            }

        } else if (getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH) {
            rootView.findViewById(R.id.ll_info_customer).setVisibility(View.VISIBLE);
            if (getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                view1.setVisibility(View.VISIBLE);
                cardViewInfoCustomer.setVisibility(View.GONE);
                addXacNhanDon(object, false);
            } else {
                llStatusConnect.setVisibility(View.VISIBLE);
                llInfoCustomer.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
            }

            llInfoCustomer.setVisibility(View.GONE);
            llControlKhachHang.setVisibility(View.GONE);
            // For isKDV the slide bar ends the trip, so the end button is hidden. Others end the
            // trip with btnStateChokhachByKetthuc.
            if (getApp().isKDV() && unlockBar != null) {
                unlockBar.setVisibility(View.VISIBLE);
                unlockBar.setTextLabel(getString(R.string.unlock_instructions_ketthuc));
                btnStateChokhachByKetthuc.setVisibility(View.GONE);
            } else {
                btnStateChokhachByKetthuc.setVisibility(View.VISIBLE);
            }
            switcherState.setVisibility(View.VISIBLE);
            if (cvInfoDriver != null) cvInfoDriver.setVisibility(View.GONE);
            // The driver panel returns in state 6 only when there is no customer and IsSongSong is
            // off.
            if (getApp().getRootTaxiModel().getThongTinKhachHang() != null ||
                    getApp().IsSongSong.getValue() == true) {
                llInfoDriver.setVisibility(View.GONE);
            } else {
                llInfoDriver.setVisibility(View.VISIBLE);
            }

        } else {
            // Any other state shows the driver panel that matches isKDV and hides every customer
            // control and the meter face.
            llStatusConnect.setVisibility(View.VISIBLE);

            if (getApp().isKDV()) {
                cvInfoDriver.setVisibility(View.VISIBLE);
                llInfoDriver.setVisibility(View.GONE);
            } else {
                if (cvInfoDriver != null) cvInfoDriver.setVisibility(View.GONE);
                llInfoDriver.setVisibility(View.VISIBLE);
            }
            if (unlockBar != null) unlockBar.setVisibility(View.GONE);
            llControlKhachHang.setVisibility(View.GONE);
            switcherState.setVisibility(View.VISIBLE);
            llFaceMeter.setVisibility(View.GONE);
            llInfoCustomer.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
        }
        // The pickup text changes only in state 5 and only when the address differs from what is
        // shown; this avoids resetting size and layout on every sync.
        if (object != null) {


            if (object.getLocation() != null && object.getLocation().getAddr() != null
                    && !object.getLocation().getAddr().equals(txtContentDonKhach.getText().toString())
                    && getApp().getRootTaxiModel().getState() == DANG_DON_KHACH) {

                txtContentDonKhach.setText(object.getLocation().getAddr());
                if (getApp().getSettingUser().getSizeDonKhach() != 0) {
                    txtContentDonKhach.setTextSize(getApp().getSettingUser().getSizeDonKhach());
                }
                updateViewAddress();
            }


            // In state 6 the pickup text is emptied, so updateViewAddress (called from other
            // paths) hides the pickup row and clears its route.
            if (getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH) {
                txtContentDonKhach.setText("");
                if (getApp().getSettingUser().getSizeDonKhach() != 0) {
                    txtContentDonKhach.setTextSize(getApp().getSettingUser().getSizeDonKhach());
                }

            }

            // Redraw the pickup route only when it is missing or belongs to another customer
            boolean isUpdatePolyline;
            if (diemdonPolyline == null || diemdonPolyline.getTag() == null) {
                isUpdatePolyline = true;
            } else {
                isUpdatePolyline = (int) diemdonPolyline.getTag() != object.getId();
            }

            // A pickup route is requested only with the map ready, a visible non-empty pickup row
            // and a location. It starts from the synced position. findDirections drops the call
            // while another request runs, so a redraw may wait for a later sync.
            if (isUpdatePolyline && isMapReady && llAddressDiemDon.getVisibility() == View.VISIBLE
                    && !txtContentDonKhach.getText().toString().isEmpty() && object.getLocation() != null) {
                findDirections(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), object.getLocation().getLat(), object.getLocation().getLng(), "driving", true, 0);

            }
            // The server's destination is applied once per customer. This needs state 6, no
            // driver-entered destination, non-zero coordinates, a non-empty address that differs
            // from the one shown, and a customer id other than idCuocDiemDen.
            if (object.getEnd() != null && object.getEnd().getAddr() != null
                    && !(object.getEnd().getAddr().equals(txtDiemKhachDen.getText().toString()) || object.getEnd().getAddr().isEmpty()) &&
                    (idCuocDiemDen != object.getId()) && isMapReady &&
                    getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH && !getApp().isEditDiemDen.getValue() &&
                    object.getEnd().getLat() != 0 && object.getEnd().getLng() != 0) {


                if (object.getEnd().getAddr() != null && !object.getEnd().getAddr().isEmpty()) {
                    // setupDiemDen, which saves the destination, fills the text and requests the
                    // route, runs only while no route is stored for this customer id.
                    if (hashMapPolylineDiemDen.get(object.getId()) == null && isMapReady && getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH && !getApp().isEditDiemDen.getValue() &&
                            object.getEnd().getLat() != 0 && object.getEnd().getLng() != 0 && object.getEnd().getAddr() != null && !object.getEnd().getAddr().isEmpty()) {

                        setupDiemDen(new it.mahd.taxidriver.model.Location(object.getEnd()));

                    }
                } else {
                    txtDiemKhachDen.setText("Không có địa chỉ điểm đến");
                }
                // Reached only once the map is ready, so an update before that leaves the id
                // unrecorded and a later call draws the destination.
                idCuocDiemDen = object.getId();
                getApp().isEditDiemDen.setValue(false);
            }
            // The name row is shown when the customer has a name and hidden otherwise. A non-zero
            // size setting is applied to name and note.
            if (object.getName() != null && !object.getName().equals(txtName.toString())) {
                txtName.setVisibility(View.VISIBLE);
                txtName.setText(object.getName());
                if (getApp().getSettingUser().getSizeNameCustomer() != 0) {
                    txtName.setTextSize(getApp().getSettingUser().getSizeNameCustomer());
                }
            } else {
                txtName.setVisibility(View.GONE);
            }
            if (object.getNote() != null && !object.getNote().equals(txtNote) && !object.getNote().isEmpty()) {
                txtNote.setVisibility(View.VISIBLE);
                txtNote.setText("Ghi chú: " + object.getNote());
                if (getApp().getSettingUser().getSizeNameCustomer() != 0) {
                    txtNote.setTextSize(getApp().getSettingUser().getSizeNameCustomer());
                }
            } else {
                txtNote.setVisibility(View.GONE);
            }
            // The phone text is blank until the ride is accepted, but the call row is still shown.
            // The call handler in onClick checks acceptance again before dialing. The phone uses
            // the name size plus 8, for example 14 gives 22.
            if (object.getPhone() != null) {
                txtPhoneNumber.setText(getApp().getHashMapNhanDon(object.getId()) ? object.getPhone() : "");
                llActionCall.setVisibility(View.VISIBLE);
                if (getApp().getSettingUser().getSizeNameCustomer() != 0) {
                    txtPhoneNumber.setTextSize(getApp().getSettingUser().getSizeNameCustomer() + 8);

                }
            }


            // Tags are keyed by their label string, so repeated syncs update one tag instead of
            // adding more. The promotion and route-price tags open their dialogs with the customer
            // as read from the root model at tap time.
            if (object.getIsselloff()) {
                addStautsCustomerViewGroup(getString(R.string.txt_khuyen_mai), getString(R.string.txt_khuyen_mai), R.drawable.shape_rectangle_fill_red, 17, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfoPromotion(getApp().getRootTaxiModel().getThongTinKhachHang());
                    }
                });
            } else {
                removeStautsCustomerViewGroup(getString(R.string.txt_khuyen_mai));
            }
            if (object.getIdBangGiaTuyen() != 0 && object.getBangGiaTuyen() != null) {
                addStautsCustomerViewGroup(getString(R.string.txt_tuyen), getString(R.string.txt_tuyen), R.drawable.shape_rectangle_fill_red, 17, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBangGiaTuyen(getApp().getRootTaxiModel().getThongTinKhachHang());
                    }
                });
            } else {
                removeStautsCustomerViewGroup(getString(R.string.txt_tuyen));
            }

            // Money and distance tags appear only for isKDV. The money is rounded to whole units,
            // for example 125400.6 becomes 125401 and is formatted with a trailing "đ".
            if (object.getMoney() != 0 && getApp().isKDV()) {
                addStautsCustomerViewGroup(UtilView.getFormatNumble().format(Math.round(object.getMoney())) + "đ", getString(R.string.tag_money), 0, 17, null);
            } else {
                removeStautsCustomerViewGroup(getString(R.string.tag_money));
            }
            // Metres to kilometres, rounded to a whole number: 12345 m gives round(12.345) = 12,
            // shown as "12Km", and 12600 m gives 13.
            if (object.getDistance() != 0 && getApp().isKDV()) {
                addStautsCustomerViewGroup(UtilView.getFormatNumble().format(Math.round(object.getDistance() / 1000.0)) + "Km", getString(R.string.tag_distance), 0, 17, null);
            } else {
                removeStautsCustomerViewGroup(getString(R.string.tag_distance));
            }


            // Marks this customer id as shown in the app's map.
            getApp().infoCustomeShowed.put(object.getId(), true);
        } else {
            txtContentDonKhach.setText("");
        }
        // A driver-entered destination (edit flag set, saved address non-empty) overrides the
        // destination text. Its route is requested only when nothing is stored under key 0, the
        // key handleGetDirectionsResult uses while the edit flag is set.
        if (getApp().getLocationDiemDen() != null
                && getApp().getLocationDiemDen().getAddr() != null
                && !getApp().getLocationDiemDen().getAddr().isEmpty() && getApp().isEditDiemDen.getValue()) {
            txtDiemKhachDen.setText(getApp().getLocationDiemDen().getAddr());
            if (hashMapPolylineDiemDen.get(0) == null) {
                setupDiemDen(getApp().getLocationDiemDen());
            }

        }
    }


    /**
     * Adds a status label to llStatusCustomer, or updates the text of the one with the same tag.
     */
    private void addStautsCustomer(final String addStr, String tag, int backgroundColor, float size, View.OnClickListener click) {

        // Matching is done by the title's String tag, so every child must carry a String tag.
        TextView textView = checkStautsCustomer(tag);
        if (textView != null) {
            textView.setText(addStr);
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View convertView = inflater.inflate(R.layout.status_customer_item, null);
        TextView txtTitle = convertView.findViewById(R.id.txtTitle);
        // Here a non-zero backgroundColor is a color value: it tints the transparent shape with
        // MULTIPLY and also colors the text. addStautsCustomerViewGroup treats the same argument
        // as a drawable id instead.
        if (backgroundColor != 0) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_rectangle_fill_transparent);

            int color = backgroundColor;
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            txtTitle.setBackground(drawable);
            txtTitle.setTextColor(backgroundColor);
        }
        txtTitle.setText(addStr);
        txtTitle.setTag(tag);
        if (size > 0) {
            txtTitle.setTextSize(size);
        }
        if (click != null) {
            convertView.setOnClickListener(click);
        }
        llStatusCustomer.addView(convertView);


    }

    /**
     * An existing tag only gets its text replaced; its click listener and background stay as first
     * added. backgroundColor here is a drawable resource id.
     */
    private void addStautsCustomerViewGroup(final String addStr, String tag, int backgroundColor, float size, View.OnClickListener click) {
        TextView textView = checkStautsCustomerViewGroup(tag);
        if (textView != null) {
            textView.setText(addStr);
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.status_customer_item, null);
        // The tag is set on both the item view and its title, because the lookup reads the title
        // while removal reads the item.
        convertView.setTag(tag);
        TextView txtTitle = convertView.findViewById(R.id.txtTitle);
        if (backgroundColor != 0) {
            txtTitle.setBackground(ContextCompat.getDrawable(getContext(), backgroundColor));
        }
        txtTitle.setText(addStr);
        txtTitle.setTag(tag);
        if (size > 0) {
            txtTitle.setTextSize(size);
        }
        if (click != null) {
            convertView.setOnClickListener(click);
        }
        tagGroup.addView(convertView);
    }

    /**
     * Returns the first title whose String tag equals item, or null when there is none.
     */
    private TextView checkStautsCustomer(String item) {
        int count = llStatusCustomer.getChildCount();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View itemview = llStatusCustomer.getChildAt(i);
                if (itemview != null) {
                    TextView textView = itemview.findViewById(R.id.txtTitle);
                    if (textView != null && ((String) textView.getTag()).equals(item)) {
                        return textView;
                    }
                }
            }
        }
        return null;
    }

    private TextView checkStautsCustomerViewGroup(String item) {
        int count = tagGroup.getChildCount();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View itemview = tagGroup.getChildAt(i);
                if (itemview != null) {
                    TextView textView = itemview.findViewById(R.id.txtTitle);
                    if (textView != null && ((String) textView.getTag()).equals(item)) {
                        return textView;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes children of llStatusCustomer whose title tag equals item.
     */
    private void removeStautsCustomer(String item) {
        int count = llStatusCustomer.getChildCount();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View itemview = llStatusCustomer.getChildAt(i);
                if (itemview != null) {
                    TextView textView = itemview.findViewById(R.id.txtTitle);
                    if (textView != null && ((String) textView.getTag()).equals(item)) {
                        llStatusCustomer.removeViewAt(i);
                    }
                }
            }
        }
        return;
    }

    /**
     * Removes children of tagGroup by the tag on the item view itself. The tag must be a String.
     */
    private void removeStautsCustomerViewGroup(String item) {
        int count = tagGroup.getChildCount();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View itemview = tagGroup.getChildAt(i);
                if (itemview != null) {
                    if (itemview != null && ((String) itemview.getTag()).equals(item)) {
                        tagGroup.removeViewAt(i);
                    }
                }

            }
        }
        return;
    }


    /**
     * The offer is ignored while a trip is in state 5 or 6, or when its id equals the last one
     * offered. lastDieuXeId keeps the last offer id.
     */
    private void NhanDieuXe(TaxiModel taxiModel) {
        if (taxiModel.getState() != DANG_DON_KHACH && taxiModel.getState() != DANG_CHO_KHACH && !lastDieuXeId.equals(taxiModel.getId())) {
            lastDieuXeId = taxiModel.getId();
            int count = 0;
            // When an offer is still on screen, its count is carried over so the new dialog shows
            // one more. For example, a second offer arriving over the first shows 2, while an
            // offer with no dialog open shows 1.
            if (DieuxeDialog.isShowing()) {
                count = DieuxeDialog.count;
                DieuxeDialog.dismiss();
            }
            DieuxeDialog = new DieuXeDialog(getContext());
            DieuxeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            DieuxeDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            DieuxeDialog.setContentView(R.layout.dieuxe_dialog);
            DieuxeDialog
                    .getWindow()
                    .setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
            final ProgressBar progressBar = DieuxeDialog.findViewById(R.id.progress_bar);
            final BlinkTextView txtTip = DieuxeDialog.findViewById(R.id.txt_tip);
            final RelativeLayout llBackground = DieuxeDialog.findViewById(R.id.ll_background_dieuxe);
            final RippleBackground rippleBackground = DieuxeDialog.findViewById(R.id.ripple_background_dieuxe);
            final Button btnTuChoi = DieuxeDialog.findViewById(R.id.btn_tuchoi_dialog);
            final LinearLayout llSoCuocDieu = DieuxeDialog.findViewById(R.id.ll_socuoc_dieu);
            final TextView txtSoCuocDieu = DieuxeDialog.findViewById(R.id.txt_socuoc_dieu);
            final TextView txtTitleAddress = DieuxeDialog.findViewById(R.id.title_address_person);
            final Button btnNhanDiem = DieuxeDialog.findViewById(R.id.btnNhanDiem);
            txtSoCuocDieu.setText(String.valueOf(count + 1));
            // With tungdiem on, the counter is shown and the reject button is hidden. Accepting
            // then sends 100 instead of 6.
            if (getApp().getConfigServer().getTungdiem()) {
                llSoCuocDieu.setVisibility(View.VISIBLE);
                txtTitleAddress.setVisibility(View.GONE);
                btnTuChoi.setVisibility(View.GONE);

            } else {
                llSoCuocDieu.setVisibility(View.GONE);
                txtTitleAddress.setVisibility(View.VISIBLE);
                btnTuChoi.setVisibility(View.VISIBLE);
            }
            // The count is parsed back from the label, so the stored count always equals the
            // number shown.
            DieuxeDialog.count = Integer.valueOf(txtSoCuocDieu.getText().toString());

            final BlinkTextView titleCount = DieuxeDialog.findViewById(R.id.nhan_diem_count);
            txtTip.setFadingDuration(300);
            titleCount.setFadingDuration(1000);
            titleCount.setDelayAfterFadein(0);
            titleCount.setDelayAfterFadeout(0);
            // The bar counts in tenths of a second. A 15 s countdown gives max 150 and a 15000 ms
            // timer ticking every 100 ms. With 7340 ms left, progress is 7340 / 100 = 73 and the
            // label shows "7s".
            progressBar.setMax(Integer.valueOf(getApp().getConfigServer().getCountdown()) * 10);
            Log.d("testViewDialog", "ma code 0");
            rippleBackground.startRippleAnimation();
            if (countTimer != null) {
                countTimer.cancel();
                countTimer = null;

            }
            countTimer = new CountDownTimer(Integer.valueOf(getApp().getConfigServer().getCountdown()) * 1000, 100) {
                public void onTick(final long millisUntilFinished) {
                    // The tick arrives on the main thread that created the timer, so posting to a
                    // new main-thread Handler only defers the view update to the next loop turn.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            titleCount.setText(millisUntilFinished / 1000 + "s");
                            progressBar.setProgress((int) millisUntilFinished / 100);
                            Log.d("timer", "timer:" + millisUntilFinished);

                        }
                    });

                }

                // When time runs out, the dialog only closes and no reply is sent.
                public void onFinish() {
                    DieuxeDialog.dismiss();
                }
            };

            // The one-touch setting accepts with a tap anywhere on the background; otherwise the
            // driver must slide the bar. Both paths stop the countdown first and send 100 or 6
            // according to tungdiem.
            if (getApp().getSettingUser().isOneTouch()) {
                llBackground.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (countTimer != null) {
                            countTimer.cancel();
                        }
                        if (getApp().getConfigServer().getTungdiem()) {
                            pushServerCommand(100);
                        } else {
                            pushServerCommand(6);
                        }

                        DieuxeDialog.dismiss();
                    }
                });
                txtTip.setVisibility(View.VISIBLE);
            } else {
                UnlockBar slideToSelectInfo = DieuxeDialog.findViewById(R.id.slide_to_select);
                slideToSelectInfo.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                    @Override
                    public void onUnlock() {
                        if (countTimer != null) {
                            countTimer.cancel();
                        }
                        if (getApp().getConfigServer().getTungdiem()) {
                            pushServerCommand(100);
                        } else {
                            pushServerCommand(6);
                        }

                        DieuxeDialog.dismiss();

                    }
                });
                txtTip.setVisibility(View.GONE);
            }
            // Rejecting closes the dialog and sends 101, but leaves the countdown running. Its
            // onFinish then dismisses a dialog that is already closed.
            btnTuChoi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DieuxeDialog.dismiss();
                    pushServerCommand(101);

                }
            });

            countTimer.start();
            // Only a cancel, such as back or an outside tap, pauses the sound. Dismissals from the
            // buttons or the timer do not.
            DieuxeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    HXSound.pause();
                }
            });
            new HttpParamsList();

            DieuxeDialog.show();


        }
    }

    /**
     * The overlay is requested while the ride id has not been accepted. After acceptance, isShow
     * is false, which removes an existing overlay.
     */
    private void stateDonKhach(TaxiModel taxiModel) {
        final TaxiModelNew taxiModelNew = (TaxiModelNew) taxiModel;
        ThongTinKhachHang thongTinKhachHang = taxiModelNew.getThongTinKhachHang();

        if (thongTinKhachHang != null) {
            addXacNhanDon(thongTinKhachHang, !getApp().getHashMapNhanDon(thongTinKhachHang.getId()));
        }
    }

    /**
     * Shows or removes the confirm-pickup overlay on the customer card. With isShow false, an
     * existing overlay is removed and the phone and details are revealed. With isShow true and no
     * overlay yet, one is added that covers the card exactly.
     */
    private void addXacNhanDon(final ThongTinKhachHang thongTinKhachHang, boolean isShow) {
        if (cardViewInfoCustomer != null) {

            if (cardViewInfoCustomer.findViewWithTag(TAG_XACNHAN_DON) != null) {//da ton tai viewxac_nhan_don_khach
                if (!isShow) {
                    cardViewInfoCustomer.removeView(cardViewInfoCustomer.findViewWithTag(TAG_XACNHAN_DON));
                    rootView.findViewById(R.id.ll_info_customer).setVisibility(View.VISIBLE);
                    // The phone number is shown only once this ride id is recorded as accepted.
                    // Otherwise, and when state 1 clears the overlay with no customer, the field
                    // is set to an empty string.
                    txtPhoneNumber.setText(thongTinKhachHang != null && getApp().getHashMapNhanDon(thongTinKhachHang.getId()) ? thongTinKhachHang.getPhone() : "");
                    getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "Dong giao dien nhan don hien thong tin khach hang: "
                            + new Gson().toJson(thongTinKhachHang));
                }
            } else {
                // The height is 0 before the card has been laid out. No overlay is added then, and
                // a later sync that reaches stateDonKhach tries again.
                heightCustome = cardViewInfoCustomer.getHeight();

                getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "chieu cao cua view nhan don : " + heightCustome);

                if (isShow && heightCustome > 0) {

                    LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View xacNhanDon = mInflater.inflate(R.layout.view_xacnhan_don_khach, null);
                    xacNhanDon.setTag(TAG_XACNHAN_DON);
                    // Consuming every touch keeps taps from reaching the card views underneath
                    // while the overlay covers them.
                    xacNhanDon.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });

                    Button btnNhanDon = (Button) xacNhanDon.findViewById(R.id.btnNhanDon);

                    btnNhanDon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            getApp().Logs.writeLog("BookFragment", "addXacNhanDon",
                                    String.format("User %s đã nhấn xác nhận đón cuốc xe id = %s", getApp().getSetting().getUser(),
                                            thongTinKhachHang.getId()));

                            // The server is called only after the driver confirms in the dialog.
                            // The request carries the session token, and a dot loading dialog
                            // stays up until the reply.
                            UtilView.showDialogComfirm(getActivity(), "Xác nhận", "Khi xác nhận đón khách hệ thống sẽ hiển thị SĐT của KH, bắt buộc phải đi đón khách và không thể hủy cuốc", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {

                                        HttpParamsList params1 = new HttpParamsList();
                                        params1.put("token", getApp().Token.getValue());
                                        final Dialog dialogLoading = UtilView.getDialogLoadingDot(getActivity(), 0);
                                        dialogLoading.show();
                                        new RequestServer(RequestServer.POST, params1, null, null, 30000,
                                                new RequestServer.ResultServerInterface() {
                                                    @Override
                                                    public void OnResultListener(String data) {
                                                        if (dialogLoading != null && dialogLoading.isShowing())
                                                            dialogLoading.dismiss();

                                                        // A null reply closes the loader and shows nothing,
                                                        // so the overlay stays and the driver can try again.
                                                        if (data != null) {
                                                            try {
                                                                JSONObject object = new JSONObject(data);
                                                                // Status 1 saves the ride as accepted and re-enters
                                                                // this method with isShow false, which removes the
                                                                // overlay and shows the phone. Any other status
                                                                // shows the server's message, and the overlay stays.
                                                                if (object.getInt("status") == 1) {

                                                                    getApp().saveHashMapNhanDon(thongTinKhachHang.getId(), true);
                                                                    rootView.findViewById(R.id.ll_info_customer).setVisibility(View.VISIBLE);

                                                                    getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "Tai xe nhan nhan don: "
                                                                            + new Gson().toJson(thongTinKhachHang));


                                                                    addXacNhanDon(thongTinKhachHang, false);
                                                                } else {
                                                                    String error = object.getString("message");
                                                                    UtilView.showDialogComfirmNotCancel(getActivity(), "Thông báo",
                                                                            "Xác nhận đón cho cuốc xe " + thongTinKhachHang.getId() + " không thành công vui lòng thử lại sau (" +
                                                                                    error + ")", null);

                                                                    getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "Xay ra loi 1 error = " + error);
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                UtilView.showDialogComfirmNotCancel(getActivity(), "Thông báo",
                                                                        "Xác nhận đón cho cuốc xe " + thongTinKhachHang.getId() + " không thành công vui lòng thử lại sau (" +
                                                                                e.getMessage() + ")", null);

                                                                getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "Đã có lỗi 2 xảy ra vui lòng thử lại! error = " + e.getMessage());
                                                            }
                                                        }
                                                    }
                                                }, new RequestServer.ErrorServerInterface() {
                                            // Network failures show the error text in a
                                            // non-cancelable dialog and are logged. The overlay
                                            // stays for another try.
                                            @Override
                                            public void OnErrorListener(String error) {
                                                UtilView.showDialogComfirmNotCancel(getActivity(), "Thông báo",
                                                        "Xác nhận đón cho cuốc xe " + thongTinKhachHang.getId() + " không thành công vui lòng thử lại sau (" +
                                                                error + ")", null);

                                                getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "Đã có lỗi 5 xảy ra vui lòng thử lại! error = " + error);

                                            }
                                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.XacNhanDonKhach(getActivity()));
                                    }
                                }
                            });
                        }
                    });

                    // Rejecting goes through the driver-cancel confirmation, which sends command
                    // 15 when confirmed.
                    Button btnHuy = (Button) xacNhanDon.findViewById(R.id.btnTuChoi);
                    btnHuy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showConfirmDialog(R.id.btn_state_donkhach_laixehuy);
                        }
                    });

                    xacNhanDon.findViewById(R.id.btnShowInfo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showWhatNew();
                        }
                    });

                    // The details are hidden under the overlay and shown again when it is removed.
                    rootView.findViewById(R.id.ll_info_customer).setVisibility(View.INVISIBLE);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The overlay gets the measured card height so it covers the card without
                    // changing its size.
                    layoutParams.height = heightCustome;

                    cardViewInfoCustomer.addView(xacNhanDon, layoutParams);
                    getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "Hien giao dien nhan don: "
                            + new Gson().toJson(thongTinKhachHang));
                }
            }
        }
    }

    /**
     * Shows the address popup menu. Reflection on PopupMenu's private mPopup helper calls
     * setForceShowIcon(true); if that field or method is not found, the error is printed and the
     * menu shows without icons.
     */
    void showPopupWindow(View view) {

        PopupMenu popup = new PopupMenu(getActivity(), view);

        try {
            for (Field field : popup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pickup button gets popupmenu and every other anchor gets popup_in_chokhach. Both
        // size items open the same pickup and destination size dialog.
        if (view.getId() == R.id.btn_action_menu_diemdon) {
            popup.getMenuInflater().inflate(R.menu.popupmenu, popup.getMenu());
        } else {
            popup.getMenuInflater().inflate(R.menu.popup_in_chokhach, popup.getMenu());
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_change_size_diemden:

                        showDialogChangeSizeOnBottom(R.id.action_chage_size);

                        break;

                    case R.id.action_change_size_diemdon:

                        showDialogChangeSizeOnBottom(R.id.action_chage_size);

                        break;

                    // Destination reload draws from the root model's lat/lng, not from its
                    // ThongTinDinhVi position. findDirections drops it while another request runs.
                    case R.id.action_reload_route_diemden:

                        if (getApp().getLocationDiemDen() != null) {

                            findDirections(getApp().getRootTaxiModel().getLat(), getApp().getRootTaxiModel().getLng(),
                                    getApp().getLocationDiemDen().getLat(), getApp().getLocationDiemDen().getLng(), "driving", true, 1);
                        } else {
                            Toast.makeText(getActivity(), "Không có thông tin điểm đến", Toast.LENGTH_LONG).show();
                        }

                        break;

                    // Pickup reload uses the app's stored customer and draws route type 0.
                    case R.id.action_reload_route_diemdon:

                        if (getApp().getThongTinKhachHang() != null && getApp().getThongTinKhachHang().getLocation() != null) {

                            findDirections(getApp().getRootTaxiModel().getLat(), getApp().getRootTaxiModel().getLng(),
                                    getApp().getThongTinKhachHang().getLocation().getLat(), getApp().getThongTinKhachHang().getLocation().getLng(), "driving", true, 0);

                        } else {
                            Toast.makeText(getActivity(), "Không có thông tin điểm đón", Toast.LENGTH_LONG).show();
                        }

                        break;
                }
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    /**
     * Cancel menu for the pickup card. The chosen item id goes to showConfirmDialog, where
     * action_menu_customer_cancel sends 8 and action_menu_taixe_cancel sends 15 after
     * confirmation.
     */
    void showPopupCancel(View view) {

        PopupMenu popup = new PopupMenu(getActivity(), view);

        try {
            for (Field field : popup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.getMenuInflater().inflate(R.menu.popup_menu_cancel_donkhach, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showConfirmDialog(item.getItemId());
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    /**
     * Bottom sheet with a seek bar from 0 to 40. Moving it changes text sizes live, and releasing
     * it saves the size in the user settings.
     */
    public void showDialogChangeSizeOnBottom(final int viewId) {
        ViewHolder holder = new ViewHolder(R.layout.setting_textview_dialog);
        final DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setContentHolder(holder)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setExpanded(false)
                .setContentBackgroundResource(android.R.color.transparent)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOverlayBackgroundResource(R.color.black_with_alpha)
                .create();
        SeekBar seekBar = (SeekBar) dialog.getHolderView().findViewById(R.id.change_size_text);
        seekBar.setMax(40);

        // Only the two action_chage_size ids are known here; the popup menus' size items pass
        // action_chage_size, the pickup and destination size. Any other id leaves the bar at 0,
        // changes no text live, and saves nothing.
        switch (viewId) {
            case R.id.action_chage_size:
                seekBar.setProgress(getApp().getSettingUser().getSizeDonKhach());
                break;

            case R.id.action_chage_size_sdt:
                seekBar.setProgress(getApp().getSettingUser().getSizeNameCustomer());
                break;
        }

        Log.d("testTextsizw", "gai tri cua chu " + getApp().getSettingUser().getSizeDonKhach());
        // p keeps the latest value so the release handler saves what was shown last.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int p = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                p = progress;
                Log.d("testTextsizw", "gai tri cua chu onProgressChanged " + p);
                // The pickup and destination texts get the value as is. Phone, name and note get
                // the contact size, with the phone 8 larger.
                switch (viewId) {
                    case R.id.action_chage_size:
                        txtContentDonKhach.setTextSize(p);
                        txtDiemKhachDen.setTextSize(p);

                        break;

                    case R.id.action_chage_size_sdt:

                        if (txtPhoneNumber != null)
                            txtPhoneNumber.setTextSize(p + 8);

                        if (txtName != null)
                            txtName.setTextSize(p);

                        if (txtNote != null)
                            txtNote.setTextSize(p);
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("testTextsizw", "gai tri cua chu tao onStopTrackingTouch " + p);
                // Releasing below 10 snaps the bar to 10 before saving. For example, release at 6
                // sets the bar to 10 and stores 10. setProgress also fires onProgressChanged, so
                // the texts show size 10 too.
                if (p < 10) {
                    p = 10;
                    seekBar.setProgress(10);
                }

                // The settings object is changed and written back whole as JSON, so other user
                // settings keep their values.
                switch (viewId) {
                    case R.id.action_chage_size:

                        SettingUserModel settingUserModel = getApp().getSettingUser();
                        settingUserModel.setSizeDonKhach(p);
                        settingUserModel.setSizeDiemDen(p);

                        getApp().SettingUser.setValue(new Gson().toJson(settingUserModel));

                        break;

                    case R.id.action_chage_size_sdt:

                        SettingUserModel settingUserModel1 = getApp().getSettingUser();
                        settingUserModel1.setSizeNameCustomer(p);

                        getApp().SettingUser.setValue(new Gson().toJson(settingUserModel1));
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Both items open the same size dialog.
     */
    private void showPopupMenu() {
        // inflate menu
        PopupMenu popup = new PopupMenu(getContext(), cardView);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_donkhach, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_settings_textsize_diemden:
                        showDialogChangeSizeOnBottom(R.id.action_chage_size);
                        break;

                    case R.id.action_settings_textsize_diemdon:
                        showDialogChangeSizeOnBottom(R.id.action_chage_size);
                        break;
                }

                return true;
            }
        });
        popup.show();
    }

    /**
     * Runs on each sync in state 6. It refreshes the open trip dialog and route dialog with meter
     * values, fills the meter face, and on the first call of a trip saves the start and zooms in.
     */
    private void stateChoKhach(TaxiModel taxiModel) {
        if (infoCuocDialog != null && infoCuocDialog.isShowing()) {

            TaxiModelNew taxiModelNew = (TaxiModelNew) taxiModel;
            if (taxiModelNew.getThongTinDinhVi() != null) {

                ThongTinDongHo thongTinDongHo = taxiModelNew.getThongTinDinhVi().getThongTinDongHo();
                ThongTinKhachHang thongTinKhachHang = taxiModelNew.getThongTinKhachHang();

                // The trip dialog follows the meter only while no value has been typed, and never
                // for isKDV, whose fare comes from the server.
                if (thongTinDongHo != null && isUpdateInfoCuoc && !getApp().isKDV()) {

                    if (txtMeterMoney != null) {
                        // && binds tighter than ||, so this reads (customer && promotion) ||
                        // isKDV. A promotion ride shows money; otherwise the field shows
                        // kilometres, for example 12340 m as 12.34 through getFormatNumble1.
                        if (thongTinKhachHang != null && thongTinKhachHang.getIsselloff() || getApp().isKDV()) {
                            txtMeterMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
                        } else {
                            txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0));
                        }

                        if (txtMeterMoney.isEnabled()) {
                            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
                        }
                    }

                    updateViewInfoCuoc(thongTinDongHo.getMoney(), thongTinDongHo.getDistance(), thongTinDongHo.getTimeWait(), taxiModelNew.getThongTinKhachHang());
                }
            }
        }

        if (taxiModel != null) {
            TaxiModelNew taxiModelNew = (TaxiModelNew) taxiModel;
            if (taxiModelNew.getThongTinDinhVi() != null) {
                ThongTinDongHo thongTinDongHo = taxiModelNew.getThongTinDinhVi().getThongTinDongHo();

                if (thongTinDongHo != null) {
                    // The meter face shows only when IsSongSong is on; otherwise displayToMeter
                    // hides it.
                    displayToMeter(thongTinDongHo);

                    // cap nhat thong tin tuyen
                    if (infoTuyenDialog != null && infoTuyenDialog.isShowing()) {
                        Log.d("updateDetailTuyen", "cap nhat lai view tuyen");
                        // The route dialog is refreshed only while no kilometres have been typed.
                        // It gets the live distance in km and a new elapsed time when the start
                        // time is known.
                        if (isUpdateInfoTuyen) {
                            if (txtMeterMoney != null) {
                                txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0));
                                if (txtMeterMoney.isEnabled()) {
                                    txtMeterMoney.setSelection(txtMeterMoney.getText().length());
                                }
                            }

                            updateDetailTuyen(thongTinDongHo.getDistance() / 1000.0, getApp().getRootTaxiModel().getThongTinKhachHang());

                            if (txtStartTime != null && !txtStartTime.getText().toString().equals("Không xác định")) {

                                txtTimeTrip.setText(UtilView.timeTrip(txtStartTime.getText().toString(), UtilView.getCurentTime_Hour()));
                            }
                        }
                    }
                }
            }
        }


        // The trip has started: its start is kept, and the "start ride" banner and the zoom to 16
        // happen only once. After that the flag suppresses them on later updates, until something
        // else clears it.
        if (!getApp().isBatDauCuocDisplay.getValue()) {
            saveTripStart((TaxiModelNew) taxiModel);
            UtilView.showDialogState(getContext(), true, "BẮT ĐẦU CUỐC XE");
            zoomMapByIndex(16);

            getApp().isBatDauCuocDisplay.setValue(true);
        }
    }

    /**
     * Keeps when and where the trip started: the first point, and the time and the place (its
     * coordinates as its address) under the key showInfoCuoc and showDetailTuyen read: the
     * customer's id when the booking has an address, else the meter's trip id, else "0".
     */
    private void saveTripStart(TaxiModelNew taxi) {
        // Assumes ThongTinDinhVi is present. Each trip start overwrites any earlier entry with the
        // same key.
        double lat = taxi.getThongTinDinhVi().getLat();
        double lng = taxi.getThongTinDinhVi().getLng();
        ThongTinKhachHang khach = taxi.getThongTinKhachHang();
        ThongTinDongHo dongHo = taxi.getThongTinDinhVi().getThongTinDongHo();
        String key;
        // The key rule is the same one showInfoCuoc and showDetailTuyen use for reading, so a
        // change here must be made there too.
        if (khach != null && khach.getLocation() != null && khach.getLocation().getAddr() != null && !khach.getLocation().getAddr().isEmpty()) {
            key = String.valueOf(khach.getId());
        } else if (dongHo != null && dongHo.getIdCuoc() != null && !dongHo.getIdCuoc().isEmpty()) {
            key = dongHo.getIdCuoc();
        } else {
            key = "0";
        }
        ThongTinDongHo start = new ThongTinDongHo();
        start.setStartTime(UtilView.getCurentTime_Hour());
        // Locale.US makes the decimal separator a dot whatever the device language: 21.0285,
        // 105.8542 becomes "21.02850, 105.85420".
        start.setStartLocation(new it.mahd.taxidriver.model.Location(lat, lng, String.format(Locale.US, "%.5f, %.5f", lat, lng)));
        HashMap<String, ThongTinDongHo> starts = getApp().getHashMapTTDH();
        starts.put(key, start);
        getApp().saveHashMapTTDH(starts);
        // The first point is also saved on its own as the trip's start point.
        getApp().saveDiemDau(new Point(lat, lng));
    }

    /**
     * Zooms to the synced position. While the camera animates, isMapIdle is false so marker
     * updates do not pull the camera away, and it is set back to true 5 s later.
     */
    public void zoomMapByIndex(float index){
        if(mMap!=null){
            if(getApp().getRootTaxiModel()!=null && getApp().getRootTaxiModel().getThongTinDinhVi()!=null){
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng()), index));
                isMapIdle = false;
                handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
            }
        }
    }

    /**
     * The phone is shown only once the ride is accepted. The dialog closes itself after 10 s, and
     * the posted check tests isShowing, so an earlier manual close is harmless.
     */
    private void showInfoPromotion(ThongTinKhachHang thongTinKhachHang) {
        if(thongTinKhachHang == null) return;
        final Dialog infoPromotion = new Dialog(getContext());
        infoPromotion.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoPromotion.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        infoPromotion.setContentView(R.layout.info_promotion);
        TextView txtUserName = (TextView) infoPromotion.findViewById(R.id.txt_user_name_promotion);
        TextView txtPhone = (TextView) infoPromotion.findViewById(R.id.txt_phone_promotion);
        AutofitTextView txtDescription = (AutofitTextView) infoPromotion.findViewById(R.id.txt_description);

        txtUserName.setText(thongTinKhachHang.getName());
        if(getApp().getHashMapNhanDon(thongTinKhachHang.getId())){
            txtPhone.setText(thongTinKhachHang.getPhone());
        }else{
            txtPhone.setText("");
        }
        txtDescription.setText(thongTinKhachHang.getDescription());

        Button btn_ok = (Button) infoPromotion.findViewById(R.id.btn_xacnhan_promotion);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoPromotion != null && infoPromotion.isShowing())
                    infoPromotion.dismiss();
            }
        });

        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (infoPromotion != null && infoPromotion.isShowing())
                            infoPromotion.dismiss();

                    }
                },
                10000);

        infoPromotion.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Slide;
        infoPromotion.show();

    }


    /**
     * Shows a notice instead of the table when there is no route price table.
     */
    private void showBangGiaTuyen(ThongTinKhachHang thongTinKhachHang) {
        if(thongTinKhachHang == null || thongTinKhachHang.getBangGiaTuyen()==null){
            UtilView.showDialogOnTop(getActivity(),"Thông báo","Không có bản giá tuyến!");
            return;
        }
        final Dialog infoBangGiaTuyen = new Dialog(getContext());
        infoBangGiaTuyen.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoBangGiaTuyen.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        infoBangGiaTuyen.setContentView(R.layout.info_banggiatuyen_dialog);
        TextView txtNameBangGia = (TextView) infoBangGiaTuyen.findViewById(R.id.txt_name_banggia);
        txtNameBangGia.setText(thongTinKhachHang.getBangGiaTuyen().getTenTuyen());

        ListView lvInfo = (ListView) infoBangGiaTuyen.findViewById(R.id.lvInfo);
        // Each table row becomes a list item built by Util.getItemBangGiaTuyen.
        lvInfo.setAdapter(new InfoListviewAdapter(getActivity(), R.layout.show_info_listview_item, Util.getItemBangGiaTuyen(thongTinKhachHang.getBangGiaTuyen())));

        Button btnOk = (Button) infoBangGiaTuyen.findViewById(R.id.btn_xacnhan_promotion);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoBangGiaTuyen != null && infoBangGiaTuyen.isShowing())
                    infoBangGiaTuyen.dismiss();
            }
        });

        infoBangGiaTuyen.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Slide;
        infoBangGiaTuyen.show();

    }

    /**
     * Recomputes the trip dialog's figures from a money amount. The discount uses the first
     * condition whose range contains the money, or the customer's flat or percent value when no
     * conditions apply. The net is never below 0.
     */
    private void updateViewInfoCuoc(double money, double km, String time, ThongTinKhachHang thongTinKhachHang) {
        Log.d("BookFragment","test cap nhat view "+isUpdateInfoCuoc);
        boolean isSelloff = thongTinKhachHang!=null?thongTinKhachHang.getIsselloff():false;
        double moneySelloff = 0;

        // A connected Bluetooth meter locks the field and turns live refresh back on, whatever was
        // typed.
        if(getApp().getRootTaxiModel().isConnectBT() && txtMeterMoney!=null)
        {
            txtMeterMoney.setEnabled(false);
            isUpdateInfoCuoc = true;
        }

        // Returns while the dialog views are not bound, for example before showInfoCuoc ran or
        // after the dialog was dropped.
        if(txtNow==null || txtNetMoney==null || txtPromotionMoney==null ) return;

        if(txtEndAddress==null || txtMeterMoney==null) return;

        // With conditions, money 80000 and a percent condition for 0 to 100000 with value 10, the
        // discount is 10 * 80000 / 100 = 8000 and the net shown is 72000. No matching range leaves
        // the discount at 0.
        if(isSelloff){
            ArrayList<ConditionModel> listCondition = Util.filterConditionModel(thongTinKhachHang.getCondition(), getApp().getSetting().getModel(), getApp().getSetting().getSocho());
            if(listCondition!=null && listCondition.size()>0){
                txtNetMoney.setText(UtilView.getFormatNumble().format(money));
                for (ConditionModel item: listCondition) {
                    if(money>=item.getMin() && money<=item.getMax()){
                        moneySelloff = item.getValue();
                        if(thongTinKhachHang.getIspercent())
                            moneySelloff = moneySelloff*money/100;
                        break;
                    }
                }
            }else{
                // With no conditions left after filtering by model and seats, a flat discount is
                // the value itself and a percent discount is applied to the money.
                if(!thongTinKhachHang.getIspercent()){
                    moneySelloff = thongTinKhachHang.getMoneyselloff();
                }else{
                    moneySelloff = thongTinKhachHang.getMoneyselloff()*money/100;
                }
            }
        }

        txtNow.setText(UtilView.getCurentTimeÌnfo2());

        // Promotion rides and isKDV show money and discount in VND. Other rides show kilometres
        // and waiting time instead.
        if((thongTinKhachHang!=null && thongTinKhachHang.getIsselloff()) || getApp().isKDV()){
            txtSubTitle1.setText("TIỀN ĐỒNG HỒ");
            txtSubTitle2.setText("TIỀN KHUYẾN MÃI");
            txtDonVi1.setText("VND");
            txtDonVi2.setText("VND");

            txtPromotionMoney.setText(UtilView.getFormatNumble().format(moneySelloff));

            // A discount larger than the money shows 0 instead of a negative amount.
            double netMoney = money - moneySelloff;
            if(netMoney>= 0){
                txtNetMoney.setText(UtilView.getFormatNumble().format(netMoney));
            }else{
                txtNetMoney.setText(UtilView.getFormatNumble().format(0L));
            }
        }else{
            txtSubTitle1.setText("QUẢNG ĐƯỜNG");
            txtSubTitle2.setText("THỜI GIAN CHỜ");
            txtDonVi1.setText("Km");
            txtDonVi2.setText("");
            txtNetMoney.setText(UtilView.getFormatNumble().format(money));
            txtPromotionMoney.setText(time);
        }


        // isKDV relabels the first figure after the branches above.
        if(getApp().isKDV()){
            txtSubTitle1.setText("TIỀN CUỐC");
        }
    }


    /**
     * Builds the end-of-trip fare dialog from the customer and meter data: start time and place
     * from the saved trip starts, the end address from reverse geocoding, and money and discount.
     * Confirming sends the stop to the meter or the server.
     */
    private void showInfoCuoc(ThongTinKhachHang thongTinKhachHang, ThongTinDongHo thongTinDongHo){
        ThongTinDongHo dongHo = null;
        // Returns at once while a trip dialog exists, open or not. Its two buttons, its cancel
        // listener and state 1 in changeState clear the reference.
        if(infoCuocDialog!=null)
            return;

        // Without meter data, nothing can be priced, so only a toast is shown.
        if(thongTinDongHo==null){
            Toast.makeText(getActivity(),"Chưa có thông tin từ đồng hồ", Toast.LENGTH_LONG).show();
            return;
        }
        Point startPoint = getApp().restoreDiemDau();
        if(startPoint==null)
            startPoint = new Point();

        infoCuocDialog = new Dialog(getContext());
        infoCuocDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        infoCuocDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        infoCuocDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);



        LayoutInflater inflater = LayoutInflater
                .from(getContext());
        v = inflater.inflate(R.layout.detail_trip, null);

        final LinearLayout parentLinearLayout = (LinearLayout)v.findViewById(R.id.parent_linear_layout);

        infoCuocDialog.setContentView(v);
        infoCuocDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so the driver leaves only through its buttons.
        infoCuocDialog.setCancelable(false);

        txtNetMoney = infoCuocDialog.findViewById(R.id.txt_money_detail);

        txtMeterMoney = infoCuocDialog.findViewById(R.id.txt_money_meter);
        txtMeterMoney.setEnabled(false);
        isUpdateInfoCuoc = true;
        // Editing is possible only with no Bluetooth meter and outside isKDV. Both of those take
        // their figures from the device or the server.
        if((getApp().getRootTaxiModel().isConnectBT() && txtMeterMoney!=null) || getApp().isKDV()){
            txtMeterMoney.setEnabled(false);
        }else{
            txtMeterMoney.setEnabled(true);

        }


        txtPromotionMoney = infoCuocDialog.findViewById(R.id.txt_money_promotion);


        TextView txtStartAddress =  infoCuocDialog.findViewById(R.id.txt_start_address);
        txtEndAddress =  infoCuocDialog.findViewById(R.id.txt_end_address);
        TextView txtStartTime =  infoCuocDialog.findViewById(R.id.txt_start_time);
        TextView txtEndTime =  infoCuocDialog.findViewById(R.id.txt_end_time);
        txtNow = infoCuocDialog.findViewById(R.id.txt_time_now);
        TextView txtUserName = (TextView) infoCuocDialog.findViewById(R.id.txt_username_detail);

        txtSubTitle1= (TextView) infoCuocDialog.findViewById(R.id.txt_subtitle1_detail);
        txtSubTitle2= (TextView) infoCuocDialog.findViewById(R.id.txt_subtitle2_detail);

        txtDonVi1 = (TextView) infoCuocDialog.findViewById(R.id.txt_donvi1);
        txtDonVi2 = (TextView) infoCuocDialog.findViewById(R.id.txt_donvi2);

        //thêm phí khác
        final LinearLayout llThemPhi = v.findViewById(R.id.llThemPhi);

        // Each tap adds a fee row with a type spinner and a delete button that removes its own
        // row.
        llThemPhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater feeInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View rowView = feeInflater.inflate(R.layout.field_fee, null);
                ImageButton btnDelete = (ImageButton) rowView.findViewById(R.id.delete_button);
                Spinner spinnerType = (Spinner) rowView.findViewById(R.id.type_spinner);
                spinnerType.setAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.types_fee, R.layout.spinner_item));
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        parentLinearLayout.removeView((View) button.getParent());
                    }
                });
                // Inserts just before the last child. With 3 children, the new row goes to index
                // 2, so the last child stays last.
                parentLinearLayout.addView(rowView, parentLinearLayout.getChildCount() - 1);
            }
            });


        // The title shows the phone only for an accepted ride with a phone; otherwise it shows a
        // generic label.
        if(thongTinKhachHang!=null && thongTinKhachHang.getPhone()!=null && !thongTinKhachHang.getPhone().isEmpty()){
            if(getApp().getHashMapNhanDon(thongTinKhachHang.getId())){
                txtUserName.setText(thongTinKhachHang.getPhone());
            }else{
                txtUserName.setText("Thông tin khách hàng");
            }
        }else{
            txtUserName.setText("Thông tin khách hàng");
        }


        txtNow.setText(UtilView.getCurentTimeÌnfo2());

        it.mahd.taxidriver.model.Location location = new it.mahd.taxidriver.model.Location();

        String ngayGioBatDau = "Không xác định";
        HashMap<String, ThongTinDongHo> hashMapTTDH = getApp().getHashMapTTDH();
        // Reads the start saved by saveTripStart with the same key rule: the customer id when
        // there is a pickup address, else the meter trip id, else "0". No entry leaves the start
        // time unknown and the start address empty.
        if(hashMapTTDH!=null){
            if(thongTinKhachHang!=null && thongTinKhachHang.getLocation()!=null && thongTinKhachHang.getLocation().getAddr()!=null && !thongTinKhachHang.getLocation().getAddr().isEmpty()){
                dongHo = hashMapTTDH.get(String.valueOf(thongTinKhachHang.getId()));
                if(dongHo!=null){
                    ngayGioBatDau = dongHo.getStartTime();
                    location = dongHo.getStartLocation();
                }
            }else if(thongTinDongHo!=null && thongTinDongHo.getIdCuoc()!=null && !thongTinDongHo.getIdCuoc().isEmpty()){
                dongHo = hashMapTTDH.get(thongTinDongHo.getIdCuoc());
                if(dongHo!=null){
                    ngayGioBatDau = dongHo.getStartTime();
                    location = dongHo.getStartLocation();
                }
            }else{
                dongHo = hashMapTTDH.get("0");
                if(dongHo!=null){
                    ngayGioBatDau = dongHo.getStartTime();
                    location = dongHo.getStartLocation();
                }
            }
        }

        if(location!=null && location.getAddr()!=null){
            txtStartAddress.setText(location.getAddr());
        }


        txtStartTime.setText(ngayGioBatDau);
        txtEndTime.setText(UtilView.getCurentTime_Hour());

        // Reverse geocoding runs asynchronously and fills the end address when it completes. The
        // fields already shown do not wait for it.
        new Geocode().getAddressFromLocation(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(),  new Geocode.IGeocodeCallback(){
            @Override
            public void onCompleteAddress(CustomeAddress customeAddress) {
                if(txtEndTime!=null && customeAddress!=null)
                    txtEndAddress.setText(customeAddress.getFormattedAddress());
            }
        });

        // The same money-or-kilometres choice as in stateChoKhach.
        if(thongTinKhachHang!=null && thongTinKhachHang.getIsselloff() || getApp().isKDV()){
            txtMeterMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
        }else{
            txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance()/1000.0));


        }

        if(txtMeterMoney.isEnabled()){
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
        }

        updateViewInfoCuoc(thongTinDongHo.getMoney(), thongTinDongHo.getDistance(), thongTinDongHo.getTimeWait(), thongTinKhachHang);

        // The meter amount is the base of the net amount, with or without a customer attached.
        double money = thongTinDongHo.getMoney();
        //Sự kiện khách hàng khi tính tiền
        boolean isSelloff = thongTinKhachHang!=null?thongTinKhachHang.getIsselloff():false;
        double moneySelloff = 0;
        if(isSelloff){

            ArrayList<ConditionModel> listCondition = Util.filterConditionModel(thongTinKhachHang.getCondition(), getApp().getSetting().getModel(), getApp().getSetting().getSocho());
            if(listCondition!=null && listCondition.size()>0){
                for (ConditionModel item: listCondition) {
                    if(money>=item.getMin() && money<=item.getMax()){
                        moneySelloff = item.getValue();
                        if(thongTinKhachHang.getIspercent())
                            moneySelloff = moneySelloff*money/100;
                        break;
                    }
                }
            }else{
                if(!thongTinKhachHang.getIspercent()){
                    moneySelloff = thongTinKhachHang.getMoneyselloff();
                }else{
                    moneySelloff = thongTinKhachHang.getMoneyselloff()*money/100;
                }
            }
        }

        // The same promotion and net rules as updateViewInfoCuoc, applied here to the meter money.
        if((thongTinKhachHang!=null && thongTinKhachHang.getIsselloff()) || getApp().isKDV()){
            txtSubTitle1.setText("TIỀN ĐỒNG HỒ");
            txtSubTitle2.setText("TIỀN KHUYẾN MÃI");
            txtDonVi1.setText("VND");
            txtDonVi2.setText("VND");

            txtPromotionMoney.setText(UtilView.getFormatNumble().format(moneySelloff));

            double netMoney = money - moneySelloff;
            if(netMoney>= 0){
                txtNetMoney.setText(UtilView.getFormatNumble().format(netMoney));
            }else{
                txtNetMoney.setText(UtilView.getFormatNumble().format(0L));
            }
        }else{
            txtSubTitle1.setText("QUẢNG ĐƯỜNG");
            txtSubTitle2.setText("THỜI GIAN CHỜ");
            txtDonVi1.setText("Km");
            txtDonVi2.setText("");
            txtNetMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
            txtPromotionMoney.setText(thongTinDongHo.getTimeWait());
        }


        if(getApp().isKDV()){
            txtSubTitle1.setText("TIỀN CUỐC");
        }

        // Cancel is offered only with IsSongSong or isKDV. Otherwise the dialog closes only
        // through confirmation.
        Button btnHuyThanhToan = infoCuocDialog.findViewById(R.id.btn_cancel_detail);
        btnHuyThanhToan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoCuocDialog != null && infoCuocDialog.isShowing()){
                    infoCuocDialog.dismiss();
                }
                infoCuocDialog = null;
            }
        });

        if(getApp().IsSongSong.getValue() || getApp().isKDV()){
            btnHuyThanhToan.setVisibility(View.VISIBLE);
        }else{
            btnHuyThanhToan.setVisibility(View.GONE);
        }


        Button btnOK_Pay = (Button) infoCuocDialog.findViewById(R.id.btn_xacnhan_detail);
        btnOK_Pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With IsSongSong and not isKDV, confirming posts the meter's VACANT command
                // through EventBus to onEvent(Command). isKDV instead sends command 106 to the
                // server and waits with the loading dialog.
                if(getApp().IsSongSong.getValue() && !getApp().isKDV()){
                    Command command = new Command();
                    command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                    EventBus.getDefault().post(command);
                }

                if(getApp().isKDV()){
                    pushServerCommand(106);
                    showDialogLoading();
                }

                // The reference is cleared after closing, so the next trip can build a new dialog.
                if (infoCuocDialog != null && infoCuocDialog.isShowing()){
                    infoCuocDialog.dismiss();
                }
                infoCuocDialog = null;
            }
        });


        // Typing is allowed only on a promotion ride without a Bluetooth meter. Each change
        // recomputes with the typed money, distance 0 and an empty time, and a typed value stops
        // live refresh.
        if(thongTinKhachHang!=null && thongTinKhachHang.getIsselloff() && !getApp().getRootTaxiModel().isConnectBT()){
            txtMeterMoney.setEnabled(true);
            txtMeterMoney.setSelected(false);
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
            txtMeterMoney.addTextChangedListener(new NumberTextWatcherNew(txtMeterMoney, new NumberTextWatcherNew.EditTextListener() {
                @Override
                public void onTextChanged(double value, boolean isEnterValue) {
                    Book.this.isUpdateInfoCuoc = !isEnterValue;
                    txtMeterMoney.setEnabled(true);
                    updateViewInfoCuoc(value,0, "", thongTinKhachHang);


                }
            }));
        }

        // Cancel drops both the dialog and the meter field so the live updates skip them.
        infoCuocDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                infoCuocDialog = null;
                txtMeterMoney = null;

            }
        });

        infoCuocDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;
        infoCuocDialog.show();
    }

  /**
   * Ends a trip from the slide bar. When the car stopped farther from the booked end than the
   * configured drop distance, the real distance is measured and a longer trip is re-priced on the
   * server before the fare dialog opens. Without a customer it does nothing.
   */
  private void checkKetthucCuoc(){
    if (getApp().getRootTaxiModel()!=null){
      final ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
      // The meter object belongs to the root model, so the edits below change the root model's
      // meter data.
      final ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
      if (thongTinKhachHang != null){
          loadingTinhLai.show();
        // A meter that shows zero money and zero distance takes the booking's estimate, so the
        // fare dialog shows the estimate.
        if (thongTinDongHo.getMoney() == 0.0 && thongTinDongHo.getDistance() == 0.0){ // dong ho chua non ==> km =0
          thongTinDongHo.setMoney(thongTinKhachHang.getMoney());
          thongTinDongHo.setDistance(thongTinKhachHang.getDistance());
        }
          distanceFinal = thongTinKhachHang.getDistance();
          moneyFinal = thongTinKhachHang.getMoney();
        // Distance threshold from server config, compared with Util.getDistanceTo from the current
        // position to the booked end.
        float khoangcach = getApp().getConfigServer().getKhoangcachtrakhach(); //khoang cach tra khach
          if (Util.getDistanceTo(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), thongTinKhachHang.getEnd().getLat(), thongTinKhachHang.getEnd().getLng()) > khoangcach){
              // xe dung xa diem den: lay lai quang duong thuc te tu diem don
              GetDistanceandTimeAsyncTask taskDistance = new GetDistanceandTimeAsyncTask(getApp(), String.valueOf(thongTinKhachHang.getLocation().getLat()), String.valueOf(thongTinKhachHang.getLocation().getLng()), String.valueOf(getApp().getRootTaxiModel().getThongTinDinhVi().getLat()), String.valueOf(getApp().getRootTaxiModel().getThongTinDinhVi().getLng()));
              // Measures the route from the booked pickup to the current position.
              taskDistance.setOnComplectedListener(new GetDistanceandTimeAsyncTask.IGetDistanceAsyncTask() {
                  @Override
                  public void onComplected(final DistanceModel distanceModel) {
                      // A failed measurement shows an error and stops. The fare dialog is not
                      // opened, so the driver can slide again.
                      if (distanceModel == null){
                          UtilView.showDialogWithContent(getActivity(),"Thông báo","Xảy ra lỗi trong quá trình lấy giá vui lòng thử lại sau");
                          if (loadingTinhLai.isShowing())  loadingTinhLai.dismiss();// xoay
                          return;
                      }
                      // Only a measured distance longer than the booked one is re-priced. A
                      // shorter one opens the dialog with the current values.
                      if (Double.valueOf(distanceModel.getDistance()) > thongTinKhachHang.getDistance()){ // neu km cuoi lon hown km hien tai
                          final UpdateDistance newPriceFrome = new UpdateDistance(String.valueOf(distanceModel.getDistance()),thongTinKhachHang.getLocation().getLat(),thongTinKhachHang.getLocation().getLng(),getApp().getRootTaxiModel().getThongTinDinhVi().getLat(),getApp().getRootTaxiModel().getThongTinDinhVi().getLng());
                          String param = new Gson().toJson(newPriceFrome);
                          HttpParamsList httpParamsList = new HttpParamsList();
                          httpParamsList.put("token",getApp().Token.getValue());
                          HttpParamsList httpParamsList1 = new HttpParamsList();
                          // The model name is cut at the first underscore: "ABC_7" gives "ABC", a
                          // name without "_" is kept whole, and a name made only of underscores
                          // gives "".
                          String[] modelParts = getApp().getSetting().getModel().split("_");
                          final String model = modelParts.length > 0? modelParts[0]:"";
                          httpParamsList1.put("model",model);
                          httpParamsList1.put("idCuoc",thongTinKhachHang.getId());
                          // The body is the JSON of the new distance with the pickup and current
                          // coordinates. The token and the model and ride id go as separate
                          // parameter lists.
                          RequestServer requestServer = new RequestServer(RequestServer.POST, httpParamsList, param, httpParamsList1, new RequestServer.ResultServerInterface() {
                              @Override
                              public void OnResultListener(String data) {
                                  if (data != null){
                                      Log.d("book", "thong tin tinh lai tien "+data);
                                      // The distance is kept as final even when no price comes
                                      // back.
                                      UpdatePrice updatePrice = new Gson().fromJson(data,UpdatePrice.class);
                                      distanceFinal = Double.valueOf(distanceModel.getDistance());
                                      // A null or zero price means the server has no fare for the
                                      // model sent and the seat count; in that case the booked
                                      // estimate is kept and the driver is told so.
                                      if (Util.getPricefromServer(updatePrice,model,getApp().getSetting().getSocho()) != null && Util.getPricefromServer(updatePrice,model,getApp().getSetting().getSocho()) != 0.0 ){
                                          moneyFinal = Util.getPricefromServer(updatePrice,model,getApp().getSetting().getSocho());
                                          // Both distances are shown in whole km: 15600 m gives 16
                                          // and 12400 m gives 12.
                                          String disFinal = UtilView.getFormatNumble().format(Math.round(distanceFinal/1000));
                                          String disInit = UtilView.getFormatNumble().format(Math.round((thongTinKhachHang.getDistance())/1000.0));
                                          String message = "Quảng đường khách hàng đã đi thay đổi so với dự kiến ban đầu( "+disFinal+ " Km so với "+disInit+" Km), hệ thống sẽ tính lại cước phí";
                                          UtilView.showDialogComfirm(getContext(),"Tính lại cước phí",message,new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  // Only the positive button writes the new distance
                                                  // and price into the meter data and opens the
                                                  // dialog. Any other button leaves the trip open.
                                                  if (which == dialog.BUTTON_POSITIVE){
                                                      thongTinDongHo.setDistance(distanceFinal);
                                                      thongTinDongHo.setMoney(moneyFinal);
                                                      showInfoCuoc(thongTinKhachHang, thongTinDongHo);
                                                  }
                                              }
                                          });
                                            if (loadingTinhLai.isShowing())  loadingTinhLai.dismiss();// xoay
                                      }else{
                                          UtilView.showDialogComfirm(getContext(), "Tính lại cước phí", "Không có giá của loại xe trên tổng đài nên giá sẽ được lấy theo ước tính ban đầu!.Vui lòng gọi tổng đài để biết thêm thông tin", new DialogInterface.OnClickListener() {
                                              @Override
                                              public
                                              void onClick(DialogInterface dialog, int
                                                      which) {
                                                  showInfoCuoc(thongTinKhachHang, thongTinDongHo);
                                              }
                                          });
                                          if (loadingTinhLai.isShowing())  loadingTinhLai.dismiss();// xoay
                                      }




                                  }else {
                                      // A null reply opens the dialog with the current values.
                                      showInfoCuoc(thongTinKhachHang, thongTinDongHo);
                                      if (loadingTinhLai.isShowing())  loadingTinhLai.dismiss();// xoay
                                  }
                              }
                          });
                          requestServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getPrice(getContext()));
                      }else {
                          showInfoCuoc(thongTinKhachHang ,thongTinDongHo);
                          if (loadingTinhLai.isShowing())  loadingTinhLai.dismiss();// xoay
                      }

                  }
              });
              // Starts the measurement. Its result arrives in the listener above.
              taskDistance.getDistance("");


          }else {
              showInfoCuoc(thongTinKhachHang ,thongTinDongHo);
              if (loadingTinhLai.isShowing())  loadingTinhLai.dismiss();// xoay
          }

      }
    }
  }

  /**
   * Read-only customer details in a cancelable dialog. Tags mirror the ones on the card, and
   * tapping the promotion tag opens its dialog.
   */
  private void showInfoCustomer(final ThongTinKhachHang thongTinKhachHang){
      if (thongTinKhachHang == null){
          return;
      }
      final Dialog dialog = new Dialog(getContext());
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      View view  = LayoutInflater.from(getContext()).inflate(R.layout.detail_info_customer,null);
      dialog.setContentView(view);
      dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      dialog.setCancelable(true);
      TextView txtStartAddress = (TextView) dialog.findViewById(R.id.txt_start_address);
      TextView txtEndAddress = (TextView) dialog.findViewById(R.id.txt_end_address);
      TextView txtPhone = (TextView) dialog.findViewById(R.id.txtPhoneNumber);
      TextView txtName = (TextView) dialog.findViewById(R.id.txt_name);
      LinearLayout llStatusCustomer = (LinearLayout) view.findViewById(R.id.llStatusCustomer);
      // The tag layout draws green tags with white text and no border.
      TagContainerLayout tagContainerLayout = (TagContainerLayout) view.findViewById(R.id.tag_layout);
      tagContainerLayout.setTheme(ColorFactory.NONE);
      tagContainerLayout.setTagBackgroundColor(Color.TRANSPARENT);
      tagContainerLayout.setBackgroundColor(Color.TRANSPARENT);
      tagContainerLayout.setTagBackgroundColor(getResources().getColor(R.color.md_green_500));
      tagContainerLayout.setTagTextColor(getResources().getColor(R.color.white));
      tagContainerLayout.setTagBorderColor(Color.TRANSPARENT);
      tagContainerLayout.setGravity(Gravity.CENTER);
      txtName.setText(thongTinKhachHang.getName());
      tagContainerLayout.setIsTagViewClickable(true);
      tagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
          @Override
          public void onTagClick(int position, String text) {
              if (text.equals(getString(R.string.txt_khuyen_mai))){
                  showInfoPromotion(thongTinKhachHang);
              }
          }

          @Override
          public void onTagLongClick(int position, String text) {

          }

          @Override
          public void onSelectedTagDrag(int position, String text) {

          }

          @Override
          public void onTagCrossClick(int position) {

          }
      });
      // Each address line is filled only when its location exists. An empty address gets a
      // placeholder text.
      if (thongTinKhachHang.getLocation()!= null) {
          if (thongTinKhachHang.getLocation().getAddr()!=null && !thongTinKhachHang.getLocation().getAddr().isEmpty()) {
              txtStartAddress.setText(thongTinKhachHang.getLocation().getAddr());
          }else {
              txtStartAddress.setText("Không có địa chỉ điểm đón");
          }
      }

      if (thongTinKhachHang.getEnd()!= null) {
          if (thongTinKhachHang.getEnd().getAddr()!=null && !thongTinKhachHang.getEnd().getAddr().isEmpty()) {
              txtEndAddress.setText(thongTinKhachHang.getEnd().getAddr());
          }else {
              txtEndAddress.setText("Không có địa chỉ điểm đến");
          }
      }
      TextView txtNote = (TextView) dialog.findViewById(R.id.txt_note);
      if (thongTinKhachHang != null){
          // An accepted ride shows the phone, an unaccepted one shows blank, and a missing phone
          // shows a generic label.
          if (thongTinKhachHang.getPhone()!= null && !thongTinKhachHang.getPhone().isEmpty()){
              if (getApp().getHashMapNhanDon(thongTinKhachHang.getId())) {
                  txtPhone.setText(thongTinKhachHang.getPhone());
              }else {
                  txtPhone.setText("");
              }
          }else {
              txtPhone.setText("Thông tin khách hàng");
          }

      }
      if (thongTinKhachHang.getNote() != null && !thongTinKhachHang.getNote().isEmpty()){
          txtNote.setText("Ghi chú: "+thongTinKhachHang.getNote());
          txtNote.setVisibility(View.VISIBLE);
      }
      if (thongTinKhachHang.getIsselloff()){

          tagContainerLayout.addTag(getString(R.string.txt_khuyen_mai));
      }
      if (thongTinKhachHang.getIdBangGiaTuyen() != 0 && thongTinKhachHang.getBangGiaTuyen() != null){
          tagContainerLayout.addTag(getString(R.string.txt_tuyen));
      }
      // Money and distance tags use the same rounding as the card, for example 12600 m shows as
      // "13Km".
      if (thongTinKhachHang.getMoney() != 0 && getApp().isKDV()){
          double tongTien = thongTinKhachHang.getMoney();
          long roundedMoney = Math.round(tongTien);
          tagContainerLayout.addTag(UtilView.getFormatNumble().format(roundedMoney)+"đ");
      }
      if (thongTinKhachHang.getDistance() != 0 && getApp().isKDV()){
          tagContainerLayout.addTag(UtilView.getFormatNumble().format(Math.round(thongTinKhachHang.getDistance() / 1000.0))+"Km");
      }
      Button btnCancelDetail = (Button) dialog.findViewById(R.id.btn_cancel_detail);
      btnCancelDetail.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              dialog.dismiss();
          }
      });
      WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
      attributes.windowAnimations = R.style.DialogAnimation_Up_Down;
      dialog.show();

  }

    /**
     * Hien thi thong tin dialog tuyen
     */
    public void showDetailTuyen(final ThongTinKhachHang thongTinKhachHang, final ThongTinDongHo tHDongHoTaxi) {

        // Builds the route-price dialog. The start comes from the saved trip starts, the end
        // address from reverse geocoding, and the price from updateDetailTuyen.
        Point diemDau = getApp().restoreDiemDau();
        if (diemDau == null)
            diemDau = new Point();
        infoTuyenDialog = new Dialog(getContext());
        infoTuyenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoTuyenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoTuyenDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        LayoutInflater minflate = LayoutInflater.from(getContext());
        v = minflate.inflate(R.layout.detail_tuyen, null);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.parent_linear_layout);

        infoTuyenDialog.setContentView(v);
        final Window window = infoTuyenDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not cancelable; the driver leaves through its buttons only.
        infoTuyenDialog.setCancelable(false);

        txtNetMoney = infoTuyenDialog.findViewById(R.id.txt_money_detail);
        txtMeterMoney = (EditText) infoTuyenDialog.findViewById(R.id.txt_money_meter);
        txtMeterMoney.setEnabled(false);

        isUpdateInfoTuyen = true; //khi hiện ra, vi gọi updateinfor luon

        // A connected Bluetooth meter locks the kilometre field. The check further down can unlock
        // it again when the meter reports no distance.
        if (getApp().getRootTaxiModel().isConnectBT() == true && txtMeterMoney != null) {
            txtMeterMoney.setEnabled(false);
        } else
            txtMeterMoney.setEnabled(true);

        txtTimeTrip = infoTuyenDialog.findViewById(R.id.txt_time_tuyen);
        final TextView txt_start_address = infoTuyenDialog.findViewById(R.id.txt_start_address);
        txtEndAddress = infoTuyenDialog.findViewById(R.id.txt_end_address);
        txtStartTime = infoTuyenDialog.findViewById(R.id.txt_start_time);
        final TextView txt_end_time = infoTuyenDialog.findViewById(R.id.txt_end_time);
        txtNow = infoTuyenDialog.findViewById(R.id.txt_time_now);
        llDetailTuyen = infoTuyenDialog.findViewById(R.id.llDetailTuyen);

        final Button btnchiTiet = infoTuyenDialog.findViewById(R.id.btnChiTiet);
        // The button is freshly inflated, so its layout text decides whether the breakdown starts
        // open. Tapping swaps both the text and the visibility.
        if (btnchiTiet.getText().equals(getString(R.string.chi_tiet))) {
            llDetailTuyen.setVisibility(View.GONE);
        } else {
            llDetailTuyen.setVisibility(View.VISIBLE);
        }
        btnchiTiet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button btn = (Button) view;
                if (btn.getText().equals(getString(R.string.chi_tiet))) {
                    llDetailTuyen.setVisibility(View.VISIBLE);
                    btn.setText(getString(R.string.dong_chi_tiet));
                } else {
                    llDetailTuyen.setVisibility(View.GONE);
                    btn.setText(getString(R.string.chi_tiet));
                }

            }
        });

        final TextView txt_username_detail = infoTuyenDialog.findViewById(R.id.txt_username_detail);
        // The caller in onClick opens this dialog only when the customer has a route price table.
        txt_username_detail.setText(thongTinKhachHang.getBangGiaTuyen().getTenTuyen());
        txtNow.setText(UtilView.getCurentTimeÌnfo2());
        it.mahd.taxidriver.model.Location mlocation = new it.mahd.taxidriver.model.Location();

        String star_time = "Không xác định";

        // Same key rule as saveTripStart: the customer id with a pickup address, else the meter
        // trip id, else "0".
        final HashMap<String, ThongTinDongHo> mapTinhToan = getApp().getHashMapTTDH();
        if (mapTinhToan != null) {
            if (thongTinKhachHang != null && thongTinKhachHang.getLocation() != null && thongTinKhachHang.getLocation().getAddr() != null && !thongTinKhachHang.getLocation().getAddr().isEmpty()) {
                final ThongTinDongHo ttdh = mapTinhToan.get(String.valueOf(thongTinKhachHang.getId()));
                if (ttdh == null) {
                    star_time = "Không xác định";
                } else {
                    star_time = ttdh.getStartTime();
                    mlocation = ttdh.getStartLocation();
                }

            } else {
                if (tHDongHoTaxi != null && tHDongHoTaxi.getIdCuoc() != null && !tHDongHoTaxi.getIdCuoc().isEmpty()) {
                    final ThongTinDongHo ttdh1 = mapTinhToan.get(tHDongHoTaxi.getIdCuoc());      //lay theo tu dongho taxi
                    if (ttdh1 == null) {
                        star_time = "Không xác định";
                    } else {
                        star_time = ttdh1.getStartTime();
                        mlocation = ttdh1.getStartLocation();
                    }
                } else {  // con lai thi lay theo id 0
                    final ThongTinDongHo ttdh1 = mapTinhToan.get("0");
                    if (ttdh1 == null) {
                        star_time = "Không xác định";
                    } else {
                        star_time = ttdh1.getStartTime();
                        mlocation = ttdh1.getStartLocation();
                    }
                }
            }
        }
        if (mlocation != null && mlocation.getAddr() != null)
            txt_start_address.setText(mlocation.getAddr());
        txtStartTime.setText(star_time);
        txt_end_time.setText(UtilView.getCurentTime_Hour());
        Geocode geocode = new Geocode();
        geocode.getAddressFromLocation(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), new Geocode.IGeocodeCallback() {
            @Override
            public void onCompleteAddress(CustomeAddress address) {
                if (txt_end_time != null && address != null)
                    txtEndAddress.setText(address.getFormattedAddress());
            }
        });
        final ThongTinDongHo tinhToanDongHo = tHDongHoTaxi;

        // Meter distance in km. For example, 25300 m shows 25.3 through getFormatNumble1.
        txtMeterMoney.setText(UtilView.getFormatNumble1().format(tinhToanDongHo.getDistance() / 1000.0));
        if (txtMeterMoney.isEnabled()) txtMeterMoney.setSelection(txtMeterMoney.getText().length());

        updateDetailTuyen(tinhToanDongHo.getDistance() / 1000.0, thongTinKhachHang);

        // Elapsed time is shown only when the start time is known.
        if (!txtStartTime.getText().toString().equals("Không xác định"))
            txtTimeTrip.setText(UtilView.timeTrip(txtStartTime.getText().toString(), UtilView.getCurentTime_Hour()));

        // The field is editable without a Bluetooth meter or when the meter reports no distance. A
        // typed value re-prices through updateDetailTuyen and stops live refresh.
        if (getApp().getRootTaxiModel().isConnectBT() == false || tinhToanDongHo == null || tinhToanDongHo.getDistance() == 0) {
            txtMeterMoney.setEnabled(true);
            txtMeterMoney.setSelected(false);
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());

            txtMeterMoney.addTextChangedListener(new NumberTextWatcherNew(txtMeterMoney, new NumberTextWatcherNew.EditTextListener() {
                @Override
                public void onTextChanged(double value, boolean doNothing) {
                    isUpdateInfoTuyen = !doNothing; //chi can update khi nhap tay

                    txtMeterMoney.setEnabled(true);
                    updateDetailTuyen(value, thongTinKhachHang);
                    if (!txtStartTime.getText().toString().equals("Không xác định"))
                        txtTimeTrip.setText(UtilView.timeTrip(txtStartTime.getText().toString(), UtilView.getCurentTime_Hour()));
                }
            }));
        }


        final Button btnhuy = infoTuyenDialog.findViewById(R.id.btn_cancel_detail);
        btnhuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoTuyenDialog.dismiss();
                infoTuyenDialog = null;
            }
        });
        // chi cho huy khi dang chay song song
        if (getApp().IsSongSong.getValue() == true)
            btnhuy.setVisibility(View.VISIBLE);
        else
            btnhuy.setVisibility(View.GONE);

        final Button btnxacnhan = infoTuyenDialog.findViewById(R.id.btn_xacnhan_detail);
        btnxacnhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With IsSongSong on, confirming posts the meter's VACANT command before closing.
                if (getApp().IsSongSong.getValue() == true) {
                    Command cmd = new Command();
                    cmd.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                    EventBus.getDefault().post(cmd);
                }
                infoTuyenDialog.dismiss();
                infoTuyenDialog = null;
            }
        });


        window.getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;
        infoTuyenDialog.show();
    }

    /**
     * Cap nhat chi tiet tien tuyen
     */
    private void updateDetailTuyen(double KmHienTai, ThongTinKhachHang thongTinKhachHang) {

        // Returns when the customer has no route price table.
        if (thongTinKhachHang != null && thongTinKhachHang.getBangGiaTuyen() == null) return;

        // The Bluetooth meter locks the field only while it reports a distance; at zero the driver
        // types the kilometres, as showDetailTuyen allows.
        ThongTinDinhVi dinhVi = getApp().getRootTaxiModel().getThongTinDinhVi();
        // The field is locked and live refresh kept on only while a connected meter reports a
        // distance.
        if (getApp().getRootTaxiModel().isConnectBT() == true && txtMeterMoney != null
                && !(dinhVi == null || dinhVi.getThongTinDongHo() == null || dinhVi.getThongTinDongHo().getDistance() == 0)) {
            txtMeterMoney.setEnabled(false);
            isUpdateInfoTuyen = true;
        }

        BangGiaTuyen tmpBGT = thongTinKhachHang.getBangGiaTuyen();
        // The table's free distance is in metres. With 25 km driven and 20000 m free, 5 km are
        // charged, and less than the free distance gives 0.
        double _KmTinh = KmHienTai - tmpBGT.getKmKhongChe() / 1000.0;
        if (_KmTinh < 0) _KmTinh = 0;
        // Price = one-way price + per-km price × charged km. For example, 300000 + 10000 × 5 =
        // 350000.
        double _pTienKm = tmpBGT.getTienQuaKm() * _KmTinh;
        double _pTienMacDinh = tmpBGT.getTien1Chieu();
        double _pTien = _pTienMacDinh + _pTienKm;
        String txtKhuyenMai = "";
        double _pTienUuDai = 0;
        if (thongTinKhachHang != null && thongTinKhachHang.getIsselloff()) {
            ArrayList<ConditionModel> arrCondition = Util.filterConditionModel(thongTinKhachHang.getCondition(), getApp().getSetting().getModel(), getApp().getSetting().getSocho());
            if (arrCondition != null && arrCondition.size() > 0) {
                double valueUudai = 0;
                // The first condition whose range contains the price sets the discount value, and
                // no match gives 0. A percent value takes that share of the price, for example 10
                // % of 350000 = 35000.
                for (ConditionModel mCondition : arrCondition) {
                    if (_pTien >= mCondition.getMin() && _pTien <= mCondition.getMax()) {
                        valueUudai = mCondition.getValue();
                        break;
                    }
                }
                if (thongTinKhachHang.getIspercent()) {
                    _pTienUuDai = _pTien * valueUudai / 100;
                    txtKhuyenMai = "- " + UtilView.getFormatNumble().format(valueUudai) + "%";
                } else {
                    _pTienUuDai = valueUudai;
                    txtKhuyenMai = "- " + UtilView.getFormatNumble().format(valueUudai);
                }
            } else {
                if (thongTinKhachHang.getIspercent()) {
                    _pTienUuDai = thongTinKhachHang.getMoneyselloff() * _pTien / 100;
                    txtKhuyenMai = "- " + UtilView.getFormatNumble().format(0) + "%";
                } else {
                    _pTienUuDai = thongTinKhachHang.getMoneyselloff();
                    txtKhuyenMai = "- " + UtilView.getFormatNumble().format(0);
                }
            }
        }
        // A discount above the price leaves a net of 0, not a negative amount.
        double netMoney = _pTien - _pTienUuDai;
        if (netMoney < 0) netMoney = 0;
        txtNetMoney.setText(UtilView.getFormatNumble().format(netMoney));

        LayoutInflater mInflater = null;
        if (llDetailTuyen != null) {
            llDetailTuyen.removeAllViews();
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Shows the per-km line as charged km × price per km, for example 5 × 10000.
        String monay = UtilView.getFormatNumble1().format(_KmTinh) + "×" + UtilView.getFormatNumble().format(tmpBGT.getTienQuaKm());

        // Four rows in order: route price, over-km charge, discount and total. They are rebuilt
        // from scratch on each call.
        List<DetailTuyenModel> listDetailTuyen = new ArrayList<>();


        DetailTuyenModel d2 = new DetailTuyenModel("Giá tuyến", UtilView.getFormatNumble().format(tmpBGT.getTien1Chieu()), UtilView.getFormatNumble().format(tmpBGT.getTien1Chieu()));
        listDetailTuyen.add(d2);
        d2 = new DetailTuyenModel("Tiền quá Km", monay, UtilView.getFormatNumble().format(_pTienKm));
        listDetailTuyen.add(d2);
        d2 = new DetailTuyenModel("Khuyến mãi", txtKhuyenMai, "- " + UtilView.getFormatNumble().format(_pTienUuDai));
        listDetailTuyen.add(d2);
        d2 = new DetailTuyenModel("Tổng cộng", "", UtilView.getFormatNumble().format(netMoney));
        listDetailTuyen.add(d2);
        if (listDetailTuyen.size() > 0) {
            for (DetailTuyenModel mDetailTuyen : listDetailTuyen) {
                View layout_view_item;
                layout_view_item = mInflater.inflate(R.layout.show_detail_tuyen_item, null);
                TextView txtTitle = (TextView) layout_view_item.findViewById(R.id.txtTitle);
                TextView txtValue = (TextView) layout_view_item.findViewById(R.id.txtValue);
                TextView txtTotal = (TextView) layout_view_item.findViewById(R.id.txtTotal);
                txtTitle.setText(mDetailTuyen.getTitle());
                txtValue.setText(mDetailTuyen.getValue());
                txtTotal.setText(mDetailTuyen.getTotal());
                llDetailTuyen.addView(layout_view_item);
            }
        }

    }

    /**
     * Opens the place search in overlay mode, limited to country VN. When the root model exists,
     * results are biased to bounds built by Util.toBounds around the car with 10000.
     */
    private void callPlaceAutocompleteActivityIntent() {
        try {
            AutocompleteFilter vietnamFilter = new AutocompleteFilter.Builder()
                    .setCountry("VN")
                    .build();
            LatLngBounds currentBound = null;
            if (getApp().getRootTaxiModel() != null) {
                currentBound = Util.toBounds(new LatLng(getApp().getRootTaxiModel().getLat(), getApp().getRootTaxiModel().getLng()), 10000);
            }
            Intent intent;
            if (currentBound != null)
                intent =
                        new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                                .setFilter(vietnamFilter)
                                .setBoundsBias(currentBound)
                                .build(getActivity());
            else intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                            .setFilter(vietnamFilter)
                            .build(getActivity());
            // The result goes to the hosting activity. If Play services are missing or need
            // repair, nothing opens and the exception is ignored.
            getActivity().startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
        }

    }

    /**
     * Collects the fee rows as type to amount. Rows without a number field are skipped, and an
     * empty field counts as 0. Two rows of the same type keep only the later amount. A non-numeric
     * amount makes Double.valueOf throw to the caller.
     */
    private HashMap<String, Double> getSubFee(LinearLayout container) {
        int childCount = container.getChildCount();
        HashMap<String, Double> data = new HashMap<>();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View mParentLayout = container.getChildAt(i);
                EditText subFee = (EditText) mParentLayout.findViewById(R.id.number_edit_text);
                Spinner subFeeType = (Spinner) mParentLayout.findViewById(R.id.type_spinner);
                if (subFee != null) {
                    if (!subFee.getText().toString().isEmpty())
                        data.put(subFeeType.getSelectedItem().toString(), Double.valueOf(subFee.getText().toString()));
                    else data.put(subFeeType.getSelectedItem().toString(), 0d);
                }
            }
        }
        return data;

    }

//--------------------Map Helper function------------------------------------
// typePolyline = 0: diem don, 1 diem den

    public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat, double toPositionDoubleLong, String mode, boolean isOnlyOnePoint, int typePolyline) {

        // Only one directions request runs at a time. The flag is cleared when the result is null
        // or after the result has been drawn or has failed to draw.
        if (isDirectionFinding == true) {
            return;
        }
        // mode and isOnlyOnePoint are passed straight to GetDirectionsAsyncTask. typePolyline
        // picks which route the result replaces.
        GetDirectionsAsyncTask asyncTask = new GetDirectionsAsyncTask(getContext(), fromPositionDoubleLat, fromPositionDoubleLong, toPositionDoubleLat, toPositionDoubleLong, mode, isOnlyOnePoint);
        asyncTask.setOnCompleteDirectionsListener(new GetDirectionsAsyncTask.IDirectionsAsyncTask() {
            @Override
            public void OnCompleteDirections(List<LatLng> latLngList) {
                // A null result only releases the flag. The previous route stays on the map.
                if (latLngList == null) {
                    isDirectionFinding = false;
                    return;
                }
                handleGetDirectionsResult(latLngList, typePolyline);
            }
        });
        asyncTask.execute();
        isDirectionFinding = true;
    }

    /**
     * The first route point is treated as the car, and the last point as the pickup (type 0) or
     * the destination (type 1). Any exception, such as an empty list or a map that is not ready,
     * is swallowed and releases the flag, so a later request can run.
     */
    public void handleGetDirectionsResult(List<LatLng> directionPoints, int typePolyline) {
        // Each type first clears its old route and markers. Then it places a car marker, an end
        // marker and a black 5 px line through all points.
        try {
            switch (typePolyline) {
                case 0:
                    //Remove diem don :
                    clearDiemDon();
                    //Add position car marker :
                    positionCarMarker1 = mMap.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_car)));
                    //Add position customer marker:
                    positionCustomer = mMap.addMarker(new MarkerOptions().position(directionPoints.get(directionPoints.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_custome_location)));

                    //Add directions:
                    PolylineOptions rectLine = new PolylineOptions().width(5).color(Color.BLACK);
                    for (int i = 0; i < directionPoints.size(); i++) {
                        rectLine.add(directionPoints.get(i));
                    }
                    diemdonPolyline = mMap.addPolyline(rectLine);
                    // Tags the line with the customer id when it is non-zero. A null tag makes
                    // updateViewKhachHang request the route again on the next update.
                    if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getRootTaxiModel().getThongTinKhachHang().getId() != 0) {
                        diemdonPolyline.setTag(getApp().getRootTaxiModel().getThongTinKhachHang().getId());
                    }
                    //End add diem don
                    isDirectionFinding = false;
                    break;

                //Add directions diem den :
                case 1:
                    //Remove diem den
                    clearDiemDen();
                    //Add position car marker :
                    positionCarMarker2 = mMap.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_car)));
                    //Add position destination marker:
                    positionDestination = mMap.addMarker(new MarkerOptions().position(directionPoints.get(directionPoints.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_address)));

                    PolylineOptions rectLine1 = new PolylineOptions().width(5).color(Color.BLACK);
                    for (int i = 0; i < directionPoints.size(); i++) {
                        rectLine1.add(directionPoints.get(i));
                    }
                    diemdenPolyline = mMap.addPolyline(rectLine1);


                    // Stores the line under the customer id when there is one. With the edit flag
                    // set it also stores it under 0, so the saved destination is not requested
                    // again.
                    if (getApp().getRootTaxiModel() != null) {
                        if (getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getRootTaxiModel().getThongTinKhachHang().getId() != 0)
                            hashMapPolylineDiemDen.put(getApp().getRootTaxiModel().getThongTinKhachHang().getId(), diemdenPolyline);
                        if (getApp().isEditDiemDen.getValue()) {
                            hashMapPolylineDiemDen.put(0, diemdenPolyline);
                        }
                    }

                    isDirectionFinding = false;
                    break;

                default:
                    isDirectionFinding = false;
                    break;
            }
            // Fits the camera to the first and last point with 150 px padding, sized to the
            // display's width and height.
            latlngBounds = createLatLngBoundsObject(directionPoints.get(0), directionPoints.get(directionPoints.size() - 1));
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight(), 150));
        } catch (Exception e) {
            isDirectionFinding = false;
        }

    }

    /**
     * Returns null when either point is missing. animateCamera then fails inside the caller's try
     * block, and the flag is released.
     */
    private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation) {
        if (firstLocation != null && secondLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(firstLocation).include(secondLocation);

            return builder.build();
        }
        return null;
    }

    /**
     * Creates the car marker on the first update after the map is ready. It swaps the icon when
     * the state group changes, then moves the marker toward the synced position by animation or by
     * a jump.
     */
    private void MarkerManager(TaxiModel taxiModel) {
        if (taxiModel != null) {
            if (((TaxiModelNew) taxiModel).getThongTinDinhVi() != null) {
                ThongTinDinhVi thongTinDinhVi = ((TaxiModelNew) taxiModel).getThongTinDinhVi();
                Log.d("animateMarker2", "tao do khong trung " + thongTinDinhVi.getLng() + ";" + thongTinDinhVi.getLng());

                if (mMap != null && thongTinDinhVi != null) {
                    if (mPositionMarker == null) {
                        mPositionMarker = mMap.addMarker(new MarkerOptions()
                                .flat(true)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_position_state_4))
                                .anchor(0.5f, 0.5f)
                                .position(new LatLng(thongTinDinhVi.getLat(), thongTinDinhVi.getLng())));
                    }
                    // A new marker gets tag 2, which matches neither 0 nor 1, so the first handled
                    // state sets its icon.
                    if (mPositionMarker.getTag() == null)
                        mPositionMarker.setTag(2);

                    if ((taxiModel.getState() == ROI || taxiModel.getState() == BAN || taxiModel.getState() == XEP_TAI || taxiModel.getState() == DANG_DON_KHACH || taxiModel.getState() == DANG_CHO_KHACH) && mPositionMarker.getTag() != null) {
                        String iconmarket = "";
                        // Without settings or an icon name, the name stays "" and socho -1. A
                        // setting of "null" or empty becomes "TAXI".
                        int socho = -1;
                        if (getApp().getSetting() != null && getApp().getSetting().getIcon() != null) {
                            iconmarket = getApp().getSetting().getIcon();
                            socho = getApp().getSetting().getSocho();
                            if (iconmarket == null || iconmarket.equals("null") || iconmarket.isEmpty())
                                iconmarket = "TAXI";
                        }
                        int idIcon = R.drawable.taxi_position_state_4;

                        String iconState = "";


                        // The drawable name is built from icon, seat count and state group. For
                        // example, "TAXI", 4 seats and state 5 give
                        // "taxi_position_state_4_chokhach", and state 1 gives
                        // "taxi_position_state_4".
                        if (taxiModel.getState() == DANG_DON_KHACH || taxiModel.getState() == DANG_CHO_KHACH) {
                            if (((int) mPositionMarker.getTag()) != 0) {
                                iconState = "_chokhach";
                                iconState = iconmarket.toLowerCase() + "_position_state_" + socho + iconState;
                                mPositionMarker.setTag(0);
                            }
                        } else {
                            if (((int) mPositionMarker.getTag()) != 1) {
                                iconState = "";
                                iconState = iconmarket.toLowerCase() + "_position_state_" + socho + iconState;
                                mPositionMarker.setTag(1);
                            }
                        }
                        if (!iconState.isEmpty()) {
                            // Looks the name up among the drawables by reflection. A missing name
                            // returns -1 and falls back to taxi_position_state_4.
                            idIcon = Util.getResId(iconState, R.drawable.class);
                            if (idIcon != -1) {
                                idIcon = idIcon;
                            } else {
                                idIcon = R.drawable.taxi_position_state_4;
                            }
                            Log.d("animateMarker2", "gia tri của icon xe = " + idIcon);
                            mPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(idIcon));
                        }
                    }


                    Log.d("animateMarker2", "tao do khong trung 2 " + thongTinDinhVi.getLng() + ";" + thongTinDinhVi.getLng());
                    //animation
                    if (locationMarker != null && mPositionMarker != null) {
                        // The previous point is taken from the marker itself, so an animation cut
                        // short starts from where the marker really is.
                        Location oldLocation = new Location("");
                        oldLocation.setLatitude(mPositionMarker.getPosition().latitude);
                        oldLocation.setLongitude(mPositionMarker.getPosition().longitude);
                        oldLocation.setBearing(mPositionMarker.getRotation());
                        locationMarker.setOldLocation(oldLocation);
                    }
                    Location currentLocation = new Location("");
                    currentLocation.setLatitude(thongTinDinhVi.getLat());
                    currentLocation.setLongitude(thongTinDinhVi.getLng());
                    locationMarker.setCurrentLocation(currentLocation);
                    // While an animation runs, only the target was updated above, and the running
                    // animation follows it.
                    if (!isAnimating) {
                        animateMarker(mPositionMarker, locationMarker, taxiModel.getState());
                    }
                }
            }
        }
    }

    /**
     * Every 2500 ms from now, on the UI thread, copies the next point of listTest into a new
     * TaxiModel and advances the shared index i. Once the list is used up, each tick does nothing.
     */
    private void startTestMoveMarket(List<LatLng> listTest) {

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (i < listTest.size()) {
                            TaxiModel taximo = new TaxiModel();
                            taximo.setLat(listTest.get(i).latitude);
                            taximo.setLng(listTest.get(i).longitude);
                            i++;
                        }

                    }
                });
            }
        }
                , 0
                , 2500);// start at once, then every 2500 ms
    }

    /**
     * Removes each drawn trip segment from the map and resets the segment start, so the next state
     * 6 update starts a new trace.
     */
    private void removePolylineTrip() {
        if (listPolylineTrip != null && listPolylineTrip.size() > 0) {
            for (Polyline pl : listPolylineTrip) {
                pl.remove();
                oldLocationPolyline = null;
            }
        }
    }

    /**
     * Moves the car marker to locationMarker's current location. The camera follows first when the
     * map is idle. With rotation allowed by server config and a movement worth animating, the
     * marker glides. Otherwise it jumps when the distance is above 0. In state 6 both paths extend
     * the trip trace.
     */
    public void animateMarker(Marker marker, LocationMarker locationMarker, int state) {
        if (marker !=null && locationMarker != null) {
            isAnimating = true;
            if (isMapIdle)
                updateCamera(locationMarker, marker);
            //if rotation is enabled
            boolean canRotate = true;
            if(getApp().getConfigServer() != null){
                canRotate =  getApp().getConfigServer().getRotate();
            }
            // rotate is true when the server config is missing.
            if (canRotate && locationMarker.isAnimate()) {
                final Handler handler = new Handler();
                final long start = SystemClock.uptimeMillis();
                final LatLng startLatLng = marker.getPosition();
                Location endLocation = new Location("");
                Log.d("animateMarker", "bearing " + locationMarker.getCurrentLocation().getBearing());
                final double startRotation = lastRorate;

                final Interpolator interpolator = new LinearInterpolator();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        long elapsed = SystemClock.uptimeMillis() - start;
                        // Linear over 1500 ms: at 750 ms, t = 0.5 and the marker is halfway
                        // between the start and the current target. Frames repeat every 16 ms
                        // until t reaches 1.
                        float t = interpolator.getInterpolation((float) elapsed / (1500));

                        double lng = t * locationMarker.getCurrentLocation().getLongitude() + (1 - t) * startLatLng.longitude;
                        double lat = t * locationMarker.getCurrentLocation().getLatitude() + (1 - t) * startLatLng.latitude;

                        float bearing = locationMarker.getCurrentLocation().getBearing();
                        marker.setPosition(new LatLng(lat, lng));
                        Log.d("animateMarker", "lat: " + lat + "lng: " + lng);
                        Log.d("animateMarker1", "dang  animation");
                        isAnimating = true;
                        if (t < 1.0) {
                            handler.postDelayed(this, 16);
                        } else {
                            Log.d("animateMarker1", "dang ket thuc animation");
                            // The flag is cleared only when the glide ends, which lets
                            // MarkerManager start the next one.
                            isAnimating = false;
                            if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH) {
                                if (oldLocationPolyline == null) {
                                    oldLocationPolyline = new Location("");
                                    oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                                    oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                                }
                                // A segment is added only after more than 10 from the last segment
                                // end, measured with Util.getDistance. That keeps the trace from
                                // filling with tiny pieces.
                                if (Util.getDistance(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude(), oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()) > 10) {
                                    Polyline polylineTrip;
                                    PolylineOptions tripOptionsAnimated = new PolylineOptions().width(10).color(Color.RED);
                                    tripOptionsAnimated.add(new LatLng(oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()));
                                    tripOptionsAnimated.add(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));
                                    polylineTrip = mMap.addPolyline(tripOptionsAnimated);
                                    listPolylineTrip.add(polylineTrip);
                                    oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                                    oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                                }
                            }

                        }
                    }
                });
                // Stored as soon as the glide is posted, before it has finished.
                lastRorate = locationMarker.getCurrentLocation().getBearing();

            } else {
                // A zero distance leaves the marker where it is and only clears the flag.
                if(locationMarker.getDistance() > 0) {
                    isAnimating = false;
                    Log.d("animateMarker1", "dang không animation");
                    marker.setPosition(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));
                    if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH) {
                        if (oldLocationPolyline == null) {
                            oldLocationPolyline = new Location("");
                            oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                            oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                        }
                        if (Util.getDistance(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude(), oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()) > 10) {
                            Polyline polylineTrip;
                            PolylineOptions tripOptions = new PolylineOptions().width(10).color(Color.RED);
                            tripOptions.add(new LatLng(oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()));
                            tripOptions.add(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));
                            polylineTrip = mMap.addPolyline(tripOptions);
                            listPolylineTrip.add(polylineTrip);
                            oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                            oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                        }
                    }
                }else{
                    isAnimating = false;
                }

            }
        }
    }


    /**
     * Moves the camera to the car and turns marker and camera to the car's bearing. With rotation
     * allowed and a movement worth animating, the bearing blends over 500 ms from the camera's
     * current bearing. Otherwise both are set at once. Any exception is swallowed.
     */
    private void updateCamera(final LocationMarker locationMarker, final Marker marker) {
        if(locationMarker != null) {
            try {
                final float last = mMap.getCameraPosition().bearing;
                Log.d("bearing", "Last bearing" + last);
                Log.d("bearing", "Start bearing" + locationMarker.getOldLocation().getBearing());
                boolean canRotate = true;
                if (getApp().getConfigServer() != null) {
                    canRotate = getApp().getConfigServer().getRotate();
                }
                if (canRotate && locationMarker.isAnimate()) {
                    final Handler handler = new Handler();
                    final long start = SystemClock.uptimeMillis();
                    final Interpolator interpolator = new LinearInterpolator();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            long elapsed = SystemClock.uptimeMillis() - start;
                            // At 250 ms, t = 0.5, so the bearing is halfway between the camera's
                            // last bearing and the target. Each 16 ms frame issues a new camera
                            // animation to the current target.
                            float t = interpolator.getInterpolation((float) elapsed / 500);

                            float bearing = t * locationMarker.getCurrentLocation().getBearing() + (1 - t) * last;
                            marker.setRotation(bearing);

                            Log.d("bearing", "bearing during handler" + bearing);

                            CameraPosition currentPlace = new CameraPosition.Builder(mMap.getCameraPosition()).bearing(bearing).target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude())).build();
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));

                            Log.d("bearing", "the end handler bearing" + mMap.getCameraPosition().bearing);


                            if (t < 1.0) {
                                // Post again 16ms later.
                                handler.postDelayed(this, 16);
                            } else {
                                Log.d("bearing", "the end bearing" + mMap.getCameraPosition().bearing);
                                // The last frame sets the exact target bearing, so the marker and
                                // camera end aligned.
                                marker.setRotation(locationMarker.getCurrentLocation().getBearing());
                                CameraPosition cameraPosition = new CameraPosition.Builder(mMap.getCameraPosition()).bearing(locationMarker.getCurrentLocation().getBearing()).target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude())).build();
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        }
                    });


                } else {
                    marker.setRotation(locationMarker.getCurrentLocation().getBearing());
                    CameraPosition currentPlace = new CameraPosition.Builder(mMap.getCameraPosition()).target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude())).build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Copies the offer's address, contact and sale fields into the app's stored values. Any
     * failure is printed and leaves the fields written so far as they are.
     */
    private void saveDataInfoAddress(TaxiModel taxiModel) {
        try {
            getApp().InfoAddress.setValue(taxiModel.getInfo_address());
            getApp().InfoPhone.setValue(taxiModel.getInfo_phone());
            getApp().InfoName.setValue(taxiModel.getInfo_name());
            getApp().InfoNote.setValue(taxiModel.getInfo_note());
            getApp().InfoLat.setValue(String.valueOf(taxiModel.getInfo_lat()));
            getApp().InfoLong.setValue(String.valueOf(taxiModel.getInfo_long()));

            //sale
            getApp().Type.setValue(taxiModel.getType());
            getApp().IsSellOff.setValue(taxiModel.getIsSellOff());
            getApp().MoneySellOff.setValue(String.valueOf(taxiModel.getMoneySellOff()));
            getApp().IsPercent.setValue(taxiModel.isPerCent());
            getApp().SellOffCode.setValue(taxiModel.getSellOffCode());

            // Only reads the size of the condition list; nothing from it is stored.
            if(taxiModel.getConditionSeal() != null){
                taxiModel.getConditionSeal().size();
            }
            getApp().IsSaleNew.setValue(taxiModel.isSealNew());



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The blue location dot needs a location permission already granted. The built-in location
        // button, zoom controls and toolbar are set here.
        mMap = googleMap;
        //map
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        // A new map starts without a car marker, so MarkerManager creates one on the next update.
        mPositionMarker = null;
        isMapIdle = true;
        isMapReady = true;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        //move ban do
        if (getApp() != null && getApp().getRootTaxiModel() != null) {
            // Starts at the synced position at zoom 16. Without one, the saved Lat/Long strings
            // are parsed with Double.valueOf, which throws on an empty or non-numeric value.
            if (getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
                cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng()))
                        .zoom(16)
                        .build();
            } else {
                cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(Double.valueOf(getApp().Lat.getValue()), Double.valueOf(getApp().Long.getValue())))
                        .zoom(16)
                        .build();
            }
        } else if (getApp() != null) {
            cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.valueOf(getApp().Lat.getValue()), Double.valueOf(getApp().Long.getValue())))
                    .zoom(16)
                    .build();
        }
        // The opening zoom holds camera following off for 5 s.
        if (cameraPosition != null) {
            isMapIdle = false;
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
        }


        //check su kien vuot camera bản đồ
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                isMapIdle = true;
            }
        });

        // Only user gestures stop the camera from following. isMapIdle returns 5 s later, or
        // earlier when the camera goes idle.
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    isMapIdle = false;
                    handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
                    Log.d("animateMarker", "ban do dang di chuyen");
                }

                Log.d("animateMarker", "ban do dang di chuyen voi int = " + i);
            }
        });

        // A stopped camera move counts as idle, so following resumes.
        mMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                isMapIdle = true;
            }
        });

    }

    /**
     * Commands reach the service as a ServiceEvent with running null. onResume and onPause send
     * the opposite shape, with command null and running true or false.
     */
    public void pushServerCommand(int command) {
        ServiceEvent evetn = new ServiceEvent();
        evetn.setCommand(command);
        evetn.setRunning(null);
        EventBus.getDefault().post(evetn);
    }

    /**
     * Both sound helpers play only when the user setting does not turn press sounds off.
     */
    private void playPressSound() {
        if (!getApp().getSettingUser().isOffSoundPress()) {
            HXSound.sound()
                    .load(R.raw.next_state)       //  Required.      (int resId)
                    .looped(false)               //  Optional.      (boolean isLooping)
                    .play(getActivity());                 //  Required.      (Context context)
        }
    }

    private void playPressSound1() {
        if (!getApp().getSettingUser().isOffSoundPress()) {
            HXSound.sound()
                    .load(R.raw.pop_up_blocked)       //  Required.      (int resId)
                    .looped(false)               //  Optional.      (boolean isLooping)
                    .play(getActivity());                 //  Required.      (Context context)
        }
    }

    /**
     * Routes every click registered in onCreateView. Some actions send a command at once with a
     * loading dialog. Others ask for confirmation first or open menus and dialogs.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        new ServiceEvent();
        // This click sound plays whatever the press-sound setting says, unlike playPressSound.
        HXSound.sound().load(R.raw.next_state).looped(false).play(getActivity());
        switch (v.getId()) {
            // Dials only for an accepted ride with a phone, and only with CALL_PHONE granted.
            // Without the permission, a toast explains it.
            case R.id.llActionCall:
                ThongTinKhachHang khachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
                if (khachHang == null) return;
                if (khachHang.getPhone() != null && !khachHang.getPhone().isEmpty()) {
                    if (getApp().getHashMapNhanDon(khachHang.getId())) {
                        intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + khachHang.getPhone()));
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(getContext(), "Không thể thực hiện được cuộc gọi do ứng dụng chưa được cấp quyền.", Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(intent);
                            getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan goi kh\u00E1ch hang " + khachHang.getPhone());
                        }
                    }
                }
                break;
            case R.id.search_address:
                searchAddressInMap();
                break;
            // Customer details open only in states 5 and 6.
            case R.id.llInfoCustomer:
                if (getApp().getRootTaxiModel() != null) {
                    if (getApp().getRootTaxiModel().getState() == DANG_DON_KHACH || getApp().getRootTaxiModel().getState() == DANG_CHO_KHACH) {
                        showInfoCustomer(getApp().getRootTaxiModel().getThongTinKhachHang());
                    }
                }
                break;
            // Unlike btnClearAddress, this clears the destination text and route but leaves the
            // saved destination in the app.
            case R.id.btn_clear:
                if (txtDiemKhachDen != null) {
                    txtDiemKhachDen.setText("");
                    getApp().isEditDiemDen.setValue(false);
                    updateViewAddress();
                    clearDiemDen();
                    getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan xoa thong tin diemden");
                }
                break;
            case R.id.ll_cancel_cuoc:
                showPopupCancel(v);
                break;
            // These go through showConfirmDialog: a customer cancel sends 8 and a driver cancel
            // sends 15.
            case R.id.ll_khach_huy:
            case R.id.btn_state_donkhach_khachhuy:
            case R.id.btn_state_donkhach_laixehuy:
                showConfirmDialog(v.getId());
                break;
            case R.id.btn_state_ban_huybaoban:
                pushServerCommand(4);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan huy bao ban");
                showDialogLoading();
                break;
            // Command 22 goes out first. Then, with meter data, the route-price dialog opens when
            // the customer has a route price table, and the trip dialog otherwise.
            case R.id.btn_state_chokhach_ketthuc:
                playPressSound1();
                pushServerCommand(22);
                if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinDinhVi() != null && getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo() != null) {
                    if (getApp().getRootTaxiModel().getThongTinKhachHang() != null && getApp().getRootTaxiModel().getThongTinKhachHang().getBangGiaTuyen() != null) {
                        showDetailTuyen(getApp().getRootTaxiModel().getThongTinKhachHang(), getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo());
                    } else {
                        showInfoCuoc(getApp().getRootTaxiModel().getThongTinKhachHang(), getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo());
                    }
                }
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan ket thuc cuoc xe");
                break;
            // 103 and 102 are the parallel-mode stop and hired commands.
            case R.id.btn_state_chokhach_stop:
                pushServerCommand(103);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan stop đón khách (song song)  bat dau cuoc xe");
                break;
            case R.id.btn_state_donkhach_hired:
                pushServerCommand(102);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan hired đón khách (song song)  bat dau cuoc xe");
                break;
            case R.id.btn_state_roi_hired:
                pushServerCommand(102);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan hired rỗi (song song)  bat dau cuoc xe");
                break;
            case R.id.btn_state_roi_donkhach:
            case R.id.btn_state_roi_khachvay:
            case R.id.btn_state_xeptai_khachvay:
                // The command is sent only from the dialog's confirm button, so it goes out
                // after the driver confirms, not on the tap itself.
                UtilView.showDialogComfirm(getActivity(), "Thông báo", getString(R.string.thongbao_khachvay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            pushServerCommand(5);
                        }
                    }
                });
                break;
            // Command 9 goes out only after the driver confirms.
            case R.id.ll_don_khach:
            case R.id.btn_state_donkhach_donduockhach:
                UtilView.showDialogComfirm(getActivity(), "Thông báo", "Bạn xác nhận đón được khách!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            pushServerCommand(9);
                        }
                    }
                });
                break;
            case R.id.btn_state_xeptai_huyxeptai:
                showConfirmDialog(v.getId());
                break;
            case R.id.btn_donkhach_ketxe:
                pushServerCommand(16);
                showDialogLoading();
                break;
            // Command 2 also records in the app that the driver set this state himself.
            case R.id.btn_state_roi_baoban:
                pushServerCommand(2);
                getApp().setUserBaoBan(true);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe bao ban");
                showDialogLoading();
                break;
            case R.id.btn_state_roi_xeptai:
                pushServerCommand(1);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan xe tai");
                showDialogLoading();
                break;
            case R.id.btn_state_donkhach_nhackhach:
                pushServerCommand(7);
                showDialogLoading();
                break;
            // Reminders are counted per customer id. Each tap below BuildConfig.SO_LAN_NHACKHACH
            // adds one, and the first tap stores 1. With a limit of 3, taps one to three send the
            // reminder and the fourth shows the limit notice and sends nothing. Without a customer
            // the command goes out uncounted.
            case R.id.ll_nhac_khach:
                if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinKhachHang() != null) {
                    ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
                    HashMap<String, Integer> hashMapNhacKhach = getApp().getHashMapNhacKhach();
                    if (hashMapNhacKhach != null) {
                        if (hashMapNhacKhach.get(String.valueOf(thongTinKhachHang.getId())) != null) {
                            int soLanNhacKhach = hashMapNhacKhach.get(String.valueOf(thongTinKhachHang.getId()));
                            if (soLanNhacKhach < BuildConfig.SO_LAN_NHACKHACH) {
                                hashMapNhacKhach.put(String.valueOf(thongTinKhachHang.getId()), soLanNhacKhach + 1);
                            } else {
                                UtilView.showDialogOnTop(getActivity(), "Thông báo", "Không thể nhắc khách, Đã quá số lần nhắc khách(" + BuildConfig.SO_LAN_NHACKHACH + " lần)!");
                                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan nhac khach nhung qua so lan nhac khach");
                                break;
                            }
                        } else {
                            hashMapNhacKhach.put(String.valueOf(thongTinKhachHang.getId()), 1);
                        }
                    } else {
                        // With no stored map yet, a new one starts with this customer at 1.
                        hashMapNhacKhach = new HashMap<>();
                        hashMapNhacKhach.put(String.valueOf(thongTinKhachHang.getId()), 1);
                    }
                    getApp().saveHashMapNhacKhach(hashMapNhacKhach);
                }
                pushServerCommand(7);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan nhac khach");
                showDialogLoading();
                break;
            // Both menu buttons share showPopupWindow, which picks the menu from the button id.
            case R.id.btn_action_menu_diemden:
                showPopupWindow(v);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan showPopupWindow diemden");
                break;
            case R.id.btn_action_menu_diemdon:
                showPopupWindow(v);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan showPopupWindow diemdon");
                break;
            // Opens the directions URL from the root model's position to the saved destination,
            // aimed at the maps app's activity by class name.
            case R.id.btnNavigationDiemDen:
                if (getApp().getLocationDiemDen() != null) {
                    if (getApp().getLocationDiemDen() != null) {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://maps.google.com/maps?saddr=" + getApp().getRootTaxiModel().getLat() + "," + getApp().getRootTaxiModel().getLng() + "&daddr=" + getApp().getLocationDiemDen().getLat() + "," + getApp().getLocationDiemDen().getLng()));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                        getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan dieu huong dan duong diem den  https://maps.google.com/maps?saddr=" + getApp().getRootTaxiModel().getLat() + "," + getApp().getRootTaxiModel().getLng() + "&daddr=" + getApp().getLocationDiemDen().getLat() + "," + getApp().getLocationDiemDen().getLng());
                    }
                } else {
                    Toast.makeText(getActivity(), "Chưa có điểm đến vui lòng nhập điểm đến", Toast.LENGTH_LONG).show();
                }
                break;
            // Pickup directions start from the synced position and need both a customer and a
            // position.
            case R.id.btnNavigationDiemDon:
                ThongTinKhachHang customTemp = getApp().getRootTaxiModel().getThongTinKhachHang();
                ThongTinDinhVi dinhVi = getApp().getRootTaxiModel().getThongTinDinhVi();
                if (customTemp != null && dinhVi != null) {
                    if (customTemp.getLocation() != null) {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://maps.google.com/maps?saddr=" + dinhVi.getLat() + "," + dinhVi.getLng() + "&daddr=" + customTemp.getLocation().getLat() + "," + customTemp.getLocation().getLng()));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                        getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan dieu huong dan duong diem don  https://maps.google.com/maps?saddr=" + dinhVi.getLat() + "," + dinhVi.getLng() + "&daddr=" + customTemp.getLocation().getLat() + "," + customTemp.getLocation().getLng());
                    }
                } else {
                    Toast.makeText(getActivity(), "Không có thông tin khách hàng vui lòng liên hệ tổng đài để lấy lại thông tin", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Opens the place search at most once while the flag stays set. The flag is set even when the
     * search could not open.
     */
    public void searchAddressInMap() {
        if (!isClickSearchAddress) {
            callPlaceAutocompleteActivityIntent();
            isClickSearchAddress = true;
        }
    }

    /**
     * Asks before a state-changing action. The message is chosen from the view or menu id, and on
     * confirm the matching command is sent with the loading dialog. Ids without a case in the
     * positive handler only close the dialog.
     */
    private void showConfirmDialog(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Yêu cầu xác nhận");
        builder.setMessage("Ban chac chan muon thoat khoi che do xep tai");
        builder.setPositiveButton("Xác nhận", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Customer cancel sends 8, driver cancel sends 15, and leaving the queue sends 3.
                switch (id) {
                    case R.id.ll_khach_huy:
                        pushServerCommand(8);
                        getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan khach huy");
                        showDialogLoading();
                        break;
                    case R.id.btn_state_donkhach_khachhuy:
                        pushServerCommand(8);
                        getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan don khach khach huy cuoc");
                        showDialogLoading();
                        break;
                    case R.id.ll_cancel_cuoc:
                        pushServerCommand(15);
                        getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe xac nhan huy cuoc");
                        showDialogLoading();
                        break;
                    case R.id.btn_state_donkhach_laixehuy:
                        pushServerCommand(15);
                        getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan huy cuoc");
                        showDialogLoading();
                        break;
                    case R.id.btn_state_xeptai_huyxeptai:
                        pushServerCommand(3);
                        getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan huy xe tai");
                        showDialogLoading();
                        break;

                    /* Muc cho tai xe*/
                    case R.id.action_menu_customer_cancel:
                        pushServerCommand(8);
                        getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan khach huy");
                        showDialogLoading();
                        break;
                    case R.id.action_menu_taixe_cancel:
                        pushServerCommand(15);
                        getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe xac nhan huy cuoc");
                        showDialogLoading();
                        break;
                }
            }
        });
        builder.setNegativeButton("Hủy", null);
        // Ids not listed keep the default message set above.
        switch (id) {
            case R.id.ll_khach_huy:
            case R.id.btn_state_donkhach_khachhuy:
                builder.setMessage(getString(R.string.khach_huy_dialog));
                break;
            case R.id.ll_cancel_cuoc:
            case R.id.btn_state_donkhach_laixehuy:
                builder.setMessage(getString(R.string.tai_xe_huy_dialog));
                break;
            case R.id.btn_state_xeptai_huyxeptai:
                builder.setMessage(getString(R.string.huy_xep_tai_dialog));
                break;
            case R.id.action_menu_customer_cancel:
                builder.setMessage(getString(R.string.khach_huy_dialog));
                break;
            case R.id.action_menu_taixe_cancel:
                builder.setMessage(getString(R.string.tai_xe_huy_dialog));
                break;
            case R.id.btn_donkhach_khachvay:
            case R.id.btn_chokhach_khachvay:
                builder.setMessage(getString(R.string.donkhach_vay_dialog));
                break;
            case R.id.btn_state_donkhach_donduockhach:
                builder.setMessage(getString(R.string.donkhach_donduockhach_dialog));
                break;
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.show();
    }

    /*Hàm xử lý sau khi tìm được điểm đến*/
    public void showAddressDiemDen(Place place) {
        // Sets the edit flag before setupDiemDen, so handleGetDirectionsResult also stores the
        // route under key 0.
        if (place != null) {
            placeDienDen = place;
            getApp().isEditDiemDen.setValue(true);
            setupDiemDen(new it.mahd.taxidriver.model.Location(place));
        }
    }

    /*Lưu điểm đến, hiển thị địa chỉ và tìm đường từ vị trí xe*/
    private void setupDiemDen(it.mahd.taxidriver.model.Location location) {
        // Saves the destination in the app, shows it with the user's size, and requests a type 1
        // route from the synced position. findDirections drops the request while another one runs.
        if (location != null) {
            getApp().saveLocationDiemDen(location);
            txtDiemKhachDen.setText(location.getAddr());
            if (getApp().getSettingUser().getSizeDiemDen() != 0) {
                txtDiemKhachDen.setTextSize(getApp().getSettingUser().getSizeDiemDen());
            }
            updateViewAddress();
            if (getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
                findDirections(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), location.getLat(), location.getLng(), "driving", true, 1);
            }
            getApp().Logs.writeLog("BookFragment", "setupDiemDen", "Tai xe tim diem den: " + new Gson().toJson(location));
        }
    }

    /*Xóa điểm đến*/
    private void clearDiemDen() {
        // Removes the destination route and markers and empties the route map. Keys for customer
        // id and 0 are gone, so the next update may request them again.
        if (diemdenPolyline != null) {
            diemdenPolyline.remove();
            diemdenPolyline = null;
        }
        placeDienDen = null;
        if (positionCarMarker2 != null) {
            positionCarMarker2.remove();
        }
        if (positionDestination != null) {
            positionDestination.remove();
        }
        hashMapPolylineDiemDen = new HashMap<>();
    }

    /*Xóa điểm đón*/
    private void clearDiemDon() {
        // Removes the pickup route and its markers. The next update whose line tag does not match
        // requests a new route.
        if (diemdonPolyline != null) {
            diemdonPolyline.remove();
            diemdonPolyline = null;
        }
        if (positionCarMarker1 != null) {
            positionCarMarker1.remove();
        }
        if (positionCustomer != null) {
            positionCustomer.remove();
        }
    }

    @Override
    public void onDownloadImageCompleted(Bitmap bitmap) {
        // The flag is set even without a bitmap, so a failed download is not retried in this view.
        isLoadedImage = true;
        if (bitmap != null) {
            imgUser.setImageBitmap(bitmap);
            Main main = (Main) getActivity();
            if (main != null) {
                main.setAvataUser(bitmap);
            }
        }
    }

    /**
     * Latency bands: 3000 ms or more is Timeout in red, 1001 to 2999 slow in red, 301 to 1000
     * medium in blue, and 300 or less fast in green. For example, 850 gives blue. The label is
     * written on the UI thread, and nothing happens while detached.
     */
    @Override
    public void onPingServerResult(long timeResponse) {
        String textresult;
        int textcolor;
        if (timeResponse >= 3000) {
            textresult = "Timeout";
            textcolor = Color.RED;
        } else if (timeResponse > 1000) {
            textresult = "3G: Chậm(" + timeResponse + "ms)";
            textcolor = Color.RED;
        } else if (timeResponse > 300 && timeResponse <= 1000) {
            textresult = "3G: Trung bình(" + timeResponse + "ms)";
            textcolor = Color.BLUE;
        } else {
            textresult = "3G: Nhanh(" + timeResponse + "ms)";
            textcolor = Color.GREEN;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtStatus3G.setText(textresult);
                    txtStatus3G.setTextColor(textcolor);
                }
            });
        }
    }

    /**
     * Offers the system location settings; Cancel only closes the dialog.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("GPS is settings");
        alertDialog.setMessage("GPS is not enabled. Do you want open GPS setting?");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the MapView.
        mMapView.onResume(); // needed to get the map to display immediately
        Book.isBookRunning = true;
        // A request lost while paused could leave the flag set, so it is cleared here.
        isDirectionFinding = false;
        // Sends command 0, shows the sync dialog until data arrives, zooms to the car, clears the
        // trip trace and tells the service the screen is running.
        pushServerCommand(0);
        if (LoadingDialogbySync != null && !LoadingDialogbySync.isShowing()) {
            LoadingDialogbySync.setCancelable(true);
            LoadingDialogbySync.show();
        }
        zoomMapByIndex(16);
        ServiceEvent event = new ServiceEvent();
        event.setCommand(null);
        event.setRunning(true);
        removePolylineTrip();
        EventBus.getDefault().post(event);

        getApp().Logs.writeLog("BookFragment", "onResume()", "Úng dung active man hinh");
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        isBookRunning = false;
        // Tells the service the screen is no longer in front.
        ServiceEvent event = new ServiceEvent();
        event.setCommand(null);
        event.setRunning(false);
        EventBus.getDefault().post(event);

        getApp().Logs.writeLog("BookFragment", "onPause()", "Úng dung ko active man hinh, chuyen sang service");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Releases the sounds, closes the sync dialog and detaches the ping listener set in
        // onCreateView.
        HXSound.clear();
        if (LoadingDialogbySync != null && LoadingDialogbySync.isShowing())
            LoadingDialogbySync.dismiss();
        ((Main) getActivity()).pingServer.setOnPingServerResult(null);

        getApp().Logs.writeLog("BookFragment", "onDestroy()", "Da tat úng dung chuyen sang chay service");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (LoadingDialogbySync != null && LoadingDialogbySync.isShowing())
            LoadingDialogbySync.dismiss();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The position comes from the synced model through MarkerManager, not from this callback.
     */
    @Override
    public void onLocationChanged(Location location) {
        //Nothing
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Only logs the new orientation. The retained instance keeps state across the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("BookFragment", "da xoan man hinh dung");
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("BookFragment", "da xoan man hinh ngang");
        }
    }

    /**
     * Formats the current time as "dd/MM/yyyy HH:mm" in the device's default locale and time zone.
     */
    public String getCurentTime()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date now = Calendar.getInstance().getTime();
        return dateFormat.format(now);
    }

    /**
     * isKDV hides the GPS label. With GPS on, the shared notice is hidden whatever it shows. With
     * GPS off, the GPS notice replaces it.
     */
    private void setGPS(boolean isOn) {
        if (getApp().isKDV()) {
            txtStatusGPS.setVisibility(View.GONE);
        } else {
            txtStatusGPS.setVisibility(View.VISIBLE);
            if (isOn) {
                txtStatusGPS.setTextColor(getResources().getColor(R.color.color_indigo));
                txtStatusGPS.setText(getString(R.string.gps_true));
                txtStatusApp.setVisibility(View.GONE);
                closeThongBao(getString(R.string.thongbao_mat_gps));
            } else {
                txtStatusGPS.setTextColor(getResources().getColor(R.color.color_red));
                txtStatusGPS.setText(getString(R.string.gps_false));
                showThongBao(getString(R.string.thongbao_mat_gps));
            }
        }
    }

    /**
     * isKDV hides the GSM label; otherwise it shows on or off in indigo or red.
     */
    private void setGSM(boolean isOn) {
        if (getApp().isKDV()) {
            txtStatusGsm.setVisibility(View.GONE);
        } else {
            txtStatusGsm.setVisibility(View.VISIBLE);
            if (isOn) {
                txtStatusGsm.setTextColor(getResources().getColor(R.color.color_indigo));
                txtStatusGsm.setText(getString(R.string.gsm_true));
            } else {
                txtStatusGsm.setTextColor(getResources().getColor(R.color.color_red));
                txtStatusGsm.setText(getString(R.string.gsm_false));
            }
        }
    }

    /**
     * Colors the network label by level, 0 red, 1 orange, 2 indigo and 3 green, all with the same
     * text. Other values change nothing.
     */
    private void set3G(int is3G) {
        switch (is3G) {
            case 0:
                txtStatus3G.setTextColor(getResources().getColor(R.color.color_red));
                txtStatus3G.setText(getString(R.string.internet_out));
                break;
            case 1:
                txtStatus3G.setTextColor(getResources().getColor(R.color.color_orange));
                txtStatus3G.setText(getString(R.string.internet_out));
                break;
            case 2:
                txtStatus3G.setTextColor(getResources().getColor(R.color.color_indigo));
                txtStatus3G.setText(getString(R.string.internet_out));
                break;
            case 3:
                txtStatus3G.setTextColor(getResources().getColor(R.color.color_green));
                txtStatus3G.setText(getString(R.string.internet_out));
                break;
        }
    }

    /**
     * The queue button is offered only while the car is in a zone. A rank of -1 leaves the shown
     * rank as it was.
     */
    private void setZone(TaxiModel taximodel) {
        if (taximodel.isZone()) {
            btnStateRoiByXeptai.setVisibility(View.VISIBLE);
        } else {
            btnStateRoiByXeptai.setVisibility(View.GONE);
        }
        if (taximodel.getRank() != -1) {
            txtRank.setText(String.valueOf(taximodel.getRank()));
        }
    }

    /**
     * Connected shows the configured device name in indigo, and disconnected shows a red off text.
     */
    private void setBluetooth(boolean isOn) {
        if (isOn) {
            txtStatusBluetooth.setTextColor(getResources().getColor(R.color.color_indigo));
            txtStatusBluetooth.setText(getApp().getSetting().getBluetoothName());
        } else {
            txtStatusBluetooth.setTextColor(getResources().getColor(R.color.color_red));
            txtStatusBluetooth.setText(getString(R.string.bluetooth_false));
        }
    }

    /**
     * A null value or isKDV hides the IR label. true and false show occupied in red or free in
     * indigo.
     */
    public void setIR(Boolean stt) {
        if(stt == null || getApp().isKDV() == true) {
            txtStatusIR.setVisibility(View.GONE);
            txtStatusIR.setText("");
        } else {
            txtStatusIR.setVisibility(View.VISIBLE);
            if (stt == true) {
                txtStatusIR.setText("Hồng Ngoại: Đang có khách");
                txtStatusIR.setTextColor(ContextCompat.getColor(getContext(), R.color.color_red));
            } else {
                txtStatusIR.setText("Hồng Ngoại: Không khách");
                txtStatusIR.setTextColor(ContextCompat.getColor(getContext(), R.color.color_indigo));
            }
        }
    }


    /**
     * Hàm để lấy cấu hình cho phần mềm
     */
    private void getConfigParams() {
        // The request carries only the session token, and the reply is stored asynchronously.
        HttpParamsList params = new HttpParamsList();
        params.put("token", getApp().Token.getValue());
        RequestServer request = new RequestServer(RequestServer.GET, params, null, null);
        request.setOnResultListener(new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String response) {
                Log.d("BookFragment", "ket qua cua result " + response);
                if (response != null && getApp() != null) {
                    try {
                        ConfigServer config = new Gson().fromJson(response, ConfigServer.class);
                        // The tungdiem flag already stored is kept over the server's value.
                        // Without a stored config, the server's value is used.
                        if (getApp().getConfigServer() != null)
                            config.setTungdiem(getApp().getConfigServer().getTungdiem());
                        getApp().ConfigfromServer.setValue(new Gson().toJson(config));
                    } catch (com.google.gson.JsonSyntaxException e) {
                        // A response that is no config leaves the stored one as it is.
                        e.printStackTrace();
                    }
                }
            }
        });
        request.execute(Url.getConfig(getContext()));
    }

    /**
     * Fills the meter face from a TaxiModel only with IsSongSong on and Bluetooth state 2.
     * Distance is converted from metres to km, and waiting seconds are formatted by UtilView.
     */
    private void displayToMeter(TaxiModel model){
        if (getApp().IsSongSong.getValue() &&  model != null && model.getStateBT() == 2){
            txtMoneyMeter.setText(UtilView.getFormatNumble().format(model.getFee()));
            txtDistanceMeter.setText(UtilView.getFormatNumble().format(model.getDistance()/1000.0));
            txtTimeWaitMeter.setText(UtilView.formatTimeFromSecond(model.getTimeWait()));
        }
    }

    /**
     * With IsSongSong on and meter data present, shows the meter face, sets the state 6 title and
     * fills money, km and waiting time. Otherwise it hides the face.
     */
    private void displayToMeter(ThongTinDongHo infometer){
        if (infometer != null && getApp().IsSongSong.getValue()){
            Log.d("BookFragment", "Thong tin dong ho"+new Gson().toJson(infometer) );
            setTitle(getActivity().getString(R.string.state_chokhach_title));
            llFaceMeter.setVisibility(View.VISIBLE);
            txtMoneyMeter.setText(UtilView.getFormatNumble().format(infometer.getMoney()));
            txtDistanceMeter.setText(UtilView.getFormatNumble1().format(infometer.getDistance()/1000.0));
            txtTimeWaitMeter.setText(infometer.getTimeWait());
            // Waiting time is blue while stopped and red while it runs. The small icon shows
            // Bluetooth or cloud as the data source.
            if (infometer.isStop())
                txtTimeWaitMeter.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_dark));
            else
                txtTimeWaitMeter.setTextColor(ContextCompat.getColor(getActivity(), R.color.material_red));
            if (infometer.isDatafFrom())
                imgDataFrom.setImageResource(R.drawable.ic_bluetooth_small);
            else
                imgDataFrom.setImageResource(R.drawable.ic_cloud_small);
        }else{
                llFaceMeter.setVisibility(View.GONE);
        }
    }

    private void checkViewDonKhach(Boolean nearArrive,Boolean Arrived,Boolean coKHach){
    }
}
