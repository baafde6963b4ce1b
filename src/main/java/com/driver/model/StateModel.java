package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A state of the sign-up picker; the list label is its name.
 */
public class StateModel extends AppBaseModel {

    private long state_id;
    private String state_name;

    public long getState_id() {
        return state_id;
    }

    public String getState_name() {
        return getValidString(state_name);
    }

    @Override
    public String toString() {
        return getState_name();
    }
}
