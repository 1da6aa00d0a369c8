/*
 * Lists the shortcut sources that other apps expose, lets the user tap one, and passes the
 * shortcut that app creates back to ActionPickActivity. A background task gets a mixed list of
 * ResolveInfo and AppWidgetProviderInfo entries from ShortcutHelper, drops this app's own entries
 * and fills ShortcutAdapter. Tapping a ResolveInfo row starts that activity with
 * ACTION_CREATE_SHORTCUT through the host activity under request code 14. The resulting Intent
 * arrives in onActivityResult and is passed on with result code 2, while row icons load on
 * AsyncTasks into the shared BitmapCache.
 */
package com.fb.splitscreencreator.creator.picker;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fb.companion.adapter.BaseListAdapter;
import com.fb.companion.adapter.BaseViewHolder;
import com.fb.companion.cache.BitmapCache;
import com.fb.companion.task.BackgroundTask;
import com.fb.companion.util.BitmapUtils;
import com.fb.companion.util.DisplayUtils;
import com.fb.companion.views.layoutmanager.LayoutBuilder;
import com.fb.splitscreencreator.R;
import com.fb.splitscreencreator.creator.ActionPickActivity;
import com.fb.splitscreencreator.creator.ShortcutHelper;
import com.fb.splitscreencreator.creator.preferences.ActivityResultListener;
import com.fb.splitscreencreator.util.EmptyTaskCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Results of the host activity's startActivityForResult go to the activity itself, so this
 * fragment sees a created shortcut only when the host forwards it through ActivityResultListener;
 * onViewCreated registers the fragment with addPicker.
 */
public class ShortcutPickFragment extends Fragment implements ActivityResultListener {

    private ShortcutAdapter adapter;
    private BackgroundTask<String, ArrayList<Object>> loader;


    /**
     * Builds an explicit intent from the app package plus the activity class name; any exception
     * from the launch is dropped, which leaves the picker open.
     */
    public void requestShortcut(ResolveInfo resolveInfo) {
        try {
            Intent createShortcut = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            createShortcut.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
            getActivity().startActivityForResult(createShortcut, 14);
        } catch (Exception e) {
        }
    }


    /**
     * Passes on the whole Intent the other app produced, unchanged, under result code 2.
     */
    private void returnResult(Intent data) {
        ((ActionPickActivity) getActivity()).finishWithResult(2, data);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled requests and null data are ignored, so the picker stays open; only request
        // code 14, the one requestShortcut uses, is handled.
        if (data == null || resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case 14:
                returnResult(data);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_action_pick, container, false);
    }


    @Override
    public void onDestroyView() {
        if (adapter != null)
            adapter = null;
        super.onDestroyView();
    }


    @Override
    public void onStop() {
        // Empties the shared BitmapCache singleton; the adapter keeps its rows, so icons are
        // loaded again on the next bind.
        if (adapter != null)
            adapter.clearCache();
        super.onStop();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ActionPickActivity) getActivity()).addPicker(this);
        RecyclerView listItems = (RecyclerView) view.findViewById(R.id.recyclerView);
        listItems.setLayoutManager(LayoutBuilder.create(2));
        listItems.setClipToPadding(false);
        adapter = new ShortcutAdapter(getContext());
        listItems.setAdapter(adapter);

        // Cancels a list load left over from an earlier view before starting another.
        if (loader != null) {
            loader.cancel(true);
        }
        loader = new BackgroundTask<>("", new EmptyTaskCallback() {
            @Override
            public Object compute(Object category) {
                // Returns a mixed list whose entries the casts in onResult expect to be
                // AppWidgetProviderInfo or ResolveInfo.
                return ShortcutHelper.queryShortcuts(getContext());
            }


            @Override
            public void onResult(Object result) {
                // Skip this app's own shortcuts
                for (Object shortcut : (ArrayList<Object>) result) {
                    String packageName;
                    // Any entry that is not an AppWidgetProviderInfo must be a ResolveInfo, or the
                    // cast throws ClassCastException.
                    if (shortcut instanceof AppWidgetProviderInfo)
                        packageName = ((AppWidgetProviderInfo) shortcut).provider.getPackageName();
                    else
                        packageName = ((ResolveInfo) shortcut).activityInfo.packageName;
                    // getContext() must still be non-null here, meaning the fragment is still
                    // attached when the result arrives.
                    if (!packageName.equals(getContext().getPackageName()))
                        adapter.addItem(shortcut, true);
                }

                // getView is null after onDestroyView, so the spinner is hidden only while the
                // layout exists.
                View view = getView();
                if (view != null)
                    view.findViewById(R.id.progress_loading).setVisibility(View.GONE);
            }
        }).start(true);
    }


    private class ShortcutAdapter extends BaseListAdapter {

        /**
         * Same BitmapCache singleton that IconPackPickFragment's adapter uses, so clearing it here
         * also drops icons cached there.
         */
        private BitmapCache iconCache = BitmapCache.getInstance();
        private PackageManager packageManager;
        private Context context;


        private ShortcutAdapter(Context context) {
            this.context = context;
            this.packageManager = context.getPackageManager();
        }


        private void clearCache() {
            iconCache.clear();
        }


        public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_pick_linear, parent, false);
            return new ShortcutViewHolder(v);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }


        /**
         * Holds one entry of the mixed list and keeps its last IconLoaderTask so that a rebind can
         * cancel it.
         */
        private class ShortcutViewHolder extends BaseViewHolder<Object> {

            private IconLoaderTask iconTask;


            private ShortcutViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(Object obj) {
                TextView txtAction = (TextView) findView(R.id.txt_description);
                // Label, icon and click handler are reset first because holders are recycled. Only
                // ResolveInfo rows get a label, an icon and a click handler.
                txtAction.setText("");
                findView(R.id.view_touch).setOnClickListener(null);
                ImageView icon = (ImageView) findView(R.id.img_icon);
                icon.setImageBitmap(null);

                // Stays null for AppWidgetProviderInfo rows, which skips both icon branches below.
                String cacheKey = null;
                // A cancelled AsyncTask does not run onPostExecute, so the previous item's icon
                // cannot be set on this rebound row.
                if (iconTask != null)
                    iconTask.cancel(true);

                if (obj instanceof ResolveInfo) {
                    ResolveInfo resolveInfo = (ResolveInfo) obj;
                    txtAction.setText(resolveInfo.loadLabel(packageManager));

                    // Package name joined directly to the activity class name: "com.example.app" +
                    // "com.example.app.NewShortcut" gives
                    // "com.example.appcom.example.app.NewShortcut", so each activity in one app
                    // gets its own key.
                    cacheKey = resolveInfo.activityInfo.applicationInfo.packageName + resolveInfo.activityInfo.name;

                    // Fixes the icon at a 48dp square, centered and scaled to fit, whatever size
                    // the loaded drawable has.
                    int width = DisplayUtils.dpToPx(48.0F);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                    params.gravity = Gravity.CENTER;
                    icon.setLayoutParams(params);
                    icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    findView(R.id.view_touch).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Looks up the entry at click time; the cast holds because only
                            // ResolveInfo rows get this listener.
                            requestShortcut((ResolveInfo) getItem(getAdapterPosition()));
                        }
                    });
                }

                // On a cache miss, a background load starts that also fills the cache; on a hit,
                // the bitmap is set at once.
                if (cacheKey != null && iconCache.get(cacheKey) == null) {
                    iconTask = new IconLoaderTask(icon, cacheKey, obj);
                    iconTask.execute("");
                } else if (cacheKey != null) {
                    icon.setImageBitmap(iconCache.get(cacheKey));
                }
            }
        }


        /**
         * Loads one ResolveInfo icon off the main thread; the String passed to execute is not
         * read.
         */
        private class IconLoaderTask extends AsyncTask<String, Void, Bitmap> {

            private final String cacheKey;
            private final Object item;
            /**
             * Weak reference, so a pending task does not keep the row's ImageView alive after the
             * list is gone.
             */
            private final WeakReference<ImageView> imageRef;

            private IconLoaderTask(ImageView view, String cacheKey, Object item) {
                this.cacheKey = cacheKey;
                this.item = item;
                imageRef = new WeakReference<>(view);
            }


            @Override
            protected Bitmap doInBackground(String[] params) {
                if (item instanceof ResolveInfo) {
                    // loadIcon returns a Drawable, which is turned into a Bitmap so that it can go
                    // into BitmapCache.
                    return BitmapUtils.drawableToBitmap(((ResolveInfo) item).loadIcon(packageManager));
                }
                // Other entry types yield null, which onPostExecute neither shows nor caches.
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    // Runs on the main thread; if the view has already been collected, the bitmap
                    // is still cached for the next bind.
                    ImageView view = imageRef.get();
                    if (view != null)
                        view.setImageBitmap(result);
                    iconCache.put(cacheKey, result);
                }
            }
        }

    }
}
