package com.minedex.blelock.utils;

import android.graphics.Bitmap;

/**
 * Bitmap filters.
 */
public final class BitmapFilter {

    private BitmapFilter() {
    }

    /**
     * Returns a blurred copy of bitmap: scaled by scale (e.g. 0.1f), then box-blurred with the
     * given radius in two passes along each axis. The source is not changed. Null for a null
     * bitmap.
     */
    public static Bitmap fastblur(Bitmap bitmap, float scale, int radius) {
        if (bitmap == null) {
            return null;
        }
        // Math.max keeps each side at least 1 px, because createScaledBitmap throws on a zero
        // size. For example, a 4 px side at 0.1f rounds to 0 and is kept at 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // The copy is mutable and ARGB_8888, so setPixels works below and every pixel is the
        // 32-bit ARGB int that boxBlur unpacks.
        Bitmap result = scaled.copy(Bitmap.Config.ARGB_8888, true);
        // createScaledBitmap can hand back the source itself. Only a separate intermediate is
        // recycled, never the caller's bitmap or the result.
        if (scaled != bitmap && scaled != result) {
            scaled.recycle();
        }
        if (radius < 1) {
            return result;
        }

        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs rows into buffer and then columns back into pixels, so pixels holds the
        // result after the loop.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One sliding-window box blur along rows (horizontal) or columns, from src into dst. Edge
     * pixels are repeated outside the image.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int sumA = 0;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = src[start + clamp(i, length) * step];
                // >>> keeps alpha unsigned. With >>, alpha of 0x80 or more would sign-extend and
                // make the sum negative.
                sumA += (c >>> 24);
                sumR += (c >> 16) & 0xFF;
                sumG += (c >> 8) & 0xFF;
                sumB += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((sumA / window) << 24) | ((sumR / window) << 16)
                        | ((sumG / window) << 8) | (sumB / window);
                // The window slides by one: the pixel at i - radius leaves and the one at i +
                // radius + 1 enters. Both are clamped to the edge.
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                sumA += (in >>> 24) - (out >>> 24);
                sumR += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                sumG += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                sumB += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
