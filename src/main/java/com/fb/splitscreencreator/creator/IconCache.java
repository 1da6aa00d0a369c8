/*
 * Builds and caches app icons, optionally restyled by an icon pack that is loaded in the
 * background. getIcon looks up a bitmap by package-name key and builds it on a miss, preferring
 * icons from the current pack and falling back to the app's own icon. loadIconPack empties the
 * cache, cancels any pending load and either clears the pack at once or starts an AsyncTask whose
 * result replaces the pack and calls the caller's Callback. The cache, the pack field and the
 * overrides map are shared by both paths.
 */
package com.fb.splitscreencreator.creator;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.fb.companion.cache.BitmapCache;
import com.fb.companion.iconpack.IconPack;
import com.fb.companion.util.BitmapUtils;

import java.util.HashMap;

public class IconCache {
    public interface Callback {
        void onLoaded();
    }

    private IconPack iconPack = null;
    private BitmapCache bitmapCache;
    private Context context;
    private HashMap<String, String> iconOverrides = new HashMap<>();

    public IconCache(Context context, BitmapCache bitmapCache) {
        this.context = context;
        this.bitmapCache = bitmapCache;
    }

    private Drawable getDrawable(String key) {
        Drawable drawable = null;
        if (iconPack != null)
            drawable = iconPack.getIcon(key);
        return drawable;
    }

    /**
     * Tries in turn the pack's icon for the full component string, the pack icon named by this
     * package's override, the pack's composed version of the app icon, and finally the plain app
     * icon.
     */
    private void loadIcon(AppItem launcherAppInfo) {
        ResolveInfo info = launcherAppInfo.resolveInfo;
        ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        Bitmap icon = null;
        if (iconPack != null) {
            Drawable draw = iconPack.getIcon(component.toString());
            if (null == draw && iconOverrides.containsKey(component.getPackageName())) {
                String override = iconOverrides.get(component.getPackageName());
                draw = getDrawable(override);
            }
            if (null == draw) {
                draw = iconPack.composeIcon(context, info.loadIcon(context.getPackageManager()));
            }
            if (draw != null) {
                icon = BitmapUtils.drawableToBitmap(draw);
            }
        }
        // Also reached when no pack is loaded or the pack produced nothing.
        if (icon == null) {
            icon = BitmapUtils.drawableToBitmap(info.loadIcon(context.getPackageManager()));
        }
        // Stored under the package key, not the component, so a later request for another activity
        // of the same package gets this bitmap.
        bitmapCache.put(keyOf(launcherAppInfo), icon);
    }

    /**
     * Null and non-AppItem objects all map to the literal key "null".
     */
    public static String keyOf(Object object) {
        String key = "null";
        if (object == null) {}
        else if (object instanceof AppItem) {
            key = ((AppItem) object).getPackageName();
        }
        return key;
    }


    public Context getContext() {
        return context;
    }

    /**
     * On a miss only an AppItem is built and cached; for any other item the result is whatever is
     * already stored under "null", possibly null.
     */
    public Bitmap getIcon(Object item) {
        String key = keyOf(item);

        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            if (item instanceof AppItem) loadIcon((AppItem) item);
            bitmap = bitmapCache.get(key);
        }

        return bitmap;
    }

    public IconCache loadIconPack(String packageName, Callback callback) {
        bitmapCache.clear();
        iconOverrides.clear();

        // Cancelling means onPostExecute is not called for the old task, so a superseded load
        // can't overwrite the pack chosen here.
        if (loadTask != null) loadTask.cancel(true);
        // A null or empty name, or the one excluded package name, means no pack; the callback then
        // runs synchronously before this method returns.
        if (packageName == null || packageName.isEmpty() || packageName.equals("com.fb.edgebar")) {
            this.iconPack = null;
            callback.onLoaded();
        } else {
            // In this branch the old pack stays in use until the new task finishes.
            loadTask = new LoadIconPackTask(callback);
            loadTask.execute(packageName);
        }
        return this;
    }

    private LoadIconPackTask loadTask;

    private class LoadIconPackTask extends AsyncTask<String, Void, IconPack> {
        private Callback callback;

        private LoadIconPackTask(Callback callback) {
            this.callback = callback;
        }

        void onIconPackLoaded(IconPack iconPack) {
            IconCache.this.iconPack = iconPack;
            // Cleared again because icons requested while loading were built with the previous
            // pack.
            bitmapCache.clear();

            callback.onLoaded();
        }

        IconPack loadIconPack(String... packageNames) {
            IconPack iconPack = null;
            try {
                // Runs on a background thread; any exception is logged and yields a null pack,
                // which makes every icon fall back to the app's own.
                iconPack = new IconPack("", packageNames[0], null).loadIconPack(context);
            } catch (Exception ex) {
                Log.d("debug", "LoadTaskIconPack " + ex.getMessage());
            }
            return iconPack;
        }

        @Override
        protected IconPack doInBackground(String... params) {
            return loadIconPack(params);
        }

        @Override
        protected void onPostExecute(IconPack iconPack) {
            onIconPackLoaded(iconPack);
        }
    }

}
