/*
 * Main settings screen, built on BillingActivity, that either answers a create-shortcut request or
 * shows a preference fragment. For a shortcut request it returns a result intent that launches
 * this activity, then finishes. Otherwise it sets up the toolbar from optional intent extras,
 * loads MainPreferenceFragment with a preference resource id and starts the intro on first launch.
 * A completed purchase reloads the fragment, and activity results reach the billing superclass
 * before each listener in resultListeners.
 */
package com.fb.splitscreencreator;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;

import com.fb.companion.activity.ActivityUtils;
import com.fb.companion.preference.PreferenceHelper;
import com.fb.companion.util.ToastUtil;
import com.fb.splitscreencreator.creator.preferences.MainPreferenceFragment;

import java.util.ArrayList;

public class SettingsActivity extends BillingActivity {

    static{
        // Runs once when the class loads and sets the process-wide AppCompat night mode to follow
        // the system, before any of these activities creates its views.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private ArrayList<ActivityResultListener> resultListeners = new ArrayList<>();
    private Bundle intentExtras;

    public interface ActivityResultListener{
        void onResult(int requestCode, int resultCode, Intent data);
    }

    private  void loadPreferences(){
        int resId = R.xml.screen_main_preferences;
        // intentExtras is set in onCreate's normal branch; with no extras, or no res_id, the main
        // preference screen is used.
        if(intentExtras != null){
            resId = intentExtras.getInt("res_id", resId);
        }
        final int finalResId = resId;
        // Posting runs the fragment replace in a later main-thread message, after the current
        // call, such as onCreate, has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("res_id", finalResId);
                MainPreferenceFragment fragment = new MainPreferenceFragment();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out_rapidly).replace(R.id.layout_content, fragment).commit();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Concatenation turns a null action into the string "null", which does not match the
        // shortcut action.
        if(Intent.ACTION_CREATE_SHORTCUT.equals(""+getIntent().getAction())){
            try {
                Intent intentTo = new Intent(Intent.ACTION_MAIN);
                intentTo.setComponent(new ComponentName(this, SettingsActivity.class));
                if(ActivityUtils.isSupported()){
                }
                Intent newIntent = new Intent();
                newIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intentTo);
                newIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
                newIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getBaseContext(), R.drawable.ic_launcher));
                // The result carries the target intent, name and icon that the launcher uses to
                // build the shortcut.
                setResult(RESULT_OK, newIntent);
            } catch (Exception e) {
                ToastUtil.showToastResource(getBaseContext(), R.string.error_create_splitscreen);
            }
            finish();
        }else {
            setContentView(R.layout.activity_settings);
            intentExtras = getIntent().getExtras();
            // show_done_ic swaps the navigation icon for a done icon; title_res_id replaces the
            // app name as the title.
            boolean showDone = intentExtras != null && intentExtras.getBoolean("show_done_ic", false);
            int titleId = R.string.app_name;

            if (intentExtras != null) {
                titleId = intentExtras.getInt("title_res_id", titleId);
            }

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (showDone) {
                toolbar.setNavigationIcon(R.drawable.ic_done_black_24dp);
            }
            setSupportActionBar(toolbar);
            setTitle(getString(titleId));
            setHomeAsUp();

            loadPreferences();
            if (PreferenceHelper.consumeFlag(new PreferenceHelper(getBaseContext()), "first_launch")) {
                startActivity(new Intent(getBaseContext(), IntroActivity.class));
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees the purchase flow's result first.
        super.onActivityResult(requestCode, resultCode, data);
        for(ActivityResultListener resultListener: resultListeners){
            resultListener.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBillingUnavailable() {

    }

    @Override
    public void onPurchaseCompleted() {
        loadPreferences();
    }

    @Override
    public void onProChecked() {
    }
}
