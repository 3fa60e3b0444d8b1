package com.zaltevik.adarshmitr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Db.SQLiteHandler;
import com.zaltevik.adarshmitr.Views.OtpView;
import com.zaltevik.adarshmitr.library.Functions;
import com.zaltevik.adarshmitr.library.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in by mobile number: the server sends an OTP by SMS (URL_REQUEST_SMS), the code is checked
 * (URL_VERIFY_OTP), then the account is fetched (URL_LOGIN), stored and the main screen opens.
 */
public class LoginActivity extends AppCompatActivity {
    /** The open login screen, finished by MainActivity once it starts. */
    public static Activity la;
    private EditText etMobile;
    private OtpView otpView;
    private LinearLayout llOtp;
    private Button btnSendOtp, btnVerify;
    private BroadcastReceiver otpReceiver;
    private SQLiteHandler db;
    private SessionManager session;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        la = this;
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
                requestOtp(etMobile.getText().toString().trim());
            }
        });
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOtp(otpView.getOTP());
            }
        });
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class).putExtra("iLogin", true));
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

    private void requestOtp(final String number) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", number);
        btnSendOtp.setEnabled(false);
        post(getApplicationContext(), AppConfig.URL_REQUEST_SMS, params, new Reply() {
            @Override
            public void onSuccess(JSONObject jObj) {
                mobile = number;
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
        post(getApplicationContext(), AppConfig.URL_VERIFY_OTP, params, new Reply() {
            @Override
            public void onSuccess(JSONObject jObj) {
                login();
            }
        }, btnVerify);
    }

    private void login() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("deviceID", AppConfig.appID == null ? "" : AppConfig.appID);
        params.put("gcmID", AppConfig.GCM_ID == null ? "" : AppConfig.GCM_ID);
        btnVerify.setEnabled(false);
        post(getApplicationContext(), AppConfig.URL_LOGIN, params, new Reply() {
            @Override
            public void onSuccess(JSONObject jObj) throws JSONException {
                HashMap<String, String> user = Functions.toUserDetails(jObj.getJSONObject("user"));
                db.deleteUsers();
                db.addUser(user);
                session.setLogin(true);
                AppConfig.UID = user.get("uid");
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                if (WelcomeActivity.wa != null)
                    WelcomeActivity.wa.finish();
                if (SplashScreen.ss != null)
                    SplashScreen.ss.finish();
                finish();
            }
        }, btnVerify);
    }

    interface Reply {
        void onSuccess(JSONObject jObj) throws JSONException;
    }

    /**
     * Posts the form and shows the server's "message"; on "error":false the step goes on. The
     * button is enabled again once the reply is in.
     */
    static void post(final Context ctx, String url, final Map<String, String> params, final Reply reply, final Button button) {
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                button.setEnabled(true);
                try {
                    JSONObject jObj = new JSONObject(response);
                    Toast.makeText(ctx, jObj.getString("message"), Toast.LENGTH_LONG).show();
                    if (!jObj.getBoolean("error"))
                        reply.onSuccess(jObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                button.setEnabled(true);
                Log.e("OTP", "Error: " + error.getMessage());
                if (AppConfig.netStat) {
                    if (error.getMessage() != null) {
                        if (Functions.ConError(error))
                            Toast.makeText(ctx, "No Connection Made to Server", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(ctx, error.getMessage(), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(ctx, R.string.slow_network, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(ctx, R.string.no_conn2, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(otpReceiver);
        if (la == this)
            la = null;
        super.onDestroy();
    }
}
