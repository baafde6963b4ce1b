/*
 * Stand-in for Google Maps: a marker on the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    public void remove() {
    }
}
