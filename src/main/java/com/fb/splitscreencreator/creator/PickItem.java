/*
 * Shared contract for picker entries: an Intent to launch, an icon drawn through IconCache and a
 * label.
 */
package com.fb.splitscreencreator.creator;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.util.Comparator;

public interface PickItem {

    /**
     * Case-insensitive by lowercasing both labels; every item needs a non-null label.
     */
    Comparator<PickItem> labelOrder = new Comparator<PickItem>() {
        @Override
        public int compare(PickItem lhs, PickItem rhs) {
            return lhs.getLabel().toLowerCase().compareTo(rhs.getLabel().toLowerCase());
        }
    };

    Intent toIntent();


    Drawable loadIcon(IconCache cache);


    String getLabel();
}
