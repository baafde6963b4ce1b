// Replacement of the maker's library: what an address lookup (or a distance lookup through
// GoogleApiClientHelper.callDistanceMatrix) hands back to its AddressResultReceiver.
package com.addressfetching;

import com.distancematrix.DistanceMatrixModel;

import java.io.Serializable;

public class AddressFetchModel implements Serializable {

    private LocationModelFull.LocationModel locationModel;
    private DistanceMatrixModel distanceMatrixModel;

    public AddressFetchModel(LocationModelFull.LocationModel locationModel, DistanceMatrixModel distanceMatrixModel) {
        this.locationModel = locationModel;
        this.distanceMatrixModel = distanceMatrixModel;
    }

    public LocationModelFull.LocationModel getLocationModel() {
        return locationModel;
    }

    public DistanceMatrixModel getDistanceMatrixModel() {
        return distanceMatrixModel;
    }
}
