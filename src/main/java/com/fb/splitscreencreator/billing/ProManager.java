package com.fb.splitscreencreator.billing;

import android.content.Context;

import com.fb.companion.preference.PreferenceHelper;

/**
 * The stored pro flag. Only the billing callbacks set it; it reads false until they do.
 */
public class ProManager {
    private static final String KEY_PRO = "pro";

    public static void setPro(Context context, boolean pro) {
        new PreferenceHelper(context).putBoolean(KEY_PRO, pro);
    }

    public static boolean isPro(Context context) {
        return new PreferenceHelper(context).getBoolean(KEY_PRO, false);
    }
}
