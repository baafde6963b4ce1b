package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.TaxiDocumentModel;

/**
 * Reply carrying the taxi document just saved.
 */
public class UpdateTaxiDocumentResponseModel extends AppBaseResponseModel {

    private TaxiDocumentModel data;

    public TaxiDocumentModel getData() {
        return data;
    }
}
