/*
 * Stands in for the device around the app under Robolectric: it registers apps and their intent
 * filters with the shadow package manager, binds a billing service, serves icon-pack resources,
 * pumps the main looper and lays views out. Installed apps and icon packs go into shared shadow
 * state, so they must be set up before the code that queries them runs. waitFor pairs sleeping
 * with looper idling so background loads can post their results. layOut has to run before texts
 * sees RecyclerView rows and before screenshot, which takes its size from the laid-out root view.
 */
package com.fb.splitscreencreator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.FileOutputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the device does around the app in the tests: installed apps, the billing service, layout. */
public final class TestApps {
    /**
     * Action of the bind intent, registered together with the com.android.vending package in
     * installBillingStandIn.
     */
    public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    private TestApps() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ShadowPackageManager packages() {
        return shadowOf(app().getPackageManager());
    }

    /** Binds the unpaid billing stand-in where the billing library looks for Google Play's service. */
    public static void installBillingStandIn() {
        // The intent is registered twice: as a resolvable service, so queries for it find one, and
        // as a bind target, so bindService connects to the BillingServiceStandIn binder.
        Intent bind = new Intent(BILLING_BIND).setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        packages().addResolveInfoForIntent(bind, info);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", info.serviceInfo.name), new BillingServiceStandIn());
    }

    /** Installs an app whose activity answers the given action and category (MAIN/LAUNCHER by default). */
    public static ComponentName installApp(String pkg, String label, boolean exported, String action, String category) {
        // One activity per package, named from it: com.example.left gives
        // com.example.left.MainActivity.
        ComponentName component = new ComponentName(pkg, pkg + ".MainActivity");
        // Installing the same package again reuses this activity and overwrites its exported flag
        // and labels.
        ActivityInfo activity = packages().addActivityIfNotPresent(component);
        activity.exported = exported;
        activity.nonLocalizedLabel = label;
        // The label is set on both the activity and its application so either lookup returns it.
        activity.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(action);
        // A null category leaves the filter with DEFAULT only, which is how a create-shortcut
        // provider is installed.
        if (category != null) {
            filter.addCategory(category);
        }
        // DEFAULT is added because implicit startActivity resolution matches only filters that
        // carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages().addIntentFilterForActivity(component, filter);
        return component;
    }

    public static ComponentName installLauncherApp(String pkg, String label) {
        return installApp(pkg, label, true, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets background tasks run and their results reach the main thread until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, about five seconds, and returns quietly if the condition never
        // holds, so callers assert afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Sleeping lets background threads progress; idling then runs what they posted to the
            // main thread.
            idle();
        }
    }

    /** Installs an icon pack (an apps' theme activity) whose resources are the given appfilter and drawables. */
    public static IconPackResources installIconPack(String pkg, String label, String appfilter, boolean config) {
        // Registered like an app, with the theme category under MAIN, so a search for that
        // category finds the pack.
        installApp(pkg, label, true, Intent.ACTION_MAIN, "com.anddoes.launcher.THEME");
        IconPackResources resources = new IconPackResources(appfilter, config);
        // Shadow resources are kept per package, so lookups for the pack's package return this
        // object.
        ShadowPackageManager.resources.put(pkg, resources);
        return resources;
    }

    /** An icon pack's resources: its appfilter xml, config_iconpack, and solid 4x4 drawables by name. */
    public static class IconPackResources extends Resources {
        /**
         * Ids are fixed and apart: the two named resources each have one, and drawables count up
         * from FIRST_DRAWABLE.
         */
        private static final int APPFILTER = 0x7f7e0001;
        private static final int CONFIG = 0x7f7e0002;
        private static final int FIRST_DRAWABLE = 0x7f7f0000;
        private final String appfilter;
        private final boolean config;
        /**
         * Insertion order gives each drawable its index: with "back" then "alpha", "back" is
         * FIRST_DRAWABLE and "alpha" FIRST_DRAWABLE + 1. getIdentifier and getDrawable both depend
         * on this.
         */
        private final Map<String, Integer> colors = new LinkedHashMap<>();

        IconPackResources(String appfilter, boolean config) {
            super(app().getAssets(), app().getResources().getDisplayMetrics(), app().getResources().getConfiguration());
            this.appfilter = appfilter;
            this.config = config;
        }

        /**
         * Returns itself for chaining; putting the same name again changes its colour but keeps
         * its original index.
         */
        public IconPackResources drawable(String name, int color) {
            colors.put(name, color);
            return this;
        }

        @Override
        public int getIdentifier(String name, String type, String pkg) {
            if (type.equals("xml") && name.equals("appfilter")) {
                // A pack built with a null appfilter reports it as absent with 0, the Resources
                // value for not found.
                return appfilter == null ? 0 : APPFILTER;
            }
            if (type.equals("bool") && name.equals("config_iconpack")) {
                // The config id is returned whether the flag is true or false; getBoolean supplies
                // the value.
                return CONFIG;
            }
            int index = new ArrayList<>(colors.keySet()).indexOf(name);
            // Only the drawable type is served by name; an unknown name or another type yields 0.
            return type.equals("drawable") && index >= 0 ? FIRST_DRAWABLE + index : 0;
        }

        @Override
        public boolean getBoolean(int id) {
            if (id != CONFIG) {
                // Any id other than CONFIG fails the way a missing resource does.
                throw new NotFoundException();
            }
            return config;
        }

        @Override
        public Drawable getDrawable(int id, Theme theme) {
            List<Integer> list = new ArrayList<>(colors.values());
            // The id must fall within the registered drawables, counted from FIRST_DRAWABLE.
            if (id < FIRST_DRAWABLE || id - FIRST_DRAWABLE >= list.size()) {
                throw new NotFoundException();
            }
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            // A single-colour bitmap lets tests identify the drawable by reading any one pixel.
            bitmap.eraseColor(list.get(id - FIRST_DRAWABLE));
            return new BitmapDrawable(this, bitmap);
        }

        @Override
        public XmlResourceParser getXml(int id) {
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                // The id is ignored and the appfilter text is parsed fresh on each call, so every
                // caller gets a new parser at the start.
                parser.setInput(new StringReader(appfilter));
                // The proxy forwards every call to the pull parser, which has no close method, so
                // close returns null without forwarding.
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{XmlResourceParser.class},
                        (proxy, method, args) -> method.getName().equals("close") ? null : method.invoke(parser, args));
            } catch (Exception e) {
                // Any failure while creating or feeding the parser, a null appfilter among them,
                // surfaces as a missing resource.
                throw new NotFoundException(e.getMessage());
            }
        }
    }

    /** Measures and lays out the activity's window at a phone's size, as the screen would. */
    public static View layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact 1080 by 1920 specs force that size whatever the views request, so results do not
        // vary with the display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** The texts of every shown view with the given id, in drawing order. */
    public static List<String> texts(View view, int id) {
        List<String> result = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        // The view itself is added before its children, which gives drawing order for nested
        // layouts.
        if (view.getId() == id && view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                result.addAll(texts(group.getChildAt(i), id));
            }
        }
        return result;
    }

    public static void screenshot(View root, String path) throws Exception {
        // Takes its size from the last layout; a root that was never laid out has zero size, and
        // Bitmap.createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
