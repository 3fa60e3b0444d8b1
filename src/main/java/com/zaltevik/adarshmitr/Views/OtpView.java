package com.zaltevik.adarshmitr.Views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Entry field for a 6-digit one-time code, typed by the user or filled from the received SMS.
 */
public class OtpView extends AppCompatEditText {
    public static final int OTP_LENGTH = 6;

    public OtpView(Context context) {
        super(context);
        init();
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(OTP_LENGTH)});
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        if (getHint() == null)
            setHint("- - - - - -");
    }

    /** The code entered so far, never null ("" when empty). */
    public String getOTP() {
        return getText() == null ? "" : getText().toString().trim();
    }

    /** Puts a received code into the field. */
    public void setOTP(String otp) {
        setText(otp == null ? "" : otp.trim());
        setSelection(getText() == null ? 0 : getText().length());
    }
}
