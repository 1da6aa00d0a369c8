/*
 * Launch target of split-screen shortcuts: it turns the intent's extras into two launch intents
 * and hands them to SplitScreenService. When the accessibility service is not running, it shows a
 * screen whose button opens the accessibility settings. Otherwise it starts SplitActivity and
 * broadcasts both intents locally; the service's receiver stores them and carries the split
 * through from there. On that path it finishes whether or not both intents resolved.
 */
package com.fb.splitscreencreator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.fb.companion.app.BaseActivity;
import com.fb.companion.util.ToastUtil;

import java.net.URISyntaxException;

public class ShortcutActivity extends BaseActivity {

    public Intent firstIntent;
    public Intent secondIntent;

    private void sendSplitTrigger() {
        // The action and extra keys must match the receiver registered in SplitScreenService,
        // which reads the two parcelled intents back.
        Intent trigger = new Intent("com.fb.ssc.TRIGGER_SPLIT_SCREEN");
        trigger.putExtra("intent1_uri", firstIntent);
        trigger.putExtra("intent2_uri", secondIntent);
        android.support.v4.content.LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(trigger);
    }

    private Intent parseLaunchIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, 0);
        // The selector is cleared and every URI-grant flag masked off, so a parsed intent cannot
        // carry a selector or grant URI permissions when it is started.
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
        // A target activity that resolves but is not exported yields null; when nothing resolves,
        // info is null and the intent is still returned.
        if (info != null && !info.exported) {
            return null;
        }
        return intent;
    }

    private void resolveIntents(Intent data){
        if(data != null) {
            if(data.hasExtra("pkg1")) {
                // The order is crossed: pkg2 supplies firstIntent and pkg1 supplies secondIntent,
                // and the URI branch below does the same.
                String id1 = data.getStringExtra("pkg2");
                String id2 = data.getStringExtra("pkg1");
                firstIntent = getPackageManager().getLaunchIntentForPackage(id1);
                secondIntent = getPackageManager().getLaunchIntentForPackage(id2);
            }else  if(data.hasExtra("intent1_uri")) {
                // A parse failure jumps to the empty catch, leaving any field not yet assigned
                // null.
                try {
                    firstIntent = parseLaunchIntent(data.getStringExtra("intent2_uri"));
                    secondIntent = parseLaunchIntent(data.getStringExtra("intent1_uri"));
                } catch (Exception e) {
                }
            }
            if(firstIntent != null && secondIntent != null) {
                // The adjacent-launch flag is added only when both intents exist.
                int flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT;
                firstIntent.addFlags(flags);
                secondIntent.addFlags(flags);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!SplitScreenService.isRunning) {
            setContentView(R.layout.activity_accessibility);
            Button buttonSettings = (Button) findViewById(R.id.accessibilityOptionsButton);
            buttonSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }else{
            resolveIntents(getIntent());
            // A null from getLaunchIntentForPackage, for a package that is not installed, or from
            // parseLaunchIntent leads to the toast branch.
            if(secondIntent != null && firstIntent != null) {
                startActivity(new Intent(this, SplitActivity.class)
                        .setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
                        ));
                    sendSplitTrigger();
            }else{
                ToastUtil.showToastResource(this, R.string.not_installed);
            }
            finish();
        }

    }
}
