/*
 * Pairs a driver's list of bookings with one payout summary, both held as plain references that
 * are set and read back through the accessors with no checks.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

import java.util.List;

public class DriverPayoutModel extends AppBaseModel
{
    private List<BookCabModel> bookings;
    private PayoutModel payout;

    public PayoutModel getPayout() {
        return payout;
    }

    public void setPayout(PayoutModel payout) {
        this.payout = payout;
    }

    public List<BookCabModel> getBookings() {
        return bookings;
    }

    public void setBookings(List<BookCabModel> bookings) {
        this.bookings = bookings;
    }
}
