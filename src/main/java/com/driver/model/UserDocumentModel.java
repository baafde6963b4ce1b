/*
 * Describes one driver document: its type code, image path, number, expiry in epoch seconds and
 * review status. String getters pass values through the base class's getValidString. The status
 * letter decides approval: "A" means full approval and "P" means in review, and both pass
 * isDocumentApproved. Any other letter shows red. isValidDocument uses the type code to choose
 * which of number, expiry and image must be filled. The expiry helpers convert seconds into a
 * calendar or a day-month-year string.
 */
package com.driver.model;

import com.driver.R;
import com.driver.appbase.AppBaseModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UserDocumentModel extends AppBaseModel {


    private String type;
    private String image;
    private String document_number;
    private long expiry;
    private String status;

    public String getDocument_number() {
        return getValidString(document_number);
    }

    public void setDocument_number(String document_number) {
        this.document_number = document_number;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    /**
     * Removes every backslash from the stored path and saves the cleaned value back into the field
     * before returning it through getValidString.
     */
    public String getImage() {
        if (isValidString(image)) {
            image = image.replaceAll("\\\\", "");
        }
        return getValidString(image);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return getValidString(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return getValidString(type);
    }

    public void setType(String type) {
        this.type = type;
    }


    public boolean isValidDocument() {

        // "PI" needs only an approved image. "AA" and "PC" also need a document number. Any other
        // type needs a number, a non-zero expiry and an approved image. Because expiry 0 fails
        // only that last branch, the first two types accept documents with no expiry.
        if (getType().equals("PI")) {
            return isValidString(getImage()) && isDocumentApproved();
        } else if (getType().equals("AA") || getType().equals("PC")) {
            return isValidString(getDocument_number()) && isValidString(getImage()) && isDocumentApproved();
        } else {
            return isValidString(getDocument_number()) && getExpiry() != 0 && isValidString(getImage()) && isDocumentApproved();
        }

    }

    /**
     * Review status "P" is treated as approved too, so a document still under review passes
     * isValidDocument.
     */
    public boolean isDocumentApproved() {
        return getStatus().equals("A") || getStatus().equals("P");
    }

    public boolean isDocumentExpired() {
        return getStatus().equals("X");
    }

    public boolean isDocumentRejected() {
        return getStatus().equals("R");
    }

    public boolean hasValidImage() {
        return isValidString(getImage()) && isDocumentApproved();
    }

    public boolean isDocumentFullyApproved() {
        return getStatus().equals("A");
    }

    public boolean isDocumentInReview() {
        return getStatus().equals("P");
    }

    /**
     * Picks the marker from the status: green for "A", yellow for "P", red for everything else,
     * including expired and rejected.
     */
    public int getVerifiedStatusImage() {

        if (isDocumentFullyApproved()) {
            return R.mipmap.green_dot;

        } else if (isDocumentInReview()) {
            return R.mipmap.yellow_dot;

        } else {
            return R.mipmap.red_dot;
        }
    }

    public int getColorFilter() {
        if (isDocumentFullyApproved()) {
            return R.color.color_green;

        } else if (isDocumentInReview()) {
            return R.color.yellow;

        } else {
            return R.color.red;
        }
    }

    /**
     * Multiplies the stored seconds by 1000 for milliseconds; expiry 86400 formats as "02-01-1970"
     * in a UTC default zone.
     */
    public String getExpiryDate() {

        long expirySeconds = getExpiry();
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(expirySeconds * 1000L);
        Date expiryDate = calendar.getTime();
        String date = new SimpleDateFormat("dd-MM-yyyy").format(expiryDate);
        return date;
    }


    /**
     * Same seconds-to-milliseconds conversion as getExpiryDate, returned as a Calendar for date
     * pickers or comparisons.
     */
    public Calendar getExpiryCalendar() {

        long expirySeconds = getExpiry();
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(expirySeconds * 1000L);
        return calendar;
    }


}
