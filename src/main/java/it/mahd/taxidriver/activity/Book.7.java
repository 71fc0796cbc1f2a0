package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.fenritor.network.util.HttpParamsList;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.model.UpdateDistance;
import it.mahd.taxidriver.model.UpdatePrice;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.DistanceModel;
import it.mahd.taxidriver.util.GetDistanceandTimeAsyncTask;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener,
        DownLoadImage.DownloadImageListener, PingServer.PingServerListener {
  public static double distanceFinal = 0.0;
  public static double moneyFinal = 0.0;
  private Dialog loadingTinhLai;
    private LinearLayout llStatusCustomer;
  private TextView txtPhoneNumber;
  int i = 0;

  /**
   * Runs the end-of-trip check: it decides whether the fare is kept as booked or recomputed from
   * the distance actually driven before the trip summary is shown.
   */
  private void checkKetthucCuoc(){
    if (getApp().getRootTaxiModel()!=null){
      final ThongTinKhachHang thongTinKhachHang = getApp().getRootTaxiModel().getThongTinKhachHang();
      final ThongTinDongHo thongTinDongHo = getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
      if (thongTinKhachHang != null){
          // The loading dialog stays up until a result path dismisses it; every branch below that
          // ends the flow must also dismiss it.
          loadingTinhLai.show();
        // A meter still at zero money and zero distance is filled from the booking, so the trip
        // summary never shows zero when the meter did not run.
        if (thongTinDongHo.getMoney() == 0.0 && thongTinDongHo.getDistance() == 0.0){ // dong ho chua non ==> km =0
          thongTinDongHo.setMoney(thongTinKhachHang.getMoney());
          thongTinDongHo.setDistance(thongTinKhachHang.getDistance());
        }
          // These static fields start as the booked figures and are overwritten only if the server
          // returns a new non-zero price, so they always hold the values shown in the last
          // summary.
          distanceFinal = thongTinKhachHang.getDistance();
          moneyFinal = thongTinKhachHang.getMoney();
        float khoangcach = getApp().getConfigServer().getKhoangcachtrakhach(); //khoang cach tra khach
          // The route is measured again only when the car stops farther than the configured
          // drop-off radius from the booked end point; inside that radius the booked distance and
          // money are kept.
          if (Util.getDistanceTo(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng(), thongTinKhachHang.getEnd().getLat(), thongTinKhachHang.getEnd().getLng()) > khoangcach){
              // xe dung xa diem den: lay lai quang duong thuc te tu diem don
              GetDistanceandTimeAsyncTask taskDistance = new GetDistanceandTimeAsyncTask(getApp(), String.valueOf(thongTinKhachHang.getLocation().getLat()), String.valueOf(thongTinKhachHang.getLocation().getLng()), String.valueOf(getApp().getRootTaxiModel().getThongTinDinhVi().getLat()), String.valueOf(getApp().getRootTaxiModel().getThongTinDinhVi().getLng()));
              taskDistance.setOnComplectedListener(new GetDistanceandTimeAsyncTask.IGetDistanceAsyncTask() {
                  @Override
                  public void onComplected(final DistanceModel distanceModel) {
                      if (distanceModel == null){
                          UtilView.showDialogWithContent(getActivity(),"Thông báo","Xảy ra lỗi trong quá trình lấy giá vui lòng thử lại sau");
                          return;
                      }
                      // Only a measured route longer than the booked distance triggers a price
                      // request; a shorter or equal route keeps the booked figures and shows them
                      // straight away.
                      if (Double.valueOf(distanceModel.getDistance()) > thongTinKhachHang.getDistance()){ // neu km cuoi lon hown km hien tai
                          final UpdateDistance newPriceFrome = new UpdateDistance(String.valueOf(distanceModel.getDistance()),thongTinKhachHang.getLocation().getLat(),thongTinKhachHang.getLocation().getLng(),getApp().getRootTaxiModel().getThongTinDinhVi().getLat(),getApp().getRootTaxiModel().getThongTinDinhVi().getLng());
                          String param = new Gson().toJson(newPriceFrome);
                          HttpParamsList httpParamsList = new HttpParamsList();
                          httpParamsList.put("token",getApp().Token.getValue());
                          HttpParamsList httpParamsList1 = new HttpParamsList();
                          // The model setting is sent as its part before the first underscore; a
                          // value without an underscore is sent whole.
                          String[] temp = getApp().getSetting().getModel().split("_");
                          httpParamsList1.put("model",temp.length > 0? temp[0]:"");
                          httpParamsList1.put("idCuoc",thongTinKhachHang.getId());
                          RequestServer requestServer = new RequestServer(0, httpParamsList, param, httpParamsList1, new RequestServer.ResultServerInterface() {
                              @Override
                              public void OnResultListener(String data) {
                                  if (data != null){
                                      Log.d("book", "thong tin tinh lai tien "+data);
                                      UpdatePrice updatePrice = new Gson().fromJson(data,UpdatePrice.class);
                                      // The recomputed distance replaces the booked one only after
                                      // the server answers; if the request returns null,
                                      // distanceFinal keeps the booked distance set earlier.
                                      distanceFinal = Double.valueOf(distanceModel.getDistance());
                                      // A null or zero price means the server has no fare for this
                                      // vehicle model and seat count; in that case the booked
                                      // estimate is kept and the driver is told so.
                                      if (Util.getPricefromServer(updatePrice,getApp().getSetting().getModel(),getApp().getSetting().getSocho()) != null && Util.getPricefromServer(updatePrice,getApp().getSetting().getModel(),getApp().getSetting().getSocho()) != 0.0 ){
                                          moneyFinal = Util.getPricefromServer(updatePrice,getApp().getSetting().getModel(),getApp().getSetting().getSocho());
                                          String disFinal = UtilView.getFormatNumble().format(Math.round(distanceFinal/1000));
                                          // Distances are in metres and rounded to whole
                                          // kilometres for display, for example 12600 m shows as
                                          // 13 Km.
                                          String disInit = UtilView.getFormatNumble().format(Math.round((thongTinKhachHang.getDistance())/1000.0));
                                          String sb = "Quảng đường khách hàng đã đi thay đổi so với dự kiến ban đầu( "+disFinal+ " Km so với "+disInit+" Km), hệ thống sẽ tính lại cước phí";
                                          UtilView.showDialogComfirm(getContext(),"Tính lại cước phí",sb,new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  if (which == dialog.BUTTON_POSITIVE){
                                                      // The meter takes the recomputed values only when
                                                      // the driver confirms; dismissing the dialog leaves
                                                      // the meter unchanged and shows no summary.
                                                      thongTinDongHo.setDistance(distanceFinal);
                                                      thongTinDongHo.setMoney(moneyFinal);
                                                      showInfoCuoc(thongTinKhachHang, thongTinDongHo);
                                                  }
                                              }
                                          });
                                            if (loadingTinhLai.isShowing())  loadingTinhLai.dismiss();// xoay
                                      }else{
                                          // This path does not dismiss the loading dialog.
                                          UtilView.showDialogComfirm(getContext(), "Tính lại cước phí", "Không có giá của loại xe trên tổng đài nên giá sẽ được lấy theo ước tính ban đầu!.Vui lòng gọi tổng đài để biết thêm thông tin", new DialogInterface.OnClickListener() {
                                              @Override
                                              public
                                              void onClick(DialogInterface dialog, int
                                                      which) {
                                                  showInfoCuoc(thongTinKhachHang, thongTinDongHo);
                                              }
                                          });
                                      }




                                  }else {
                                      showInfoCuoc(thongTinKhachHang, thongTinDongHo);
                                      if (loadingTinhLai.isShowing())  loadingTinhLai.dismiss();// xoay
                                  }
                              }
                          });
                          // The price request runs on the shared thread pool so it does not wait
                          // behind other AsyncTasks on the serial executor.
                          requestServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.getPrice(getContext()));
                      }else {
                          showInfoCuoc(thongTinKhachHang ,thongTinDongHo);
                          if (loadingTinhLai.isShowing())  loadingTinhLai.dismiss();// xoay
                      }

                  }
              });
              // The distance is measured from the pickup point to the car's current position, not
              // to the booked end point.
              taskDistance.getDistance("");


          }else {
              showInfoCuoc(thongTinKhachHang ,thongTinDongHo);
              if (loadingTinhLai.isShowing())  loadingTinhLai.dismiss();// xoay
          }

      }
    }
  }

  /**
   * Builds and shows a dialog with the customer's addresses, phone, note and tags. A null customer
   * shows nothing.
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
      TagContainerLayout tagContainerLayout = (TagContainerLayout) view.findViewById(R.id.tag_layout);
      tagContainerLayout.setTheme(-1);
      tagContainerLayout.setTagBackgroundColor(0);
      tagContainerLayout.setBackgroundColor(0);
      tagContainerLayout.setTagBackgroundColor(getResources().getColor(R.color.md_green_500));
      tagContainerLayout.setTagTextColor(getResources().getColor(R.color.white));
      tagContainerLayout.setTagBorderColor(0);
      tagContainerLayout.setGravity(Gravity.CENTER);
      txtName.setText(thongTinKhachHang.getName());
      tagContainerLayout.setIsTagViewClickable(true);
      tagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
          @Override
          public void onTagClick(int position, String text) {
              // Tags are matched by their text, so only the promotion tag opens a further dialog.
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
          if (thongTinKhachHang.getPhone()!= null && !thongTinKhachHang.getPhone().isEmpty()){
              // The phone number is shown only when the lookup for this booking id returns true;
              // otherwise the field is left empty.
              if (getApp().getHashMapNhanDon(thongTinKhachHang.getId())) {
                  txtPhone.setText(thongTinKhachHang.getPhone());
              }else {
                  txtPhone.setText("");
              }
          }else {
              // With no phone on the booking, this label is shown in the phone field instead.
              txtPhone.setText("Thông tin khách hàng");
          }

      }
      if (thongTinKhachHang.getNote() != null && !thongTinKhachHang.getNote().isEmpty()){
          txtNote.setText("Ghi chú: "+thongTinKhachHang.getNote());
          txtNote.setVisibility(View.VISIBLE);
      }
      // Tags are added in a fixed order: promotion, route fare, money, then distance. Money and
      // distance appear only for KDV accounts and only when they are non-zero.
      if (thongTinKhachHang.getIsselloff()){

          tagContainerLayout.addTag(getString(R.string.txt_khuyen_mai));
      }
      if (thongTinKhachHang.getIdBangGiaTuyen() != 0 && thongTinKhachHang.getBangGiaTuyen() != null){
          tagContainerLayout.addTag(getString(R.string.txt_tuyen));
      }
      if (thongTinKhachHang.getMoney() != 0 && getApp().isKDV()){
          double tongTien = thongTinKhachHang.getMoney();
          long tambb = Math.round(tongTien);
          // Money is rounded to whole units before formatting, for example 45499.6 shows as
          // 45,500đ under the usual grouping format.
          tagContainerLayout.addTag(UtilView.getFormatNumble().format(tambb)+"đ");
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
      // The slide animation is set on the window attributes before show(), so it applies when the
      // dialog opens.
      attributes.windowAnimations = R.style.DialogAnimation_Up_Down;
      dialog.show();

  }

}
