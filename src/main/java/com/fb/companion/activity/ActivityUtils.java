package com.fb.companion.activity;

import android.os.Build;

public class ActivityUtils {
    /**
     * Split screen (multi-window) came with Android 7.0.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
