package it.mahd.taxidriver.activity;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.huhx0015.hxaudio.audio.HXSound;

import it.mahd.taxidriver.BuildConfig;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.CircularImageView;
import it.mahd.taxidriver.model.ThongTinDinhVi;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.util.UtilView;
import java.util.HashMap;

/**
 * Screen for a single booked trip: each button sends one numeric command to the server through
 * pushServerCommand, and it also draws the pickup and destination routes on the map.
 */
public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {

    private TextView txtDiemKhachDen;
    private LinearLayout llInfoCustomer;
    private ImageButton btnNavigationDiemDen;
    private ImageButton btnNavigationDiemDon;

    /* biến lưu hình ảnh*/
    private CircularImageView imgUser;
    private boolean isLoadedImage = false;

    /* Bien goi dien*/
    private LinearLayout llActionCall;

    /*edit diem den*/
    private Place placeDienDen = null;
    private boolean isEditDiemDen = false;

    /* Map*/
    private Marker positionCarMarker1;
    private Marker positionCarMarker2;
    private Marker positionCustomer;
    private Marker positionDestination;

    /* Polyline*/
    private Polyline diemdonPolyline;
    private Polyline diemdenPolyline;

    private HashMap<Integer, Polyline> hashMapPolylineDiemDen = new HashMap<>();

    /* Chặn mở lại màn hình tìm địa chỉ khi đang mở*/
    public boolean isClickSearchAddress = false;

    @Override
    public void onClick(View v) {
        Intent intent = null;
        new ServiceEvent();
        HXSound.sound().load(R.raw.next_state).looped(false).play(getActivity());
        switch (v.getId()) {
            case R.id.llActionCall:
                ThongTinKhachHang khachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
                if (khachHang == null) return;
                if (khachHang.getPhone() != null && !khachHang.getPhone().isEmpty()) {
                    // The call is placed only when getHashMapNhanDon returns true for this
                    // customer id. If the phone is null or empty, or the check fails, the tap does
                    // nothing and no message is shown.
                    if (getApp().getHashMapNhanDon(khachHang.getId())) {
                        intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + khachHang.getPhone()));
                        // The CALL_PHONE permission is checked after the intent is built but
                        // before it is started. When the permission is missing, a toast is shown
                        // and the call is never placed.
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
            case R.id.llInfoCustomer:
                if (getApp().getRootTaxiModel() != null) {
                    // Customer details open only while the model state is 5 or 6. In any other
                    // state the tap is ignored.
                    if (getApp().getRootTaxiModel().getState() == 5 || getApp().getRootTaxiModel().getState() == 6) {
                        showInfoCustomer(getApp().getRootTaxiModel().getThongTinKhachHang());
                    }
                }
                break;
            case R.id.btn_clear:
                // Clearing resets the edit flag and the address view before the map objects are
                // removed, so the layout no longer shows a destination while clearDiemDen runs.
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
            case R.id.btn_state_chokhach_ketthuc:
                playPressSound1();
                // Command 22 is sent before the fare screen is shown. If the trip has a route
                // price table, the route detail is shown; otherwise the metered fare is shown. If
                // the meter info is missing, only the command and the log entry happen.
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
                // The command is sent only from the dialog's confirm callback, so it goes out
                // after the driver confirms, not on the tap itself.
                UtilView.showDialogComfirm(getActivity(), "Thông báo", getString(R.string.thongbao_khachvay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pushServerCommand(5);
                    }
                });
                break;
            case R.id.ll_don_khach:
                UtilView.showDialogComfirm(getActivity(), "Thông báo", "Bạn xác nhận đón được khách!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pushServerCommand(9);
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
            case R.id.ll_nhac_khach:
                // The reminder count is kept per customer id, stored as a string key, and saved
                // through the app. For example, if SO_LAN_NHACKHACH is 3, the taps counted as 1, 2
                // and 3 go through, and the fourth shows the limit dialog.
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
                                // This break leaves the whole switch, so the over-limit case skips
                                // command 7 and the loading dialog.
                                break;
                            }
                        } else {
                            hashMapNhacKhach.put(String.valueOf(thongTinKhachHang.getId()), 1);
                        }
                    } else {
                        // A fresh map is created only when the app has no saved map. It starts
                        // this customer at a count of 1 and is saved on the next step.
                        hashMapNhacKhach = new HashMap<>();
                        hashMapNhacKhach.put(String.valueOf(thongTinKhachHang.getId()), 1);
                    }
                    getApp().saveHashMapNhacKhach(hashMapNhacKhach);
                }
                // Command 7 is still sent when there is no model or no customer. In that case
                // nothing is counted.
                pushServerCommand(7);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan nhac khach");
                showDialogLoading();
                break;
            case R.id.btn_action_menu_diemden:
                showPopupWindow(v);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan showPopupWindow diemden");
                break;
            case R.id.btn_action_menu_diemdon:
                showPopupWindow(v);
                getApp().Logs.writeLog("BookFragment", "ocClick", "Tai xe nhan showPopupWindow diemdon");
                break;
            case R.id.btnNavigationDiemDen:
                if (getApp().getLocationDiemDen() != null) {
                    if (getApp().getLocationDiemDen() != null) {
                        // The route runs from the model's own lat/lng to the saved destination.
                        // setClassName sends the intent to the Google Maps app only, so if that
                        // app is missing, startActivity throws.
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
            case R.id.btnNavigationDiemDon:
                // This assumes getRootTaxiModel is non-null, unlike other branches that check it.
                // If the customer has no location, the tap does nothing and shows no toast.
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
     * The flag is set after the autocomplete screen is launched and stays true here, so later taps
     * do nothing until another part of the program clears it.
     */
    public void searchAddressInMap() {
        if (!isClickSearchAddress) {
            callPlaceAutocompleteActivityIntent();
            isClickSearchAddress = true;
        }
    }

    /**
     * The positive button sends a command based on which view opened the dialog. Customer cancel
     * sends 8, driver cancel sends 15, and cancelling loading sends 3. The message set by the
     * builder is replaced by the id-specific text in the second switch below.
     */
    private void showConfirmDialog(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Yêu cầu xác nhận");
        builder.setMessage("Ban chac chan muon thoat khoi che do xep tai");
        builder.setPositiveButton("Xác nhận", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
        // Ids that have no case here keep the loading-mode message set above. Some ids get a
        // message but have no action in the confirm switch, so confirming them only closes the
        // dialog.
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
        if (place != null) {
            placeDienDen = place;
            getApp().isEditDiemDen.setValue(true);
            setupDiemDen(new it.mahd.taxidriver.model.Location(place));
        }
    }

    /*Lưu điểm đến, hiển thị địa chỉ và tìm đường từ vị trí xe*/
    private void setupDiemDen(it.mahd.taxidriver.model.Location location) {
        // The destination is saved and shown even when there is no positioning info. The route
        // from the car is requested only when ThongTinDinhVi is present.
        if (location != null) {
            getApp().saveLocationDiemDen(location);
            txtDiemKhachDen.setText(location.getAddr());
            txtDiemKhachDen.setTextSize(getApp().getSettingUser().getSizeDiemDen());
            updateViewAddress();
            if (getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
                findDirections(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), location.getLat(), location.getLng(), "driving", true, 1);
            }
            getApp().Logs.writeLog("BookFragment", "setupDiemDen", "Tai xe tim diem den: " + new Gson().toJson(location));
        }
    }

    /*Xóa điểm đến*/
    private void clearDiemDen() {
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
        isLoadedImage = true;
        if (bitmap != null) {
            imgUser.setImageBitmap(bitmap);
            Main main = (Main) getActivity();
            if (main != null) {
                main.setAvataUser(bitmap);
            }
        }
    }
}
