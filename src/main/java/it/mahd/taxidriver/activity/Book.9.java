package it.mahd.taxidriver.activity;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.huhx0015.hxaudio.audio.HXSound;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDinhVi;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.PingServer;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.LocationMarker;
import it.mahd.taxidriver.util.Util;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener,
        PingServer.PingServerListener {

    private GoogleMap mMap;
    private Location oldLocationPolyline;
    private int width;
    private List<LatLng> position;


    Marker mPositionMarker;

    private LocationMarker locationMarker = new LocationMarker();
    private CameraPosition cameraPosition;
    private float lastRorate = 0.0f;
    int i = 0;

    private List<Polyline> listPolylineTrip = new ArrayList<>();

    private boolean isAnimating = false;
    /**
     * Runs on the thread that creates the fragment. The runnable below restores camera following 5
     * s after a gesture or the opening camera move.
     */
    Handler handlerResetMapIdle = new Handler();
    //reset value di chuyen bản đồ sau 5s
    Runnable runnableResetMapIdle = new Runnable() {
        @Override
        public void run() {
            isMapIdle = true;
        }
    };

    // true while the user is not moving the map
    private boolean isMapIdle = false;
    private boolean isMapReady = false;
    private void MarkerManager(TaxiModel taxiModel) {
        if (taxiModel != null) {
            if (((TaxiModelNew) taxiModel).getThongTinDinhVi() != null) {
                ThongTinDinhVi thongTinDinhVi = ((TaxiModelNew) taxiModel).getThongTinDinhVi();
                Log.d("animateMarker2", "tao do khong trung " + thongTinDinhVi.getLng() + ";" + thongTinDinhVi.getLng());

                if (mMap != null && thongTinDinhVi != null) {
                    if (mPositionMarker == null) {
                        mPositionMarker = mMap.addMarker(new MarkerOptions()
                                .flat(true)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_position_state_4))
                                .anchor(0.5f, 0.5f)
                                .position(new LatLng(thongTinDinhVi.getLat(), thongTinDinhVi.getLng())));
                    }
                    // A new marker is tagged 2 so that neither 0 nor 1 matches, and the first
                    // qualifying state always sets an icon.
                    if (mPositionMarker.getTag() == null)
                        mPositionMarker.setTag(2);

                    // Icon swaps apply only in states 1, 2, 3, 5 and 6. The tag caches which icon
                    // family is shown (0 for states 5 and 6, 1 for the others, 2 for not yet
                    // chosen), so the drawable is looked up only when the family changes, not on
                    // every fix.
                    if ((taxiModel.getState() == 1 || taxiModel.getState() == 2 || taxiModel.getState() == 3 || taxiModel.getState() == 5 || taxiModel.getState() == 6) && mPositionMarker.getTag() != null) {
                        String iconmarket = "";
                        int socho = -1;
                        // When the setting or its icon is missing, iconmarket stays empty and
                        // socho stays -1. The built name then starts with "_position_state_-1",
                        // which normally fails the lookup and falls back to the default drawable.
                        if (getApp().getSetting() != null && getApp().getSetting().getIcon() != null) {
                            iconmarket = getApp().getSetting().getIcon();
                            socho = getApp().getSetting().getSocho();
                            if (iconmarket == null || iconmarket.equals("null") || iconmarket.isEmpty())
                                iconmarket = "TAXI";
                        }
                        int idIcon = R.drawable.taxi_position_state_4;

                        String iconState = "";


                        if (taxiModel.getState() == 5 || taxiModel.getState() == 6) {
                            if (((int) mPositionMarker.getTag()) != 0) {
                                iconState = "_chokhach";
                                // Example: icon "TAXI" and socho 4 in state 5 give
                                // "taxi_position_state_4_chokhach".
                                iconState = iconmarket.toLowerCase() + "_position_state_" + socho + iconState;
                                mPositionMarker.setTag(0);
                            }
                        } else {
                            if (((int) mPositionMarker.getTag()) != 1) {
                                iconState = "";
                                iconState = iconmarket.toLowerCase() + "_position_state_" + socho + iconState;
                                mPositionMarker.setTag(1);
                            }
                        }
                        if (!iconState.isEmpty()) {
                            // Util.getResId returns -1 when the name has no matching drawable. The
                            // default icon is used in that case, so a bad setting never leaves the
                            // marker without an icon.
                            idIcon = Util.getResId(iconState, R.drawable.class);
                            if (idIcon != -1) {
                                idIcon = idIcon;
                            } else {
                                idIcon = R.drawable.taxi_position_state_4;
                            }
                            Log.d("animateMarker2", "gia tri của icon xe = " + idIcon);
                            mPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(idIcon));
                        }
                    }


                    Log.d("animateMarker2", "tao do khong trung 2 " + thongTinDinhVi.getLng() + ";" + thongTinDinhVi.getLng());
                    //animation
                    if (locationMarker != null && mPositionMarker != null) {
                        // The marker's current position and rotation become the old location. This
                        // is what locationMarker uses to work out whether and how far to animate.
                        Location oldLocation = new Location("");
                        oldLocation.setLatitude(mPositionMarker.getPosition().latitude);
                        oldLocation.setLongitude(mPositionMarker.getPosition().longitude);
                        oldLocation.setBearing(mPositionMarker.getRotation());
                        locationMarker.setOldLocation(oldLocation);
                    }
                    Location currentLocation = new Location("");
                    currentLocation.setLatitude(thongTinDinhVi.getLat());
                    currentLocation.setLongitude(thongTinDinhVi.getLng());
                    locationMarker.setCurrentLocation(currentLocation);
                    // When a loop is already running, the new fix only updates currentLocation,
                    // and the running loop heads to it on its next frame.
                    if (!isAnimating) {
                        animateMarker(mPositionMarker, locationMarker, taxiModel.getState());
                    }
                }
            }
        }
    }

    private void startTestMoveMarket(List<LatLng> listTest) {

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (i < listTest.size()) {
                            TaxiModel taximo = new TaxiModel();
                            taximo.setLat(listTest.get(i).latitude);
                            taximo.setLng(listTest.get(i).longitude);
                            i++;
                        }

                    }
                });
            }
        }
                , 0
                , 2500);// start at once, then every 2500 ms
    }

    /**
     * Removes every drawn trip segment from the map and clears the anchor, so the next trip starts
     * a fresh line.
     */
    private void removePolylineTrip() {
        if (listPolylineTrip != null && listPolylineTrip.size() > 0) {
            for (Polyline pl : listPolylineTrip) {
                pl.remove();
                oldLocationPolyline = null;
            }
        }
    }

    /**
     * Moves the marker toward locationMarker's current fix. When rotation is allowed and
     * locationMarker reports an animation, it interpolates over 1500 ms; otherwise it jumps to the
     * fix. In state 6 it also extends the red trip line.
     */
    public void animateMarker(Marker marker, LocationMarker locationMarker, int state) {
        if (marker !=null && locationMarker != null) {
            isAnimating = true;
            // The camera follows the car only while the user is not panning the map. A gesture
            // clears isMapIdle, and it is set again when the camera goes idle or after 5 s.
            if (isMapIdle)
                updateCamera(locationMarker, marker);
            //if rotation is enabled
            boolean canRotate = true;
            // Rotation defaults to on when no server config is loaded.
            if(getApp().getConfigServer() != null){
                canRotate =  getApp().getConfigServer().getRotate();
            }
            if (canRotate && locationMarker.isAnimate()) {
                final Handler handler = new Handler();
                final long start = SystemClock.uptimeMillis();
                final LatLng startLatLng = marker.getPosition();
                Location endLocation = new Location("");
                Log.d("animateMarker", "bearing " + locationMarker.getCurrentLocation().getBearing());
                final double startRotation = lastRorate;

                final Interpolator interpolator = new LinearInterpolator();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        long elapsed = SystemClock.uptimeMillis() - start;
                        // Progress runs from 0 to 1 over 1500 ms; the linear interpolator returns
                        // the ratio unchanged, so 750 ms elapsed gives t = 0.5. Values above 1 are
                        // not clamped, so a late frame can place the marker slightly past the
                        // target before the loop ends.
                        float t = interpolator.getInterpolation((float) elapsed / (1500));

                        // Linear blend between the start position and the newest fix. The current
                        // location is read on every frame, so a fix that arrives mid-animation
                        // shifts the target without restarting the timer.
                        double lng = t * locationMarker.getCurrentLocation().getLongitude() + (1 - t) * startLatLng.longitude;
                        double lat = t * locationMarker.getCurrentLocation().getLatitude() + (1 - t) * startLatLng.latitude;

                        float bearing = locationMarker.getCurrentLocation().getBearing();
                        marker.setPosition(new LatLng(lat, lng));
                        Log.d("animateMarker", "lat: " + lat + "lng: " + lng);
                        Log.d("animateMarker1", "dang  animation");
                        isAnimating = true;
                        // Re-post about every 16 ms (roughly 60 frames a second) until t reaches
                        // 1. Only the final frame clears isAnimating, so fixes that arrive
                        // meanwhile only update locationMarker and do not start a second loop.
                        if (t < 1.0) {
                            handler.postDelayed(this, 16);
                        } else {
                            Log.d("animateMarker1", "dang ket thuc animation");
                            isAnimating = false;
                            if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getState() == 6) {
                                // On the first fix in state 6 the anchor is set to the current
                                // point, so the first segment starts there and not at a stale
                                // position.
                                if (oldLocationPolyline == null) {
                                    oldLocationPolyline = new Location("");
                                    oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                                    oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                                }
                                // A trip segment is drawn only after the car has moved more than
                                // 10 units from the last segment end, as measured by
                                // Util.getDistance. Smaller moves are absorbed, and the anchor
                                // advances only after a segment is drawn, so slow creeping still
                                // adds up to a segment.
                                if (Util.getDistance(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude(), oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()) > 10) {
                                    Polyline polylineTrip;
                                    PolylineOptions tripOptionsAnimated = new PolylineOptions().width(10).color(Color.RED);
                                    tripOptionsAnimated.add(new LatLng(oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()));
                                    tripOptionsAnimated.add(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));
                                    polylineTrip = mMap.addPolyline(tripOptionsAnimated);
                                    listPolylineTrip.add(polylineTrip);
                                    oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                                    oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                                }
                            }

                        }
                    }
                });
                // Saved at the time the animation is posted, not when it ends, so the next call
                // starts from this bearing even if the current loop is still running.
                lastRorate = locationMarker.getCurrentLocation().getBearing();

            } else {
                // With rotation or animation off, the marker jumps straight to the fix, but only
                // when locationMarker reports a positive distance. A zero distance leaves the
                // marker and the trip line unchanged.
                if(locationMarker.getDistance() > 0) {
                    isAnimating = false;
                    Log.d("animateMarker1", "dang không animation");
                    marker.setPosition(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));
                    if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getState() == 6) {
                        if (oldLocationPolyline == null) {
                            oldLocationPolyline = new Location("");
                            oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                            oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                        }
                        if (Util.getDistance(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude(), oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()) > 10) {
                            Polyline polylineTrip;
                            PolylineOptions tripOptions = new PolylineOptions().width(10).color(Color.RED);
                            tripOptions.add(new LatLng(oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()));
                            tripOptions.add(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));
                            polylineTrip = mMap.addPolyline(tripOptions);
                            listPolylineTrip.add(polylineTrip);
                            oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                            oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                        }
                    }
                }else{
                    isAnimating = false;
                }

            }
        }
    }


    private void updateCamera(final LocationMarker locationMarker, final Marker marker) {
        if(locationMarker != null) {
            try {
                // The camera bearing is captured once, so the 500 ms sweep goes from where the
                // camera faced toward the new fix bearing.
                final float last = mMap.getCameraPosition().bearing;
                Log.d("bearing", "Last bearing" + last);
                Log.d("bearing", "Start bearing" + locationMarker.getOldLocation().getBearing());
                boolean canRotate = true;
                if (getApp().getConfigServer() != null) {
                    canRotate = getApp().getConfigServer().getRotate();
                }
                if (canRotate && locationMarker.isAnimate()) {
                    final Handler handler = new Handler();
                    final long start = SystemClock.uptimeMillis();
                    final Interpolator interpolator = new LinearInterpolator();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            long elapsed = SystemClock.uptimeMillis() - start;
                            // Camera sweep over 500 ms, so at 250 ms the bearing is halfway
                            // between last and the target. The blend is a plain number mix, so
                            // going from 350 to 10 degrees turns the long way through 180.
                            float t = interpolator.getInterpolation((float) elapsed / 500);

                            float bearing = t * locationMarker.getCurrentLocation().getBearing() + (1 - t) * last;
                            marker.setRotation(bearing);

                            Log.d("bearing", "bearing during handler" + bearing);

                            CameraPosition currentPlace = new CameraPosition.Builder(mMap.getCameraPosition()).bearing(bearing).target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude())).build();
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));

                            Log.d("bearing", "the end handler bearing" + mMap.getCameraPosition().bearing);


                            if (t < 1.0) {
                                // Post again 16ms later.
                                handler.postDelayed(this, 16);
                            } else {
                                Log.d("bearing", "the end bearing" + mMap.getCameraPosition().bearing);
                                // The final frame sets the exact target bearing and position, so
                                // that overshoot from a t above 1 does not remain.
                                marker.setRotation(locationMarker.getCurrentLocation().getBearing());
                                CameraPosition cameraPosition = new CameraPosition.Builder(mMap.getCameraPosition()).bearing(locationMarker.getCurrentLocation().getBearing()).target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude())).build();
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        }
                    });


                } else {
                    marker.setRotation(locationMarker.getCurrentLocation().getBearing());
                    CameraPosition currentPlace = new CameraPosition.Builder(mMap.getCameraPosition()).target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude())).build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Copies the booking's address, contact and sale fields into the app's stored values. Any
     * exception is printed and the remaining fields are skipped.
     */
    private void saveDataInfoAddress(TaxiModel taxiModel) {
        try {
            getApp().InfoAddress.setValue(taxiModel.getInfo_address());
            getApp().InfoPhone.setValue(taxiModel.getInfo_phone());
            getApp().InfoName.setValue(taxiModel.getInfo_name());
            getApp().InfoNote.setValue(taxiModel.getInfo_note());
            getApp().InfoLat.setValue(String.valueOf(taxiModel.getInfo_lat()));
            getApp().InfoLong.setValue(String.valueOf(taxiModel.getInfo_long()));

            //sale
            getApp().Type.setValue(taxiModel.getType());
            getApp().IsSellOff.setValue(taxiModel.getIsSellOff());
            getApp().MoneySellOff.setValue(String.valueOf(taxiModel.getMoneySellOff()));
            getApp().IsPercent.setValue(taxiModel.isPerCent());
            getApp().SellOffCode.setValue(taxiModel.getSellOffCode());

            if(taxiModel.getConditionSeal() != null){
                taxiModel.getConditionSeal().size();
            }
            getApp().IsSaleNew.setValue(taxiModel.isSealNew());



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        //map
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        // A new map instance has no marker, so the reference is cleared and MarkerManager creates
        // one on the next fix.
        mPositionMarker = null;
        isMapIdle = true;
        isMapReady = true;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        //move ban do
        if (getApp() != null && getApp().getRootTaxiModel() != null) {
            if (getApp().getRootTaxiModel().getThongTinDinhVi() != null) {
                cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng()))
                        .zoom(16)
                        .build();
            } else {
                // Without a fix from the root model, the last stored coordinates are used. These
                // are strings, and Double.valueOf throws if they are null or not numeric.
                cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(Double.valueOf(getApp().Lat.getValue()), Double.valueOf(getApp().Long.getValue())))
                        .zoom(16)
                        .build();
            }
        } else if (getApp() != null) {
            cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.valueOf(getApp().Lat.getValue()), Double.valueOf(getApp().Long.getValue())))
                    .zoom(16)
                    .build();
        }
        if (cameraPosition != null) {
            // The opening camera move is marked as not idle, so following does not fight it. Idle
            // is restored after 5 s even if no idle callback arrives.
            isMapIdle = false;
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
        }


        //check su kien vuot camera bản đồ
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                isMapIdle = true;
            }
        });

        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Only user gestures pause following. Moves started by this class's own
                // animateCamera calls keep isMapIdle unchanged.
                if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    isMapIdle = false;
                    // Each gesture posts another reset without removing earlier ones, so the first
                    // pending runnable can restore idle less than 5 s after the latest gesture.
                    handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
                    Log.d("animateMarker", "ban do dang di chuyen");
                }

                Log.d("animateMarker", "ban do dang di chuyen voi int = " + i);
            }
        });

        mMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                isMapIdle = true;
            }
        });

    }

    /**
     * Sends the command through the default EventBus, with the running flag left null.
     */
    public void pushServerCommand(int command) {
        ServiceEvent evetn = new ServiceEvent();
        evetn.setCommand(command);
        evetn.setRunning(null);
        EventBus.getDefault().post(evetn);
    }

    /**
     * Both sound helpers respect the user's setting to turn off press sounds.
     */
    private void playPressSound() {
        if (!getApp().getSettingUser().isOffSoundPress()) {
            HXSound.sound()
                    .load(R.raw.next_state)       //  Required.      (int resId)
                    .looped(false)               //  Optional.      (boolean isLooping)
                    .play(getActivity());                 //  Required.      (Context context)
        }
    }

    private void playPressSound1() {
        if (!getApp().getSettingUser().isOffSoundPress()) {
            HXSound.sound()
                    .load(R.raw.pop_up_blocked)       //  Required.      (int resId)
                    .looped(false)               //  Optional.      (boolean isLooping)
                    .play(getActivity());                 //  Required.      (Context context)
        }
    }
}
