/*
 * Converts dp to pixels using the system display density, read once when the class loads, and
 * rounds to the nearest pixel. For example, at density 2.0, 8dp becomes 16px.
 */
package com.fb.companion.util;

import android.content.res.Resources;

public class DisplayUtils {
    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    private static final float densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;

    public static int dpToPx(float dp) {
        return Math.round(density * dp);
    }
}
