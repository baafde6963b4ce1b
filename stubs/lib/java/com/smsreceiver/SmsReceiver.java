// Replacement of the maker's library: reads the OTP (the first run of 4 or more digits) out of an
// incoming SMS and hands it to its listener. The app registers it for SMS_RECEIVED.
package com.smsreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {

    private static final Pattern OTP = Pattern.compile("\\d{4,}");

    private final SmsListener listener;

    public SmsReceiver(SmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) return;
        StringBuilder text = new StringBuilder();
        for (SmsMessage message : messages) text.append(message.getMessageBody());
        Matcher otp = OTP.matcher(text);
        if (otp.find()) listener.otpMessageReceived(otp.group());
    }

    public interface SmsListener {
        void otpMessageReceived(String message);
    }
}
