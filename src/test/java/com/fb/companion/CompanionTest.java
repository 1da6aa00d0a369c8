/*
 * Robolectric tests for the shared companion code: icon-pack discovery, loading and icon
 * composing, the scroll rules of the layout managers, BackgroundTask's thread hops,
 * PreferenceHelper's resource defaults and one-shot flags, and BitmapCache's kilobyte accounting.
 * Icon packs are installed through TestApps with an appfilter string and drawables of solid
 * colours, and composed icons are checked by reading single pixels.
 */
package com.fb.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.fb.companion.cache.BitmapCache;
import com.fb.companion.iconpack.IconPack;
import com.fb.companion.preference.PreferenceHelper;
import com.fb.companion.task.BackgroundTask;
import com.fb.companion.task.DefaultCallback;
import com.fb.companion.views.layoutmanager.CustomGridLayoutManager;
import com.fb.companion.views.layoutmanager.CustomLinearLayoutManager;
import com.fb.companion.views.layoutmanager.LayoutBuilder;
import com.fb.splitscreencreator.R;
import com.fb.splitscreencreator.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes bitmaps hold real drawn pixels, which the corner and center pixel
 * reads depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanionTest {
    /**
     * Component string of the alpha app's main activity, the form the appfilter items and getIcon
     * both use.
     */
    private static final String ALPHA = "ComponentInfo{com.example.alpha/com.example.alpha.Main}";

    /**
     * A 4 by 4 bitmap filled with one colour, so any pixel read from it or from a scaled copy
     * gives that colour.
     */
    private static Drawable solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new BitmapDrawable(TestApps.app().getResources(), bitmap);
    }

    /**
     * Builds an IconPack for the package with an empty label and a null icon and loads it, passing
     * fastLoad straight through.
     */
    private static IconPack pack(String pkg, boolean fastLoad) {
        return new IconPack("", pkg, null).loadIconPack(TestApps.app(), fastLoad);
    }

    /**
     * The icon's middle pixel, where a half-scale icon lands on its back; the cast fails unless
     * the icon is a BitmapDrawable.
     */
    private static int center(Drawable icon) {
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Top-left pixel, outside a half-scale icon, so it shows the back or upon image.
     */
    private static int corner(Drawable icon) {
        return ((BitmapDrawable) icon).getBitmap().getPixel(0, 0);
    }

    @Test
    public void listIconPacksPutsTheDefaultFirstAndListsOnlyConfiguredPacksWithAnAppfilter() {
        // Of these three packs only the first both carries an appfilter and is installed with
        // true, so it alone is listed.
        TestApps.installIconPack("com.example.pack", "Pack", "<resources/>", true);
        TestApps.installIconPack("com.example.off", "Off", "<resources/>", false);
        TestApps.installIconPack("com.example.nofilter", "No filter", null, true);
        // The default entry comes first and takes the given package, name and icon resource.
        List<IconPack> packs = IconPack.listIconPacks(TestApps.app(), IconPack.NO_ICON_PACK, "None", R.drawable.ic_none_black_24dp);
        assertEquals(2, packs.size());
        assertEquals(IconPack.NO_ICON_PACK, packs.get(0).packageName);
        assertNotNull(packs.get(0).icon);
        assertEquals("Pack", packs.get(1).label);
        assertEquals("com.example.pack", packs.get(1).packageName);
        // With a null default package no default entry is added, leaving only the pack.
        assertEquals(1, IconPack.listIconPacks(TestApps.app(), null, null, 0).size());
    }

    @Test
    public void loadIconPackReadsItemsWithPackageFallbackAndFastLoadKeepsOnlyExistingDrawables() {
        // ALPHA is listed twice, first to alpha and then to beta; beta.Main points at a drawable
        // the pack lacks, beta.Second at one it has.
        TestApps.installIconPack("com.example.pack", "Pack", "<resources>"
                + "<item component=\"" + ALPHA + "\" drawable=\"alpha\"/>"
                + "<item component=\"" + ALPHA + "\" drawable=\"beta\"/>"
                + "<item component=\"ComponentInfo{com.example.beta/com.example.beta.Main}\" drawable=\"missing\"/>"
                + "<item component=\"ComponentInfo{com.example.beta/com.example.beta.Second}\" drawable=\"beta\"/>"
                + "</resources>", true).drawable("alpha", Color.RED).drawable("beta", Color.BLUE);
        IconPack full = pack("com.example.pack", false);
        // The first of the two ALPHA entries wins, giving red rather than blue.
        assertEquals(Color.RED, corner(full.getIcon(ALPHA)));
        // An activity with no entry of its own falls back to an entry of the same package.
        assertEquals(Color.RED, corner(full.getIcon("ComponentInfo{com.example.alpha/com.example.alpha.Other}")));
        // In a full load the entry for the missing drawable is kept, so it yields null instead of
        // falling back to beta.Second's blue.
        assertNull(full.getIcon("ComponentInfo{com.example.beta/com.example.beta.Main}"));
        assertNull(full.getIcon("ComponentInfo{com.example.gamma/com.example.gamma.Main}"));

        // A fast load drops the missing-drawable entry, so beta.Main falls back to its package and
        // gets blue.
        IconPack fast = pack("com.example.pack", true);
        assertEquals(Color.BLUE, corner(fast.getIcon("ComponentInfo{com.example.beta/com.example.beta.Main}")));
    }

    @Test
    public void composeIconScalesTheIconOntoTheBackUnderMaskAndUpon() {
        Context context = TestApps.app();
        Drawable blue = solid(Color.BLUE);
        TestApps.installIconPack("com.example.plain", "Plain", "<resources/>", true);
        // A pack with no back, mask or upon returns the very drawable it was given.
        assertSame(blue, pack("com.example.plain", false).composeIcon(context, blue));

        // img2 names a drawable the pack lacks and must not stop the back from loading; the factor
        // 0.5 shrinks the icon to half size.
        TestApps.installIconPack("com.example.back", "Back", "<resources><iconback img1=\"back\" img2=\"missing\"/>"
                + "<scale factor=\"0.5\"/></resources>", true).drawable("back", Color.GREEN);
        Drawable composed = pack("com.example.back", false).composeIcon(context, blue);
        // Green at the corner and blue at the center show the half-size icon drawn centered on the
        // back.
        assertEquals(Color.GREEN, corner(composed));
        assertEquals(Color.BLUE, center(composed));

        TestApps.installIconPack("com.example.mask", "Mask", "<resources><iconback img1=\"back\"/><iconmask img1=\"mask\"/>"
                + "<scale factor=\"0.5\"/></resources>", true).drawable("back", Color.GREEN).drawable("mask", Color.BLACK);
        // An opaque black mask cuts the icon away, so the back shows through at the center.
        assertEquals(Color.GREEN, center(pack("com.example.mask", false).composeIcon(context, blue)));

        // An unparseable scale factor must not fail the load, and the upon image is drawn last,
        // over the icon.
        TestApps.installIconPack("com.example.upon", "Upon", "<resources><iconback img1=\"back\"/><iconupon img1=\"upon\"/>"
                + "<scale factor=\"bad\"/></resources>", true).drawable("back", Color.GREEN).drawable("upon", Color.RED);
        composed = pack("com.example.upon", false).composeIcon(context, blue);
        // Red at both pixels: the upon covers both the icon and the back.
        assertEquals(Color.RED, center(composed));
        assertEquals(Color.RED, corner(composed));

        // Without a back image the icon is masked onto a clear square.
        TestApps.installIconPack("com.example.maskonly", "Mask only", "<resources><iconmask img1=\"mask\"/>"
                + "<scale factor=\"0.5\"/></resources>", true).drawable("mask", Color.TRANSPARENT);
        composed = pack("com.example.maskonly", false).composeIcon(context, blue);
        assertEquals(Color.BLUE, center(composed));
        // A transparent mask keeps the icon, and the corner stays clear because there is no back.
        assertEquals(Color.TRANSPARENT, corner(composed));
    }

    @Test
    public void layoutManagersScrollAsTheirRulesSay() {
        Context context = TestApps.app();
        // For each type the last argument decides scrolling: false locks both directions, true
        // allows only the given orientation.
        for (int type = 0; type <= 2; type++) {
            RecyclerView.LayoutManager fixed = LayoutBuilder.create(context, type, 2, RecyclerView.VERTICAL, false, false);
            assertFalse(fixed.canScrollVertically());
            assertFalse(fixed.canScrollHorizontally());
            RecyclerView.LayoutManager scrollable = LayoutBuilder.create(context, type, 2, RecyclerView.HORIZONTAL, false, true);
            assertFalse(scrollable.canScrollVertically());
            assertTrue(scrollable.canScrollHorizontally());
        }
        // The one-argument create gives the static staggered grid, which does scroll vertically.
        assertTrue(LayoutBuilder.create(2) instanceof LayoutBuilder.StaticStaggeredGridLayoutManager);
        assertTrue(LayoutBuilder.create(2).canScrollVertically());

        // The custom managers follow their orientation: vertical by default, horizontal when
        // asked.
        assertTrue(new CustomLinearLayoutManager(context).canScrollVertically());
        assertFalse(new CustomLinearLayoutManager(context, RecyclerView.HORIZONTAL, false).canScrollVertically());
        assertTrue(new CustomGridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false).canScrollHorizontally());
        assertFalse(new CustomGridLayoutManager(context, 2).canScrollHorizontally());
    }

    /**
     * Starts the task with "in" as its parameter, optionally cancels it at once, and waits until a
     * callback logs "end"; each callback set below logs "end" in its last method, so the wait ends
     * whichever path the task takes.
     */
    private static <R> void run(DefaultCallback<String, R> steps, List<String> log, boolean cancel) throws Exception {
        BackgroundTask<String, R> task = new BackgroundTask<>("in", steps).start(true);
        if (cancel) {
            task.cancel(true);
        }
        TestApps.waitFor(() -> log.contains("end"));
    }

    /**
     * Names the thread the caller runs on by comparing its looper with the main one.
     */
    private static String thread() {
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "background";
    }

    @Test
    public void backgroundTaskComputesInTheBackgroundAndReportsOnTheMainThread() throws Exception {
        List<String> log = new ArrayList<>();
        // onStart and onResult should report the main thread and compute the background one.
        run(new DefaultCallback<String, String>() {
            public void onStart() {
                log.add("start " + thread());
            }

            public String compute(String param) {
                log.add("compute " + param + " " + thread());
                return "out";
            }

            public void onResult(String result) {
                log.add("result " + result + " " + thread());
                log.add("end");
            }
        }, log, false);
        // The order shows onStart ran before compute and onResult after it.
        assertEquals(List.of("start main", "compute in background", "result out main", "end"), log);

        List<String> failed = new ArrayList<>();
        // compute throws, so the task should call onError with the exception and never onResult.
        run(new DefaultCallback<String, String>() {
            public String compute(String param) {
                throw new IllegalStateException("boom");
            }

            public void onResult(String result) {
                failed.add("result");
            }

            public void onError(Exception ex) {
                failed.add("error " + ex.getMessage());
                failed.add("end");
            }
        }, failed, false);
        // The short sleep and idle give any wrongly posted onResult time to arrive before the list
        // is checked.
        Thread.sleep(50);
        TestApps.idle();
        assertEquals(List.of("error boom", "end"), failed);

        List<String> cancelled = new ArrayList<>();
        // compute sleeps 200 ms so that the cancel issued right after start lands while it still
        // runs.
        run(new DefaultCallback<String, String>() {
            public String compute(String param) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {
                }
                return "late";
            }

            public void onResult(String result) {
                cancelled.add("result");
            }

            public void onCancel() {
                cancelled.add("cancel");
                cancelled.add("end");
            }
        }, cancelled, true);
        // Cancelling gives onCancel only; the late result never reaches onResult.
        assertEquals(List.of("cancel", "end"), cancelled);
    }

    @Test
    public void preferenceHelperTakesDefaultsFromTheResourceNamedAfterTheKeyAndFlagsAreOneShot() {
        PreferenceHelper helper = new PreferenceHelper(TestApps.app());
        // Before anything is stored, the value is the default read from the resource tied to the
        // key, here the no-icon-pack name.
        assertEquals(IconPack.NO_ICON_PACK, helper.getStringWithDefault(R.string.key_icon_theme));
        helper.putStringRes(R.string.key_icon_theme, "com.example.pack");
        assertEquals("com.example.pack", helper.getStringWithDefault(R.string.key_icon_theme));
        // The hide-app-icon key has a boolean default, which reads false.
        assertFalse(helper.getBooleanWithDefault(R.string.key_hide_app_icon));
        try {
            // That same key has no string default, so the string lookup throws.
            helper.getStringWithDefault(R.string.key_hide_app_icon);
            fail("a key without a default string resource throws");
        } catch (Resources.NotFoundException expected) {
        }
        // consumeFlag answers true the first time a flag is asked for and false on the second
        // call.
        assertTrue(PreferenceHelper.consumeFlag(helper, "first"));
        assertFalse(PreferenceHelper.consumeFlag(helper, "first"));
    }

    @Test
    public void bitmapCacheCountsKilobytesAndKeepsTheFirstBitmap() {
        // A cache bounded at 100 kilobytes.
        BitmapCache cache = new BitmapCache(100);
        // 100 by 100 ARGB_8888 pixels take 40000 bytes.
        Bitmap first = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cache.putBitmap("a", first);
        // A second put under the same key leaves the first bitmap in place, and a null key adds
        // nothing.
        cache.putBitmap("a", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        cache.putBitmap(null, first);
        assertSame(first, cache.getBitmap("a"));
        // Only the first bitmap is counted: 40000 / 1024 = 39 kilobytes.
        assertEquals(39, cache.size());
        // 150 by 150 pixels take 90000 bytes, 87 kilobytes; 39 + 87 = 126 exceeds 100, so the
        // older entry "a" is evicted.
        cache.putBitmap("b", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
        assertNull(cache.getBitmap("a"));
    }
}
