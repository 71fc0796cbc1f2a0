package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.location.LocationListener;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.event.ServiceToBookEvent;
import it.mahd.taxidriver.model.Command;
import it.mahd.taxidriver.model.MessageImageModel;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.network.DieuXeModel;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.Util;
import it.mahd.taxidriver.util.UtilView;

import me.grantland.widget.AutofitTextView;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {
    public static final int TUNG_DIEM_FAILURE = 102;
    public static final int TUNG_DIEM_SUCCESS = 101;

    // define view
    private TextView txtDiemKhachDen, txtContentDonKhach, txtStatusApp;
    private AutofitTextView txtUserName, txtSoTai;
    private TextView txtViTien, txtVote, txtHuyCuoc, txtNhanCuoc;
    private Button btnHired, btnStateChokhachStop, btnStateDonkhachByHired;
    private LinearLayout cvInfoDriver, llAddressDiemDon, llAddressDiemDen;
    private ViewFlipper switcherState;
    private RelativeLayout rootView;
    private View viewAddress;
    private CardView cardViewAddress;
    private Dialog dialogLoading,infoCuocDialog, dialogLostConect ,LoadingDialogbySync;
    private boolean isLoadedImage;

    private boolean isShowed = false; // Kiem tra xem đang hiện cảnh báo ko kết nối đc internet hay ko

    Handler handlerDismissDialog = new Handler();
    /**
     * Timed fallback that closes the loading dialog if no ServiceCMDEvent with status 1 or 2
     * arrives first.
     */
    Runnable runnableDismissDialog = new Runnable() {
        @Override
        public void run() {
            if (dialogLoading != null && dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }
    };

    private static DieuXeModel curentCuoc;
    private String timeInfoServer = "";


    /**
     * Sticky, so an event posted before this fragment registered is still delivered once it
     * subscribes; delivery runs on the main thread because it touches views.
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
                case CONNECTED_LOCATION:
                    closeThongBao(getString(R.string.location_google_error));
                    break;
                default:
                    break;
            }
        }
    }

    private void setTitle(String title) {
        // Writes the title only when it changed, so the marquee selection isn't restarted on every
        // sync.
        if (((Main) getActivity()).Title != null) {
            if (!((Main) getActivity()).Title.getText().toString().equals(title)) {
                ((Main) getActivity()).Title.setText(title);
                ((Main) getActivity()).Title.setSelected(true);
            }

        }
    }


    private void changeState(TaxiModel taxiModel) {
        MarkerManager(taxiModel);
        // Address, customer, title and BaoBan are refreshed only for states 1, 2, 3, 5 and 6. A
        // model in state 4 skips this whole block, including its switch case, and only the marker
        // is updated.
        if (taxiModel.getState() == 1 || taxiModel.getState() == 2 || taxiModel.getState() == 3
                || taxiModel.getState() == 5 || taxiModel.getState() == 6) {

            updateViewAddress();
            // Casts without checking the type, so any model passed here in these states must be a
            // TaxiModelNew or a ClassCastException is thrown.
            TaxiModelNew taxi = (TaxiModelNew) taxiModel;
            updateViewKhachHang(taxi.getThongTinKhachHang());
            if (taxiModel.getState() == 6) {
                ((Main) getActivity()).updateTitleMenu(getResources().getString(R.string.diem_den));
            } else ((Main) getActivity()).updateTitleMenu(getResources().getString(R.string.tim_duong));


            // States 5 and 6 pass null to setStateBaoBan; other states pass whether the state is
            // 2.
            if (taxiModel.getState() == 6 || taxiModel.getState() == 5)
                ((Main) getActivity()).setStateBaoBan(null);
            else
                ((Main) getActivity()).setStateBaoBan(taxiModel.getState() == 2);

            String title = "";
            switch (taxiModel.getState()) {
                // State 1 resets any trip in progress. It clears curentCuoc and the trip polyline,
                // dismisses and drops the trip info dialog, and clears the confirmation with
                // addXacNhanDon(null, false).
                case 1:
                    title = getString(R.string.state_roi_title);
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
                case 2:
                    title = getString(R.string.state_ban_title);
                    switcherState.setDisplayedChild(1);
                    break;
                case 3:
                    title = getString(R.string.state_xeptai_title);
                    switcherState.setDisplayedChild(2);
                    break;
                case 4:
                    title = getString(R.string.state_nhandieuxe_title);
                    switcherState.setDisplayedChild(10);
                    saveDataInfoAddress(taxiModel);
                    break;
                case 5:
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
                case 6:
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

            // A khoa tai lock overrides the state title and keeps its notice visible until a later
            // update without the lock closes it.
            if (taxiModel.isKhoaTai()) {
                setTitle(getString(R.string.state_khoatai_title));
                showThongBao(getString(R.string.thongbao_khoa_tai));
            } else {
                setTitle(title);
                closeThongBao(getString(R.string.thongbao_khoa_tai));
            }

            // Shows the distance notice only when the configured limit is positive, the distance
            // reached it, and the root model is in state 1 or 2; a limit of 0 or less turns the
            // check off. For example, a limit of 500 and a distance of 512.4 shows the notice with
            // 512.
            if (getApp().getDistanceToDriver() >= getApp().getConfigServer().getKhoangcachkiemtralogout() && getApp().getConfigServer().getKhoangcachkiemtralogout() > 0 && getApp().getRootTaxiModel() != null && (getApp().getRootTaxiModel().getState() == 1 || getApp().getRootTaxiModel().getState() == 2))
                showThongBao(getString(R.string.thongbao_bao_ban_a) + Math.round(getApp().getDistanceToDriver()) + getString(R.string.thongbao_bao_ban_b));
            else closeThongBao(getString(R.string.thongbao_bao_ban_a));

        }
    }


    private void showThongBao(String content) {
        txtStatusApp.setVisibility(View.VISIBLE);
        txtStatusApp.setText(content);
    }


    private void closeThongBao(String content) {
        // Hides the status line only when it is empty or still shows the given text, so a call
        // meant for one notice never hides a different notice that replaced it; passing a prefix
        // such as the first part of a composed message also matches the full text.
        if (txtStatusApp.getText().toString().isEmpty() || txtStatusApp.getText().toString().contains(content)) {
            txtStatusApp.setVisibility(View.GONE);
        }
    }


    private void updateInfoDriver(TaxiModelNew taxi) {
        if (taxi != null) {
            // Figures are written only while the info card is visible, so values that arrive while
            // it is hidden are not shown until a later call.
            if (cvInfoDriver != null && cvInfoDriver.getVisibility() == View.VISIBLE) {
                txtViTien.setText(UtilView.getFormatNumble().format(taxi.getViTien()) + " VND");
                txtVote.setText(UtilView.getFormatNumble1().format(taxi.getVote()));
                // Shown as count over the number of trips dispatched, for example 2/10.
                txtHuyCuoc.setText(taxi.getSoCuocHuy() + "/" + taxi.getSoCuocDuocDieu());
                txtNhanCuoc.setText(taxi.getSoCuocNhan() + "/" + taxi.getSoCuocDuocDieu());
            }
        }
    }


    /**
     * Reports the result of meter commands in a Snackbar. Type 1 is treated as failure and type 2
     * as sent; other types and unknown commands show nothing.
     */
    @Subscribe
    public void onEvent(Command command) {
        switch (command.getCmd()) {
            case "*$$$$$$,METER|STOP|233#\r\n":
                if (command.getType() == 1) {
                    // ve loi
                    Snackbar.make(rootView, "Đã có lỗi vui lòng thử lại", Snackbar.LENGTH_LONG).show();
                } else if (command.getType() == 2 && getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getThongTinDinhVi() != null && getApp().getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo() != null) {
                    // The message reflects the meter's stop flag as currently stored, so it
                    // describes the toggle that was just requested.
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
        // Statuses 1 and 2 both end the wait: the loading dialog closes and the pending timed
        // dismiss is cancelled so it can't fire later. Other statuses leave the dialog and its
        // timer running.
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


    public void onSyncedData(TaxiModelNew taxiModel) {
        try {
            TaxiModelNew taxi = taxiModel;
            // The round trip time is reported before the error check, so it is updated even when
            // the sync failed.
            onPingServerResult(taxi.getTimingStartToEnd());
            if (taxi.isError()) {
                setBluetooth(taxi.isConnectBT());
                // isShowed makes the lost connection dialog appear once per outage rather than on
                // every failed sync. beginLostConnect keeps the time of the first failure until a
                // successful sync clears it.
                if (!isShowed) {
                    dialogLostConect = new UtilView().getDialogLoading(getString(R.string.notyfication_off_data), getContext());
                    dialogLostConect.setCancelable(true);
                    dialogLostConect.show();
                    if (getApp().beginLostConnect.getValue().isEmpty()){
                        getApp().Logs.writeLog("AdsunService", "DongBoserver", "xay ra loi trong qua trinh dong bo tu luc: " + UtilView.getCurentTimeÌnfo());
                        getApp().beginLostConnect.setValue(UtilView.getCurentTimeÌnfo());
                    }

                    isShowed = true;
                }

                showThongBao(getString(R.string.thongbao_off_data));
                // While the link to the server is down, the state is rebuilt from the meter data
                // the device still has. The model is forced to 6 when meter info is present,
                // otherwise to 1, and the view is redrawn only when a latitude is set.
                if (taxi != null && taxi.getThongTinDinhVi() != null && getApp().IsSongSong.getValue() && taxiModel.isConnectBT()) {
                    if (taxi.getThongTinDinhVi().getThongTinDongHo() != null) {
                        taxi.setState(6);
                        displayToMeter(taxi.getThongTinDinhVi().getThongTinDongHo());
                    } else {
                        taxi.setState(1);
                    }

                    // Only latitude decides whether the rebuilt state is drawn; a latitude of 0
                    // leaves the view as it was.
                    if ((taxi.getThongTinDinhVi().getLat() != 0 && taxi.getThongTinDinhVi().getLat() != 0)) {
                        changeState(taxi);
                    }

                }

            } else {
                getCurentTime();
                closeThongBao(getString(R.string.thongbao_off_data));

                if (isShowed) {
                    isShowed = false;
                    Log.w("BookFragment", "xoa thong tin loi ket noi");
                    if (!getApp().beginLostConnect.getValue().isEmpty())
                        getApp().beginLostConnect.setValue("");
                    if (dialogLostConect != null && dialogLostConect.isShowing())
                        dialogLostConect.dismiss();
                }

                // The sync loading dialog closes only on a successful sync while the device
                // reports a connection.
                if(LoadingDialogbySync !=null && LoadingDialogbySync.isShowing() && Util.isConnected(getActivity())) LoadingDialogbySync.dismiss();

                // Command 0 means there is nothing new. Status indicators, driver info and state
                // are left as they are, but the connection notice above has already been cleared.
                if (taxi.getCommand() == 0)
                    return;
                setGPS(taxi.isGps());
                setGSM(taxi.isGsm());
                setZone(taxi);
                setBluetooth(taxi.isConnectBT());
                if (taxi.getThongTinDinhVi() != null) {
                    setIR(taxi.getThongTinDinhVi().getIR());
                } else setIR(null);
                Log.d("BookFragment", "trang thai den " + new Gson().toJson(taxi));
                getApp().DriverName.setValue(taxi.getDriverName());
                ((Main) getActivity()).setUserName(taxi.getDriverName());
                // The avatar is requested at most once per fragment instance. Ids that are null,
                // empty or the literal text "null" are skipped, and the flag stays false so a
                // later sync can retry.
                if (!isLoadedImage)
                    if (taxi.getDriverId() != null && !taxi.getDriverId().isEmpty() && !taxi.getDriverId().equals("null")) {
                        new DownLoadImage(getContext(), this).execute(Url.getAvata(getContext()), taxi.getDriverId());
                        isLoadedImage = true;
                    }
                if (taxi.getDriverName() != null) {
                    txtUserName.setText(taxi.getDriverName());
                }
                txtSoTai.setText("Số tài: " + getApp().getSetting().getSotai());
                changeState(taxi);

                // lenh 33: thong bao tu server
                if (taxi.getCommand() == 33 && !timeInfoServer.equals(taxi.getMsg())) {
                    pushServerCommand(0);
                    MessageImageModel imageModel = taxi.getMessageImageModel();
                    if (imageModel != null && imageModel.getType() == 0 && !timeInfoServer.equals(imageModel.getTime())) {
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
                    // The message of command 35 is parsed as JSON with Gson. A parse failure
                    // throws and is swallowed by the catch at the end of the method, skipping the
                    // rest of this sync.
                    MessageImageModel messageImageModel = new Gson().fromJson(taxi.getMsg(), MessageImageModel.class);
                    if (messageImageModel != null) {
                        // The duplicate check compares against the content here but stores the
                        // time below, so the two values only match when content and time are
                        // equal.
                        if (messageImageModel.getType() == 0 && !timeInfoServer.equals(messageImageModel.getContent())) {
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
            e.printStackTrace();
        }
    }


    private void updateViewAddress() {

        // With no customer on the root model, the pickup text is cleared. The destination text is
        // kept while it is being edited.
        if (getApp().getRootTaxiModel().getThongTinKhachHang() == null) {
            // Xoa dia chi
            txtContentDonKhach.setText("");
            if (!getApp().isEditDiemDen.getValue()) {
                txtDiemKhachDen.setText("");
            }
        }

        txtContentDonKhach.setSingleLine(getApp().getSettingUser().isSingleAddress());
        txtDiemKhachDen.setSingleLine(getApp().getSettingUser().isSingleAddress());


        // An empty text hides its row and clears the matching point. The row visibility is then
        // what the divider and card checks below depend on.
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

        // The card is hidden only when both the pickup and the destination text are empty.
        if (txtContentDonKhach.getText().toString().isEmpty() && txtDiemKhachDen.getText().toString().isEmpty()) {
            cardViewAddress.setVisibility(View.GONE);
        } else {
            cardViewAddress.setVisibility(View.VISIBLE);
        }


        // Final pass over the divider: it stays visible only when both address rows are visible,
        // overriding whatever the two checks above left it as.
        if (llAddressDiemDon.getVisibility() == View.GONE || llAddressDiemDen.getVisibility() == View.GONE) {
            viewAddress.setVisibility(View.GONE);
        } else viewAddress.setVisibility(View.VISIBLE);

    }

}
