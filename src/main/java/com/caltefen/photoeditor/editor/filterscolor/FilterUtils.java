package com.caltefen.photoeditor.editor.filterscolor;

import android.graphics.Bitmap;

/** Blurs for the Magic and Selfie tools; each returns a new, mutable picture of the input's size. */
public class FilterUtils {

    /** Box blur of every channel, alpha included, over a radius of about `radius` pixels. */
    public static Bitmap getBlurImageFromBitmap(Bitmap bitmap, float radius) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        boxBlur(result, Math.round(radius));
        return result;
    }

    /**
     * A quicker blur: the picture is shrunk by `scale`, blurred over `radius` pixels there and
     * grown back to its size. A radius of 0 gives an unblurred copy.
     */
    public static Bitmap getFastlurImageFromBitmap(Bitmap bitmap, float scale, int radius) {
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        boxBlur(small, radius);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true)
                .copy(Bitmap.Config.ARGB_8888, true);
    }

    private static void boxBlur(Bitmap bitmap, int radius) {
        if (radius < 1) return;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        blurPass(pixels, temp, w, h, radius, 1, w);
        blurPass(temp, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    // Averages each line of `count` pixels (step apart, lines lineStep apart) over a window of
    // 2 * radius + 1, clamping at the ends.
    private static void blurPass(int[] in, int[] out, int count, int lines, int radius, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, count) * step];
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            for (int i = 0; i < count; i++) {
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int add = in[base + clamp(i + radius + 1, count) * step];
                int sub = in[base + clamp(i - radius, count) * step];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                b += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : (i >= count ? count - 1 : i);
    }
}
