package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import co.lujun.androidtagview.TagContainerLayout;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.CircularImageView;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.DownloadText;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.UtilView;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Driver booking screen: a retained fragment that builds the meter, state buttons, customer panel
 * and map, and receives TaxiModelNew updates through EventBus while started.
 */
public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {


    private boolean isLoadedImage;

    SharedPreferences pref;

    private TextView txtMarquee;
    private TextView txtMoneyMeter, txtDiemKhachDen, txtContentDonKhach, txtPhoneNumber, txtName, txtNote, txtViTien;
    private AutofitTextView txtSoTai, txtUserName;
    private TextView txtStatusGsm, txtStatus3G, txtStatusGPS, txtStatusBluetooth, txtStatusIR, txtStatusApp;
    private TextView txtDistanceMeter, txtTimeWaitMeter, txtHuyCuoc, txtNhanCuoc, txtVote, txtRank;
    private LinearLayout llStatusConnect, llInfoDriver, llFaceMeter, llStatusCustomer;
    private Button btnHired, btnDonKhach, btnStateRoiByBaoban, btnStateRoiByKhachvay, btnStateRoiByXeptai,
            btnStateBanByHuybaoban, btnStateXeptaiByHuyxeptai, btnStateXeptaiByKhachvay, btnStateDonkhachByDonduockhach,
            btnStateDonkhachByNhackhach, btnStateDonkhachByKhachhuy, btnStateDonkhachByLaixehuy, btnStateChokhachByKetthuc, btnStateDonkhachByHired,
            btnStateChokhachStop;
    private View view1;
    private LinearLayout llDonKhach, llActionCall, llNhacKhach, llCancel, llCancelByCustomer;
    private LinearLayout llControlKhachHang, cvInfoDriver;
    private ImageButton btnNavigationDiemDon, btnNavigationDiemDen, btnClearAddress;
    private RelativeLayout cardViewInfoCustomer;
    private LinearLayout llAddressDiemDon, llAddressDiemDen;
    private CardView cardViewAddress;
    private View viewAddress;
    private LinearLayout llInfoCustomer;
    private ImageView imgDataFrom;
    private Dialog dialogLoading;
    private UnlockBar unlockBar;
    private RelativeLayout rootView;
    private ActionBar actionBar;
    private TagContainerLayout tagGroup;
    private CircularImageView imgUser;
    private ViewFlipper switcherState;
    private CardView cardView;
    private ExpansionLayout expansionLayout;
    private DieuXeDialog DieuxeDialog;

    private UtilView utilView = new UtilView();

    Handler handlerDismissDialog = new Handler();
    /**
     * Closes the loading dialog if it is still open; posted with a 10 second delay by
     * showDialogLoading so the screen cannot stay blocked when no reply clears it sooner.
     */
    Runnable runnableDismissDialog = new Runnable() {
        @Override
        public void run() {
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }
    };
    private Dialog infoCuocDialog;
    private Dialog LoadingDialogbySync;
    private Dialog loadingTinhLai;
    private boolean isDirectionFinding = false;
    int i = 0;
    MapView mMapView;
    private boolean isEditDiemDen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("BookFragment", "khoi tao lai ui");
        View rootView = inflater.inflate(R.layout.book_new, container, false);

        // Retaining the instance keeps these fields across configuration changes, but onCreateView
        // still runs again and rebinds every view, so no field may keep a reference to an old view
        // hierarchy after this method returns.
        setRetainInstance(true);
        // The field rootView is the inner root_view layout, while the local rootView is the
        // inflated layout that is returned; lookups through either are not interchangeable if the
        // ids sit outside root_view.
        this.rootView = (RelativeLayout) rootView.findViewById(R.id.root_view);
        // Assumes the hosting activity is Main; a different host throws ClassCastException here.
        actionBar = ((Main) getActivity()).getSupportActionBar();
        setTitle("XE S\u1eb4N S\u00c0NG \u0110\u00d3N KH\u00c1CH");
        switcherState = (ViewFlipper) rootView.findViewById(R.id.switcher_state);
        pref = getActivity().getSharedPreferences("AppTaxiDriver", 0);

        mMapView = (MapView) rootView.findViewById(R.id.mapView);
        txtStatus3G = (TextView) rootView.findViewById(R.id.txt_status_3g);
        txtStatusGPS = (TextView) rootView.findViewById(R.id.txt_status_gps);
        txtStatusGsm = (TextView) rootView.findViewById(R.id.txt_status_gsm);
        txtStatusBluetooth = (TextView) rootView.findViewById(R.id.txt_status_blutooth);
        txtStatusIR = (TextView) rootView.findViewById(R.id.txt_status_IR);
        txtStatusIR.setVisibility(View.GONE);
        // The Bluetooth status is shown only when the setting enables Bluetooth and isKDV() is
        // false.
        if (getApp().getSetting().isUseBluetooth() && !getApp().isKDV()) {
            txtStatusBluetooth.setVisibility(View.VISIBLE);
        } else {
            txtStatusBluetooth.setVisibility(View.GONE);
        }


        // The digital font is loaded from assets on every view creation and applied to the three
        // meter readouts below.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "digital.ttf");

        txtMarquee = this.rootView.findViewById(R.id.TextView03);
        txtMarquee.setSelected(true);
        txtMoneyMeter = (TextView) this.rootView.findViewById(R.id.txt_money_meter);
        imgDataFrom = (ImageView) this.rootView.findViewById(R.id.imgDataFrom);
        txtMoneyMeter.setTypeface(tf);
        txtDistanceMeter = (TextView) this.rootView.findViewById(R.id.txt_distance_meter);
        txtDistanceMeter.setTypeface(tf);
        txtTimeWaitMeter = (TextView) this.rootView.findViewById(R.id.txt_time_meter);
        txtTimeWaitMeter.setTypeface(tf);


        // Hired and pick-up buttons start hidden and the meter face starts gone; later state
        // changes must make them visible again.
        btnHired = this.rootView.findViewById(R.id.btn_state_roi_hired);
        btnDonKhach = this.rootView.findViewById(R.id.btn_state_roi_donkhach);
        btnHired.setVisibility(View.GONE);
        btnDonKhach.setVisibility(View.GONE);
        llFaceMeter = rootView.findViewById(R.id.ll_face);
        llFaceMeter.setVisibility(View.GONE);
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

        expansionLayout = (ExpansionLayout) rootView.findViewById(R.id.expansionLayout);
        // Expanding the panel hides the main control row and collapsing restores it; the header
        // title also depends on IsSongSong, and with it false the expanded header is left empty.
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
        unlockBar = (UnlockBar) rootView.findViewById(R.id.slide_to_select);

        llStatusConnect = (LinearLayout) rootView.findViewById(R.id.ll_status);


        llInfoDriver = rootView.findViewById(R.id.llInfoDriver);
        llInfoCustomer = rootView.findViewById(R.id.llInfoCustomer);
        llInfoCustomer.setVisibility(View.GONE);
        llInfoCustomer.setOnClickListener(this);


        llControlKhachHang = rootView.findViewById(R.id.llControlDonKhach);
        tagGroup = rootView.findViewById(R.id.tag_group);
        tagGroup.setTheme(-1);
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
        // Defensive check: the layout may not contain the slide bar, in which case no unlock
        // listener is set.
        if (unlockBar != null) {
            unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override

                public void onUnlock() {
                    // The label text decides the action: the unlock instructions label means start
                    // a trip, any other label means end one, so changing that string resource
                    // changes which branch runs.
                    if (unlockBar.getTextLabel().equals(getString(R.string.unlock_instructions))) {
                        // unlocked!
                        Log.d("BookFragment", "da unlock bat dau cuoc");
                        // Commands 9 and 105 are pushed in this order, then the loading dialog
                        // blocks input until a reply or the 10 second timeout.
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
        // Clearing the destination resets the text, the edit flag and the saved location before
        // refreshing the address view and the map, so the view is refreshed from already cleared
        // state.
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

        cardViewInfoCustomer.setVisibility(View.INVISIBLE);
        cardViewInfoCustomer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });

        this.rootView.findViewById(R.id.ll_info_customer).setVisibility(View.INVISIBLE);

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
        // A MapView inside a fragment must be forwarded lifecycle calls by hand; onCreate and
        // onResume are called right away here so the map starts before getMapAsync.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        // A failure to initialize Maps is only printed; getMapAsync still runs afterwards.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.getMapAsync(this);

        infoCuocDialog = null;
        LoadingDialogbySync = utilView.DialogLoadingWithContent(getString(R.string.dialog_loading_sync_content), getActivity());
        loadingTinhLai = UtilView.getDialogLoadingDot(getActivity());
        isLoadedImage = false;
        isDirectionFinding = false;
        getConfigParams();
        // Loads the app configuration as JSON and stores it back as re-serialized JSON, so only
        // fields known to AppConfig are kept. A result that fails to parse throws from the
        // callback.
        DownloadText downloadText = new DownloadText(new DownloadText.ResultServerInterface() {
            @Override
            public void OnResultListener(String result) {
                AppConfig mAppConfig = (new Gson()).fromJson(result, AppConfig.class);
                getApp().AppConfig.setValue((new Gson()).toJson(mAppConfig));
            }
        });
        downloadText.execute(Url.getImageUrl("DriverAppConfig.json.jpg"));
        ((Main) getActivity()).pingServer.setOnPingServerResult(this);
        setDefaultView();
        // Shows the what's new dialog once; the flag is set right after so later view creations
        // skip it.
        if (!getApp().isWhatNew.getValue()) {
            showWhatNew();
            getApp().isWhatNew.setValue(true);
        }
        return rootView;
    }

    /**
     * Drivers where isKDV() is true lose the driver info row, others lose the driver info card;
     * the slide bar always starts hidden.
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
     * Joins the what_new entries with no separator, so each entry must carry its own line breaks.
     * An empty array gives an empty dialog body.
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
     * The dialog is created once and reused. Each call posts another 10 second dismiss without
     * removing earlier ones, so an older pending dismiss can close a dialog shown again later.
     */
    private void showDialogLoading() {
        if (dialogLoading == null) {
            dialogLoading = UtilView.getDialogLoadingDot(getContext());
            dialogLoading.setCancelable(false);
        }
        dialogLoading.show();
        handlerDismissDialog.postDelayed(runnableDismissDialog, 10000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events are delivered only while
        // visible; sticky events posted meanwhile are delivered on the next start.
        EventBus.getDefault().register(this);
    }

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
     * Places the state switcher at the right, above the meter face in vertical mode or at the
     * bottom of the parent otherwise; it replaces any earlier layout params.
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
     * Returns null once the fragment is detached, so callers that dereference it, such as the
     * listeners above, throw if they run after detach.
     */
    public DDApplication getApp() {
        if (getActivity() != null)
            return (DDApplication) getActivity().getApplication();
        else return null;
    }


    /**
     * Sticky delivery on the main thread: the latest TaxiModelNew is replayed as soon as the
     * fragment registers, so the screen syncs without waiting for a new post.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TaxiModelNew data) {
        onSyncedData(data);
    }
}
