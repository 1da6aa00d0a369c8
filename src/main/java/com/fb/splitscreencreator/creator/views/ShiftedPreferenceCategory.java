/*
 * A preference category whose header is restyled after the normal bind by
 * HigherPreference.styleCategory, giving a 36 dp header with its title bottom-aligned and inset 72
 * dp from the left.
 */
package com.fb.splitscreencreator.creator.views;

import android.content.Context;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

public class ShiftedPreferenceCategory extends PreferenceCategory {
    public ShiftedPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        HigherPreference.styleCategory(holder);
    }
}
