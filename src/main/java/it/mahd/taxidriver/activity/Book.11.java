package it.mahd.taxidriver.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenritor.network.util.HttpParamsList;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.huhx0015.hxaudio.audio.HXSound;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.ConfigServer;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.util.UtilView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener, PingServer.PingServerListener {
    public static boolean isBookRunning = false;

    private TextView txtStatus3G, txtStatusGPS, txtStatusGsm, txtStatusApp, txtMoneyMeter, txtDistanceMeter, txtRank, txtTimeWaitMeter, txtStatusBluetooth, txtStatusIR;
    private Button btnStateRoiByXeptai;
    private LinearLayout llFaceMeter;

    private ImageView imgDataFrom;

    MapView mMapView;
    private Dialog LoadingDialogbySync;
    private boolean isDirectionFinding = false;

    @Override
    public void onPingServerResult(long timeResponse) {
        String textresult;
        int textcolor;
        // Thresholds in milliseconds: 3000 or more shows Timeout, 1001 to 2999 is slow (red), 301
        // to 1000 is medium (blue), and 300 or less is fast (green).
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
        // This callback may arrive after the fragment has detached, so it is skipped when there is
        // no activity. Otherwise the view update is posted to the UI thread because the result can
        // come from another thread.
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
        // The map view must be forwarded every lifecycle call in step with the fragment, or it
        // will not render or release its resources.
        mMapView.onResume(); // needed to get the map to display immediately
        // This static flag lets other components tell whether this screen is in front. onPause
        // clears it.
        Book.isBookRunning = true;
        // Any direction search left over from before the pause is dropped, so the next one starts
        // fresh.
        isDirectionFinding = false;
        pushServerCommand(0);
        // The sync dialog is shown again on every resume unless it is already visible. It can be
        // cancelled so the user can dismiss it.
        if (LoadingDialogbySync != null && !LoadingDialogbySync.isShowing()) {
            LoadingDialogbySync.setCancelable(true);
            LoadingDialogbySync.show();
        }
        zoomMapByIndex(16);
        ServiceEvent event = new ServiceEvent();
        event.setCommand(null);
        event.setRunning(true);
        // The old trip polyline is removed before the running event is posted, so nothing stale
        // stays drawn while new data comes in.
        removePolylineTrip();
        // Posting running=true with no command tells subscribers the screen is active. onPause
        // posts the same event with running=false.
        EventBus.getDefault().post(event);

        getApp().Logs.writeLog("BookFragment", "onResume()", "Úng dung active man hinh");
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        isBookRunning = false;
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
        // Sounds are released only on destroy, not on pause, so they keep playing while the screen
        // is in the background.
        HXSound.clear();
        // A dialog still showing when its window goes away would leak the window, so it is
        // dismissed here and in onDestroyView.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("BookFragment", "da xoan man hinh dung");
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("BookFragment", "da xoan man hinh ngang");
        }
    }

    public String getCurentTime()
    {
        // The pattern gives day/month/year then hour:minute on a 24 hour clock, in the device's
        // default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date now = Calendar.getInstance().getTime();
        String strDateNow = dateFormat.format(now);
        return strDateNow;
    }

    private void setGPS(boolean isOn) {
        // In KDV mode the GPS status is hidden completely and no notice is raised or closed.
        if (getApp().isKDV()) {
            txtStatusGPS.setVisibility(View.GONE);
        } else {
            txtStatusGPS.setVisibility(View.VISIBLE);
            if (isOn) {
                txtStatusGPS.setTextColor(getResources().getColor(R.color.color_indigo));
                txtStatusGPS.setText(getString(R.string.gps_true));
                // Once GPS is back, the app status line is hidden and the lost-GPS notice is
                // closed. Losing GPS raises that notice but does not bring the status line back.
                txtStatusApp.setVisibility(View.GONE);
                closeThongBao(getString(R.string.thongbao_mat_gps));
            } else {
                txtStatusGPS.setTextColor(getResources().getColor(R.color.color_red));
                txtStatusGPS.setText(getString(R.string.gps_false));
                showThongBao(getString(R.string.thongbao_mat_gps));
            }
        }
    }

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

    private void set3G(int is3G) {
        // Only codes 0 to 3 are handled. They change the colour only, because all four show the
        // same text. Any other code leaves the view as it was.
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

    private void setZone(TaxiModel taximodel) {
        if (taximodel.isZone()) {
            btnStateRoiByXeptai.setVisibility(View.VISIBLE);
        } else {
            btnStateRoiByXeptai.setVisibility(View.GONE);
        }
        // A rank of -1 means there is no rank, so the last rank shown stays on screen.
        if (taximodel.getRank() != -1) {
            txtRank.setText(String.valueOf(taximodel.getRank()));
        }
    }

    private void setBluetooth(boolean isOn) {
        if (isOn) {
            txtStatusBluetooth.setTextColor(getResources().getColor(R.color.color_indigo));
            txtStatusBluetooth.setText(getApp().getSetting().getBluetoothName());
        } else {
            txtStatusBluetooth.setTextColor(getResources().getColor(R.color.color_red));
            txtStatusBluetooth.setText(getString(R.string.bluetooth_false));
        }
    }

    public void setIR(Boolean stt) {
        // A null status means there is no infrared reading. It hides the line just as KDV mode
        // does.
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
        HttpParamsList params = new HttpParamsList();
        params.put("token", getApp().Token.getValue());
        // The server answers asynchronously, and a null response or a detached app is ignored.
        RequestServer request = new RequestServer(1, params, null, null);
        request.setOnResultListener(new RequestServer.ResultServerInterface() {
            @Override
            public void OnResultListener(String response) {
                Log.d("BookFragment", "ket qua cua result " + response);
                if (response != null && getApp() != null) {
                    ConfigServer config = new Gson().fromJson(response, ConfigServer.class);
                    // The Tungdiem value already held locally wins over the one from the server.
                    // The merged config is then stored again as JSON.
                    if (getApp().getConfigServer() != null)
                        config.setTungdiem(getApp().getConfigServer().getTungdiem());
                    getApp().ConfigfromServer.setValue(new Gson().toJson(config));
                }
            }
        });
        request.execute(Url.getConfig(getContext()));
    }

    private void displayToMeter(TaxiModel model){
        // Meter values from the taxi model are shown only in parallel mode and only when the
        // Bluetooth state is 2. Otherwise the fields keep their last values.
        if (getApp().IsSongSong.getValue() &&  model != null && model.getStateBT() == 2){
            txtMoneyMeter.setText(UtilView.getFormatNumble().format(model.getFee()));
            // Distance comes in metres and is shown in kilometres, so 2500 becomes 2.5.
            txtDistanceMeter.setText(UtilView.getFormatNumble().format(model.getDistance()/(double)1000));
            txtTimeWaitMeter.setText(UtilView.formatTimeFromSecond(model.getTimeWait()));
        }
    }

    private void displayToMeter(ThongTinDongHo infometer){
        if (infometer != null && getApp().IsSongSong.getValue()){
            Log.d("BookFragment", "Thong tin dong ho"+new Gson().toJson(infometer) );
            setTitle(getActivity().getString(R.string.state_chokhach_title));
            llFaceMeter.setVisibility(View.VISIBLE);
            txtMoneyMeter.setText(UtilView.getFormatNumble().format(infometer.getMoney()));
            // This overload formats distance with getFormatNumble1, while the TaxiModel overload
            // uses getFormatNumble, so the two paths can show different decimal places.
            txtDistanceMeter.setText(UtilView.getFormatNumble1().format(infometer.getDistance()/(double)1000));
            txtTimeWaitMeter.setText(infometer.getTimeWait());
            // A stopped meter shows its waiting time in blue, and a running meter shows it in red.
            if (infometer.isStop())
                txtTimeWaitMeter.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_dark));
            else
                txtTimeWaitMeter.setTextColor(ContextCompat.getColor(getActivity(), R.color.material_red));
            // The icon shows whether the reading came over Bluetooth or from the cloud.
            if (infometer.isDatafFrom())
                imgDataFrom.setImageResource(R.drawable.ic_bluetooth_small);
            else
                imgDataFrom.setImageResource(R.drawable.ic_cloud_small);
        }else{
                // The meter panel is hidden when there is no reading or when parallel mode is off.
                llFaceMeter.setVisibility(View.GONE);
        }
    }

    private void checkViewDonKhach(Boolean nearArrive,Boolean Arrived,Boolean coKHach){
    }

}
