/*
 * A seek bar preference that also gets the taller row styling from HigherPreference.styleItem,
 * applied after the seek bar's own binding has set up its views.
 */
package com.fb.splitscreencreator.creator.views;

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
        HigherPreference.styleItem(holder);
    }
}
