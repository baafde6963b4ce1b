// Replacement of the maker's library, standing in for Google's Distance Matrix service: the
// distance is the great-circle distance between the coordinates and the time that distance at a
// fixed average speed, one DistanceMatrixModel per origin. Results are computed at once, so no
// request is ever pending.
package com.distancematrix;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DistanceMatrixHandler {

    static final double EARTH_RADIUS_M = 6371008.8;
    static final double AVERAGE_SPEED_KMH = 30;

    public DistanceMatrixHandler(Context context) {
    }

    /**
     * @throws IllegalArgumentException when the origins or destinations are missing or hold null
     */
    public void getDistanceAndTime(LatLng[] origins, LatLng[] destinations, DistanceMatrixListener listener) {
        if (!isValid(origins) || !isValid(destinations)) {
            throw new IllegalArgumentException("origins and destinations are required");
        }
        listener.onDistanceMatrixRequestStart();
        List<DistanceMatrixModel> models = new ArrayList<>();
        for (LatLng origin : origins) {
            List<DistanceMatrixModel.DestinationModel> row = new ArrayList<>();
            for (LatLng destination : destinations) {
                double meters = distance(origin, destination);
                long minutes = Math.max(1, Math.round(meters / 1000 / AVERAGE_SPEED_KMH * 60));
                DistanceMatrixModel.DestinationModel destinationModel = new DistanceMatrixModel.DestinationModel();
                destinationModel.setDistance_text(meters < 1000
                        ? Math.round(meters) + " m" : String.format(Locale.US, "%.1f km", meters / 1000));
                destinationModel.setDuration_text(minutes < 60
                        ? minutes + (minutes == 1 ? " min" : " mins") : (minutes / 60) + " h " + (minutes % 60) + " mins");
                row.add(destinationModel);
            }
            DistanceMatrixModel model = new DistanceMatrixModel();
            model.setLatLng(origin);
            model.setDestinationModelList(row);
            models.add(model);
        }
        listener.onDistanceMatrixRequestEnd(models);
    }

    public void cancelPreviousRequest() {
    }

    private static boolean isValid(LatLng[] points) {
        if (points == null || points.length == 0) return false;
        for (LatLng point : points) {
            if (point == null) return false;
        }
        return true;
    }

    /** Haversine distance in metres. */
    static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public interface DistanceMatrixListener {
        void onDistanceMatrixRequestStart();

        void onDistanceMatrixRequestEnd(List<DistanceMatrixModel> models);
    }
}
