/*
 * Shows each icon pack as a dialog row with its icon to the left of its label, using the platform
 * select_dialog_item layout. The label array given to ArrayAdapter and the items list share
 * indexes, so one position selects both the text and the icon.
 */
package com.fb.companion.iconpack;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fb.companion.util.DisplayUtils;

import java.util.ArrayList;

/**
 * Adapter class for selecting icon packs.
 * This adapter displays items as: [icon for icon pack] [text for icon pack]
 */
public class IconPickerAdapter extends ArrayAdapter<String> {

    private ArrayList<IconPack> items;

    public IconPickerAdapter(Context context, ArrayList<IconPack> packs) {
        super(context, android.R.layout.select_dialog_item, labelsOf(packs));
        items = packs;
    }

    /**
     * Builds the label array in list order; packs and labels stay aligned by index.
     */
    public static String[] labelsOf(ArrayList<IconPack> packs) {
        int len = packs.size();
        String[] result = new String[len];
        for(int i=0;i<len;i++){
            result[i] = packs.get(i).label;
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Bounds must be set here because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws with the drawable's current bounds.
        int iconSize = DisplayUtils.dpToPx(48);
        Drawable drawable = items.get(position).icon;
        if (drawable != null) {
            drawable.setBounds(0, 0, iconSize, iconSize);
        }
        View view = super.getView(position, convertView, parent);
        int padding = DisplayUtils.dpToPx(24);
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        // Rows without an icon get 64 dp of extra left padding, which matches the 48 dp icon plus
        // the 16 dp gap, so their text lines up with rows that have one.
        tv.setPadding(padding + (drawable != null ? 0 : DisplayUtils.dpToPx(64)), 0, padding, 0);
        tv.setCompoundDrawablePadding(DisplayUtils.dpToPx(16));
        tv.setCompoundDrawables(drawable, null, null, null);
        return view;
    }
}
