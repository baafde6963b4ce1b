/*
 * Gson fills data with the models the reply lists for one brand. getData returns that list as it
 * is, or null when the JSON has no data key.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.TaxiModalTypesModel;

import java.util.List;

/**
 * Reply carrying the models of a brand.
 */
public class TaxiModelsResponseModel extends AppBaseResponseModel {

    private List<TaxiModalTypesModel> data;

    public List<TaxiModalTypesModel> getData() {
        return data;
    }
}
