/*
 * Runs the split-screen launch path under Robolectric. ShortcutActivity reads a package pair or
 * two intent URIs, and with SplitScreenService connected it holds the two intents, starts
 * SplitActivity adjacent as an anchor and finishes. The service then needs two window events in
 * order: one from its own package toggles split screen, and then one from the system UI starts
 * SplitActivity with the held pair. SplitActivity launches both apps and finishes. Each test
 * installs two launcher apps first, and a connected service is destroyed afterwards, which clears
 * the static running flag.
 */
package com.fb.splitscreencreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The Config below puts HostedAccessibilityService in place of AccessibilityService's service-info
 * accessors for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SplitScreenTest.HostedAccessibilityService.class)
public class SplitScreenTest {

    /** The host's part: the system hands a connected service its info; Robolectric has no system. */
    @Implements(AccessibilityService.class)
    public static class HostedAccessibilityService extends ShadowAccessibilityService {
        /**
         * Starts as an empty info, so a service that reads its info before setting one gets an
         * object rather than null; setServiceInfo replaces it, so the service reads back what it
         * wrote.
         */
        private AccessibilityServiceInfo info = new AccessibilityServiceInfo();

        @Implementation
        protected AccessibilityServiceInfo getServiceInfo() {
            return info;
        }

        @Implementation
        protected void setServiceInfo(AccessibilityServiceInfo info) {
            this.info = info;
        }
    }

    private ComponentName left;
    private ComponentName right;
    /**
     * Set only by connect, so it stays null in tests that never connect the service; stopService
     * relies on that.
     */
    private ServiceController<SplitScreenService> service;

    @Before
    public void installApps() {
        left = TestApps.installLauncherApp("com.example.left", "Left");
        right = TestApps.installLauncherApp("com.example.right", "Right");
    }

    @After
    public void stopService() {
        // Skips tests without a service, and the one test that destroys its own service clears the
        // field first so it is not destroyed twice.
        if (service != null) {
            service.destroy();
        }
    }

    private SplitScreenService connect() {
        // create() alone does not connect an accessibility service here, so onServiceConnected is
        // called by hand; after it the static isRunning flag is true.
        service = Robolectric.buildService(SplitScreenService.class).create();
        service.get().onServiceConnected();
        return service.get();
    }

    private ShortcutActivity shortcut(Intent extras) {
        // The extras are copied onto an explicit intent, and setup() runs the launch lifecycle, so
        // whatever the activity decides on start has happened when this returns.
        Intent intent = new Intent(TestApps.app(), ShortcutActivity.class).putExtras(extras);
        return Robolectric.buildActivity(ShortcutActivity.class, intent).setup().get();
    }

    private static Intent pkgs(String pkg1, String pkg2) {
        return new Intent().putExtra("pkg1", pkg1).putExtra("pkg2", pkg2);
    }

    private void event(SplitScreenService running, String pkg) {
        // Only the event type and package name are set, because the service's choices in these
        // tests turn on the package alone.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        running.onAccessibilityEvent(event);
    }

    private Intent nextStarted() {
        // Each call takes one started intent off the application's queue and returns null once it
        // is empty, so assertNull means nothing further was started.
        return shadowOf(TestApps.app()).getNextStartedActivity();
    }

    @Test
    public void withoutTheServiceTheShortcutOffersTheAccessibilitySettings() {
        // No service is connected, so the shortcut does not launch; the button opens the system
        // accessibility settings and the activity stays open for the user to come back to.
        ShortcutActivity activity = shortcut(pkgs(left.getPackageName(), right.getPackageName()));
        activity.findViewById(R.id.accessibilityOptionsButton).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shortcutOpensBothAppsSideBySide() {
        SplitScreenService running = connect();
        // The flag flips back to false on destroy, which the end of this test checks.
        assertTrue(SplitScreenService.isRunning);

        ShortcutActivity activity = shortcut(pkgs(left.getPackageName(), right.getPackageName()));
        assertTrue(activity.isFinishing());
        // pkg2 becomes the first intent, pkg1 the second
        assertEquals(right.getPackageName(), activity.firstIntent.getPackage());
        assertEquals(left.getPackageName(), activity.secondIntent.getPackage());
        // The anchor goes out at once, before any accessibility event, as SplitActivity with the
        // launch-adjacent flag.
        Intent anchor = nextStarted();
        assertEquals(SplitActivity.class.getName(), anchor.getComponent().getClassName());
        assertTrue((anchor.getFlags() & Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT) != 0);
        // Drains the main looper so work the shortcut posted has run before the events arrive.
        TestApps.idle();

        // stage 1: only a window of this app toggles split screen
        event(running, "com.android.systemui");
        // Neither the system UI nor another app counts before the toggle, so order matters: the
        // same system UI event later launches the pair.
        event(running, "com.example.other");
        assertEquals(Collections.emptyList(), shadowOf(running).getGlobalActionsPerformed());
        event(running, running.getPackageName());
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN),
                shadowOf(running).getGlobalActionsPerformed());
        // stage 2: only the system UI's window launches the pair
        event(running, "com.example.other");
        assertNull(nextStarted());
        // The pair intent carries the held first intent as "intent" and the second as "intent2".
        event(running, "com.android.systemui");
        Intent pair = nextStarted();
        assertEquals(SplitActivity.class.getName(), pair.getComponent().getClassName());
        assertEquals(right.getPackageName(), ((Intent) pair.getParcelableExtra("intent")).getPackage());
        assertEquals(left.getPackageName(), ((Intent) pair.getParcelableExtra("intent2")).getPackage());
        // the sequence is over: a further system UI window starts nothing
        event(running, "com.android.systemui");
        assertNull(nextStarted());

        // Building SplitActivity from the pair intent starts both apps and finishes it.
        SplitActivity split = Robolectric.buildActivity(SplitActivity.class, pair).setup().get();
        // the most recent first: the held first app, launched after the second
        assertEquals(right.getPackageName(), nextStarted().getPackage());
        Intent second = nextStarted();
        assertEquals(left.getPackageName(), second.getPackage());
        assertTrue((second.getFlags() & Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT) != 0);
        assertTrue(split.isFinishing());

        // Destroyed here so the flag can be checked; the field is cleared so stopService does
        // nothing.
        service.destroy();
        service = null;
        assertFalse(SplitScreenService.isRunning);
    }

    @Test
    public void eventsBeforeATriggerDoNothing() {
        // No shortcut has run, so the toggle event and the system UI event both find nothing held
        // and do nothing.
        SplitScreenService running = connect();
        event(running, running.getPackageName());
        event(running, "com.android.systemui");
        assertEquals(Collections.emptyList(), shadowOf(running).getGlobalActionsPerformed());
        assertNull(nextStarted());
    }

    @Test
    public void chromeOrThePlayStoreAsTheSecondAppFlipsThePair() {
        // Installed as a launcher app so the shortcut can resolve the package.
        TestApps.installLauncherApp("com.android.chrome", "Chrome");
        SplitScreenService running = connect();
        // pkg1 is chrome and pkg2 is left; the usual swap would make left the first intent and
        // chrome the second, before the service's own handling.
        shortcut(pkgs("com.android.chrome", left.getPackageName()));
        // Discards the anchor so the next started intent read is the pair.
        nextStarted();
        TestApps.idle();
        event(running, running.getPackageName());
        event(running, "com.android.systemui");
        Intent pair = nextStarted();
        // first = left (pkg2), second = chrome (pkg1): chrome is flipped into "intent"
        assertEquals("com.android.chrome", ((Intent) pair.getParcelableExtra("intent")).getPackage());
        assertEquals(left.getPackageName(), ((Intent) pair.getParcelableExtra("intent2")).getPackage());
    }

    @Test
    public void aMissingAppShowsNotInstalledAndStartsNoSplit() {
        connect();
        // The service is connected, yet one unresolvable package is enough to show the toast,
        // start nothing and finish.
        ShortcutActivity activity = shortcut(pkgs(left.getPackageName(), "com.example.missing"));
        assertEquals(activity.getString(R.string.not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uriShortcutsRefuseNonExportedActivitiesAndDropSelectorAndGrants() {
        connect();
        // Not exported, answering MAIN with no category, so it can be named by component but not
        // launched from outside its app.
        ComponentName hidden = TestApps.installApp("com.example.hidden", "Hidden", false, Intent.ACTION_MAIN, null);
        Intent exported = new Intent(Intent.ACTION_MAIN).setComponent(left);
        // A selector and both URI grant flags are added so the accepted case can show which parts
        // parsing keeps.
        exported.setSelector(new Intent(Intent.ACTION_VIEW, Uri.parse("content://x")));
        exported.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent notExported = new Intent(Intent.ACTION_MAIN).setComponent(hidden);

        // One refused URI rejects the whole shortcut: firstIntent stays null and neither app is
        // launched.
        ShortcutActivity refused = shortcut(new Intent()
                .putExtra("intent1_uri", exported.toUri(0)).putExtra("intent2_uri", notExported.toUri(0)));
        assertNull(refused.firstIntent);
        assertEquals(refused.getString(R.string.not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Both URIs name exported activities; intent2_uri becomes firstIntent and intent1_uri
        // secondIntent, the same swap as the package extras.
        ShortcutActivity accepted = shortcut(new Intent()
                .putExtra("intent1_uri", exported.toUri(0)).putExtra("intent2_uri", new Intent(Intent.ACTION_MAIN).setComponent(right).toUri(0)));
        assertEquals(right, accepted.firstIntent.getComponent());
        Intent parsed = accepted.secondIntent;
        assertEquals(left, parsed.getComponent());
        assertNull(parsed.getSelector());
        // Both grant bits are cleared while FLAG_ACTIVITY_NEW_TASK survives, so parsing strips
        // flags selectively rather than resetting them.
        assertEquals(0, parsed.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertTrue((parsed.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bareSplitActivityStaysAsTheAnchor() {
        // With no pair extras, SplitActivity starts nothing and stays open, as it does when
        // launched as the anchor.
        SplitActivity split = Robolectric.buildActivity(SplitActivity.class).setup().get();
        assertFalse(split.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void splitActivityRefusesThisAppsOwnNonExportedActivities() {
        // IntroActivity belongs to this app and, as the assertions show, is refused; the activity
        // starts neither intent and removes the "intent" extra from its own intent.
        Intent own = new Intent(TestApps.app(), IntroActivity.class);
        Intent other = new Intent(Intent.ACTION_MAIN).setComponent(left);
        Intent pair = new Intent(TestApps.app(), SplitActivity.class).putExtra("intent", own).putExtra("intent2", other);
        SplitActivity split = Robolectric.buildActivity(SplitActivity.class, pair).setup().get();
        assertNull(nextStarted());
        assertFalse(split.getIntent().hasExtra("intent"));

        // ShortcutActivity is this app's own activity too but is accepted, so both it and the
        // second app are started, in that order.
        Intent exportedOwn = new Intent(TestApps.app(), ShortcutActivity.class);
        pair = new Intent(TestApps.app(), SplitActivity.class).putExtra("intent", exportedOwn).putExtra("intent2", other);
        Robolectric.buildActivity(SplitActivity.class, pair).setup();
        assertEquals(ShortcutActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(left, nextStarted().getComponent());
    }
}
