package com.driver.model;

import com.driver.model.web_response.UserResponseModel;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The document rules the online gate rests on, on models parsed from the server's JSON.
 */
public class DocumentRulesTest {

    private static String doc(String type, String number, long expiry, String status) {
        return "{\"type\":\"" + type + "\",\"image\":\"http:\\/\\/s3\\/a.jpg\",\"document_number\":\"" + number
                + "\",\"expiry\":" + expiry + ",\"status\":\"" + status + "\"}";
    }

    private static UserDocumentModel userDoc(String type, String number, long expiry, String status) {
        return new Gson().fromJson(doc(type, number, expiry, status), UserDocumentModel.class);
    }

    private static TaxiDocumentModel taxiDoc(String type, String number, long expiry, String status) {
        return new Gson().fromJson(doc(type, number, expiry, status), TaxiDocumentModel.class);
    }

    @Test
    public void driverDocumentsNeedWhatTheirTypeAsksAndAnApprovalOrReview() {
        assertTrue(userDoc("DL", "DL-1", 1700049600L, "A").isValidDocument());
        assertTrue(userDoc("DL", "DL-1", 1700049600L, "P").isValidDocument());
        assertFalse(userDoc("DL", "DL-1", 0, "A").isValidDocument());
        assertFalse(userDoc("DL", "", 1700049600L, "A").isValidDocument());
        assertTrue(userDoc("AA", "1234", 0, "A").isValidDocument());
        assertFalse(userDoc("PC", "", 0, "A").isValidDocument());
        assertTrue(userDoc("PI", "", 0, "P").isValidDocument());

        UserDocumentModel expired = userDoc("DL", "DL-1", 1700049600L, "X");
        assertTrue(expired.isDocumentExpired());
        assertFalse(expired.isValidDocument());
        UserDocumentModel rejected = userDoc("PI", "", 0, "R");
        assertTrue(rejected.isDocumentRejected());
        assertFalse(rejected.hasValidImage());
        assertEquals("http://s3/a.jpg", rejected.getImage());

        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("15-11-2023", expired.getExpiryDate());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void taxiDocumentsNeedWhatTheirTypeAsks() {
        assertTrue(taxiDoc("IM", "", 0, "A").isValidDocument());
        assertTrue(taxiDoc("RE", "KA01", 0, "P").isValidDocument());
        assertFalse(taxiDoc("RE", "", 0, "A").isValidDocument());
        assertTrue(taxiDoc("IN", "", 1700049600L, "A").isValidDocument());
        assertFalse(taxiDoc("PE", "", 0, "A").isValidDocument());
        assertFalse(taxiDoc("PO", "", 1700049600L, "X").isValidDocument());
        assertTrue(taxiDoc("PO", "", 1700049600L, "X").isDocumentExpired());
    }

    /** The four documents MainActivity requires before the driver may go online. */
    @Test
    public void loginReplyCarriesTheRequiredDocuments() {
        String json = "{\"error\":false,\"code\":0,\"message\":\"Welcome\",\"data\":{\"driver_id\":7,"
                + "\"is_verified\":\"Y\",\"driving_license\":" + doc("DL", "DL-1", 1700049600L, "A")
                + ",\"driver_aadhar_image\":" + doc("AA", "1234", 0, "P")
                + ",\"driver_pancard_image\":" + doc("PC", "ABCDE", 0, "R")
                + ",\"home_address\":{\"latitude\":12.9,\"longitude\":77.6,\"fulladdress\":\"MG Road\",\"country\":\"IN\"}}}";
        UserResponseModel reply = new Gson().fromJson(json, UserResponseModel.class);
        assertFalse(reply.isError());
        assertEquals("Welcome", reply.getMessage());
        UserModel user = reply.getData();
        assertTrue(user.isVerified());
        assertTrue(user.hasHomeAddress());
        assertTrue(user.getDriving_license().isValidDocument());
        assertTrue(user.getDriver_aadhar_image().isValidDocument());
        assertFalse(user.getDriver_pancard_image().isValidDocument());
        assertNull(user.getDriver_image());

        UserResponseModel refused = new Gson().fromJson("{\"error\":true,\"code\":42,\"message\":\"No\",\"data\":null}", UserResponseModel.class);
        assertTrue(refused.isError());
        assertEquals(42, refused.getCode());
        assertNull(refused.getData());
    }
}
