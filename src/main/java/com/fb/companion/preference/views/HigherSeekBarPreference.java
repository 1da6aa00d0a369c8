/*
 * A seek bar preference that applies the shared taller-row styling from HigherPreference after the
 * normal seek bar binding has finished.
 */
package com.fb.companion.preference.views;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

public class HigherSeekBarPreference extends SeekBarPreference {
    public HigherSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        HigherPreference.applyHigherStyle(holder);
    }
}
