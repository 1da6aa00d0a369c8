/*
 * Covers ActionPickActivity's picker tabs, the helpers behind them and the parcelable items they
 * return. pick() launches the activity through its static start() from a caller, and list() waits
 * for a page's background load before laying out. After a tap, the activity finishes with
 * RESULT_OK and returns the chosen type under "type" and the picked item under "data", as the
 * assertions show type 3 for apps and type 2 for shortcuts. Further tests call
 * ShortcutHelper.parseShortcut, IconCache's icon-pack lookup and the AppItem and ShortcutInfo
 * parcel round trips directly.
 */
package com.fb.splitscreencreator.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.fb.companion.cache.BitmapCache;
import com.fb.splitscreencreator.R;
import com.fb.splitscreencreator.TestApps;
import com.fb.splitscreencreator.creator.picker.IconPackPickFragment;
import com.fb.splitscreencreator.creator.picker.ShortcutPickFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Kept from pick so a test can drive the lifecycle after the activity is returned.
     */
    private ActivityController<ActionPickActivity> controller;

    private ActionPickActivity pick(int... types) {
        // A real caller is needed because start launches for a result; the intent it started is
        // captured and replayed to build the picker.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActionPickActivity.start(caller, 5, types);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(ActionPickActivity.class, intent).setup();
        // Lets the picker's posted setup run before tests look at tabs or pages.
        TestApps.idle();
        return controller.get();
    }

    /** The picker page's list once its background load has filled it, laid out as on screen. */
    private static RecyclerView list(ActionPickActivity activity, Class<? extends Fragment> page, int items) throws Exception {
        // Finds the added fragment of the requested class; if there is none, an AssertionError
        // names the page.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
                // Waits until the adapter holds exactly the expected count; if it never does, the
                // assertions that follow fail rather than this call.
                TestApps.waitFor(() -> list.getAdapter().getItemCount() == items);
                // Layout makes the RecyclerView create its child rows, which texts and getChildAt
                // read.
                TestApps.layOut(activity);
                return list;
            }
        }
        throw new AssertionError("no page " + page);
    }

    private static Intent result(Activity activity) {
        // A result counts only if the code is RESULT_OK and the activity is already finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void withoutPickersItFinishesWithNoResult() {
        // Built without types, the picker has nothing to show, so it finishes at once, canceled.
        ActionPickActivity activity = Robolectric.buildActivity(ActionPickActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void oneTabPerTypeInTheOrderGiven() {
        // Type 3 is apps and 2 is shortcuts, so tabs follow the argument order, not type value.
        ActionPickActivity activity = pick(3, 2);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.pick_apps), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.pick_shortcuts), tabs.getTabAt(1).getText());
    }

    @Test
    public void appsTabListsLauncherAppsByLabelAndReturnsTheTappedOne() throws Exception {
        TestApps.installLauncherApp("com.example.zulu", "zulu");
        TestApps.installLauncherApp("com.example.alpha", "Alpha");
        TestApps.installLauncherApp("com.example.beta", "beta");
        ActionPickActivity activity = pick(3);
        // Four rows: the three installed apps and this app's own launcher entry.
        RecyclerView list = list(activity, IconPackPickFragment.class, 4);
        assertEquals(Arrays.asList("Alpha", "beta", activity.getString(R.string.app_name), "zulu"),
                TestApps.texts(list, R.id.txt_description));
        // Leaving the screen and coming back keeps the list.
        controller.pause().stop().restart().start().resume();
        TestApps.layOut(activity);
        assertEquals(4, TestApps.texts(list, R.id.txt_description).size());
        // Row 1 is beta; its icon loads in the background, so the test waits for a drawable.
        ImageView icon = list.getChildAt(1).findViewById(R.id.img_icon);
        TestApps.waitFor(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());

        // view_touch is the tappable area; tapping beta returns type 3 with an AppItem for its
        // component.
        list.getChildAt(1).findViewById(R.id.view_touch).performClick();
        Intent result = result(activity);
        assertEquals(3, result.getIntExtra("type", 0));
        assertEquals(new ComponentName("com.example.beta", "com.example.beta.MainActivity"),
                ((AppItem) result.getParcelableExtra("data")).component);
    }

    @Test
    public void shortcutsTabOpensTheProviderAndReturnsItsShortcut() throws Exception {
        // A provider is an app answering ACTION_CREATE_SHORTCUT with no category.
        ComponentName notes = TestApps.installApp("com.example.notes", "Notes", true, Intent.ACTION_CREATE_SHORTCUT, null);
        ActionPickActivity activity = pick(2);
        RecyclerView list = list(activity, ShortcutPickFragment.class, 1);
        assertEquals(Arrays.asList("Notes"), TestApps.texts(list, R.id.txt_description));
        ImageView icon = list.getChildAt(0).findViewById(R.id.img_icon);
        TestApps.waitFor(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());

        list.getChildAt(0).findViewById(R.id.view_touch).performClick();
        // The tap does not finish the picker; it asks the provider's activity for a shortcut.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, request.getAction());
        assertEquals(notes, request.getComponent());
        // The answer carries a name and a target intent in the create-shortcut extras.
        Intent answer = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Note")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW).setComponent(notes));
        // Delivering the provider's result makes the picker finish with type 2 and a parsed
        // ShortcutInfo.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        Intent result = result(activity);
        assertEquals(2, result.getIntExtra("type", 0));
        ShortcutInfo shortcut = result.getParcelableExtra("data");
        assertEquals("Note", shortcut.label);
        assertEquals(notes, shortcut.intent.getComponent());
    }

    @Test
    public void parseShortcutNeedsAnIntentAndFallsBackToTheActivityLabel() {
        Context context = TestApps.app();
        ComponentName notes = TestApps.installApp("com.example.notes", "Notes", true, Intent.ACTION_CREATE_SHORTCUT, null);
        // A name without a target intent yields null.
        assertNull(ShortcutHelper.parseShortcut(context, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Note")));
        Intent unnamed = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent().setComponent(notes));
        // Without a name, the label comes from the target activity's label.
        assertEquals("Notes", ShortcutHelper.parseShortcut(context, unnamed).label);
        Intent unknown = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                new Intent().setComponent(new ComponentName("com.example.gone", "com.example.gone.A")));
        // A target whose component is not installed yields null.
        assertNull(ShortcutHelper.parseShortcut(context, unknown));
    }

    private static AppItem app(String pkg) {
        // Picks the loaded item by package and throws an AssertionError naming the package if it
        // is absent.
        for (AppItem item : AppListHelper.loadApps(TestApps.app())) {
            if (item.component.getPackageName().equals(pkg)) {
                return item;
            }
        }
        throw new AssertionError(pkg);
    }

    @Test
    public void iconCacheTakesThePacksIconThenItsComposedIconThenTheAppsOwn() throws Exception {
        TestApps.installLauncherApp("com.example.alpha", "Alpha");
        TestApps.installLauncherApp("com.example.beta", "beta");
        // The pack sets a green iconback, a 0.5 scale and a red drawable for alpha's component
        // only; its config flag is true.
        TestApps.installIconPack("com.example.pack", "Pack", "<resources><iconback img1=\"back\"/><scale factor=\"0.5\"/>"
                + "<item component=\"ComponentInfo{com.example.alpha/com.example.alpha.MainActivity}\" drawable=\"alpha\"/></resources>", true)
                .drawable("back", Color.GREEN).drawable("alpha", Color.RED);
        AppItem alpha = app("com.example.alpha");
        AppItem beta = app("com.example.beta");
        // keyOf gives an AppItem's package and, for the String passed here, the text "null".
        assertEquals("com.example.alpha", IconCache.keyOf(alpha));
        assertEquals("null", IconCache.keyOf("text"));

        IconCache cache = new IconCache(TestApps.app(), BitmapCache.getInstance());
        // Beta's icon before any pack is loaded, kept for comparison.
        Bitmap own = cache.getIcon(beta);
        boolean[] loaded = {false};
        // The pack loads in the background; the callback sets the flag that waitFor polls.
        cache.loadIconPack("com.example.pack", () -> loaded[0] = true);
        TestApps.waitFor(() -> loaded[0]);
        // Alpha's component is listed in the appfilter, so its icon is the red drawable.
        assertEquals(Color.RED, cache.getIcon(alpha).getPixel(0, 0));
        Bitmap composed = cache.getIcon(beta);
        // Beta has no item, so its icon is composed on the green back, whose colour shows at the
        // corner pixel.
        assertEquals(Color.GREEN, composed.getPixel(0, 0));
        // The composed icon must differ from beta's own icon in width or in its corner colour.
        assertTrue(composed.getWidth() != own.getWidth() || composed.getPixel(0, 0) != own.getPixel(0, 0));

        // The following assertion runs without waiting, and beta's icon already matches its own
        // icon pixel for pixel again.
        cache.loadIconPack("", () -> loaded[0] = true);
        assertTrue(cache.getIcon(beta).sameAs(own));
    }

    @Test
    public void appItemAndShortcutInfoSurviveAParcel() {
        TestApps.installLauncherApp("com.example.alpha", "Alpha");
        AppItem item = app("com.example.alpha");
        // A non-default value shows that flags is written and read back.
        item.flags = 7;
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The parcel must be rewound to the start before reading.
        parcel.setDataPosition(0);
        AppItem back = AppItem.CREATOR.createFromParcel(parcel);
        assertEquals(item.component, back.component);
        assertEquals("Alpha", back.label);
        assertEquals(7, back.flags);
        // The resolve info also survives, down to its activity's package.
        assertEquals("com.example.alpha", back.resolveInfo.activityInfo.packageName);

        Bitmap icon = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Every field is set so each can be checked after the round trip.
        ShortcutInfo shortcut = new ShortcutInfo().setLabel("Note").setIcon(icon)
                .setIconResource(Intent.ShortcutIconResource.fromContext(TestApps.app(), R.drawable.ic_launcher))
                .setIntent(new Intent(Intent.ACTION_VIEW));
        parcel = Parcel.obtain();
        shortcut.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ShortcutInfo read = ShortcutInfo.CREATOR.createFromParcel(parcel);
        assertEquals("Note", read.label);
        assertEquals(2, read.icon.getWidth());
        assertEquals(shortcut.iconResource.resourceName, read.iconResource.resourceName);
        assertEquals(Intent.ACTION_VIEW, read.intent.getAction());
    }
}
