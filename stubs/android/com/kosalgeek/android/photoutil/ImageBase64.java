// Stand-in for the kosalgeek PhotoUtil library (com.kosalgeek.android.photoutil), written from the app's calls.
package com.kosalgeek.android.photoutil;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** Base64 (Base64.DEFAULT) of a Bitmap compressed as JPEG at quality 100. */
public class ImageBase64 {
    private ImageBase64() {
    }

    public static String encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
