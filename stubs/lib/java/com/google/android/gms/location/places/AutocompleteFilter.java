// Stand-in for Play services Places' AutocompleteFilter (play-services-places is not served): a
// builder; nothing reads the country it is given.
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    public static class Builder {

        public Builder setCountry(String country) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
