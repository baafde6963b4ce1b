/*
 * Stand-in for Google Maps: what a line is made of (points, width, colour); nothing reads them.
 */
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    public PolylineOptions add(LatLng... points) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
