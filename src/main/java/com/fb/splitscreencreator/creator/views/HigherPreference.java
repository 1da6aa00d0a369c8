/*
 * Gives preference rows a taller layout. styleItem sets a bound row's minimum height to 70 dp,
 * pads its icon by 12 dp and forces the icon and its frame visible. styleCategory shrinks a
 * category header to 36 dp and bottom-aligns its title with a 72 dp left inset. Both are static
 * and work on a holder that is already bound, so each caller runs them after
 * super.onBindViewHolder.
 */
package com.fb.splitscreencreator.creator.views;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fb.companion.util.DisplayUtils;
import com.fb.splitscreencreator.R;

public class HigherPreference extends Preference {
    public HigherPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static void styleItem(PreferenceViewHolder holder) {
        holder.itemView.setMinimumHeight(DisplayUtils.dpToPx(70.0F));
        ImageView icon = (ImageView) holder.findViewById(android.R.id.icon);
        if (icon != null) {
            int padding = DisplayUtils.dpToPx(12.0F);
            icon.setPadding(padding, padding, padding, padding);
            // A row without an icon still shows the padded icon slot, so its text lines up with
            // rows that have icons.
            if (icon.getVisibility() == View.GONE) {
                icon.setVisibility(View.VISIBLE);
            }
        }
        View frame = holder.findViewById(R.id.icon_frame);
        if (frame != null) {
            frame.setVisibility(View.VISIBLE);
        }
    }

    static void styleCategory(PreferenceViewHolder holder) {
        try {
            View view = holder.itemView;
            // If the layout params or the title view are missing, the exception skips only the
            // steps that are left; a header whose title is missing keeps the height and padding
            // set before it.
            view.getLayoutParams().height = DisplayUtils.dpToPx(36.0F);
            view.setPadding(0, 0, 0, 0);

            TextView title = (TextView) holder.findViewById(android.R.id.title);
            title.setGravity(Gravity.BOTTOM);
            title.setPadding(DisplayUtils.dpToPx(72.0F), 0, 0, 0);
        } catch (Exception e) {
            // Leave the view unstyled if the layout is not as expected
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Styling runs after the base bind, so the base bind's own visibility and size settings do
        // not overwrite it.
        super.onBindViewHolder(holder);
        styleItem(holder);
    }
}
