// Replacement of the maker's library: an address lookup's place; the app keeps the nested
// LocationModel (coordinates, full address, ISO country code) and sends it as JSON.
package com.addressfetching;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class LocationModelFull {

    public static class LocationModel {

        /**
         * Half the side, in degrees, of the box getBoundArround gives (about 50 km).
         */
        private static final double BOUND_DEGREES = 0.45;

        private double latitude;
        private double longitude;
        private String fulladdress;
        private String country;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getFulladdress() {
            return fulladdress;
        }

        public void setFulladdress(String fulladdress) {
            this.fulladdress = fulladdress;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        /**
         * Null when the place has no coordinates (both 0).
         */
        public LatLng getLatLng() {
            if (latitude == 0 && longitude == 0) {
                return null;
            }
            return new LatLng(latitude, longitude);
        }

        public LatLngBounds getBoundArround() {
            return new LatLngBounds(new LatLng(latitude - BOUND_DEGREES, longitude - BOUND_DEGREES),
                    new LatLng(latitude + BOUND_DEGREES, longitude + BOUND_DEGREES));
        }
    }
}
