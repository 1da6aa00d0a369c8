/*
 * Parcelable picker entry for a shortcut: a label, the Intent to launch, and an icon given either
 * as a bitmap or as a resource in another package. It is built with chained setters, as
 * ShortcutHelper.parseShortcut does.
 */
package com.fb.splitscreencreator.creator;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.fb.companion.util.BitmapUtils;

public class ShortcutInfo implements android.os.Parcelable, PickItem {
    public Intent.ShortcutIconResource iconResource;
    public Bitmap icon;
    public String label;
    public Intent intent;

    public ShortcutInfo() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected ShortcutInfo(Parcel in) {
        iconResource = in.readParcelable(Intent.ShortcutIconResource.class.getClassLoader());
        icon = in.readParcelable(Bitmap.class.getClassLoader());
        label = in.readString();
        intent = in.readParcelable(Intent.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(iconResource, flags);
        dest.writeParcelable(icon, flags);
        dest.writeString(label);
        dest.writeParcelable(intent, flags);
    }

    public static final Parcelable.Creator<ShortcutInfo> CREATOR = new Parcelable.Creator<ShortcutInfo>() {
        public ShortcutInfo createFromParcel(Parcel in) {
            return new ShortcutInfo(in);
        }

        public ShortcutInfo[] newArray(int size) {
            return new ShortcutInfo[size];
        }
    };

    @Override
    public Intent toIntent() {
        // Returns the stored Intent itself, so changes made by a caller reach this item.
        return intent;
    }

    @Override
    public Drawable loadIcon(IconCache cache) {
        Bitmap icon = null;
        // A supplied bitmap wins; the icon resource is consulted only when there is none.
        if (this.icon != null) icon = this.icon;

        if (icon == null && iconResource != null) {
            try {
                Resources res = cache.getContext().getPackageManager().getResourcesForApplication(iconResource.packageName);
                // The drawable is looked up by name in the owning package's resources; an unknown
                // name or package throws, the exception is caught, and the item ends up with no
                // icon.
                int id = res.getIdentifier(iconResource.resourceName, "drawable", iconResource.packageName);
                icon = BitmapUtils.drawableToBitmap(res.getDrawable(id));
            } catch (Exception e) {
            }
        }

        // Null when neither source gave a bitmap.
        BitmapDrawable drawable = null;
        if (icon != null) {
            drawable = new BitmapDrawable(cache.getContext().getResources(), icon);
        }
        return drawable;
    }

    /**
     * Each setter returns this so calls can be chained.
     */
    public ShortcutInfo setIconResource(Intent.ShortcutIconResource iconResource) {
        this.iconResource = iconResource;
        return this;
    }

    public ShortcutInfo setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public ShortcutInfo setIcon(Bitmap icon) {
        this.icon = icon;
        return this;
    }

    public ShortcutInfo setLabel(String label) {
        this.label = label;
        return this;
    }


    @Override
    public String getLabel() {
        return label;
    }
}
