/*
 * Hosts a tabbed picker whose pages are chosen by the int array passed to start, then returns the
 * user's pick to the caller as an activity result. Each tab fragment shows one kind of item and
 * calls finishWithResult with its type code and raw data, which is converted into a Parcelable and
 * put in the result intent. Activity results arriving here are forwarded to every fragment that
 * registered through addPicker.
 */
package com.fb.splitscreencreator.creator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.fb.splitscreencreator.R;
import com.fb.splitscreencreator.creator.picker.IconPackPickFragment;
import com.fb.splitscreencreator.creator.picker.ShortcutPickFragment;
import com.fb.splitscreencreator.creator.preferences.ActivityResultListener;

import java.util.ArrayList;

public class ActionPickActivity extends com.fb.companion.app.BaseActivity {
    /**
     * Filled by addPicker and never emptied here; onActivityResult forwards each result to all
     * entries in insertion order.
     */
    private ArrayList<ActivityResultListener> pickers = new ArrayList<>();

    /**
     * One page per entry of pageTypes, in array order; code 2 is the shortcut picker and code 3
     * the app picker.
     */
    private class PickerPagerAdapter extends FragmentPagerAdapter {

        private int[] pageTypes;

        PickerPagerAdapter(FragmentManager fm, int[] pageTypes) {
            super(fm);
            this.pageTypes = pageTypes;
        }

        public CharSequence getPageTitle(int position) {
            String title;
            // Any code other than 2 or 3 gets an empty tab title.
            switch (pageTypes[position]) {
                case 2:
                    title = getString(R.string.pick_shortcuts);
                    break;
                case 3:
                    title = getString(R.string.pick_apps);
                    break;
                default:
                    title = "";
                    break;
            }
            return title;
        }


        public Fragment getItem(int i) {
            Fragment fragment;
            // Unknown codes fall back to the app picker, the same fragment as code 3.
            switch (pageTypes[i]) {
                case 2:
                    fragment = new ShortcutPickFragment();
                    break;
                case 3:
                    fragment = new IconPackPickFragment();
                    break;
                default:
                    fragment = new IconPackPickFragment();
                    break;
            }
            return fragment;
        }

        public int getCount() {
            return pageTypes.length;
        }
    }

    /**
     * The varargs become the tab list, e.g. start(activity, 5, 2, 3) shows a shortcuts tab then an
     * apps tab, and the result comes back to activity's onActivityResult with request code 5.
     */
    public static void start(Activity context, int requestCode, int... pickerTypes) {
        Bundle bundle = new Bundle();
        bundle.putIntArray("pickers", pickerTypes);
        Intent intent = new Intent(context.getBaseContext(), ActionPickActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    public void finishWithResult(int type, Object data) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        Object object = null;
        // Type 2 expects the shortcut-creation result Intent and turns it into a ShortcutInfo,
        // which can be null when that intent has no shortcut intent or its label can't be found;
        // type 3 expects an AppItem; any other type sends only "type".
        switch (type) {
            case 2:
                object = ShortcutHelper.parseShortcut(getBaseContext(), (Intent) data);
                break;

            case 3:
                object = (AppItem) data;
                break;
        }

        if (null != object)
            intent.putExtra("data", (Parcelable) object);
        // When this activity is embedded in a parent activity, the result goes on the parent,
        // because that is the one whose result the caller receives.
        if (getParent() == null)
            setResult(Activity.RESULT_OK, intent);
        else
            getParent().setResult(Activity.RESULT_OK, intent);

        finish();
    }

    public void addPicker(ActivityResultListener pickFragment) {
        pickers.add(pickFragment);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener picker : pickers)
            picker.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_action_pick);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pick_activity_title);
        setSupportActionBar(toolbar);
        setHomeAsUp();

        // Without a "pickers" array the activity closes at once without setting a result, so the
        // caller sees RESULT_CANCELED.
        int[] types = this.getIntent().getIntArrayExtra("pickers");
        if (types == null) {
            finish();
        } else {
            PickerPagerAdapter pagerAdapter = new PickerPagerAdapter(getSupportFragmentManager(), types);
            ViewPager viewPager = (ViewPager) findViewById(R.id.container);
            // Keeps up to two pages on each side of the visible one created, so with three or
            // fewer tabs every picker page stays alive.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(pagerAdapter);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
        }
    }

}
