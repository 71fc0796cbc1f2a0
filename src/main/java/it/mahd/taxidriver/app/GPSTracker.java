/*
 * Requests position updates from the GPS and network providers on the main looper, keeps the
 * latest fix, and forwards each fix and each provider switch-off to an optional listener. Fixes
 * arrive only after start(), and stop() unregisters from every provider. Until a fix arrives,
 * getLocation() falls back to the newest last-known position either provider holds.
 */
package it.mahd.taxidriver.app;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Follows the phone's position through the GPS and network providers.
 */
public class GPSTracker implements LocationListener {
    /**
     * Minimum time between updates is 5 s, and the distance argument is 0, so updates are not
     * filtered by movement.
     */
    private static final long MIN_TIME_MS = 5000;

    private final LocationManager locationManager;
    private final CustomLocationListener listener;
    private Location location;

    public GPSTracker(Context context, CustomLocationListener listener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    /**
     * Asks for updates from each enabled provider; without the location permission nothing comes.
     */
    public void start() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // A provider that is off now gets no request; only a later start() call would
                // register it.
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, this, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // A missing permission or an unknown provider skips that provider, and the other
                // one is still tried.
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        locationManager.removeUpdates(this);
    }

    /**
     * The latest position: the last one reported, else the newest one a provider knows, else null.
     */
    public Location getLocation() {
        // Once any update has come, the cached fix is returned even if a provider's last-known one
        // is newer.
        if (location != null) {
            return location;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location known = locationManager.getLastKnownLocation(provider);
                // The newer timestamp wins: with GPS at time 1000 and network at 1500, the network
                // fix is returned.
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return best;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        if (listener != null) {
            listener.onChangeLocation(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (listener != null) {
            listener.onProviderDisabled(provider);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Told of each new position and of the location provider being switched off.
     */
    public interface CustomLocationListener {
        void onChangeLocation(Location location);

        void onProviderDisabled(String provider);
    }
}
