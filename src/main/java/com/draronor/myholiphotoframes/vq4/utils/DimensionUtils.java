package com.draronor.myholiphotoframes.vq4.utils;

import android.content.Context;

public class DimensionUtils {
    /**
     * Converts dp to whole pixels for the screen's density.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
