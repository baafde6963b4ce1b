// Stand-in for Google Maps' LatLngBounds (the served maps library is AndroidX-only): the box
// between corners; nothing reads them, so it keeps none.
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public static class Builder {

        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
