// Replacement of the maker's library: the entry of a 4-digit OTP, a number field of at most 4
// digits. getOTP() is never null.
package com.customviews;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpView extends EditText {

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }

    public void setOTP(String otp) {
        setText(otp);
    }

    public String getOTP() {
        return getText().toString();
    }
}
