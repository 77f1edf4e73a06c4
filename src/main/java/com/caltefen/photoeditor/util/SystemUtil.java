package com.caltefen.photoeditor.util;

import android.content.Context;

public class SystemUtil {

    /** Density-independent pixels to screen pixels, rounded. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
