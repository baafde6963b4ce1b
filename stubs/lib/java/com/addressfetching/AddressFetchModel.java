// Replacement of the maker's library: what an address lookup hands back to its AddressResultReceiver.
package com.addressfetching;

import java.io.Serializable;

public class AddressFetchModel implements Serializable {

    private LocationModelFull.LocationModel locationModel;

    public AddressFetchModel(LocationModelFull.LocationModel locationModel) {
        this.locationModel = locationModel;
    }

    public LocationModelFull.LocationModel getLocationModel() {
        return locationModel;
    }
}
