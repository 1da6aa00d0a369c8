/*
 * A preference whose row is taller and always shows the icon area. applyHigherStyle is
 * package-private and static, so the sibling switch and seek bar preferences reuse the same
 * styling after their own binding.
 */
package com.fb.companion.preference.views;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.preference.R;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fb.companion.util.DisplayUtils;

public class HigherPreference extends Preference {
    public HigherPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets a 70dp minimum row height and 12dp icon padding. It forces the icon and its frame
     * visible even when no icon is set, so the icon column still takes space. Each view found null
     * is skipped.
     */
    static void applyHigherStyle(PreferenceViewHolder holder) {
        holder.itemView.setMinimumHeight(DisplayUtils.dpToPx(70));

        ImageView icon = (ImageView) holder.findViewById(android.R.id.icon);

        if (icon != null) {
            int iconPadding = DisplayUtils.dpToPx(12);
            icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

            if (icon.getVisibility() == View.GONE) {
                icon.setVisibility(View.VISIBLE);
            }
        }

        View frame = holder.findViewById(R.id.icon_frame);
        if (frame != null) {
            frame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        applyHigherStyle(view);
    }
}
