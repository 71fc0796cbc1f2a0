package it.mahd.taxidriver.util;

import android.location.Location;

/**
 * The car marker's last shown position and the new fix it moves to. The new fix takes its
 * bearing from the way the car moved, or keeps the old bearing when it did not move.
 */
public class LocationMarker {
    private Location oldLocation;
    private Location currentLocation;

    public Location getOldLocation() {
        return oldLocation;
    }

    public void setOldLocation(Location oldLocation) {
        this.oldLocation = oldLocation;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        // Stored first, because getDistance reads this field.
        this.currentLocation = currentLocation;
        // The first fix keeps its own bearing. Once an old location exists, the new one must not
        // be null.
        if (oldLocation != null) {
            // A zero move has no direction, so the old bearing is kept and the marker does not
            // spin.
            currentLocation.setBearing(getDistance() > 0 ? oldLocation.bearingTo(currentLocation) : oldLocation.getBearing());
        }
    }

    /**
     * Metres from the old position to the new fix; 0 until both are known.
     */
    public float getDistance() {
        if (oldLocation == null || currentLocation == null) {
            return 0;
        }
        return oldLocation.distanceTo(currentLocation);
    }

    /**
     * Whether the marker has a way to glide along: the car moved from a known position.
     */
    public boolean isAnimate() {
        return getDistance() > 0;
    }
}
