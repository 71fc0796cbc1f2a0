package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import co.lujun.androidtagview.TagContainerLayout;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import it.mahd.taxidriver.model.CircularImageView;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.network.DieuXeModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.AudioPlayer;
import it.mahd.taxidriver.util.Controllers;
import it.mahd.taxidriver.util.LocationMarker;
import it.mahd.taxidriver.util.ServerRequest;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.UtilView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {
    /**
     * Driver state codes. The numbering does not follow the order of declaration (ROI is 1 but is
     * declared last), so compare states by constant, never by relative order or position.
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
    private static final String TAG_XACNHAN_DON = "xac_nhan_don_khach";
    /**
     * Delays in milliseconds: 600000 ms is 10 minutes and DIM_TIME_DELAY_SCREEN's 300000 ms is 5
     * minutes.
     */
    private static final int DIM_TIME_DELAY = 600000;
    public static final int DIM_TIME_DELAY_SCREEN = 300000;
    /**
     * Also milliseconds: MAXTIME is 100 seconds and TIMEOUT is 3 seconds.
     */
    static final int MAXTIME = 100000;
    static final int TIMEOUT = 3000;
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    private GoogleMap mMap;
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
    private EditText txtMeterMoney;
    private ViewFlipper switcherState;
    private LinearLayout llControlKhachHang,llActionCall;
    private Button btnDonKhach, btnHired;
    private LinearLayout llFaceMeter, llCancel, llCancelByCustomer, llDetailTuyen;
    private Button btnStateDonkhachByDonduockhach,  btnStateDonkhachByLaixehuy, btnStateDonkhachByKhachhuy, btnStateChokhachStop, btnStateChokhachByKetthuc;
    private Button  btnStateRoiByBaoban, btnStateRoiByKhachvay, btnStateDonkhachByNhackhach, btnStateRoiByXeptai, btnStateDonkhachByHired, btnStateXeptaiByHuyxeptai, btnStateXeptaiByKhachvay, btnStateDieuxeByNhandiem, btnStateDieuxeByTuchoi;
    private Button btnStateBanByHuybaoban;

    private ImageButton btnNavigationDiemDen, btnNavigationDiemDon, btnClearAddress;
    private LinearLayout llInfoCustomer, llInfoDriver, llDonKhach, llNhacKhach, llEstimateMoney;
    private TextView txtName, txtRank, txtMarquee, txtNow, txtStartTime, txtTimeTrip, txtDonVi2, txtSubTitle2,txtDistanceMeter,
            txtSubTitle1, txtDiemKhachDen, txtPhoneNumber, txtNote, txtHuyCuoc, txtNhanCuoc, txtViTien, txtTimeWaitMeter,
            txtDonVi1,  txtEndAddress, txtMoneyMeter, txtEstimateMoney, txtPromotionMoney, txtCuocDuocNhan, txtVote;
    private TextView txtContentDonKhach;
    private AutofitTextView txtSoTai, txtNetMoney, txtUserName;
    private CircularImageView imgUser;
    private LinearLayout cvInfoDriver;
    private Place placeDienDen = null;
    private boolean isEditDiemDen = false;

    private UnlockBar unlockBar;
    private boolean isLoadedImage;
    /**
     * Shares the value 3 with XEP_TAI; the two belong to different domains, a request code and a
     * state code, and must not be compared with each other.
     */
    public static final int ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 3;
    private Location oldLocationPolyline;
    private LatLngBounds latlngBounds;
    /**
     * Static, so these totals are shared by every Book instance and survive the fragment being
     * recreated until they are overwritten.
     */
    public static double moneyFinal = 0;
    public static double distanceFinal = 0;

    /**
     * Static flag shared across instances; whoever sets it is responsible for clearing it, since
     * recreating the fragment does not reset it.
     */
    public static boolean isBookRunning  = false;

    private Marker positionCustomer, positionDestination, positionCarMarker1, positionCarMarker2;
    private Polyline diemdonPolyline, diemdenPolyline;
    private DieuXeDialog DieuxeDialog;
    private TaxiModel OldTaximodel;
    private ActionBar actionBar;
    private LinearLayout llAddressDiemDen, llAddressDiemDon;
    private ExpansionLayout expansionLayout;
    private LocationManager locManager;
    private LatLng addressLatLong, addressDonKhach;

    private List<LatLng> position;
    private CountDownTimer countTimer;
    private int idCuoc, idCuocDiemDen;
    private int width, height;

    private CardView cardView, cardViewAddress;
    private View viewAddress, view1;
    private Dialog infoCuocDialog, infoTuyenDialog, LoadingDialogbySync;
    private Dialog dialogLostConect;

    private TagContainerLayout tagGroup;
    private ListView listView;
    /**
     * Static, so the current trip outlives any single fragment instance.
     */
    private static DieuXeModel curentCuoc;
    public boolean isClickSearchAddress ;// flag click seach

    public static final int CAP_NHAT = 100;
    public static final int TUNG_DIEM_SUCCESS = 101;
    public static final int TUNG_DIEM_FAILURE = 102;
    private int idThongbao;
    private boolean isUpdateInfoCuoc = true;
    private boolean isUpdateInfoTuyen = true;
    private boolean isDirectionFinding = false;
    private Dialog loadingTinhLai;
    /**
     * Keys for the polyline maps below, selecting the pickup or the destination route.
     */
    public static final int POLYLINE_DIEMDON = 0;
    public static final int POLYLINE_DIEMDEN = 1;
    private HashMap<Integer, Polyline> hashMapPolylineDiemDon = new HashMap<>();
    private HashMap<Integer, Polyline> hashMapPolylineDiemDen = new HashMap<>();

    private UiSettings mUiSettings;
    private CameraPosition cameraPosition;

    SharedPreferences pref;

    private boolean isShowed = false;
    private int heightCustome = 50;
    private Dialog dialogLoading;
    Handler handlerDismissDialog = new Handler();
    /**
     * Dismisses the loading dialog only if it exists and is still showing, so posting this
     * runnable more than once, or after the dialog was closed elsewhere, is harmless.
     */
    Runnable runnableDismissDialog = new Runnable() {
        @Override
        public void run() {
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }
    };
    String test = "";
    private String timeInfoServer = "";
    String currentAddress = "";
    /**
     * Initialised to the text "null" rather than a null reference, so the first comparison against
     * an incoming value has a non-null string to compare with.
     */
    private String oldInfo = "null";
    private String oldIdCuoc = "";
    private int type = 0;
    private LocationMarker locationMarker = new LocationMarker();
    private float lastRorate = 0.0F;
    int i = 0;
    ArrayList<Polyline> listPolyline = new ArrayList<>();
    private List<Polyline> listPolylineTrip = new ArrayList<>();
    private boolean isAnimating = false;
    Handler handlerResetMapIdle = new Handler();
    /**
     * Marks the map idle when run. Posting it with a delay on handlerResetMapIdle and removing
     * pending posts before reposting gives a debounce: the flag turns true only after that delay
     * passes with no newer post.
     */
    Runnable runnableResetMapIdle = new Runnable() {
        @Override
        public void run() {
            isMapIdle = true;
        }
    };
    /**
     * Starts false, so nothing that checks it treats the map as idle until runnableResetMapIdle
     * has run at least once.
     */
    private boolean isMapIdle = false;
    private boolean isMapReady = false;

    /**
     * Changes the window brightness only when the hard screen brightness setting is on; otherwise
     * this call does nothing. A brightness of exactly 0 also sets the window alpha to 0, hiding
     * the content entirely, and any other value restores alpha to 1. The attributes must be
     * written back with setAttributes, because editing the returned LayoutParams alone does not
     * change the window. Callers need an attached activity, since getActivity() is dereferenced
     * directly.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The route is parsed once per fragment creation and kept in position; each line of the
        // literal is one "longitude ; latitude" pair, so longitude comes first, the reverse of the
        // LatLng argument order. Some consecutive points repeat or differ only in the sixth
        // decimal, so code walking this list must tolerate zero-length steps between neighbours.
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

}
