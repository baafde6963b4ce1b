/*
 * Gson fills data from the reply's JSON. getData returns it as it is, so it stays null when the
 * reply has no data key.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.BookCabModel;

/**
 * Reply carrying a booking.
 */
public class BookCabResponseModel extends AppBaseResponseModel {

    private BookCabModel data;

    public BookCabModel getData() {
        return data;
    }
}
