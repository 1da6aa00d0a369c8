/*
 * Main settings screen that handles taps and value changes for its preferences, with two keys
 * gated behind the pro check. A tap or a change on a locked key while not pro shows a toast and is
 * refused, and bindPreference marks those keys with a lock icon. Other taps open dialogs, store
 * pages, email, accessibility settings, the billing dialog or the icon pack picker, whose list
 * onCreate loads in the background. Choosing a pack stores its package name and label and rebinds
 * the preference so that its summary shows the new label; toggling the hide-icon key enables or
 * disables ShortcutSettingsActivity.
 */
package com.fb.splitscreencreator.creator.preferences;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.TwoStatePreference;

import com.fb.companion.iconpack.IconComposer;
import com.fb.companion.iconpack.IconPack;
import com.fb.companion.preference.PreferenceHelper;
import com.fb.companion.task.BackgroundTask;
import com.fb.companion.util.ToastUtil;
import com.fb.splitscreencreator.BillingActivity;
import com.fb.splitscreencreator.R;
import com.fb.splitscreencreator.ShortcutSettingsActivity;
import com.fb.splitscreencreator.SplitScreenService;
import com.fb.splitscreencreator.util.AppUtils;
import com.fb.splitscreencreator.util.EmptyTaskCallback;

import java.util.ArrayList;

public class MainPreferenceFragment extends BasePreferenceFragment {

    /**
     * String resource ids of the keys that need AppUtils.isPro, checked in onPreferenceClick,
     * onPreferenceChange and bindPreference.
     */
    private static final int[] proOnlyKeys = new int[]{
            R.string.key_icon_theme,
            R.string.key_hide_app_icon
    };
    /**
     * Null until the background load in onCreate finishes; until then a tap on the icon theme
     * opens nothing.
     */
    private ArrayList<IconPack> iconThemeList = null;

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        boolean result = true;

        // Each pro-only key is tested on its own; a match without pro stops here with a toast
        // before any branch runs.
        for (int keyOnly : proOnlyKeys) {
            if (hasKey(preference, keyOnly) && !AppUtils.isPro(getAppContext())) {
                ToastUtil.showToastResource(getActivity(), R.string.preference_requires_pro);
                return false;
            }
        }

        if (hasKey(preference, R.string.preference_how_to)) {
            new android.support.v7.app.AlertDialog.Builder(getActivity()).setTitle(R.string.preference_how_to).setView(R.layout.dialog_how_to).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        } else if (hasKey(preference, R.string.key_icon_theme)) {
            // The list is not loaded yet, or onCreate never loaded it because the screen lacks
            // this key, so the tap is refused.
            if (iconThemeList == null)
                return false;
            IconComposer.showPicker(getActivity(), new IconComposer.IconSelectListener() {
                @Override
                public void onIconSelected(IconPack iconPack) {
                    // Saves both the package name and the label; bindPreference then reads the
                    // label back to update the summary.
                    new PreferenceHelper(getAppContext())
                            .putStringRes(R.string.key_icon_theme, iconPack.packageName)
                            .putStringRes(R.string.key_icon_theme_title, iconPack.label);
                    bindPreference(preference);
                }
            }, iconThemeList, getString(R.string.preference_icon_theme), getString(R.string.cancel));
            return result;
        } else if (hasKey(preference, R.string.preference_pro)) {
            ((BillingActivity) getActivity()).showDialog();
        } else if (hasKey(preference, R.string.preference_author)) {
            AppUtils.openAuthorPage(getActivity());
        } else if (hasKey(preference, R.string.preference_rate)) {
            AppUtils.openRatePage(getActivity());
        } else if (hasKey(preference, R.string.preference_licenses)) {
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle(R.string.preference_licenses)
                    .setMessage(R.string.licenses_text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else if (hasKey(preference, R.string.preference_other_app)) {
            AppUtils.openStorePage(getActivity(), getString(R.string.preference_other_app_pkg));
        } else if (hasKey(preference, R.string.preference_send_email)) {
            AppUtils.sendEmail(getActivity());
        } else if (hasKey(preference, R.string.preference_access)) {
            AppUtils.openAccessibilitySettings(getActivity());
            ToastUtil.showToastResource(getAppContext(), R.string.accessibility_helper);
            return result;
        }
        result = false;
        return result;
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false keeps the old value stored.
        for (int keyOnly : proOnlyKeys) {
            if (hasKey(preference, keyOnly) && !AppUtils.isPro(getAppContext())) {
                ToastUtil.showToastResource(getAppContext(), R.string.preference_requires_pro);
                return false;
            }
        }

        if (hasKey(preference, R.string.key_hide_app_icon)) {
            // State before the change is applied
            boolean enabled = ((TwoStatePreference) preference).isChecked();
            // Checking the box disables ShortcutSettingsActivity and unchecking it re-enables it.
            // For example, the box is checked, the user unchecks it, enabled is true, and the
            // state becomes ENABLED. DONT_KILL_APP keeps the app's process running through the
            // change.
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(getAppContext(), ShortcutSettingsActivity.class), enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        return true;
    }


    @Override
    public void bindPreference(Preference preference) {
        super.bindPreference(preference);
        // Sets the lock icon on pro-only keys on every bind while not pro.
        for (int keyOnly : proOnlyKeys) {
            if (hasKey(preference, keyOnly) && !AppUtils.isPro(getAppContext())) {
                preference.setIcon(R.drawable.ic_lock_black_24dp);
            }
        }
        // Per-key refresh: the pro entry is visible only without pro, the accessibility switch
        // mirrors SplitScreenService.isRunning rather than a stored value, and the icon theme
        // summary shows the saved pack label.
        if (hasKey(preference, R.string.preference_pro)) {
            preference.setVisible(!AppUtils.isPro(getAppContext()));
        } else if (hasKey(preference, R.string.preference_access)) {
            ((TwoStatePreference) preference).setChecked(SplitScreenService.isRunning);
        } else if (hasKey(preference, R.string.key_icon_theme)) {
            String none = getString(R.string.none);
            // This is the label saved by the picker; when it is empty, the summary shows the none
            // string instead.
            String current = (new PreferenceHelper(getAppContext())).getStringWithDefault(R.string.key_icon_theme_title) + "";
            preference.setSummary(current.isEmpty() ? none : current);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lists the installed icon packs plus a NO_ICON_PACK entry labeled with the none string
        // and its own drawable.
        BackgroundTask<Integer, ArrayList<IconPack>> backgroundTask = new BackgroundTask<>(0, new EmptyTaskCallback() {
            @Override
            public Object compute(Object param) {
                return IconPack.listIconPacks(getAppContext(), IconPack.NO_ICON_PACK, getString(R.string.none), R.drawable.ic_none_black_24dp);
            }

            @Override
            public void onResult(Object result) {
                iconThemeList = (ArrayList<IconPack>) result;
            }
        });
        // findPreference works here because super.onCreate has already added the XML; screens
        // without the icon theme key skip the load, which leaves iconThemeList null.
        if (findPreference(getString(R.string.key_icon_theme)) != null)
            backgroundTask.start(true);
    }
}
