package com.zaltevik.adarshmitr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.Views.OtpView;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.library.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Registration: name, email and mobile number; the server sends an OTP by SMS
 * (URL_REQUEST_SMS_REGISTER), the code is checked (URL_VERIFY_OTP_REGISTER) and the account is
 * created (URL_REGISTER). With the extra iLogin the new user is signed in at once and goes on as
 * WelcomeActivity sends a signed-in user; otherwise the login screen follows.
 */
public class RegisterActivity extends AppCompatActivity {
    private EditText etName, etEmail, etMobile;
    private OtpView otpView;
    private LinearLayout llOtp;
    private Button btnSendOtp, btnVerify;
    private BroadcastReceiver otpReceiver;
    private SQLiteHandler db;
    private SessionManager session;
    private String name, email, mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etMobile = findViewById(R.id.etMobile);
        otpView = findViewById(R.id.otpView);
        llOtp = findViewById(R.id.llOtp);
        btnSendOtp = findViewById(R.id.btnSendOtp);
        btnVerify = findViewById(R.id.btnVerify);
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        if (AppConfig.appID == null)
            AppConfig.appID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Functions.NetStat(findViewById(android.R.id.content), this, null);

        btnSendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOtp();
            }
        });
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp(otpView.getOTP());
            }
        });

        // The code of the OTP SMS, passed on by Verification.IncomingSms
        otpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra("OTP") != null)
                    otpView.setOTP(intent.getStringExtra("OTP"));
            }
        };
        registerReceiver(otpReceiver, new IntentFilter(AppConfig.OTP_LISTENER));
    }

    private void requestOtp() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("name", etName.getText().toString().trim());
        params.put("email", etEmail.getText().toString().trim());
        params.put("mobile", etMobile.getText().toString().trim());
        btnSendOtp.setEnabled(false);
        LoginActivity.post(getApplicationContext(), AppConfig.URL_REQUEST_SMS_REGISTER, params, new LoginActivity.Reply() {
            @Override
            public void onSuccess(JSONObject jObj) {
                // The account is made from the details the code was sent for
                name = params.get("name");
                email = params.get("email");
                mobile = params.get("mobile");
                llOtp.setVisibility(View.VISIBLE);
                btnSendOtp.setText(R.string.resend_otp);
                otpView.requestFocus();
            }
        }, btnSendOtp);
    }

    private void verifyOtp(String otp) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("otp", otp);
        btnVerify.setEnabled(false);
        LoginActivity.post(getApplicationContext(), AppConfig.URL_VERIFY_OTP_REGISTER, params, new LoginActivity.Reply() {
            @Override
            public void onSuccess(JSONObject jObj) {
                register();
            }
        }, btnVerify);
    }

    private void register() {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        params.put("mobile", mobile);
        params.put("deviceID", AppConfig.appID == null ? "" : AppConfig.appID);
        params.put("gcmID", AppConfig.GCM_ID == null ? "" : AppConfig.GCM_ID);
        btnVerify.setEnabled(false);
        LoginActivity.post(getApplicationContext(), AppConfig.URL_REGISTER, params, new LoginActivity.Reply() {
            @Override
            public void onSuccess(JSONObject jObj) throws JSONException {
                if (!getIntent().getBooleanExtra("iLogin", false)) {
                    startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                    finish();
                    return;
                }
                HashMap<String, String> user = Functions.toUserDetails(jObj.getJSONObject("user"));
                db.deleteUsers();
                db.addUser(user);
                session.setLogin(true);
                // A new account still has to choose its preferences
                session.setPrefSet(jObj.getBoolean("prefSet"));
                AppConfig.UID = user.get("uid");
                if (session.getPrefSet()) {
                    Intent preferences = new Intent(RegisterActivity.this, SettingActivity.class);
                    preferences.putExtra("moveForward", true);
                    startActivity(preferences);
                } else {
                    startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                }
                if (WelcomeActivity.wa != null)
                    WelcomeActivity.wa.finish();
                if (SplashScreen.ss != null)
                    SplashScreen.ss.finish();
                finish();
            }
        }, btnVerify);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(otpReceiver);
        super.onDestroy();
    }
}
