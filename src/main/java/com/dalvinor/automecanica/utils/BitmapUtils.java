package com.dalvinor.automecanica.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

/**
 * Bitmap helpers for photos sent to the server and for category icons.
 */
public class BitmapUtils {

    /** Longest side, in pixels, of a photo sent as base64. */
    private static final int MAX_SIZE = 1024;

    /**
     * Scales the bitmap down, keeping its proportions, so its longest side is at most MAX_SIZE.
     * A bitmap that already fits is returned as it is.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= MAX_SIZE && height <= MAX_SIZE) {
            return bitmap;
        }
        float ratio = (float) width / height;
        if (ratio > 1) {
            width = MAX_SIZE;
            height = Math.max(1, Math.round(MAX_SIZE / ratio));
        } else {
            height = MAX_SIZE;
            width = Math.max(1, Math.round(MAX_SIZE * ratio));
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Paints every visible pixel of the bitmap with the color, keeping its transparency. The
     * callers show the same bitmap afterwards, so a mutable bitmap is tinted in place; an
     * immutable one is left alone and a tinted copy is returned.
     */
    public static Bitmap tintImage(Bitmap bitmap, int color) {
        Bitmap target = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(target).drawColor(color, PorterDuff.Mode.SRC_IN);
        return target;
    }
}
