package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.fenritor.network.util.HttpParamsList;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.SettingUserModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.UtilView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.json.JSONException;
import org.json.JSONObject;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener
        , DownLoadImage.DownloadImageListener, PingServer.PingServerListener {

    private TextView txtStartTime, txtTimeTrip,
            txtDiemKhachDen, txtContentDonKhach, txtPhoneNumber, txtName, txtNote;

    private RelativeLayout rootView;

    private Dialog infoCuocDialog, infoTuyenDialog, dialogLoading;

    private CardView cardView;

    int i = 0;
    private RelativeLayout cardViewInfoCustomer;
    private int heightCustome = 50;

    private boolean isUpdateInfoCuoc = true;

    private boolean isUpdateInfoTuyen = true;

    private EditText txtMeterMoney;

    private int height;

    /**
     * The cast assumes every model that reaches this state is a TaxiModelNew. If there is no
     * customer information, nothing is done.
     */
    private void stateDonKhach(TaxiModel taxiModel) {
        final TaxiModelNew taxiModelNew = (TaxiModelNew) taxiModel;
        ThongTinKhachHang thongTinKhachHang = taxiModelNew.getThongTinKhachHang();

        if (thongTinKhachHang != null) {
            // The overlay is requested only while this customer id has no accepted flag in the
            // app's map. After the flag is saved, every later update removes the overlay instead.
            addXacNhanDon(thongTinKhachHang, !getApp().getHashMapNhanDon(thongTinKhachHang.getId()));
        }
    }

    /**
     * Shows or removes the accept-pickup overlay on top of the customer card. isShow true adds it
     * once; isShow false removes an existing one and shows the details again.
     */
    private void addXacNhanDon(final ThongTinKhachHang thongTinKhachHang, boolean isShow) {
        if (cardViewInfoCustomer != null) {

            // The tag marks the single accept overlay. If a view with this tag already exists,
            // this call can only remove it, so repeated state updates never stack a second
            // overlay.
            if (cardViewInfoCustomer.findViewWithTag("xac_nhan_don_khach") != null) {//da ton tai viewxac_nhan_don_khach
                if (!isShow) {
                    cardViewInfoCustomer.removeView(cardViewInfoCustomer.findViewWithTag("xac_nhan_don_khach"));
                    rootView.findViewById(R.id.ll_info_customer).setVisibility(View.VISIBLE);
                    // The phone number is shown only once this ride id is recorded as accepted.
                    // Otherwise the field is set to an empty string.
                    txtPhoneNumber.setText(getApp().getHashMapNhanDon(thongTinKhachHang.getId()) ? thongTinKhachHang.getPhone() : "");
                    getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "Dong giao dien nhan don hien thong tin khach hang: "
                            + new Gson().toJson(thongTinKhachHang));
                }
            } else {
                // The overlay copies the measured height of the customer card. Before the first
                // layout pass that height is 0, nothing is added, and a later state update has to
                // try again.
                heightCustome = cardViewInfoCustomer.getHeight();

                getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "chieu cao cua view nhan don : " + heightCustome);

                // Nothing is shown unless the card has a positive height. Otherwise an overlay
                // with height 0 would hide the customer details while showing nothing itself.
                if (isShow && heightCustome > 0) {

                    LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View xacNhanDon = mInflater.inflate(R.layout.view_xacnhan_don_khach, null);
                    xacNhanDon.setTag("xac_nhan_don_khach");
                    // Returning true eats every touch on the overlay, so nothing underneath it can
                    // be tapped while the accept prompt is shown.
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

                            UtilView.showDialogComfirm(getActivity(), "Xác nhận", "Khi xác nhận đón khách hệ thống sẽ hiển thị SĐT của KH, bắt buộc phải đi đón khách và không thể hủy cuốc", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {

                                        HttpParamsList params1 = new HttpParamsList();
                                        params1.put("token", getApp().Token.getValue());
                                        final Dialog dialogLoading = UtilView.getDialogLoadingDot(getActivity(), 0);
                                        dialogLoading.show();
                                        // The request carries only the token, waits up to 30000
                                        // ms, and runs on the shared thread pool, so other
                                        // AsyncTasks queued serially do not hold it up.
                                        new RequestServer(0, params1, null, null, 30000,
                                                new RequestServer.ResultServerInterface() {
                                                    @Override
                                                    public void OnResultListener(String data) {
                                                        // The loading dialog is closed first, on every
                                                        // result, even a null one. A null result then
                                                        // changes nothing else and leaves the overlay in
                                                        // place.
                                                        if (dialogLoading != null && dialogLoading.isShowing())
                                                            dialogLoading.dismiss();

                                                        if (data != null) {
                                                            try {
                                                                JSONObject object = new JSONObject(data);
                                                                if (object.getInt("status") == 1) {

                                                                    // The accepted flag must be saved before the
                                                                    // recursive call below, because that call reads the
                                                                    // same flag to decide whether to fill in the phone
                                                                    // number.
                                                                    getApp().saveHashMapNhanDon(thongTinKhachHang.getId(), true);
                                                                    rootView.findViewById(R.id.ll_info_customer).setVisibility(View.VISIBLE);

                                                                    getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "Tai xe nhan nhan don: "
                                                                            + new Gson().toJson(thongTinKhachHang));


                                                                    // Calling back with isShow false takes the removal
                                                                    // branch, which drops the overlay and shows the
                                                                    // phone, because the accepted flag for this id is
                                                                    // now saved.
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

                    // INVISIBLE rather than GONE keeps the space of the details block, so the card
                    // keeps the height that the overlay was sized to.
                    rootView.findViewById(R.id.ll_info_customer).setVisibility(View.INVISIBLE);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.height = heightCustome;

                    cardViewInfoCustomer.addView(xacNhanDon, layoutParams);
                    getApp().Logs.writeLog("BookFragment", "addXacNhanDon", "Hien giao dien nhan don: "
                            + new Gson().toJson(thongTinKhachHang));
                }
            }
        }
    }

    void showPopupWindow(View view) {

        PopupMenu popup = new PopupMenu(getActivity(), view);

        try {
            // This reflection reaches the popup's private helper so that menu items show their
            // icons. If the field or method cannot be found, the exception is caught and the menu
            // opens without icons.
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
        // Only the pickup-point menu button gets popupmenu; any other anchor view gets the
        // waiting-for-customer menu.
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

                        showDialogChangeSizeOnBottom(R.id.action_change_size_diemden);

                        break;

                    case R.id.action_change_size_diemdon:

                        showDialogChangeSizeOnBottom(R.id.action_change_size_diemdon);

                        break;

                    case R.id.action_reload_route_diemden:

                        if (getApp().getLocationDiemDen() != null) {

                            // The route is planned from the taxi's current position. The final
                            // argument tells the two targets apart: 1 means the destination, 0 the
                            // pickup point.
                            findDirections(getApp().getRootTaxiModel().getLat(), getApp().getRootTaxiModel().getLng(),
                                    getApp().getLocationDiemDen().getLat(), getApp().getLocationDiemDen().getLng(), "driving", true, 1);
                        } else {
                            Toast.makeText(getActivity(), "Không có thông tin điểm đến", Toast.LENGTH_LONG).show();
                        }

                        break;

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
                // Every item in the cancel menu passes its own id straight to the confirm dialog,
                // so the item ids here must match the ones that dialog handles.
                showConfirmDialog(item.getItemId());
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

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
        // The bar runs from 0 to 40, but a value under 10 is raised to 10 when the finger lifts,
        // so the saved size is always between 10 and 40.
        seekBar.setMax(40);

        // Only the two action_chage_size ids are known here. Any other id, including the ones
        // passed from the popup menus, leaves the bar at 0, changes no text live, and saves
        // nothing.
        switch (viewId) {
            case R.id.action_chage_size:
                seekBar.setProgress(getApp().getSettingUser().getSizeDonKhach());
                break;

            case R.id.action_chage_size_sdt:
                seekBar.setProgress(getApp().getSettingUser().getSizeNameCustomer());
                break;
        }

        Log.d("testTextsizw", "gai tri cua chu " + getApp().getSettingUser().getSizeDonKhach());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int p = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sizes are previewed on every move but saved only in onStopTrackingTouch. Moving
                // the bar without a touch ends with nothing saved.
                p = progress;
                Log.d("testTextsizw", "gai tri cua chu onProgressChanged " + p);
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
                // The clamp runs before the save, so a drag down to 3 is stored as 10 and the bar
                // jumps back to 10.
                if (p < 10) {
                    p = 10;
                    seekBar.setProgress(10);
                }

                switch (viewId) {
                    case R.id.action_chage_size:

                        // The settings object is changed and then written back whole as JSON, so
                        // this one key holds every user setting.
                        SettingUserModel settingUserModel = getApp().getSettingUser();
                        settingUserModel.setSizeDonKhach(p);
                        // The pickup text and the destination text share a single size, so both
                        // values are set to the same number.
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
                        showDialogChangeSizeOnBottom(R.id.action_settings_textsize_diemden);
                        break;

                    case R.id.action_settings_textsize_diemdon:
                        showDialogChangeSizeOnBottom(R.id.action_settings_textsize_diemdon);
                        break;
                }

                return true;
            }
        });
        popup.show();
    }

    private void stateChoKhach(TaxiModel taxiModel) {
        // The fare dialog is refreshed only while it is open, updates are allowed, and the app is
        // not in KDV mode.
        if (infoCuocDialog != null && infoCuocDialog.isShowing()) {

            TaxiModelNew taxiModelNew = (TaxiModelNew) taxiModel;
            if (taxiModelNew.getThongTinDinhVi() != null) {

                ThongTinDongHo thongTinDongHo = taxiModelNew.getThongTinDinhVi().getThongTinDongHo();
                ThongTinKhachHang thongTinKhachHang = taxiModelNew.getThongTinKhachHang();

                if (thongTinDongHo != null && isUpdateInfoCuoc && !getApp().isKDV()) {

                    if (txtMeterMoney != null) {
                        // && binds tighter than ||, so this reads as (customer present and
                        // sell-off) or KDV. The money is shown in that case; otherwise the
                        // distance is shown in km.
                        if (thongTinKhachHang != null && thongTinKhachHang.getIsselloff() || getApp().isKDV()) {
                            txtMeterMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
                        } else {
                            // Distance is divided by 1000.0 to display km, for example 2500
                            // becomes 2.5.
                            txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0));
                        }

                        if (txtMeterMoney.isEnabled()) {
                            // The cursor is moved to the end only when the field can be edited, so
                            // that a refresh does not leave it partway through the number.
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
                    displayToMeter(thongTinDongHo);

                    // cap nhat thong tin tuyen
                    if (infoTuyenDialog != null && infoTuyenDialog.isShowing()) {
                        Log.d("updateDetailTuyen", "cap nhat lai view tuyen");
                        if (isUpdateInfoTuyen) {
                            if (txtMeterMoney != null) {
                                txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance() / 1000.0));
                                if (txtMeterMoney.isEnabled()) {
                                    txtMeterMoney.setSelection(txtMeterMoney.getText().length());
                                }
                            }

                            updateDetailTuyen(thongTinDongHo.getDistance() / 1000.0, getApp().getRootTaxiModel().getThongTinKhachHang());

                            // The trip time is counted only when a real start time is known. The
                            // "Không xác định" placeholder is skipped.
                            if (txtStartTime != null && !txtStartTime.getText().toString().equals("Không xác định")) {

                                txtTimeTrip.setText(UtilView.timeTrip(txtStartTime.getText().toString(), UtilView.getCurentTime_Hour()));
                            }
                        }
                    }
                }
            }
        }


        // The "start ride" banner and the zoom to 16 happen only once. After that the flag
        // suppresses them on later updates, until something else clears it.
        if (!getApp().isBatDauCuocDisplay.getValue()) {
            UtilView.showDialogState(getContext(), true, "BẮT ĐẦU CUỐC XE");
            zoomMapByIndex(16);

            getApp().isBatDauCuocDisplay.setValue(true);
        }
    }
}
