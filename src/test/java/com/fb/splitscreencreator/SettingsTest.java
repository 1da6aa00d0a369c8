/*
 * Robolectric tests of the settings activity and the intro it starts: each row's click, the pro
 * gate on the icon-theme and hide-icon rows, the billing dialog and callbacks, and the extras and
 * shortcut request that change what the activity shows. Helpers open the activity and drain the
 * main looper, find rows by their key string, and read the latest toast, dialog and started
 * activity from Robolectric's shadows. The accessibility service's static running flag is reset
 * after each test so its state can't reach the next one.
 */
package com.fb.splitscreencreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fb.companion.preference.PreferenceHelper;
import com.fb.splitscreencreator.billing.ProManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void stopService() {
        SplitScreenService.isRunning = false;
    }

    /**
     * Runs the activity to resumed and drains the main looper so posted work finishes before the
     * test looks.
     */
    private static SettingsActivity open(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        TestApps.idle();
        return activity;
    }

    /**
     * Opens with a plain intent and forgets the activities started while opening, so started()
     * later returns only what a click starts.
     */
    private static SettingsActivity open() {
        SettingsActivity activity = open(new Intent(TestApps.app(), SettingsActivity.class));
        shadowOf(TestApps.app()).clearNextStartedActivities();
        return activity;
    }

    /**
     * Looked up anew each time because a purchase replaces the fragment.
     */
    private static Fragment fragment(SettingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_content);
    }

    /**
     * Rows are found by the key string behind the given resource id.
     */
    private static Preference row(SettingsActivity activity, int key) {
        return ((PreferenceFragmentCompat) fragment(activity)).findPreference(activity.getString(key));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Every text with the given view id in the dialog's window.
     */
    private static List<String> dialogTexts(Dialog dialog, int id) {
        return TestApps.texts(dialog.getWindow().getDecorView(), id);
    }

    /** Clicks the row until what its click waits for (a background load, the billing service) is there. */
    private static void clickUntil(Preference row, BooleanSupplier shown) throws InterruptedException {
        // Each attempt clicks again, so a click made before the data was ready doesn't leave the
        // test waiting forever.
        TestApps.waitFor(() -> {
            row.performClick();
            return shown.getAsBoolean();
        });
    }

    /**
     * Pops the next activity started from the application, or null when none was.
     */
    private static Intent started() {
        return shadowOf(TestApps.app()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheIntroOnceAndDoneReturns() {
        // The first open starts the intro; the second starts nothing, so the intro is shown only
        // once.
        open(new Intent(TestApps.app(), SettingsActivity.class));
        assertEquals(IntroActivity.class.getName(), started().getComponent().getClassName());
        open(new Intent(TestApps.app(), SettingsActivity.class));
        assertNull(started());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The intro's content holds the pager at index 0 and a button bar at index 2, whose second
        // child is the next button.
        ViewGroup page = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager slides = (ViewPager) page.getChildAt(0);
        ViewGroup bar = (ViewGroup) page.getChildAt(2);
        Button next = (Button) bar.getChildAt(1);
        assertEquals(3, slides.getAdapter().getCount());
        // The bar's first child is hidden on the first slide.
        assertFalse(bar.getChildAt(0).isShown());
        // Two clicks move from slide 0 to the last slide 2, where the button reads Done and the
        // intro is still open; the third click finishes it.
        next.performClick();
        next.performClick();
        assertEquals(2, slides.getCurrentItem());
        assertEquals("Done", next.getText().toString());
        assertFalse(intro.isFinishing());
        next.performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void howToRowShowsTheHowToDialog() {
        SettingsActivity activity = open();
        row(activity, R.string.preference_how_to).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's first text is the how-to text.
        assertEquals(Arrays.asList(activity.getString(R.string.how_to_text)), dialogTexts(dialog, View.NO_ID).subList(0, 1));
        assertEquals("OK", ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void proOnlyRowsAreLockedWhileNotPro() {
        SettingsActivity activity = open();
        PackageManager pm = activity.getPackageManager();
        ComponentName launcher = new ComponentName(activity, ShortcutSettingsActivity.class);
        Preference theme = row(activity, R.string.key_icon_theme);
        TwoStatePreference hide = (TwoStatePreference) row(activity, R.string.key_hide_app_icon);
        // Without pro both gated rows show an icon.
        assertNotNull(theme.getIcon());
        assertNotNull(hide.getIcon());

        // A click on the theme row only toasts that pro is needed; no picker dialog opens.
        theme.performClick();
        assertEquals(activity.getString(R.string.preference_requires_pro), toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowToast.reset();
        // The switch is refused: it stays unchecked and the launcher activity's enabled state is
        // left at its default.
        hide.performClick();
        assertEquals(activity.getString(R.string.preference_requires_pro), toast());
        assertFalse(hide.isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(launcher));
    }

    @Test
    public void behindTheGateIconThemeAndHideAppIconWork() throws Exception {
        TestApps.installIconPack("com.example.pack", "Pack", "<resources/>", true);
        TestApps.installIconPack("com.example.disabled", "Disabled", "<resources/>", false);
        // Pro is set before opening, so the screen builds unlocked: no icon, and a summary naming
        // no pack.
        ProManager.setPro(TestApps.app(), true);
        SettingsActivity activity = open();
        Preference theme = row(activity, R.string.key_icon_theme);
        assertNull(theme.getIcon());
        assertEquals(activity.getString(R.string.none), theme.getSummary());
        // The picker needs the pack list loaded, so the row is clicked until the dialog exists.
        clickUntil(theme, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The pack installed with false is left out, leaving None and Pack.
        assertEquals(2, picker.getListView().getAdapter().getCount());
        assertEquals("None", picker.getListView().getAdapter().getItem(0));
        assertEquals("Pack", picker.getListView().getAdapter().getItem(1));
        // Picking Pack stores its package name under the theme key and shows its label as the
        // summary.
        shadowOf(picker).clickOnItem(1);
        assertEquals("com.example.pack", new PreferenceHelper(activity).getStringWithDefault(R.string.key_icon_theme));
        assertEquals("Pack", theme.getSummary());

        PackageManager pm = activity.getPackageManager();
        ComponentName launcher = new ComponentName(activity, ShortcutSettingsActivity.class);
        TwoStatePreference hide = (TwoStatePreference) row(activity, R.string.key_hide_app_icon);
        // Checking the switch disables the launcher activity, and unchecking sets it to enabled
        // explicitly rather than back to the default.
        hide.performClick();
        assertTrue(hide.isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        hide.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
    }

    @Test
    public void getProOpensThePurchaseDialogAndTheUnpaidStoreRefuses() throws Exception {
        // Installs a billing service so the purchase dialog can open, though its store refuses the
        // purchase.
        TestApps.installBillingStandIn();
        SettingsActivity activity = open();
        Preference pro = row(activity, R.string.preference_pro);
        assertTrue(pro.isVisible());
        // The dialog waits for the billing service to connect, hence the repeated clicks.
        clickUntil(pro, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The purchase attempt fails, toasts a billing error and leaves pro unset.
        dialog.findViewById(R.id.butPurchase).performClick();
        TestApps.idle();
        assertTrue(toast().startsWith("Billing error"));
        assertFalse(ProManager.isPro(activity));
        // the purchase flow's answer reaches the billing processor
        activity.onActivityResult(32459, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        TestApps.idle();
        // The response code 1 from the result extra ends up in the billing error message.
        assertEquals(activity.getString(R.string.billing_error, 1), toast());
    }

    @Test
    public void withoutABillingServiceThePurchaseDialogStaysClosed() {
        SettingsActivity activity = open();
        // With no billing service the click opens no dialog.
        row(activity, R.string.preference_pro).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void billingCallbacksSetProAndShowErrorsButTheFirst102() {
        SettingsActivity activity = open();
        Fragment before = fragment(activity);
        // A purchase of split_pro sets pro and rebuilds the screen with a new fragment, on which
        // the pro row is hidden.
        activity.onProductPurchased("split_pro", null);
        TestApps.idle();
        assertTrue(ProManager.isPro(activity));
        assertNotSame(before, fragment(activity));
        assertFalse(row(activity, R.string.preference_pro).isVisible());

        // The first error 102 shows no toast and the second does, while code 3 toasts at once.
        activity.onBillingError(102, null);
        TestApps.idle();
        assertNull(toast());
        activity.onBillingError(102, null);
        TestApps.idle();
        assertEquals(activity.getString(R.string.billing_error, 102), toast());
        activity.onBillingError(3, null);
        TestApps.idle();
        assertEquals(activity.getString(R.string.billing_error, 3), toast());
    }

    @Test
    public void authorRateOtherAppAndEmailRowsOpenWhatTheyName() {
        SettingsActivity activity = open();
        // Each row should start an intent with the matching URI: a store search, this app's store
        // page, another app's store page and a mail address.
        int[] keys = {R.string.preference_author, R.string.preference_rate, R.string.preference_other_app, R.string.preference_send_email};
        String[] uris = {"market://search?q=pub:fb", "market://details?id=com.fb.splitscreencreator",
                "market://details?id=com.fb.edgebar", "mailto:author@example.com"};
        for (int i = 0; i < keys.length; i++) {
            row(activity, keys[i]).performClick();
            assertEquals(uris[i], started().getDataString());
        }
    }

    @Test
    public void licencesRowShowsTheLicencesDialog() {
        SettingsActivity activity = open();
        row(activity, R.string.preference_licenses).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's title and message.
        assertEquals(Arrays.asList("Licenses"), dialogTexts(dialog, R.id.alertTitle));
        assertEquals(Arrays.asList(activity.getString(R.string.licenses_text)), dialogTexts(dialog, android.R.id.message));
        assertEquals("OK", ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void accessibilityRowOpensTheSettingsAndShowsTheServiceState() {
        SettingsActivity activity = open();
        TwoStatePreference access = (TwoStatePreference) row(activity, R.string.preference_access);
        // Unchecked while the service isn't running.
        assertFalse(access.isChecked());
        // The click opens the system accessibility settings and toasts a hint.
        access.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().getAction());
        assertEquals(activity.getString(R.string.accessibility_helper), toast());

        SplitScreenService.isRunning = true;
        // The state is read when the screen is built, so a freshly opened screen shows the running
        // service as checked.
        assertTrue(((TwoStatePreference) row(open(), R.string.preference_access)).isChecked());
    }

    @Test
    public void addShortcutRequestReturnsAShortcutToTheSettings() {
        // Started for ACTION_CREATE_SHORTCUT, the activity returns a shortcut and finishes at
        // once.
        SettingsActivity activity = open(new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(TestApps.app(), SettingsActivity.class));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The shortcut carries the app name, an intent back to this activity and the launcher icon
        // resource.
        assertEquals(activity.getString(R.string.app_name), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SettingsActivity.class.getName(), target.getComponent().getClassName());
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(activity.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extrasPickScreenTitleAndDoneIconAndHomeCloses() {
        // res_id picks the screen, title_res_id the toolbar title, and show_done_ic swaps the
        // navigation icon for a done tick.
        Intent intent = new Intent(TestApps.app(), SettingsActivity.class).putExtra("res_id", R.xml.screen_seekbar_preferences)
                .putExtra("title_res_id", R.string.pick_apps).putExtra("show_done_ic", true);
        SettingsActivity activity = open(intent);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.pick_apps), toolbar.getTitle().toString());
        assertEquals(R.drawable.ic_done_black_24dp, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        // The seek-bar screen replaces the main one, so its preference is there and the how-to row
        // is not.
        assertNotNull(((PreferenceFragmentCompat) fragment(activity)).findPreference("seek_app"));
        assertNull(row(activity, R.string.preference_how_to));

        // The home item closes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
