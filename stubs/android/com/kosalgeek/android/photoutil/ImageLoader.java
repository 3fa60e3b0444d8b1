// Stand-in for the kosalgeek PhotoUtil library (com.kosalgeek.android.photoutil), written from the app's calls.
package com.kosalgeek.android.photoutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Decodes an image file into a Bitmap scaled down (by a power of two) so that it is not much
 * larger than the requested size: ImageLoader.init().from(path).requestSize(w, h).getBitmap().
 */
public class ImageLoader {
    private String path;
    private int width = 128;
    private int height = 128;

    private ImageLoader() {
    }

    public static ImageLoader init() {
        return new ImageLoader();
    }

    public ImageLoader from(String path) {
        this.path = path;
        return this;
    }

    public ImageLoader requestSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Bitmap getBitmap() throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("Image not found: " + path);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
