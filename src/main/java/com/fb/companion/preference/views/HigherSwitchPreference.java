package com.fb.companion.preference.views;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

/**
 * A support-library switch preference that applies the shared taller-row styling from
 * HigherPreference once the switch row has been bound.
 */
public class HigherSwitchPreference extends SwitchPreferenceCompat {
    public HigherSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        HigherPreference.applyHigherStyle(view);
    }
}
