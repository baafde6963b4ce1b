/*
 * Stand-in for Google Maps: the map object. Nothing is drawn or kept beyond the plain background
 * of SupportMapFragment.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {
    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    public void clear() {
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void animateCamera(CameraUpdate update) {
    }
}
