/*
 * Stand-in for Google Maps: a camera move, either to a point at a zoom level or to fit bounds.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {
}
