/*
 * Finds installed icon packs and, for a chosen pack, reads its appfilter XML. From it, it maps
 * component strings to drawable names and collects background, overlay and mask images plus a
 * scale factor. listIconPacks queries activities in two launcher theme categories and keeps the
 * packs that ship an appfilter and set a config_iconpack bool to true. loadIconPack sets the
 * resources field that loadDrawable, getIcon and composeIcon read when they look up drawables, so
 * it has to run first. getIcon turns a component string into a drawable name and loadDrawable
 * turns that name into a Drawable, while composeIcon layers any drawable through IconComposer.
 */
package com.fb.companion.iconpack;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.fb.companion.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A class for interacting with and loading icon packs.
 */
public class IconPack {

    public static String NO_ICON_PACK = "iconpack.none";
    public static String ACTION_APP_DRAWER = ":LAUNCHER_ACTION_APP_DRAWER";
    public static String BROWSER = ":BROWSER";
    public static String SMS = ":SMS";
    public static String CALCULATOR = ":CALCULATOR";
    public static String CALENDAR = ":CALENDAR";
    public static String CAMERA = ":CAMERA";
    public static String CLOCK = ":CLOCK";
    public static String CONTACTS = ":CONTACTS";
    public static String EMAIL = ":EMAIL";
    public static String GALLERY = ":GALLERY";
    public static String PHONE = ":PHONE";

    /**
     * Maps an appfilter item's component attribute to its drawable resource name; the first entry
     * for a component wins.
     */
    private HashMap<String, String> componentMap = new HashMap<>();
    /**
     * Resource ids of the iconback, iconupon and iconmask images, in document order; composeIcon
     * uses only the first id of each list.
     */
    private ArrayList<Integer> backIds = new ArrayList<>();
    private ArrayList<Integer> uponIds = new ArrayList<>();
    private ArrayList<Integer> maskIds = new ArrayList<>();
    /**
     * Set from the scale tag's factor attribute. It stays 0 if the appfilter has no scale tag, and
     * becomes 0.75 if the factor does not parse.
     */
    private float scale;

    /**
     * Label, package and icon used to show the pack in the picker; packageName also scopes every
     * resource lookup.
     */
    public String label;
    public Drawable icon;
    public String packageName;

    /**
     * The pack's Resources, set by loadIconPack and null until then.
     */
    private Resources resources;

    /**
     * Creates an icon pack entry.
     */
    public IconPack(String label, String packageName, Drawable icon) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
    }

    /**
     * Returns the list of available icon packs installed on the device,
     * preceded by the given default entry if its package name is not null.
     */
    public static ArrayList<IconPack> listIconPacks(Context c, String defaultPackage, String defaultLabel, int defaultIcon) {
        ArrayList<IconPack> iconPacks = new ArrayList<>();

        // The default entry comes first and is added only when defaultPackage is not null. A
        // defaultIcon of 0 leaves the entry without an icon.
        if (defaultPackage != null) {
            Drawable icon = null;
            if (defaultIcon != 0) {
                icon = c.getResources().getDrawable(defaultIcon);
            }
            iconPacks.add(new IconPack(defaultLabel, defaultPackage, icon));
        }
        PackageManager pm = c.getPackageManager();
        Intent filter = new Intent(Intent.ACTION_MAIN);
        // Packs are found through two launcher theme categories, and both result lists are joined.
        // An activity that carries both categories appears twice and is added twice.
        filter.addCategory("com.anddoes.launcher.THEME");
        Intent filter2 = new Intent(Intent.ACTION_MAIN);
        filter2.addCategory("com.novalauncher.THEME");

        List<ResolveInfo> list = pm.queryIntentActivities(filter, 0);
        list.addAll(pm.queryIntentActivities(filter2, 0));

        for (int i = 0; i < list.size(); i++) {
            String packageName = list.get(i).activityInfo.applicationInfo.packageName;
            String label = "";
            boolean showIconPack = false;
            Drawable icon = null;

            try {
                // Any failure here (missing package, missing bool, label cast) leaves label empty
                // or showIconPack false, so the pack is skipped.
                Resources resources = pm.getResourcesForApplication(packageName);
                boolean xmlFound = false;
                try {
                    // Looks for appfilter.xml in the assets first and falls back to an xml
                    // resource named appfilter.
                    resources.getAssets().open("appfilter.xml").close();
                    xmlFound = true;
                } catch (IOException e) {
                    int identifier = resources.getIdentifier("appfilter", "xml", packageName);
                    if (identifier != 0) xmlFound = true;
                }
                if (xmlFound) {

                    label = (String) list.get(i).loadLabel(pm);
                    // A pack without a config_iconpack bool gets identifier 0, getBoolean throws,
                    // and the catch skips the pack.
                    showIconPack = resources.getBoolean(resources.getIdentifier("config_iconpack", "bool", packageName));
                    icon = list.get(i).loadIcon(pm);
                }
            } catch (Exception ex) {
                // packs that fail to load are skipped
            }
            // A pack is kept only when its label is non-empty and its flag is true.
            if (!label.equals("") && showIconPack) {
                iconPacks.add(new IconPack(label, packageName, icon));
            }
        }

        return iconPacks;
    }

    /**
     * Compose the given Drawable as an icon based on the current icon pack.
     */
    public Drawable composeIcon(Context c, Drawable drawable) {
        Drawable result = null;
        // Despite its name, the flag also counts mask ids. Composition runs if any of the three
        // lists has an id; otherwise the drawable is returned unchanged.
        boolean hasUpOrBack = backIds.size() > 0 || uponIds.size() > 0 || maskIds.size() > 0;
        if (hasUpOrBack) {
            // Only the first id of each list is used, and scale is passed as the factor. A null
            // from composite, for example when scale is still 0, is returned as is.
            Drawable upon = uponIds.size() > 0 ? BitmapUtils.getDrawable(uponIds.get(0), resources) : null;
            Drawable back = backIds.size() > 0 ? BitmapUtils.getDrawable(backIds.get(0), resources) : null;
            Drawable mask = maskIds.size() > 0 ? BitmapUtils.getDrawable(maskIds.get(0), resources) : null;
            result = IconComposer.composite(c, drawable, back, upon, scale, mask);
        } else {
            result = drawable;
        }
        return result;
    }

    /**
     * Loads the drawable with the given resource name from the icon pack.
     */
    public Drawable loadDrawable(String resourceName) {
        // Returns null for a null name or for a name with no drawable resource in this pack.
        if (resourceName != null) {
            int resId = resources.getIdentifier(resourceName, "drawable", packageName);
            if (resId != 0) {
                return BitmapUtils.getDrawable(resId, resources);
            }
        }
        return null;
    }

    /**
     * Parses the icon pack's appfilter and loads its component-to-drawable mapping.
     */
    public IconPack loadIconPack(Context c) {
        // Stores every item mapping without checking that its drawable exists.
        return loadIconPack(c, false);
    }

    /**
     * Parses the icon pack's appfilter and loads its component-to-drawable mapping.
     */
    public IconPack loadIconPack(Context c, boolean useFastLoad) {
        // Here the xml resource named appfilter takes priority over the assets file that
        // listIconPacks checks first. An assets file is parsed as UTF-8 with a namespace-aware
        // parser.
        XmlPullParser xpp = null;
        InputStream appfilterstream = null;
        PackageManager pm = c.getPackageManager();
        try {
            try {
                resources = pm.getResourcesForApplication(packageName);
                int resource_id = resources.getIdentifier("appfilter", "xml", packageName);

                if (resource_id != 0) {
                    xpp = resources.getXml(resource_id);
                } else {
                    appfilterstream = resources.getAssets().open("appfilter.xml");
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xpp = factory.newPullParser();
                    xpp.setInput(appfilterstream, "UTF-8");
                }
            } catch (Exception ex) {
                // setup failures are ignored; a parser created before the failure is still used
            }

            // With no parser nothing is read, and the pack keeps its empty map and lists.
            if (xpp != null) {
                // Only START_TAG events are handled; the loop runs until END_DOCUMENT.
                for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            int resId = 0;
                            String component = null;
                            String drawable = null;
                            switch (xpp.getName()) {
                                // Every non-empty attribute value of iconback, whatever the
                                // attribute is called, is looked up as a drawable name. For
                                // example, img1="a" img2="b" adds both ids, and names that do not
                                // resolve are skipped.
                                case "iconback":
                                    int cnt = xpp.getAttributeCount();
                                    if (cnt > 0) {
                                        for (int i = 0; i < cnt; i++) {
                                            String r = xpp.getAttributeValue(i);
                                            if (!TextUtils.isEmpty(r)) {
                                                resId = resources.getIdentifier(r, "drawable", packageName);
                                                if (resId != 0) backIds.add(resId);
                                            }
                                        }
                                    }
                                    break;
                                // Same as iconback, but fills uponIds.
                                case "iconupon":
                                    cnt = xpp.getAttributeCount();
                                    if (cnt > 0) {
                                        for (int i = 0; i < cnt; i++) {
                                            String r = xpp.getAttributeValue(i);
                                            if (!TextUtils.isEmpty(r)) {
                                                resId = resources.getIdentifier(r, "drawable", packageName);
                                                if (resId != 0) uponIds.add(resId);
                                            }
                                        }
                                    }
                                    break;
                                // Same as iconback, but fills maskIds.
                                case "iconmask":
                                    cnt = xpp.getAttributeCount();
                                    if (cnt > 0) {
                                        for (int i = 0; i < cnt; i++) {
                                            String r = xpp.getAttributeValue(i);
                                            if (!TextUtils.isEmpty(r)) {
                                                resId = resources.getIdentifier(r, "drawable", packageName);
                                                if (resId != 0) maskIds.add(resId);
                                            }
                                        }
                                    }
                                    break;
                                case "scale":
                                    // Reads factor with no namespace. An empty or missing value
                                    // leaves scale as it was, and a later scale tag overwrites an
                                    // earlier one.
                                    String factor = xpp.getAttributeValue(null, "factor");
                                    if (!TextUtils.isEmpty(factor)) {
                                        try {
                                            scale = Float.parseFloat(factor);
                                        } catch (Exception ex) {
                                            // invalid scale value, so fall back to 0.75
                                            scale = 0.75f;
                                        }
                                    }
                                    break;
                                case "item":
                                    component = xpp.getAttributeValue(null, "component");
                                    drawable = xpp.getAttributeValue(null, "drawable");

                                    // Both attributes are required, and a component already mapped
                                    // keeps its first drawable.
                                    if (component != null && drawable != null && !componentMap.containsKey(component)) {
                                        // With fast load, names that do not resolve to a drawable
                                        // are dropped now. Otherwise names are stored unchecked,
                                        // and a missing drawable shows up later as null from
                                        // loadDrawable.
                                        if (useFastLoad) {
                                            resId = resources.getIdentifier(drawable, "drawable", packageName);
                                            if (resId != 0) {
                                                componentMap.put(component, drawable);
                                            }
                                        } else {
                                            componentMap.put(component, drawable);
                                        }
                                    }
                                    break;
                            }
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            // A parse error stops reading but keeps everything collected so far, because the
            // method still returns this.
            Log.d("debug", "IconPackXml: " + ex.getMessage());
        } finally {
            try {
                if (appfilterstream != null) appfilterstream.close();
            } catch (IOException ignored) {
            }
        }
        // Returns this so calls can chain, as in new IconPack(label, pkg,
        // icon).loadIconPack(c).getIcon(key).
        return this;
    }

    /**
     * Returns the icon for the provided component String.
     * A component looks something like: ComponentInfo{com.Project/com.Activity}
     */
    public Drawable getIcon(String componentString) {
        String drw = null;
        if (componentMap.containsKey(componentString)) {
            drw = componentMap.get(componentString);
        }
        // When the exact lookup fails, this falls back to the first key with the same package, in
        // HashMap iteration order. For example, a key for com.a/com.a.Other matches
        // ComponentInfo{com.a/com.a.Main}. When a package has several keys, which one wins is not
        // fixed.
        if (drw == null || drw.isEmpty()) {
            for (String key : componentMap.keySet()) {
                ComponentName original = null;
                if (key.startsWith("ComponentInfo{")) {
                    // Strips the ComponentInfo{ prefix and the final character, then parses
                    // package/class. Keys not in this form never match.
                    original = ComponentName.unflattenFromString(key.substring("ComponentInfo{".length(), key.length() - 1));
                }

                ComponentName provided = null;

                // A componentString without the prefix never matches, so drw stays null and null
                // is returned.
                if (componentString.startsWith("ComponentInfo{")) {
                    provided = ComponentName.unflattenFromString(componentString.substring("ComponentInfo{".length(), componentString.length() - 1));
                }

                if (original != null && provided != null && original.getPackageName().equals(provided.getPackageName())) {
                    drw = componentMap.get(key);
                    break;
                }
            }
        }
        // A null or unresolved name makes loadDrawable return null.
        return loadDrawable(drw);
    }
}
