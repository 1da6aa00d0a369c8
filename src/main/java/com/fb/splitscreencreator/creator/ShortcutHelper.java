/*
 * Helpers for the shortcut picker. queryShortcuts lists every activity that answers
 * ACTION_CREATE_SHORTCUT, sorted by label. parseShortcut turns the result of such an activity into
 * a ShortcutInfo.
 */
package com.fb.splitscreencreator.creator;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ShortcutHelper {


    /**
     * Reads the shortcut intent, name, bitmap icon and icon resource extras that a
     * shortcut-creation activity returns.
     */
    public static ShortcutInfo parseShortcut(Context context, Intent shortcutData) {
        Intent shortcutIntent = shortcutData.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // With no shortcut intent there is nothing to launch, so null is returned.
        if (shortcutIntent == null) return null;

        String name = shortcutData.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Bitmap icon = shortcutData.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Intent.ShortcutIconResource iconResource = shortcutData.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

        // A missing name is replaced by the label of the target activity; if that lookup throws,
        // the whole shortcut is dropped and null is returned.
        if (name == null) {
            try {
                PackageManager manager = context.getPackageManager();
                ActivityInfo actInfo = manager.getActivityInfo(shortcutIntent.getComponent(), 0);
                name = actInfo.loadLabel(manager).toString();
            } catch (Exception e) {
                return null;
            }
        }

        return new ShortcutInfo()
                .setIcon(icon)
                .setIconResource(iconResource)
                .setLabel(name)
                .setIntent(shortcutIntent);
    }


    /**
     * Elements are ResolveInfo objects typed as Object, so LabelComparator can also sort widget
     * provider info.
     */
    public static ArrayList<Object> queryShortcuts(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<Object> installedAppsShortcuts = new ArrayList();
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        installedAppsShortcuts.addAll(packageManager.queryIntentActivities(intent, 0));

        Collections.sort(installedAppsShortcuts, new LabelComparator(packageManager));

        return installedAppsShortcuts;
    }


    /**
     * Sorts by label under the default-locale Collator and keeps each label it computes in
     * labelCache, so the sort loads each label from PackageManager only once.
     */
    public static class LabelComparator implements Comparator<Object> {
        private HashMap<Object, String> labelCache;
        private Collator collator;
        private PackageManager packageManager;

        LabelComparator(PackageManager packageManager) {
            this.packageManager = packageManager;
            this.labelCache = new HashMap<>();
            this.collator = Collator.getInstance();
        }

        public final int compare(Object a, Object b) {
            // A null on either side compares as equal to anything.
            if ((a == null) || (b == null))
                return 0;

            String labelA;
            // Widget providers use their label field as is; any other object must be a
            // ResolveInfo, whose loaded label is trimmed.
            if (this.labelCache.containsKey(a)) {
                labelA = this.labelCache.get(a);
            } else {
                if (a instanceof AppWidgetProviderInfo)
                    labelA = ((AppWidgetProviderInfo)a).label;
                else
                    labelA = ((ResolveInfo)a).loadLabel(this.packageManager).toString().trim();

                this.labelCache.put(a, labelA);
            }

            String labelB;
            if (this.labelCache.containsKey(b)) {
                labelB = this.labelCache.get(b);
            } else {
                if (b instanceof AppWidgetProviderInfo)
                    labelB = ((AppWidgetProviderInfo)b).label;
                else
                    labelB = ((ResolveInfo)b).loadLabel(this.packageManager).toString().trim();

                this.labelCache.put(b, labelB);
            }

            return this.collator.compare(labelA, labelB);
        }
    }
}
