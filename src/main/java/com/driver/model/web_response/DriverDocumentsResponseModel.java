package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.UserDocumentModel;

/**
 * Reply carrying the driver document just saved.
 */
public class DriverDocumentsResponseModel extends AppBaseResponseModel {

    private UserDocumentModel data;

    public UserDocumentModel getData() {
        return data;
    }
}
