package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.BookCabModel;

import java.util.List;

/**
 * Reply carrying a page of past bookings.
 */
public class BookingHistoryResponseModel extends AppBaseResponseModel {

    private List<BookCabModel> data;

    public List<BookCabModel> getData() {
        return data;
    }
}
