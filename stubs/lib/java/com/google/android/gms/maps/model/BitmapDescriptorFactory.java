// Stand-in for Google Maps' BitmapDescriptorFactory (the served maps library is AndroidX-only).
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
