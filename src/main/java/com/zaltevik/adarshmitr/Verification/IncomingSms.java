/*
 * Reads each incoming SMS, takes a six-character code from messages sent by either configured
 * origin, and rebroadcasts it to this app alone under AppConfig.OTP_LISTENER with the extra "OTP".
 * Any exception in parsing is logged and swallowed, so a malformed message produces no broadcast.
 */
package com.zaltevik.adarshmitr.Verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.zaltevik.adarshmitr.Config.AppConfig;

public class IncomingSms extends BroadcastReceiver {

    // Get the object of SmsManager
    final SmsManager sms = SmsManager.getDefault();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();        //---get the SMS message passed in---
        try {
            if (bundle != null) {
                // The "pdus" extra holds one byte-array PDU per message part. If it is missing,
                // the loop throws and the catch below logs it.
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (Object aPdusObj : pdusObj) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) aPdusObj);
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                    String message = currentMessage.getDisplayMessageBody();
                    Log.e("SmsReceiver", "Received SMS from: " + phoneNumber);
                    // The sender is lowercased and matched by substring, so any address containing
                    // either origin value passes.
                    if (phoneNumber.toLowerCase().contains(AppConfig.SMS_ORIGIN_OLD) || phoneNumber.toLowerCase().contains(AppConfig.SMS_ORIGIN)) {
                        String otp = getVerificationCode(message);
                        Log.e("SmsReceiver", "OTP received");
                        // otp is null when the body has no colon; the broadcast is still sent with
                        // a null extra.
                        Intent otpIntent = new Intent(AppConfig.OTP_LISTENER);
                        otpIntent.putExtra("OTP", otp);
                        // Limiting the intent to this package keeps other apps from receiving the
                        // code.
                        otpIntent.setPackage(context.getPackageName());
                        // Hand the code over to the verification screen
                        context.sendBroadcast(otpIntent);
                    } else {
                        // The first part from a non-matching sender ends the loop, so the
                        // remaining parts are not checked.
                        break;
                    }
                }
            }
        } catch (Exception e) {

            Log.e("SmsReceiver", "Exception: " + e.getMessage());

        }
    }

    /**
     * Logs and toasts the sender and body of every part. onReceive does not call it.
     */
    private void OldMessageParser (Intent intent , Context context){
        Bundle bundle = intent.getExtras();           //---get the SMS message passed in---
        SmsMessage[] msgs = null;
        String msg_from;
        if (bundle != null) {
            try {
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    msg_from = msgs[i].getDisplayOriginatingAddress();
                    String msgBody = msgs[i].getDisplayMessageBody();
                    Log.i("SmsReceiver", "senderNum: "+ msg_from + "; message: " + msgBody);
                    Toast.makeText(context, "senderNum: "+ msg_from + ", message: " + msgBody, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e("SmsReceiver", "Exception smsReceiver" + e);

            }
        }
    }

    // The code is the six characters following ": " in the message
    private String getVerificationCode(String message) {
        String code = null;
        int index = message.indexOf(":");

        if (index != -1) {
            // For "Your code: 123456" the colon is at 9, so start is 11 and the substring 11 to 17
            // is "123456". A body that ends before start + 6 throws, and onReceive catches it.
            int start = index + 2;
            int length = 6;
            code = message.substring(start, start + length);
            return code;
        }
        // Only the first colon counts; with none, null is returned.
        return code;
    }
}
