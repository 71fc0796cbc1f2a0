package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.BangGiaTuyen;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.CustomeAddress;
import it.mahd.taxidriver.model.DetailTuyenModel;
import it.mahd.taxidriver.model.Point;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.ConditionModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.util.Geocode;
import it.mahd.taxidriver.util.GetDirectionsAsyncTask;
import it.mahd.taxidriver.util.NumberTextWatcherNew;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment for a trip: it draws the route to the pickup and to the destination on the map, and
 * shows the fare dialog for a fixed-price route.
 */
public class Book extends Fragment implements
        LocationListener,
        OnMapReadyCallback,
        View.OnClickListener,
        DownLoadImage.DownloadImageListener,
        PingServer.PingServerListener {
    private Dialog infoTuyenDialog;
    private View v;
    private GoogleMap mMap;
    private AutofitTextView txtNetMoney;
    private EditText txtMeterMoney;
    private TextView txtTimeTrip, txtStartTime, txtNow, txtEndAddress;
    private LinearLayout llDetailTuyen;
    private Marker positionCustomer, positionDestination, positionCarMarker1, positionCarMarker2;
    private LatLngBounds latlngBounds;
    private Polyline diemdonPolyline, diemdenPolyline;
    private boolean isDirectionFinding = false;
    private HashMap<Integer, Polyline> hashMapPolylineDiemDen = new HashMap<>();
    private View view1;

    private boolean isUpdateInfoTuyen = true;

    /**
     * Hien thi thong tin dialog tuyen
     */
    public void showDetailTuyen(final ThongTinKhachHang device, final ThongTinDongHo tHDongHoTaxi) {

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
        infoTuyenDialog.setCancelable(false);

        txtNetMoney = infoTuyenDialog.findViewById(R.id.txt_money_detail);
        txtMeterMoney = (EditText) infoTuyenDialog.findViewById(R.id.txt_money_meter);
        txtMeterMoney.setEnabled(false);

        // Reset on every open so the dialog starts out refreshing its route info. The meter text
        // watcher below turns it off for programmatic edits.
        isUpdateInfoTuyen = true; //khi hiện ra, vi gọi updateinfor luon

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
        // Initial visibility follows the button's label from the layout, so the details panel and
        // the button text always agree.
        if (btnchiTiet.getText().equals(getString(R.string.chi_tiet))) {
            llDetailTuyen.setVisibility(View.GONE);
        } else {
            llDetailTuyen.setVisibility(View.VISIBLE);
        }
        // Toggles the details panel. The button label records the current state.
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
        txt_username_detail.setText(device.getBangGiaTuyen().getTenTuyen());
        txtNow.setText(UtilView.getCurentTimeÌnfo2());
        it.mahd.taxidriver.model.Location mlocation = new it.mahd.taxidriver.model.Location();

        String star_time = "Không xác định";

        // The trip start is looked up in three ways, in order. First by the customer id when the
        // customer has an address. Then by the meter's fare id. Otherwise under the key "0". A
        // missing entry leaves "Không xác định".
        final HashMap<String, ThongTinDongHo> mapTinhToan = getApp().getHashMapTTDH();
        if (mapTinhToan != null) {
            if (device != null && device.getLocation() != null && device.getLocation().getAddr() != null && !device.getLocation().getAddr().isEmpty()) {
                final ThongTinDongHo ttdh = mapTinhToan.get(String.valueOf(device.getId()));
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
        // The start address is only written when a start location was found. Otherwise the
        // layout's default text stays.
        if (mlocation != null && mlocation.getAddr() != null)
            txt_start_address.setText(mlocation.getAddr());
        txtStartTime.setText(star_time);
        txt_end_time.setText(UtilView.getCurentTime_Hour());
        Geocode geocode = new Geocode();
        // The end address is filled asynchronously from the current GPS fix, so it can appear
        // after the dialog is shown.
        geocode.getAddressFromLocation(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), new Geocode.IGeocodeCallback() {
            @Override
            public void onCompleteAddress(CustomeAddress address) {
                if (txt_end_time != null && address != null)
                    txtEndAddress.setText(address.getFormattedAddress());
            }
        });
        final ThongTinDongHo tinhToanDongHo = tHDongHoTaxi;

        // The meter field holds kilometres. The distance is divided by 1000, so 12500 m shows as
        // 12.5.
        txtMeterMoney.setText(UtilView.getFormatNumble1().format(tinhToanDongHo.getDistance() / 1000.0));
        if (txtMeterMoney.isEnabled()) txtMeterMoney.setSelection(txtMeterMoney.getText().length());

        // The fare is computed once up front from the meter distance. Later it is recomputed on
        // every manual edit.
        updateDetailTuyen(tinhToanDongHo.getDistance() / 1000.0, device);

        // Trip duration is only computed when a real start time was found. The check compares
        // against the same placeholder text set above.
        if (!txtStartTime.getText().toString().equals("Không xác định"))
            txtTimeTrip.setText(UtilView.timeTrip(txtStartTime.getText().toString(), UtilView.getCurentTime_Hour()));

        // Manual kilometre entry is allowed when no Bluetooth meter is connected, or when the
        // meter reports zero distance.
        if (getApp().getRootTaxiModel().isConnectBT() == false || tinhToanDongHo == null || tinhToanDongHo.getDistance() == 0) {
            txtMeterMoney.setEnabled(true);
            txtMeterMoney.setSelected(false);
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());

            txtMeterMoney.addTextChangedListener(new NumberTextWatcherNew(txtMeterMoney, new NumberTextWatcherNew.EditTextListener() {
                @Override
                public void onTextChanged(double mDouble, boolean doNothing) {
                    // doNothing marks edits the watcher made itself. Only typed input sets the
                    // update flag.
                    isUpdateInfoTuyen = !doNothing; //chi can update khi nhap tay

                    txtMeterMoney.setEnabled(true);
                    updateDetailTuyen(mDouble, device);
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
                // Cleared so that a later showDetailTuyen builds a fresh dialog.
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
                // In parallel mode, confirming posts a meter command on the EventBus before the
                // dialog closes.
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

    int i = 0;

    /**
     * Cap nhat chi tiet tien tuyen
     */
    private void updateDetailTuyen(double KmHienTai, ThongTinKhachHang device) {

        // Without a price table there is nothing to compute, so the method returns before anything
        // is touched.
        if (device != null && device.getBangGiaTuyen() == null) return;

        if (getApp().getRootTaxiModel().isConnectBT() == true && txtMeterMoney != null) {
            txtMeterMoney.setEnabled(false);
            isUpdateInfoTuyen = true;
        }

        BangGiaTuyen tmpBGT = device.getBangGiaTuyen();
        // Chargeable km excludes the free allowance, which is stored in metres. For example, 12.5
        // km with an allowance of 10000 m gives 2.5 km. At 5000 per km that adds 12500 to the
        // one-way price. The result never goes below 0.
        double _KmTinh = KmHienTai - tmpBGT.getKmKhongChe() / 1000.0;
        if (_KmTinh < 0) _KmTinh = 0;
        double _pTienKm = ((double) tmpBGT.getTienQuaKm()) * _KmTinh;
        double _pTienMacDinh = ((double) tmpBGT.getTien1Chieu());
        double _pTien = _pTienMacDinh + _pTienKm;
        String txtKhuyenMai = "";
        double _pTienUuDai = 0;
        if (device != null && device.getIsselloff()) {
            ArrayList<ConditionModel> arrCondition = Util.filterConditionModel(device.getCondition(), getApp().getSetting().getModel(), getApp().getSetting().getSocho());
            if (arrCondition != null && arrCondition.size() > 0) {
                double valueUudai = 0;
                for (ConditionModel mCondition : arrCondition) {
                    // The first condition whose inclusive range [min, max] contains the gross fare
                    // wins. If none matches, the discount value stays 0.
                    if (_pTien >= mCondition.getMin() && _pTien <= mCondition.getMax()) {
                        valueUudai = mCondition.getValue();
                        break;
                    }
                }
                if (device.getIspercent()) {
                    // This is a percentage discount. For example, a fare of 200000 at 10 gives
                    // 20000 off.
                    _pTienUuDai = _pTien * valueUudai / 100;
                    txtKhuyenMai = "- " + UtilView.getFormatNumble().format(valueUudai) + "%";
                } else {
                    _pTienUuDai = valueUudai;
                    txtKhuyenMai = "- " + UtilView.getFormatNumble().format(valueUudai);
                }
            } else {
                // When no condition applies, the customer's own moneyselloff is used instead. The
                // label shows 0 in this case rather than that amount.
                if (device.getIspercent()) {
                    _pTienUuDai = ((double) device.getMoneyselloff()) * _pTien / 100;
                    txtKhuyenMai = "- " + UtilView.getFormatNumble().format(0) + "%";
                } else {
                    _pTienUuDai = device.getMoneyselloff();
                    txtKhuyenMai = "- " + UtilView.getFormatNumble().format(0);
                }
            }
        }
        double netMoney = _pTien - _pTienUuDai;
        // The net fare is clamped at 0, so a fixed discount larger than the fare cannot produce a
        // negative amount.
        if (netMoney < 0) netMoney = 0;
        txtNetMoney.setText(UtilView.getFormatNumble().format(netMoney));

        LayoutInflater mInflater = null;
        if (llDetailTuyen != null) {
            // The breakdown rows are rebuilt from scratch on every call, so repeated edits do not
            // stack up duplicate rows.
            llDetailTuyen.removeAllViews();
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        String monay = UtilView.getFormatNumble1().format(_KmTinh) + "×" + UtilView.getFormatNumble().format(tmpBGT.getTienQuaKm());

        List<DetailTuyenModel> listDetailTuyen = new ArrayList<>();


        // The breakdown rows are, in order: route price, over-km charge (shown as km×rate),
        // discount, and total.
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
                txtTitle.setText(mDetailTuyen.getValue1());
                txtValue.setText(mDetailTuyen.getValue2());
                txtTotal.setText(mDetailTuyen.getValue3());
                llDetailTuyen.addView(layout_view_item);
            }
        }

    }

    private void callPlaceAutocompleteActivityIntent() {
        try {
            AutocompleteFilter australiaFilter = new AutocompleteFilter.Builder()
                    .setCountry("VN")
                    .build();
            LatLngBounds currentBound = null;
            if (getApp().getRootTaxiModel() != null) {
                // The search is biased to a box of 10000 around the taxi's current position, and
                // results are limited to Vietnam.
                currentBound = Util.toBounds(new LatLng(getApp().getRootTaxiModel().getLat(), getApp().getRootTaxiModel().getLng()), 10000);
            }
            Intent intent;
            if (currentBound != null)
                intent =
                        new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                                .setFilter(australiaFilter)
                                .setBoundsBias(currentBound)
                                .build(getActivity());
            else intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                            .setFilter(australiaFilter)
                            .build(getActivity());
            // Started through the activity with request code 1, so the activity's onActivityResult
            // receives the picked place.
            getActivity().startActivityForResult(intent, 1);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
        }

    }

    /**
     * Collects the extra fees keyed by the spinner's selected label. An empty field counts as 0.
     * Two rows with the same label keep only the later value.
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
        // or after the result has been drawn.
        if (isDirectionFinding == true) {
            return;
        }
        GetDirectionsAsyncTask asyncTask = new GetDirectionsAsyncTask(getContext(), fromPositionDoubleLat, fromPositionDoubleLong, toPositionDoubleLat, toPositionDoubleLong, mode, isOnlyOnePoint);
        asyncTask.setOnCompleteDirectionsListener(new GetDirectionsAsyncTask.IDirectionsAsyncTask() {
            @Override
            public void OnCompleteDirections(List<LatLng> latLngList) {
                // A null result means no route was found. The flag is released so that a later
                // request can run.
                if (latLngList == null) {
                    isDirectionFinding = false;
                    return;
                }
                // The typePolyline value chooses which pair of markers and which polyline the
                // result replaces.
                handleGetDirectionsResult(latLngList, typePolyline);
            }
        });
        asyncTask.execute();
        isDirectionFinding = true;
    }

    /**
     * The first route point is treated as the car, and the last point as the pickup (type 0) or
     * the destination (type 1). Any exception, such as an empty list or a map that is not ready,
     * is swallowed.
     */
    public void handleGetDirectionsResult(List<LatLng> directionPoints, int typePolyline) {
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
                    // The pickup polyline is tagged with the customer id only when the id is
                    // non-zero.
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


                    // Destination polylines are stored per customer id. The one drawn while the
                    // destination is being edited is also stored under key 0.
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
            // The camera fits only the two end points with 150 px of padding, so intermediate
            // bends of the route may fall outside the view.
            latlngBounds = createLatLngBoundsObject(directionPoints.get(0), directionPoints.get(directionPoints.size() - 1));
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight(), 150));
        } catch (Exception e) {
        }

    }

    /**
     * Returns null if either point is null. Callers pass this bounds object straight to the
     * camera.
     */
    private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation) {
        if (firstLocation != null && secondLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(firstLocation).include(secondLocation);

            return builder.build();
        }
        return null;
    }
}
