package com.fb.splitscreencreator;

import android.app.PendingIntent;
import android.os.Bundle;

import com.fb.splitscreencreator.base.AbstractLaunchActivity;
import com.fb.splitscreencreator.util.PendingIntentHolder;

/**
 * The split's anchor. Started bare it only stands in the first window; started with both intents,
 * the base class starts the second app and this launches the held first one and finishes.
 */
public class SplitActivity extends AbstractLaunchActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PendingIntent first = PendingIntentHolder.getPendingIntent();
        if (first != null) {
            PendingIntentHolder.setPendingIntent(null);
            try {
                first.send();
            } catch (PendingIntent.CanceledException ignored) {
            }
            finish();
        }
    }
}
