/*
 * Wraps the app's default SharedPreferences with a Context, so keys can be given as string
 * resource ids. A key's string doubles as the name of a bool or string resource, and that resource
 * supplies the default when nothing is stored. Writes use apply and return this, so calls chain.
 * consumeFlag turns a stored boolean into a one-time flag.
 */
package com.fb.companion.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

@SuppressLint("InlinedApi")
public class PreferenceHelper {
    private SharedPreferences preferences;
    private Context context;

    public PreferenceHelper(Context context) {
        this.context = context;
        this.preferences = getDefaultPreferences(context);
    }

    private int getResourceId(String name, String defType) {
        // Looks up a resource by name in this package. getIdentifier returns 0 when no resource
        // has that name.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        // Below Honeycomb the PreferenceManager default is used. Otherwise the file
        // packageName_preferences is opened in private mode.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns true only the first time for a flag that has never been stored, because it then
     * writes false. For example, the first call returns true and every later call returns false.
     */
    public static boolean consumeFlag(PreferenceHelper preferenceHelper, String flag) {
        boolean isOn = preferenceHelper.getBoolean(flag, true);

        if (isOn) {
            preferenceHelper.putBoolean(flag, false);
        }

        return isOn;
    }

    public PreferenceHelper putStringRes(int keyId, String value) {
        // apply writes to disk asynchronously, but later reads on this SharedPreferences see the
        // new value at once.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(context.getString(keyId), value);
        editor.apply();
        return this;
    }

    public PreferenceHelper putBooleanRes(int keyId, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getString(keyId), value);
        editor.apply();
        return this;
    }

    public PreferenceHelper putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
        return this;
    }

    public boolean getBooleanRes(int keyId) {
        boolean res = false;

        try {
            // The key string is used as the name of a bool resource. When that lookup fails,
            // NotFoundException is caught and false is returned.
            final int resourceId = getResourceId(context.getString(keyId), "bool");
            res = context.getResources().getBoolean(resourceId);
        } catch (Resources.NotFoundException ignored) {
        }

        return res;
    }

    public String getStringRes(int keyId) {
        // Unlike getBooleanRes, this catches nothing, so a key with no string resource of the same
        // name throws.
        final int resourceId = getResourceId(context.getString(keyId), "string");
        return context.getString(resourceId);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public boolean getBooleanWithDefault(int keyId) {
        // The stored value wins; otherwise the bool resource named like the key is the default.
        return preferences.getBoolean(context.getString(keyId), getBooleanRes(keyId));
    }

    public String getStringWithDefault(int keyId) {
        return preferences.getString(context.getString(keyId), getStringRes(keyId));
    }
}
