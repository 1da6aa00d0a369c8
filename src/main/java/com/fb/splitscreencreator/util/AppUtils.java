/*
 * Small launchers for the settings screen's links: each builds a view, send-to or settings intent
 * and starts it from the given activity, the store pages using the market scheme, while the pro
 * check only reads the flag ProManager stores.
 */
package com.fb.splitscreencreator.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.fb.splitscreencreator.R;
import com.fb.splitscreencreator.billing.ProManager;

public class AppUtils {

    public static boolean isPro(Context context) {
        return ProManager.isPro(context);
    }

    /**
     * The search term is read from a string resource and appended as it stands.
     */
    public static void openAuthorPage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + activity.getString(R.string.author_store_query))));
    }

    /**
     * Rates this app by handing its own package name to openStorePage.
     */
    public static void openRatePage(Activity activity) {
        openStorePage(activity, activity.getPackageName());
    }

    public static void openStorePage(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * The address comes from a string resource and the subject is the app's name.
     */
    public static void sendEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.author_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(intent);
    }

    public static void openAccessibilitySettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }
}
