package com.zaltevik.adarshmitr.library;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.zaltevik.adarshmitr.Config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Functions {

    private static final String TAG = Functions.class.getSimpleName();

    /**
     * True when the request never reached the server (unreachable host, refused connection).
     */
    public static boolean ConError(VolleyError error) {
        String message = error.getMessage();
        return message != null && (message.contains("EHOSTUNREACH")
                || message.contains("unreachable")
                || message.contains("NoRouteToHost")
                || message.contains("refused")
                || message.contains("ConnectException"));
    }

    //region start, main screen and settings

    //endregion

    //region iyadat and taziyat feeds, cards and post detail

    //endregion

    //region posting an iyadat or taziyat notice

    //endregion

    //region rifaqat, profile and search

    //endregion

    //region media feed and detail

    //endregion

    //region adding media

    /**
     * Writes the bitmap the view shows to <external>/AdarshMITR/.<folder>/<fileName> (JPEG, or PNG for a
     * .png name) and returns the file's Uri; null when the view shows no bitmap or the file can't be written.
     */
    public static Uri getLocalBitmapUri(ImageView imageView, String folder, String fileName) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable))
            return null;
        Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
        if (bmp == null)
            return null;
        File file = new File(Environment.getExternalStorageDirectory() + "/"
                + AppConfig.PACKAGE_FOLDER + "/." + folder, fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (fileName.toLowerCase().endsWith(".png"))
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            else
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "getLocalBitmapUri: " + e.getMessage());
            return null;
        }
        return Uri.fromFile(file);
    }

    //endregion
}
