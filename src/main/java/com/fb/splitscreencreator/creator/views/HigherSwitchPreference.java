/*
 * A compat switch preference drawn as a taller row: after the switch's own bind,
 * HigherPreference.styleItem sets the 70 dp minimum height and the padded, visible icon.
 */
package com.fb.splitscreencreator.creator.views;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

public class HigherSwitchPreference extends SwitchPreferenceCompat {
    public HigherSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        HigherPreference.styleItem(holder);
    }
}
