/*
 * The lookup runs on a new thread for each call, and its result is posted through a handler bound
 * to the main looper. The callback therefore runs on the main thread whichever thread called. It
 * receives null when nothing is found or the lookup throws.
 */
package it.mahd.taxidriver.util;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.CustomeAddress;

import java.util.List;

/**
 * Finds the address of a position with the platform's Geocoder, off the main thread, and hands it
 * to the callback on the main thread (null when none is found).
 */
public class Geocode {

    public void getAddressFromLocation(final double lat, final double lng, final IGeocodeCallback callback) {
        // Bound to the main looper rather than the caller's, so the post below reaches the main
        // thread even from a background caller.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomeAddress result = null;
                try {
                    // Asks for one match only; the Geocoder may throw, for example an IOException
                    // when its backend cannot be reached, and the catch then leaves result null.
                    List<Address> addresses = new Geocoder(DDApplication.getInstance()).getFromLocation(lat, lng, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        StringBuilder text = new StringBuilder();
                        // The bound is inclusive, so every address line is joined, for example "12
                        // A St" and "City" become "12 A St, City"; when getMaxAddressLineIndex is
                        // -1 the loop is skipped and the address text is empty.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            text.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
                        }
                        result = new CustomeAddress(text.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy, because the anonymous Runnable can only capture final locals and
                // result is reassigned above.
                final CustomeAddress address = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleteAddress(address);
                    }
                });
            }
        }).start();
    }

    public interface IGeocodeCallback {
        void onCompleteAddress(CustomeAddress address);
    }
}
