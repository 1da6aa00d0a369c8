/*
 * Static helpers for a linear mapping between ranges, for the app's version name with a fallback,
 * and for checking that the device runs Android O or newer.
 */
package com.fb.companion.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import javax.security.auth.x500.X500Principal;

public class AppUtils {
    private static final X500Principal debugSignature = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Maps val linearly from fMin..fMax onto tMin..tMax with no clamping. For example, 50 in
     * 0..200 maps to 25 in 0..100, and 300 maps to 150. If fMin equals fMax, the division is by
     * zero.
     */
    public static double remap(double val, double fMin, double fMax, double tMin, double tMax) {
        double fRange = fMax - fMin;
        double tRange = tMax - tMin;
        double valScaled = (val - fMin) / fRange;
        return tMin + (valScaled * tRange);
    }

    public static String getVersionName(Context context) {
        // This value is returned when the package manager cannot find this package.
        String versionName = "unknown";

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return versionName;
    }

    public static boolean isOreoOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
