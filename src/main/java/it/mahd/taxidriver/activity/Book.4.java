package it.mahd.taxidriver.activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.lujun.androidtagview.TagContainerLayout;

import com.fenritor.network.util.HttpParamsList;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Polyline;
import com.huhx0015.hxaudio.audio.HXSound;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.BlinkTextView;
import it.mahd.taxidriver.util.RippleBackground;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;
import it.mahd.taxidriver.util.UtilView;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * Fragment for the driver's booking screen: it arranges panels from the trip state in
 * getRootTaxiModel(), shows customer details and route lines on the map, and raises the dispatch
 * offer dialog.
 */
public class Book extends Fragment implements LocationListener, OnMapReadyCallback,
        View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {

    private TextView txtDiemKhachDen;
    private TextView txtContentDonKhach;
    private TextView txtPhoneNumber;
    private TextView txtName;
    private TextView txtNote;


    private Polyline diemdonPolyline;
    private View view1;
    private LinearLayout llInfoCustomer, llControlKhachHang;
    private LinearLayout llAddressDiemDon;
    private LinearLayout llFaceMeter;
    private RelativeLayout rootView;
    private RelativeLayout cardViewInfoCustomer;
    private LinearLayout llInfoDriver;
    private LinearLayout llStatusConnect;
    private LinearLayout llActionCall;
    private LinearLayout cvInfoDriver;
    private LinearLayout llStatusCustomer;
    private TagContainerLayout tagGroup;
    private ViewFlipper switcherState;
    private UnlockBar unlockBar;
    private Button btnStateChokhachByKetthuc;

    String currentAddress = "";
    private DieuXeDialog DieuxeDialog;
    private int idCuocDiemDen;
    private CountDownTimer countTimer;
    private HashMap<Integer, Polyline> hashMapPolylineDiemDen = new HashMap<>();
    int i = 0;
    private boolean isMapReady = false;
    private boolean isEditDiemDen = false;


    private void updateViewKhachHang(final ThongTinKhachHang object) {
        llActionCall.setVisibility(View.GONE);

        // State 5 and state 6 each get their own panel layout; every other state falls through to
        // the idle layout in the last branch.
        if (getApp().getRootTaxiModel().getState() == 5) {
            cardViewInfoCustomer.setVisibility(View.VISIBLE);
            // Customer details stay INVISIBLE, which keeps their space in the layout, until
            // getHashMapNhanDon reports this order id as accepted.
            if (!getApp().getHashMapNhanDon(object.getId())) {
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

        } else if (getApp().getRootTaxiModel().getState() == 6) {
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

            // This runs after the branch above, so llInfoCustomer always ends up GONE in state 6,
            // even when that branch set it differently.
            llInfoCustomer.setVisibility(View.GONE);
            llControlKhachHang.setVisibility(View.GONE);
            if (getApp().isKDV() && unlockBar != null) {
                unlockBar.setVisibility(View.VISIBLE);
                unlockBar.setTextLabel(getString(R.string.unlock_instructions_ketthuc));
                btnStateChokhachByKetthuc.setVisibility(View.GONE);
            } else {
                btnStateChokhachByKetthuc.setVisibility(View.VISIBLE);
            }
            switcherState.setVisibility(View.VISIBLE);
            if (cvInfoDriver != null) cvInfoDriver.setVisibility(View.GONE);
            if (getApp().getRootTaxiModel().getThongTinKhachHang() != null ||
                    getApp().IsSongSong.getValue() == true) {
                llInfoDriver.setVisibility(View.GONE);
            } else {
                llInfoDriver.setVisibility(View.VISIBLE);
            }

        } else {
            llStatusConnect.setVisibility(View.VISIBLE);

            if (getApp().isKDV()) {
                // Unlike the other branches, cvInfoDriver has no null check here, so when isKDV()
                // is true this line throws if that view is absent.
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
        if (object != null) {


            if (object.getLocation() != null && object.getLocation().getAddr() != null
                    && !object.getLocation().getAddr().equals(txtContentDonKhach.getText().toString())
                    && getApp().getRootTaxiModel().getState() == 5) {

                txtContentDonKhach.setText(object.getLocation().getAddr());
                if (getApp().getSettingUser().getSizeDonKhach() != 0) {
                    txtContentDonKhach.setTextSize(getApp().getSettingUser().getSizeDonKhach());
                }
                updateViewAddress();
            }


            if (getApp().getRootTaxiModel().getState() == 6) {
                txtContentDonKhach.setText("");
                if (getApp().getSettingUser().getSizeDonKhach() != 0) {
                    txtContentDonKhach.setTextSize(getApp().getSettingUser().getSizeDonKhach());
                }

            }

            // Redraw the pickup route only when it is missing or belongs to another customer
            boolean isUpdatePolyline;
            // A polyline with no tag counts as stale, so a route drawn without the customer id as
            // its tag is always redrawn.
            if (diemdonPolyline == null || diemdonPolyline.getTag() == null) {
                isUpdatePolyline = true;
            } else {
                // The tag is cast straight to int, so whatever sets the tag must store an Integer
                // customer id; any other type throws ClassCastException here.
                isUpdatePolyline = (int) diemdonPolyline.getTag() != object.getId();
            }

            // The route is requested only after onMapReady has set isMapReady and the pickup
            // address is visible and non-empty; before that, a missing route is not drawn until a
            // later call.
            if (isUpdatePolyline && isMapReady && llAddressDiemDon.getVisibility() == View.VISIBLE
                    && !txtContentDonKhach.getText().toString().isEmpty() && object.getLocation() != null) {
                findDirections(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), object.getLocation().getLat(), object.getLocation().getLng(), "driving", true, 0);

            }
            // idCuocDiemDen holds the id of the last trip whose destination was handled, so this
            // block runs once per trip id even though the method is called again on every update.
            // A zero latitude or longitude is treated as "no coordinates" and skipped.
            if (object.getEnd() != null && object.getEnd().getAddr() != null
                    && !(object.getEnd().getAddr().equals(txtDiemKhachDen.getText().toString()) || object.getEnd().getAddr().isEmpty()) &&
                    (idCuocDiemDen != object.getId()) &&
                    getApp().getRootTaxiModel().getState() == 6 && !getApp().isEditDiemDen.getValue() &&
                    object.getEnd().getLat() != 0 && object.getEnd().getLng() != 0) {


                // The outer condition already requires a non-empty address, so this else branch,
                // which sets the "no destination address" text, cannot run while the outer
                // condition holds.
                if (object.getEnd().getAddr() != null && !object.getEnd().getAddr().isEmpty()) {
                    if (hashMapPolylineDiemDen.get(object.getId()) == null && isMapReady && getApp().getRootTaxiModel().getState() == 6 && !getApp().isEditDiemDen.getValue() &&
                            object.getEnd().getLat() != 0 && object.getEnd().getLng() != 0 && object.getEnd().getAddr() != null && !object.getEnd().getAddr().isEmpty()) {

                        setupDiemDen(new it.mahd.taxidriver.model.Location(object.getEnd()));

                    }
                } else {
                    txtDiemKhachDen.setText("Không có địa chỉ điểm đến");
                }
                // Recorded even when setupDiemDen was skipped because the map was not ready, so a
                // later call with the same id will not retry the destination.
                idCuocDiemDen = object.getId();
                getApp().isEditDiemDen.setValue(false);
            }
            // The name is compared with txtName.toString(), which is the view's description rather
            // than its text, so in practice any non-null name is set again on every call.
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
            if (object.getPhone() != null) {
                // The phone number is shown only once the order is accepted. The call row is shown
                // whenever a phone exists, even if the number is blank.
                txtPhoneNumber.setText(getApp().getHashMapNhanDon(object.getId()) ? object.getPhone() : "");
                llActionCall.setVisibility(View.VISIBLE);
                if (getApp().getSettingUser().getSizeNameCustomer() != 0) {
                    // The phone text is drawn 8 sp larger than the name size setting, for example
                    // 16 becomes 24.
                    txtPhoneNumber.setTextSize(getApp().getSettingUser().getSizeNameCustomer() + 8);

                }
            }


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

            if (object.getMoney() != 0 && getApp().isKDV()) {
                addStautsCustomerViewGroup(UtilView.getFormatNumble().format(Math.round(object.getMoney())) + "đ", getString(R.string.tag_money), 0, 17, null);
            } else {
                removeStautsCustomerViewGroup(getString(R.string.tag_money));
            }
            if (object.getDistance() != 0 && getApp().isKDV()) {
                // The distance is in metres and rounded to whole kilometres, for example 2499
                // becomes "2Km" and 2500 becomes "3Km". A distance below 500 shows "0Km" but still
                // creates the tag.
                addStautsCustomerViewGroup(UtilView.getFormatNumble().format(Math.round(object.getDistance() / 1000.0)) + "Km", getString(R.string.tag_distance), 0, 17, null);
            } else {
                removeStautsCustomerViewGroup(getString(R.string.tag_distance));
            }


            // This marks the customer id as displayed in the app-wide map, which outlives this
            // fragment.
            getApp().infoCustomeShowed.put(object.getId(), true);
        } else {
            txtContentDonKhach.setText("");
        }
        // While the destination is being edited, the edited location replaces the customer's own
        // destination. The line for it is stored under key 0 in hashMapPolylineDiemDen, so it is
        // drawn at most once until that entry is removed.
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

        TextView textView = checkStautsCustomer(tag);
        if (textView != null) {
            textView.setText(addStr);
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View convertView = inflater.inflate(R.layout.status_customer_item, null);
        TextView txtTitle = convertView.findViewById(R.id.txtTitle);
        if (backgroundColor != 0) {
            // The neutral shape is tinted by multiplying it with the given ARGB colour, and the
            // text takes the same colour. Zero means "keep the layout default", so fully
            // transparent black cannot be chosen.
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
     * Works like addStautsCustomer but on tagGroup. Here backgroundColor is a drawable resource
     * id, not a colour, and the tag is set on both the row and its title, because the remove
     * method reads the row's tag.
     */
    private void addStautsCustomerViewGroup(final String addStr, String tag, int backgroundColor, float size, View.OnClickListener click) {
        TextView textView = checkStautsCustomerViewGroup(tag);
        if (textView != null) {
            textView.setText(addStr);
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.status_customer_item, null);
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

    private TextView checkStautsCustomer(String item) {
        int count = llStatusCustomer.getChildCount();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View itemview = llStatusCustomer.getChildAt(i);
                if (itemview != null) {
                    TextView textView = itemview.findViewById(R.id.txtTitle);
                    // Every child's title must carry a String tag: a null tag throws
                    // NullPointerException and any other type throws ClassCastException.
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
     * Removing while the index moves forward skips the child after each removed one and can pass
     * the shrunken child count. This is only sound while each tag appears at most once.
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
     * This matches on the row's own tag, which is set only by addStautsCustomerViewGroup. Any
     * other child added to tagGroup without a String tag makes the cast fail.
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
     * offered. currentAddress keeps the last offer id, despite its name.
     */
    private void NhanDieuXe(TaxiModel s) {
        if (s.getState() != 5 && s.getState() != 6 && !currentAddress.equals(s.getId())) {
            currentAddress = s.getId();
            int count = 0;
            // A new offer replacing a visible one carries over the dialog's counter, so the number
            // shown goes up by one for each back-to-back offer.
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
            if (getApp().getConfigServer().getTungdiem()) {
                llSoCuocDieu.setVisibility(View.VISIBLE);
                txtTitleAddress.setVisibility(View.GONE);
                btnTuChoi.setVisibility(View.GONE);

            } else {
                llSoCuocDieu.setVisibility(View.GONE);
                txtTitleAddress.setVisibility(View.VISIBLE);
                btnTuChoi.setVisibility(View.VISIBLE);
            }
            // The counter is read back from the label, which was just set to count + 1.
            DieuxeDialog.count = Integer.valueOf(txtSoCuocDieu.getText().toString());

            final BlinkTextView titleCount = DieuxeDialog.findViewById(R.id.nhan_diem_count);
            txtTip.setFadingDuration(300);
            titleCount.setFadingDuration(1000);
            titleCount.setDelayAfterFadein(0);
            titleCount.setDelayAfterFadeout(0);
            // The countdown setting is in seconds. The bar's maximum is in tenths of a second, to
            // match the 100 ms tick, so 15 seconds gives a maximum of 150.
            progressBar.setMax(Integer.valueOf(getApp().getConfigServer().getCountdown()) * 10);
            Log.d("testViewDialog", "ma code 0");
            rippleBackground.startRippleAnimation();
            // Only one countdown may run at a time: the previous dialog's timer is stopped so it
            // cannot close the new dialog.
            if (countTimer != null) {
                countTimer.cancel();
                countTimer = null;

            }
            countTimer = new CountDownTimer(Integer.valueOf(getApp().getConfigServer().getCountdown()) * 1000, 100) {
                public void onTick(final long millisUntilFinished) {
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            titleCount.setText(millisUntilFinished / 1000 + "s");
                            // The cast binds before the division, so the long is first cut to int;
                            // that is fine for countdowns of under about 24 days. For example,
                            // 12,340 ms left gives progress 123 of 150.
                            progressBar.setProgress((int) millisUntilFinished / 100);
                            Log.d("timer", "timer:" + millisUntilFinished);

                        }
                    });

                }

                // When time runs out the dialog just closes, and no command is sent to the server.
                public void onFinish() {
                    DieuxeDialog.dismiss();
                }
            };

            if (getApp().getSettingUser().isOneTouch()) {
                llBackground.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (countTimer != null) {
                            countTimer.cancel();
                        }
                        // In per-point dispatch mode accepting sends command 100, otherwise 6.
                        // Both accept paths stop the timer first so onFinish cannot dismiss the
                        // dialog again.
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
            // Refusing sends 101. It does not cancel countTimer, so the timer keeps running until
            // it is replaced or it finishes.
            btnTuChoi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DieuxeDialog.dismiss();
                    pushServerCommand(101);

                }
            });

            countTimer.start();
            // The sound is paused only on cancel, for example back or tapping outside; dismiss()
            // from the buttons or the timer does not trigger this listener.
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

}
