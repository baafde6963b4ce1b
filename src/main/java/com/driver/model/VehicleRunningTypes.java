package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A way a taxi can run while online: "I" individual, "S" sharing, "B" both. Equal by type, so a
 * choice reloaded from JSON still matches its entry in the list.
 */
public class VehicleRunningTypes extends AppBaseModel {

    private String type;
    private String name;

    public String getType() {
        return getValidString(type);
    }

    public String getName() {
        return getValidString(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VehicleRunningTypes && getType().equals(((VehicleRunningTypes) o).getType());
    }

    @Override
    public int hashCode() {
        return getType().hashCode();
    }
}
