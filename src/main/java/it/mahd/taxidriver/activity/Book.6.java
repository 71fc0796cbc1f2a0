package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.CustomeAddress;
import it.mahd.taxidriver.model.Point;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.network.ConditionModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.util.Geocode;
import it.mahd.taxidriver.util.InfoListviewAdapter;
import it.mahd.taxidriver.util.NumberTextWatcherNew;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;
import java.util.ArrayList;
import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;

public class Book extends Fragment implements  LocationListener,
        OnMapReadyCallback,
        View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {
    private View v;
    // Google Maps
    private GoogleMap mMap;
    private Dialog infoCuocDialog;
    private EditText txtMeterMoney;
    private AutofitTextView txtNetMoney;
    private TextView txtPromotionMoney;
    private TextView txtSubTitle1;
    private TextView txtSubTitle2;
    private TextView txtDonVi1;
    private TextView txtDonVi2;
    private boolean isUpdateInfoCuoc =true;
    private TextView txtNow;
    private TextView txtEndAddress;
    Handler handlerResetMapIdle = new Handler();
    // marks the map as idle again once the camera animation delay has passed
    Runnable runnableResetMapIdle = new Runnable() {
        @Override
        public void run() {
            isMapIdle = true;
        }
    };
    private boolean isMapIdle = false;

    public void zoomMapByIndex(float index){
        if(mMap!=null){
            if(getApp().getRootTaxiModel()!=null && getApp().getRootTaxiModel().getThongTinDinhVi()!=null){
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng()), index));
                isMapIdle = false;
                // The map stays non-idle for 5 seconds after zooming, which covers the camera
                // animation. Zooming again before then queues another reset without cancelling the
                // earlier one.
                handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
            }
        }
    }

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
        // The phone number is shown only when the lookup by customer id is true; otherwise it is
        // left blank.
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

        // The promotion dialog closes by itself after 10 seconds if it is still showing.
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


    private void showBangGiaTuyen(ThongTinKhachHang thongTinKhachHang) {
        // With no customer or no route price table, only a notice is shown.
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

    private void updateViewInfoCuoc(double money, double km, String time, ThongTinKhachHang thongTinKhachHang) {
        Log.d("BookFragment","test cap nhat view "+isUpdateInfoCuoc);
        boolean isSelloff = thongTinKhachHang!=null?thongTinKhachHang.getIsselloff():false;
        double moneySelloff = 0;

        // While the Bluetooth meter is connected, manual entry is locked and live updates are
        // turned back on, whatever the text watcher last set.
        if(getApp().getRootTaxiModel().isConnectBT() && txtMeterMoney!=null)
        {
            txtMeterMoney.setEnabled(false);
            isUpdateInfoCuoc = true;
        }

        // Until showInfoCuoc has bound these views, an update is ignored. The Bluetooth lock above
        // still runs first.
        if(txtNow==null || txtNetMoney==null || txtPromotionMoney==null ) return;

        if(txtEndAddress==null || txtMeterMoney==null) return;

        if(isSelloff){
            // This repeats the discount rule from showInfoCuoc but uses the passed-in amount, so
            // edits typed into the meter field price the discount afresh. The two copies must be
            // kept in step.
            ArrayList<ConditionModel> listCondition = Util.filterConditionModel(thongTinKhachHang.getCondition(), getApp().getSetting().getModel(), getApp().getSetting().getSocho());
            if(listCondition!=null && listCondition.size()>0){
                // The net text is set here before the loop, then set again below once the discount
                // is known. Only the later value is what ends up on screen.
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
                if(!thongTinKhachHang.getIspercent()){
                    moneySelloff = thongTinKhachHang.getMoneyselloff();
                }else{
                    moneySelloff = thongTinKhachHang.getMoneyselloff()*money/100;
                }
            }
        }

        txtNow.setText(UtilView.getCurentTimeÌnfo2());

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
                txtNetMoney.setText(UtilView.getFormatNumble().format((long) 0));
            }
        }else{
            txtSubTitle1.setText("QUẢNG ĐƯỜNG");
            txtSubTitle2.setText("THỜI GIAN CHỜ");
            txtDonVi1.setText("Km");
            txtDonVi2.setText("");
            txtNetMoney.setText(UtilView.getFormatNumble().format(money));
            txtPromotionMoney.setText(time);
        }


        // In KDV mode the first caption is always replaced, even after the discount branch has set
        // it.
        if(getApp().isKDV()){
            txtSubTitle1.setText("TIỀN CUỐC");
        }
    }


    /**
     * At most one fare dialog exists at a time: while infoCuocDialog is non-null, further calls
     * are ignored. Every closing path must set it back to null, or the dialog can never be shown
     * again.
     */
    private void showInfoCuoc(ThongTinKhachHang thongTinKhachHang, ThongTinDongHo thongTinDongHo){
        ThongTinDongHo dongHo = null;
        if(infoCuocDialog!=null)
            return;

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
        infoCuocDialog.setCancelable(false);

        txtNetMoney = infoCuocDialog.findViewById(R.id.txt_money_detail);

        txtMeterMoney = infoCuocDialog.findViewById(R.id.txt_money_meter);
        // The field starts disabled and is enabled only when neither the Bluetooth meter nor KDV
        // mode supplies the value. The discount branch further down may enable it again.
        txtMeterMoney.setEnabled(false);
        isUpdateInfoCuoc = true;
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
                        // Removes the row that holds the pressed button. This relies on the delete
                        // button being a direct child of the row view.
                        parentLinearLayout.removeView((View) button.getParent());
                    }
                });
                // Each new fee row goes in just before the last child, so whatever view sits last
                // in the container stays at the bottom.
                parentLinearLayout.addView(rowView, parentLinearLayout.getChildCount() - 1);
            }
            });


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
                    // Picks the meter record keyed by "0" when the trip has neither a customer
                    // address nor a meter trip id; if that key is absent the start time stays
                    // "Không xác định" and the start address stays blank.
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

        // The end address fills in later, when the reverse geocode returns. This needs a current
        // location fix in the root model.
        new Geocode().getAddressFromLocation(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(),  new Geocode.IGeocodeCallback(){
            @Override
            public void onCompleteAddress(CustomeAddress customeAddress) {
                if(txtEndTime!=null && customeAddress!=null)
                    txtEndAddress.setText(customeAddress.getFormattedAddress());
            }
        });

        if(thongTinKhachHang!=null && thongTinKhachHang.getIsselloff() || getApp().isKDV()){
            // In discount or KDV mode the field shows money; otherwise it shows the distance in
            // km. For example, 12345 m is shown as 12.345 formatted.
            txtMeterMoney.setText(UtilView.getFormatNumble().format(thongTinDongHo.getMoney()));
        }else{
            txtMeterMoney.setText(UtilView.getFormatNumble1().format(thongTinDongHo.getDistance()/1000.0));


        }

        if(txtMeterMoney.isEnabled()){
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
        }

        updateViewInfoCuoc(thongTinDongHo.getMoney(), thongTinDongHo.getDistance(), thongTinDongHo.getTimeWait(), thongTinKhachHang);

        // The meter amount counts only when a customer is attached; with no customer the discount
        // is worked against 0, so the net amount shown in the discount layout comes out as 0.
        double money = thongTinKhachHang!=null?thongTinDongHo.getMoney():0;
        //Sự kiện khách hàng khi tính tiền
        boolean isSelloff = thongTinKhachHang!=null?thongTinKhachHang.getIsselloff():false;
        double moneySelloff = 0;
        if(isSelloff){

            // Only the first condition whose closed range [min, max] holds the amount applies.
            // With no matching range the discount stays 0, and it does not fall back to the
            // customer's flat discount; that fallback runs only when the filtered list is empty or
            // null.
            ArrayList<ConditionModel> listCondition = Util.filterConditionModel(thongTinKhachHang.getCondition(), getApp().getSetting().getModel(), getApp().getSetting().getSocho());
            if(listCondition!=null && listCondition.size()>0){
                for (ConditionModel item: listCondition) {
                    if(money>=item.getMin() && money<=item.getMax()){
                        moneySelloff = item.getValue();
                        // With a percentage condition the stored value is a percent of the amount.
                        // For example, a value of 10 on an amount of 50000 gives a discount of
                        // 5000.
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

        if((thongTinKhachHang!=null && thongTinKhachHang.getIsselloff()) || getApp().isKDV()){
            txtSubTitle1.setText("TIỀN ĐỒNG HỒ");
            txtSubTitle2.setText("TIỀN KHUYẾN MÃI");
            txtDonVi1.setText("VND");
            txtDonVi2.setText("VND");

            txtPromotionMoney.setText(UtilView.getFormatNumble().format(moneySelloff));

            // A discount larger than the amount would give a negative net, so 0 is shown instead.
            // For example, a 30000 discount on 20000 shows 0, not -10000.
            double netMoney = money - moneySelloff;
            if(netMoney>= 0){
                txtNetMoney.setText(UtilView.getFormatNumble().format(netMoney));
            }else{
                txtNetMoney.setText(UtilView.getFormatNumble().format((long) 0));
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

        Button btnHuyThanhToan = infoCuocDialog.findViewById(R.id.btn_cancel_detail);
        btnHuyThanhToan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoCuocDialog != null && infoCuocDialog.isShowing()){
                    infoCuocDialog.dismiss();
                }
                // Clearing the field lets the next showInfoCuoc call build a new dialog.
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
                // In parallel mode without KDV, confirming sends the vacant command to the meter
                // through EventBus.
                if(getApp().IsSongSong.getValue() && !getApp().isKDV()){
                    Command command = new Command();
                    command.setCmd("*$$$$$$,METER|VACANT|096#\r\n");
                    EventBus.getDefault().post(command);
                }

                if(getApp().isKDV()){
                    // In KDV mode, confirming sends server command 106 and shows the loading
                    // dialog before this dialog closes.
                    pushServerCommand(106);
                    showDialogLoading();
                }

                if (infoCuocDialog != null && infoCuocDialog.isShowing()){
                    infoCuocDialog.dismiss();
                }
                infoCuocDialog = null;
            }
        });


        // Manual amount entry is enabled only for a discount customer when no Bluetooth meter is
        // connected. Each edit recomputes the view with distance 0 and an empty wait time.
        if(thongTinKhachHang!=null && thongTinKhachHang.getIsselloff() && !getApp().getRootTaxiModel().isConnectBT()){
            txtMeterMoney.setEnabled(true);
            txtMeterMoney.setSelected(false);
            txtMeterMoney.setSelection(txtMeterMoney.getText().length());
            txtMeterMoney.addTextChangedListener(new NumberTextWatcherNew(txtMeterMoney, new NumberTextWatcherNew.EditTextListener() {
                @Override
                public void onTextChanged(double value, boolean isEnterValue) {
                    // While the user is typing a value, live meter updates are paused; they resume
                    // once entry finishes.
                    Book.this.isUpdateInfoCuoc = !isEnterValue;
                    txtMeterMoney.setEnabled(true);
                    updateViewInfoCuoc(value,0, "", thongTinKhachHang);


                }
            }));
        }

        infoCuocDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling also drops txtMeterMoney, so updateViewInfoCuoc returns early until a
                // new dialog binds its views. Note that setCancelable(false) above limits when
                // this can fire.
                infoCuocDialog = null;
                txtMeterMoney = null;

            }
        });

        infoCuocDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_Up_Down;
        infoCuocDialog.show();
    }

}
