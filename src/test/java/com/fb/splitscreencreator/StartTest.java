/*
 * Walks the app's launcher entry: ShortcutSettingsActivity forwards to SettingsActivity and
 * finishes, and the forwarded intent then builds the settings screen. The screen is laid out at
 * phone size before its toolbar title and row texts are read, printed, compared with the app name
 * and a fixed row list, and saved as a PNG.
 */
package com.fb.splitscreencreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * The app's start as a user makes it: the launcher entry, then the settings screen it opens.
 * Prints the title and rows and writes a screenshot (the README's start command runs this alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherEntryOpensSettingsScreenWithItsRows() throws Exception {
        // Registered before any activity is built, so a billing bind made while the settings
        // screen starts finds a service.
        TestApps.installBillingStandIn();
        ShortcutSettingsActivity launcher = Robolectric.buildActivity(ShortcutSettingsActivity.class).setup().get();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        // Drains posted work before layout so rows it adds or changes are in place when read.
        TestApps.idle();
        View root = TestApps.layOut(settings);
        CharSequence title = ((Toolbar) settings.findViewById(R.id.toolbar)).getTitle();
        // Collects only visible TextViews with the title id under the content layout, in child
        // order.
        List<String> rows = TestApps.texts(settings.findViewById(R.id.layout_content), android.R.id.title);

        System.out.println("Title: " + title);
        for (String row : rows) {
            System.out.println("  " + row);
        }
        // The screenshot system property overrides the output path; a relative path lands in the
        // working directory.
        String shot = System.getProperty("screenshot", "screenshot.png");
        TestApps.screenshot(root, shot);
        System.out.println("Screenshot: " + shot);

        assertEquals(settings.getString(R.string.app_name), title.toString());
        // The comparison is element by element, so both the row texts and their order must match.
        assertEquals(Arrays.asList("Settings", "How to use", "Accessibility service", "Icon theme", "Hide app icon",
                "Get pro", "About", "More apps by the author", "Rate this app", "Another app by the author",
                "Send an email", "Licenses"), rows);
    }
}
