// Stand-in for AutocompleteFilter of the legacy Google Places API (play-services-places), which
// no registry here serves: only the members the app calls, written from those calls.
package com.google.android.gms.location.places;

/**
 * Limits a place search to one country (ISO code, e.g. "VN").
 */
public class AutocompleteFilter {
    private final String country;

    private AutocompleteFilter(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public static class Builder {
        private String country;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}
