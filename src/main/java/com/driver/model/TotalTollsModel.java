package com.driver.model;

import com.driver.appbase.AppBaseModel;

import java.util.List;

/**
 * The tolls paid on a trip and their total.
 */
public class TotalTollsModel extends AppBaseModel {

    private float toll_fare;
    private List<TollModel> tolls;

    public float getToll_fare() {
        return toll_fare;
    }

    public String getToll_fareText() {
        return getValidDecimalFormat(toll_fare);
    }

    public List<TollModel> getTolls() {
        return tolls;
    }
}
