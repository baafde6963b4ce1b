// Replacement of the maker's library: one origin's row of a distance matrix, with the distance and
// time to each destination; the app stamps the booking and publishes it as the rider's ETA.
package com.distancematrix;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class DistanceMatrixModel {

    private LatLng latLng;
    private long booking_id;
    private List<DestinationModel> destinationModelList;

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public long getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(long booking_id) {
        this.booking_id = booking_id;
    }

    public List<DestinationModel> getDestinationModelList() {
        return destinationModelList;
    }

    public void setDestinationModelList(List<DestinationModel> destinationModelList) {
        this.destinationModelList = destinationModelList;
    }

    public static class DestinationModel {

        private String distance_text;
        private String duration_text;

        public String getDistance_text() {
            return distance_text;
        }

        public void setDistance_text(String distance_text) {
            this.distance_text = distance_text;
        }

        public String getDuration_text() {
            return duration_text;
        }

        public void setDuration_text(String duration_text) {
            this.duration_text = duration_text;
        }
    }
}
