/*
 * Turns a launch request carried in this activity's intent into a split-screen pair. The second
 * wrapped intent is started in the adjacent window, and the first is handed over as an immutable
 * PendingIntent through PendingIntentHolder. Subclasses get this behaviour by calling
 * super.onCreate.
 */
package com.fb.splitscreencreator.base;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.fb.splitscreencreator.util.PendingIntentHolder;

public abstract class AbstractLaunchActivity extends com.fb.companion.app.BaseActivity {

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The request is acted on only when the "intent" extra holds a non-null Intent, and
        // "intent2" is read next to it; both go through isLaunchable before anything is started or
        // stored.
        if (getIntent() != null && getIntent().hasExtra("intent") && getIntent().getParcelableExtra("intent") != null) {
            Intent intent = getIntent().getParcelableExtra("intent");
            Intent intent2 = getIntent().getParcelableExtra("intent2");
            if (isLaunchable(intent) && isLaunchable(intent2)) {
                // second intent opens as its own task in the adjacent window
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
                // Request code 0 with FLAG_IMMUTABLE: the first intent is not started here but
                // stored for other code to send.
                PendingIntentHolder.setPendingIntent(PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE, null));
                startActivity(intent2);
            }
            // Both extras are removed whether or not the launch happened, so a later read of this
            // intent finds no pending request.
            getIntent().removeExtra("intent");
            getIntent().removeExtra("intent2");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean isLaunchable(Intent target) {
        // Every URI-permission grant flag is stripped before resolving, so neither launched intent
        // carries grants from this app.
        target.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        ActivityInfo info = target.resolveActivityInfo(getPackageManager(), 0);
        // True when nothing resolves, when the target is exported, or when it belongs to another
        // package; only a non-exported activity of this app is refused.
        return info == null || info.exported || !getPackageName().equals(info.packageName);
    }


}
