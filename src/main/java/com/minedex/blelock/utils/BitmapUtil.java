package com.minedex.blelock.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmap decoding helpers.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Decodes the image at path, sampled down by a power of two so its smaller side stays at
     * about size px or more. Null when path holds no decodable image.
     */
    public static Bitmap decodeImage(String path, int size) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Size 0 or less decodes at full size.
        if (size > 0) {
            int minSide = Math.min(options.outWidth, options.outHeight);
            // The sample is doubled while the smaller side would stay at least size. For example,
            // min side 1000 and size 300: 500 >= 300 gives 2, 250 < 300 stops, so the image
            // decodes at 500.
            while (minSide / (sample * 2) >= size) {
                sample *= 2;
            }
        }
        // New options turn inJustDecodeBounds off, so this call decodes pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
