/*
 * Stand-in for Google Maps: a line (the route) on the map.
 */
package com.google.android.gms.maps.model;

public final class Polyline {
    public void remove() {
    }
}
