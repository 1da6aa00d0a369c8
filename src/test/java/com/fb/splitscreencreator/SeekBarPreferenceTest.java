/*
 * Robolectric tests that open the settings activity on the seek-bar screen and check both seek-bar
 * preferences and the row styles through the views actually laid out. open builds the activity and
 * collectRows maps each shown row to its preference by key, or by title when it has none; the
 * helpers then find the bar and value text inside a row. Value changes are simulated by calling
 * the preference's own seek-bar listener with fromUser true.
 */
package com.fb.splitscreencreator;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fb.companion.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Both copies of the seek-bar preference and the row styles, in the screen that shows them. */
@RunWith(RobolectricTestRunner.class)
public class SeekBarPreferenceTest {
    /**
     * Row views and preferences keyed by preference key, or by title for keyless rows such as
     * headers; collectRows overwrites entries but never clears them.
     */
    private final Map<String, View> rows = new HashMap<>();
    private final Map<String, Preference> preferences = new HashMap<>();
    private SettingsActivity activity;

    private void open() {
        // The res_id extra picks the screen the activity shows.
        Intent intent = new Intent(TestApps.app(), SettingsActivity.class).putExtra("res_id", R.xml.screen_seekbar_preferences);
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        collectRows();
    }

    /** Lets pending rebinds run and finds the rows as they are shown now. */
    private void collectRows() {
        TestApps.idle();
        TestApps.layOut(activity);
        // The preference list lives in the fragment placed in layout_content.
        RecyclerView list = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.layout_content)).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The child's adapter position maps the view back to its preference, rather than the
            // child index, which need not match the item position.
            Preference preference = ((PreferenceGroupAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(row));
            String name = preference.getKey() != null ? preference.getKey() : preference.getTitle().toString();
            rows.put(name, row);
            preferences.put(name, preference);
        }
    }

    /**
     * The first seek bar found in the row's view tree.
     */
    private SeekBar bar(String key) {
        return bars(rows.get(key), new ArrayList<>()).get(0);
    }

    /**
     * Depth-first walk collecting every SeekBar under the view, the view itself included.
     */
    private static List<SeekBar> bars(View view, List<SeekBar> found) {
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bars(group.getChildAt(i), found);
            }
        }
        return found;
    }

    /** After a value change the rebound row holds one bar, at the new progress. */
    private void assertOneBarAt(String key, int progress) {
        collectRows();
        List<SeekBar> shown = bars(rows.get(key), new ArrayList<>());
        assertEquals(key, 1, shown.size());
        assertEquals(key, progress, shown.get(0).getProgress());
    }

    /**
     * The row's value label.
     */
    private String text(String key) {
        return ((TextView) rows.get(key).findViewById(R.id.seek_bar_text)).getText().toString();
    }

    @Test
    public void barsRunFromMinToMaxAndShowTheValueOrItsPercentage() {
        open();
        // seek_app shows 30 at progress 20 on a bar of 40, so its range is 10 to 50 and the bar
        // holds the offset from the minimum.
        assertEquals(40, bar("seek_app").getMax());
        assertEquals(20, bar("seek_app").getProgress());
        assertEquals("30", text("seek_app"));
        // seek_companion runs over 190 steps and shows its value followed by a percent sign.
        assertEquals(190, bar("seek_companion").getMax());
        assertEquals("25 %", text("seek_companion"));
    }

    @Test
    public void valuesAreClampedAndStoredAndARejectedChangeSnapsBack() {
        open();
        SharedPreferences stored = PreferenceHelper.getDefaultPreferences(TestApps.app());
        List<Object> offered = new ArrayList<>();
        for (String key : new String[]{"seek_app", "seek_companion"}) {
            SeekBar bar = bar(key);
            // The preference itself listens to its bar, so calling onProgressChanged with fromUser
            // true simulates a drag.
            SeekBar.OnSeekBarChangeListener preference = (SeekBar.OnSeekBarChangeListener) preferences.get(key);
            int before = bar.getProgress();
            // A listener that refuses the change should move the bar back to where it was.
            preferences.get(key).setOnPreferenceChangeListener((p, value) -> false);
            bar.setProgress(before + 5);
            preference.onProgressChanged(bar, before + 5, true);
            assertEquals(before, bar.getProgress());
            // An accepting listener keeps the new progress and records the value it was offered.
            preferences.get(key).setOnPreferenceChangeListener((p, value) -> offered.add(value));
            bar.setProgress(before + 5);
            preference.onProgressChanged(bar, before + 5, true);
            assertEquals(before + 5, bar.getProgress());
            // The listener is offered the value that is then stored, not the bar's offset from min.
            assertEquals(key, stored.getInt(key, -1), offered.get(offered.size() - 1));
        }

        ((com.fb.splitscreencreator.creator.views.SeekBarPreference) preferences.get("seek_app")).setValue(100);
        // setValue(100) is clamped to the maximum 50, and the bar then sits at 50 - 10 = 40.
        assertEquals(50, stored.getInt("seek_app", -1));
        assertOneBarAt("seek_app", 40);
        ((com.fb.companion.preference.views.SeekBarPreference) preferences.get("seek_companion")).setProgress(-5);
        // setProgress(-5) is clamped to the minimum 10, which puts the bar at offset 0.
        assertEquals(10, stored.getInt("seek_companion", -1));
        assertOneBarAt("seek_companion", 0);
    }

    @Test
    public void higherRowsAreTallAndShiftedHeadersAreShort() {
        open();
        for (String key : new String[]{"seek_app", "seek_companion", "switch_companion", "row_companion"}) {
            // Rows with a key, seek-bar or not, get a minimum height of 70 and a visible icon.
            assertEquals(key, 70, rows.get(key).getMinimumHeight());
            assertEquals(key, View.VISIBLE, rows.get(key).findViewById(android.R.id.icon).getVisibility());
        }
        for (String title : new String[]{"Settings", "About"}) {
            // The Settings and About headers get a fixed height of 36 and a title shifted right by
            // 72.
            assertEquals(title, 36, rows.get(title).getLayoutParams().height);
            assertEquals(title, 72, ((TextView) rows.get(title).findViewById(android.R.id.title)).getPaddingLeft());
        }
    }
}
