/*
 * Shows toasts of long or chosen duration. Every method swallows exceptions, so a failed string
 * lookup or toast creation never reaches the caller.
 */
package com.fb.companion.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToastResource(Context context, int resId) {
        try {
            // A missing string resource throws here and is caught, so no toast appears.
            showToastWithDuration(context, context.getString(resId), Toast.LENGTH_LONG);
        } catch (Exception ignored) {
        }
    }

    public static void showToast(Context context, CharSequence text) {
        try {
            showToastWithDuration(context, text, Toast.LENGTH_LONG);
        } catch (Exception ignored) {
        }
    }

    public static void showToastWithDuration(Context context, CharSequence text, int duration) {
        try {
            Toast.makeText(context, text, duration).show();
        } catch (Exception ignored) {
        }
    }
}
