/*
 * Holds the phone that an OTP is sent to, the OTP returned in data, and the type. The Parcel
 * constructor and writeToParcel read and write the four strings in one fixed order, so the object
 * can be carried inside an intent.
 */
package com.driver.model.request_model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Body of forgot_password and resend_otp; data keeps the OTP the server answered. Parcelable, as
 * it travels to NewPasswordActivity in the intent.
 */
public class ForgotPasswordRequestModel implements Parcelable {

    public String mobile_code;
    public String mobileno;
    public String data;
    public String type;

    public ForgotPasswordRequestModel() {
    }

    protected ForgotPasswordRequestModel(Parcel in) {
        // Reads in exactly the order writeToParcel writes. A new field must be added at the same
        // place in both methods, or values land in the wrong fields.
        mobile_code = in.readString();
        mobileno = in.readString();
        data = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mobile_code);
        dest.writeString(mobileno);
        dest.writeString(data);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        // Only strings are written, so there are no file descriptors to flag.
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR and uses it to rebuild the object from
     * the intent's Parcel.
     */
    public static final Creator<ForgotPasswordRequestModel> CREATOR = new Creator<ForgotPasswordRequestModel>() {
        @Override
        public ForgotPasswordRequestModel createFromParcel(Parcel in) {
            return new ForgotPasswordRequestModel(in);
        }

        @Override
        public ForgotPasswordRequestModel[] newArray(int size) {
            return new ForgotPasswordRequestModel[size];
        }
    };
}
