package it.mahd.taxidriver.app;

import android.location.Location;

public class GPSTracker {

    /**
     * Told of each new position and of the location provider being switched off.
     */
    public interface CustomLocationListener {
        void onChangeLocation(Location location);

        void onProviderDisabled(String provider);
    }
}
