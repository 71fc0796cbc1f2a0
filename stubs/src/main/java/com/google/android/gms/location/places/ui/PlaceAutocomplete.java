// Stand-in for PlaceAutocomplete of the legacy Google Places API (play-services-places), which no
// registry here serves: only the members the app calls, written from those calls. Instead of
// Google's search it opens PlaceAutocompleteActivity, where the driver types the address and its
// coordinates.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Builds the intent that opens the place picker, and reads the place it returns.
 */
public class PlaceAutocomplete {
    public static final int MODE_OVERLAY = 2;
    static final String EXTRA_ADDRESS = "address";
    static final String EXTRA_LAT = "lat";
    static final String EXTRA_LNG = "lng";
    static final String EXTRA_COUNTRY = "country";

    /**
     * The place in the picker's result, or null when it holds none.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_ADDRESS)) {
            return null;
        }
        return new Place(intent.getStringExtra(EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0)));
    }

    public static class IntentBuilder {
        private AutocompleteFilter filter;
        private LatLngBounds bounds;

        /**
         * Mode is ignored here; the library shows an overlay or full screen.
         */
        public IntentBuilder(int mode) {
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * The picker starts at the centre of these bounds.
         */
        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        /**
         * Never throws here, unlike the library when Play services are missing.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class);
            if (filter != null) {
                intent.putExtra(EXTRA_COUNTRY, filter.getCountry());
            }
            if (bounds != null) {
                intent.putExtra(EXTRA_LAT, bounds.getCenter().latitude);
                intent.putExtra(EXTRA_LNG, bounds.getCenter().longitude);
            }
            return intent;
        }
    }
}
