package com.driver.ui.main.sidemenu.my_trips.adapter;

import com.driver.model.BookCabModel;
import com.driver.ui.main.sidemenu.earnings.adapter.EarningsAdapter;

import java.util.List;

/**
 * Trip history rows: the same booking rows, statuses and load-more row as the earnings lists.
 */
public class MyTripsAdapter extends EarningsAdapter {

    public MyTripsAdapter(List<BookCabModel> bookings) {
        super(bookings);
    }
}
