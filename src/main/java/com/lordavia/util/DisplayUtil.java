/*
 * Static helper for scaling sizes by the screen's density.
 */
package com.lordavia.util;

import android.content.Context;

/**
 * Converts between density-independent pixels and screen pixels.
 */
public class DisplayUtil {

    /**
     * dp to px for the context's screen density, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
