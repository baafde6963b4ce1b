// Stand-in for Google Maps' BitmapDescriptor (the served maps library is AndroidX-only): the image
// of a marker.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
