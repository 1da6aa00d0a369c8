/*
 * Shows a two-column grid of installed apps sorted by label, and hands the tapped app to
 * ActionPickActivity with result code 3. On view creation it builds an IconCache over the shared
 * BitmapCache and starts loading the icon pack named by the icon theme preference, unless that
 * value is "iconpack.none". It then loads the app list on a background task and feeds it into
 * IconPackAdapter. Each row holder fetches its own icon through that IconCache on its own
 * background task, and stopping the fragment empties the shared bitmap cache.
 */
package com.fb.splitscreencreator.creator.picker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fb.companion.adapter.BaseListAdapter;
import com.fb.companion.adapter.BaseViewHolder;
import com.fb.companion.cache.BitmapCache;
import com.fb.companion.preference.PreferenceHelper;
import com.fb.companion.task.BackgroundTask;
import com.fb.companion.task.DefaultCallback;
import com.fb.splitscreencreator.R;
import com.fb.splitscreencreator.creator.ActionPickActivity;
import com.fb.splitscreencreator.creator.AppItem;
import com.fb.splitscreencreator.creator.AppListHelper;
import com.fb.splitscreencreator.creator.IconCache;
import com.fb.splitscreencreator.creator.preferences.ActivityResultListener;
import com.fb.splitscreencreator.util.EmptyTaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The onActivityResult that ActivityResultListener requires is met by the public one inherited
 * from Fragment.
 */
public class IconPackPickFragment extends Fragment implements ActivityResultListener {

    /**
     * App list task, kept so that a repeated onViewCreated can cancel the earlier load before
     * starting a new one.
     */
    private BackgroundTask<String, List<AppItem>> loader;
    private IconPackAdapter adapter;
    /**
     * Created in onViewCreated before the list task starts, so it is set by the time rows bind and
     * ask it for icons.
     */
    private IconCache appIcons;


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
        // Empties the shared BitmapCache instance, so icons cached by other screens are dropped
        // too. The list itself stays for when the screen comes back.
        if (adapter != null)
            adapter.iconCache.clear();
        super.onStop();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ActionPickActivity) getActivity()).addPicker(this);

        RecyclerView listItems = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Two columns; with clipToPadding off, rows can draw into the list's padding area while
        // scrolling.
        listItems.setLayoutManager(new GridLayoutManager(getContext(), 2));
        listItems.setClipToPadding(false);
        adapter = new IconPackAdapter(getContext());
        listItems.setAdapter(adapter);

        // Stored icon theme; the value "iconpack.none" skips the icon pack load below.
        String iconTheme = (new PreferenceHelper(getContext())).getStringWithDefault(R.string.key_icon_theme);
        appIcons = new IconCache(getContext(), BitmapCache.getInstance());

        if (!iconTheme.equals("iconpack.none")) {
            appIcons.loadIconPack(iconTheme, new IconCache.Callback() {
                @Override
                public void onLoaded() {

                }
            });
        }


        if (loader != null) {
            loader.cancel(true);
        }
        // Loads and label-sorts the installed apps off the main thread; compute does not read the
        // empty string parameter.
        loader = new BackgroundTask<>("", new EmptyTaskCallback() {
            @Override
            public Object compute(Object category) {
                ArrayList<AppItem> listApps = AppListHelper.loadApps(getContext());
                Collections.sort(listApps, AppItem.labelComparator);
                return listApps;
            }


            @Override
            public void onResult(Object rowItems) {
                // Runs after compute and appends the apps in their sorted order, one addItem call
                // each.
                for (AppItem item : (List<AppItem>) rowItems) {
                    adapter.addItem(item, true);
                }

                // getView is null once the view has been destroyed, so the spinner is hidden only
                // while the layout still exists.
                View view = getView();
                if (view != null)
                    view.findViewById(R.id.progress_loading).setVisibility(View.GONE);
            }

        }).start(true);
    }


    /**
     * Its cache field is the same BitmapCache singleton that was passed to appIcons, so clear()
     * and onStop empty the cache behind appIcons too.
     */
    private class IconPackAdapter extends BaseListAdapter {

        private BitmapCache iconCache = BitmapCache.getInstance();
        private PackageManager packageManager;

        private IconPackAdapter(Context context) {
            this.packageManager = context.getPackageManager();
        }


        public IconPackViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_pick_linear, parent, false);
            return new IconPackViewHolder(v);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }


        @Override
        public void clear() {
            super.clear();
            iconCache.clear();
        }


        private class IconPackViewHolder extends BaseViewHolder<AppItem> {

            /**
             * Per-holder icon task, replaced on every bind because the holder is recycled across
             * items.
             */
            private BackgroundTask<AppItem, Bitmap> loader;

            private IconPackViewHolder(View itemView) {
                super(itemView);
            }

            public void bindIconPack(final AppItem item) {
                TextView txtAction = (TextView) findView(R.id.txt_description);
                txtAction.setText(item.label);
                final ImageView icon = (ImageView) findView(R.id.img_icon);
                // Clears the old bitmap first so a recycled row does not show the previous item's
                // icon while the new one loads.
                icon.setImageBitmap(null);

                // Cancels the icon task still pending for this holder's previous item before
                // starting one for the new item.
                if (loader != null) {
                    loader.cancel(true);
                }
                // The IconCache lookup runs off the main thread; the bitmap is applied to this
                // row's ImageView in onResult.
                loader = new BackgroundTask<>(item, new DefaultCallback() {
                    @Override
                    public Object compute(Object param) {
                        return appIcons.getIcon(item);
                    }

                    @Override
                    public void onResult(Object result) {
                        icon.setImageBitmap((Bitmap) result);
                    }
                }).start(true);

                // The item is read again from the adapter position at click time rather than taken
                // from the bound item; result code 3 differs from the 2 that ShortcutPickFragment
                // sends.
                findView(R.id.view_touch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ActionPickActivity) getActivity()).finishWithResult(3, getItem(getAdapterPosition()));
                    }
                });
            }

            @Override
            public void bind(AppItem item) {
                bindIconPack(item);
            }

        }
    }
}
