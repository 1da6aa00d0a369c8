/*
 * Base for preference screens built from an XML resource whose id arrives in the fragment
 * arguments. Each time the fragment starts, the preference tree is flattened to its leaves, and
 * every leaf gets this fragment as its click and change listener through bindPreference, which
 * subclasses extend to refresh state. Helpers match a preference's key against string resources
 * and return the activity's base context.
 */
package com.fb.splitscreencreator.creator.preferences;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.XmlRes;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {


    // Flattens screens and categories into their leaf preferences.
    private ArrayList<Preference> collectPreferences(Preference preference, ArrayList<Preference> result) {
        // Only screens and categories are descended into; every other preference, including other
        // group types, is added as a leaf to the passed list, which is also returned.
        if (preference instanceof PreferenceScreen || preference instanceof PreferenceCategory) {
            PreferenceGroup group = (PreferenceGroup) preference;
            int count = group.getPreferenceCount();
            for (int i = 0; i < count; i++) {
                collectPreferences(group.getPreference(i), result);
            }
        } else {
            result.add(preference);
        }
        return result;
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }


    /**
     * True when the key equals the string of any given resource; a preference without a key never
     * matches, and an empty resource list gives false.
     */
    public boolean hasKey(Preference preference, @StringRes int... listKey) {
        boolean has_key = false;
        for (@StringRes int rKey : listKey) {
            if (preference.getKey() == null)
                continue;
            if (preference.getKey().equals(getString(rKey))) {
                has_key = true;
                break;
            }
        }
        return has_key;
    }


    public void bindPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(this);
        preference.setOnPreferenceClickListener(this);
    }


    public Context getAppContext() {
        // getActivity() must be non-null, meaning the fragment is attached.
        return getActivity().getBaseContext();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preference XML to load is passed in the "res_id" argument
        @XmlRes int xmlRes = getArguments().getInt("res_id", -1);
        if (xmlRes != -1)
            addPreferencesFromResource(xmlRes);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // A transparent, zero-height divider removes the visible lines between preferences.
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(0);
        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so bindPreference runs again each time the screen comes back.
        ArrayList<Preference> preferenceList = collectPreferences(getPreferenceScreen(), new ArrayList<Preference>());
        for (Preference preference : preferenceList) {
            bindPreference(preference);
        }
    }

}
