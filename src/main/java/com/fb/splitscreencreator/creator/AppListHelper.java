/*
 * Lists the apps that show in the launcher: it asks the package manager for every
 * main-and-launcher activity and turns each match into an AppItem holding its component, its
 * loaded label and the resolve info it came from.
 */
package com.fb.splitscreencreator.creator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

public class AppListHelper {

    /**
     * Every launcher activity as an AppItem, in the package manager's order.
     */
    public static ArrayList<AppItem> loadApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppItem> apps = new ArrayList<>();
        // Flags 0 asks for no extra filtering, and each ResolveInfo becomes its own item, so an
        // app with two launcher activities gives two items.
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            AppItem item = new AppItem();
            item.component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            item.label = info.loadLabel(packageManager).toString();
            item.resolveInfo = info;
            apps.add(item);
        }
        return apps;
    }
}
