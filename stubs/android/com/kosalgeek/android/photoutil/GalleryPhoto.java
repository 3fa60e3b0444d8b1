// Stand-in for the kosalgeek PhotoUtil library (com.kosalgeek.android.photoutil), written from the app's calls.
package com.kosalgeek.android.photoutil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked photo (or video) Uri into a file path: a file:// Uri gives its path, a content
 * Uri the MediaStore DATA column when it names a readable file, and otherwise a copy of the
 * content in the app's cache folder. "" when the Uri cannot be resolved.
 */
public class GalleryPhoto {
    private final Context context;
    private Uri photoUri;

    public GalleryPhoto(Context context) {
        this.context = context;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public String getPath() {
        Uri uri = photoUri;
        if (uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return "";
        }
        String data = queryColumn(uri, MediaStore.MediaColumns.DATA);
        if (data != null && new File(data).canRead()) {
            return data;
        }
        return copyToCache(uri);
    }

    private String queryColumn(Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException ignored) {
            // the provider does not know this column
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private String copyToCache(Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String name = queryColumn(uri, OpenableColumns.DISPLAY_NAME);
        if (name == null || name.isEmpty()) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            name = "picked_" + System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension);
        }
        File dir = new File(context.getCacheDir(), "photoutil");
        dir.mkdirs();
        File out = new File(dir, name.replace('/', '_'));
        InputStream in = null;
        OutputStream os = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return "";
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
            return "";
        } finally {
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (Exception ignored) {
                // nothing left to do
            }
        }
    }
}
