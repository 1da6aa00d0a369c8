/*
 * A preference category whose header is a short 36dp row, with no padding and the title
 * bottom-aligned behind a 72dp left inset. The styling runs after the normal category binding.
 */
package com.fb.companion.preference.views;

import android.content.Context;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fb.companion.util.DisplayUtils;

public class ShiftedPreferenceCategory extends PreferenceCategory {
    public ShiftedPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any exception, such as null layout params or a missing title view, is swallowed, leaving the
     * header partly or fully unstyled.
     */
    static void applyShiftedStyle(PreferenceViewHolder view) {
        try {
            View header = view.itemView;
            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            layoutParams.height = DisplayUtils.dpToPx(36);
            header.setPadding(0, 0, 0, 0);
            TextView title = (TextView) view.findViewById(android.R.id.title);
            title.setGravity(Gravity.BOTTOM);
            title.setPadding(DisplayUtils.dpToPx(72), 0, 0, 0);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        applyShiftedStyle(view);
    }
}
