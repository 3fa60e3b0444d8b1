package com.zaltevik.adarshmitr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks for the storage permission the app needs; once it is granted the start goes on at the
 * splash screen.
 */
public class PermissionActivity extends AppCompatActivity {
    private static final int REQUEST_STORAGE = 501;
    private TextView tvPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        tvPermission = findViewById(R.id.tvPermission);
        Button btnGrant = findViewById(R.id.btnGrant);
        btnGrant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askPermission();
            }
        });
        if (savedInstanceState == null)
            askPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Granted meanwhile in the system settings
        if (granted())
            backToSplash();
    }

    private boolean granted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void askPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE)
            return;
        if (granted()) {
            backToSplash();
        } else {
            tvPermission.setText(R.string.permission_denied);
        }
    }

    private void backToSplash() {
        if (isFinishing())
            return;
        startActivity(new Intent(this, SplashScreen.class));
        finish();
    }
}
