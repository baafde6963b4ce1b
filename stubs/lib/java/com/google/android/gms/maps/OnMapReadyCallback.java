/*
 * Stand-in for Google Maps: the callback that hands over the map object once it is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
