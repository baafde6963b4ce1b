// Stand-in for Google Maps' BitmapDescriptor (the served maps library is AndroidX-only): the image
// of a marker, kept as the drawable resource it comes from.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
