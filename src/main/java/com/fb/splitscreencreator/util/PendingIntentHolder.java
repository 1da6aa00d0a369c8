package com.fb.splitscreencreator.util;

import android.app.PendingIntent;

/**
 * Holds the first app's launch between the activity that prepares the pair and the one that
 * launches it.
 */
public class PendingIntentHolder {
    private static PendingIntent pendingIntent;

    public static void setPendingIntent(PendingIntent intent) {
        pendingIntent = intent;
    }

    public static PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
