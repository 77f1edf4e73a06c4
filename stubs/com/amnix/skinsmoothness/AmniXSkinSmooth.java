package com.amnix.skinsmoothness;

import android.graphics.Bitmap;

/**
 * Stand-in for the AmniX skin smoothness library, a native beauty and inpainting build that no
 * registry serves and that runs on Android devices only. Without it no skin is smoothed and nothing
 * is inpainted: the stored picture comes back as it went in, and startInpaint gives dst the source
 * picture unchanged.
 */
public class AmniXSkinSmooth {
    private static final AmniXSkinSmooth INSTANCE = new AmniXSkinSmooth();

    private Bitmap mStored;

    public static AmniXSkinSmooth getInstance() {
        return INSTANCE;
    }

    /** Keeps a copy of the picture; recycle frees the one given. */
    public void storeBitmap(Bitmap bitmap, boolean recycle) {
        mStored = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) {
            bitmap.recycle();
        }
    }

    public void initSdk(byte[] mask, int left, int top, int right, int bottom) {
    }

    public void startFullBeauty(float smoothLevel, float whiteLevel) {
    }

    public void unInitSdk() {
    }

    public Bitmap getBitmapAndFree() {
        Bitmap bitmap = mStored;
        mStored = null;
        return bitmap;
    }

    public void startInpaint(Bitmap src, Bitmap mask, Bitmap dst) {
        Bitmap same = src.getWidth() == dst.getWidth() && src.getHeight() == dst.getHeight() ? src
                : Bitmap.createScaledBitmap(src, dst.getWidth(), dst.getHeight(), true);
        int[] pixels = new int[dst.getWidth() * dst.getHeight()];
        same.getPixels(pixels, 0, dst.getWidth(), 0, 0, dst.getWidth(), dst.getHeight());
        dst.setPixels(pixels, 0, dst.getWidth(), 0, 0, dst.getWidth(), dst.getHeight());
    }
}
