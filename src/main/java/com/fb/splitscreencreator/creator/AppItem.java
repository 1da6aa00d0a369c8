/*
 * Describes one launchable app activity for the picker: its component, label, resolve info and
 * usage fields. It can travel in a Parcel, builds an explicit main-action Intent for its
 * component, and draws its icon through IconCache.
 */
package com.fb.splitscreencreator.creator;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class AppItem implements android.os.Parcelable, PickItem {
    /**
     * Case-insensitive by lowercasing both labels, so "maps" and "Maps" compare as equal.
     */
    public static Comparator<AppItem> labelComparator = new Comparator<AppItem>() {
        public final int compare(AppItem a, AppItem b) {
            return a.label.toLowerCase().compareTo(b.label.toLowerCase());
        }
    };

    public long timestamp;
    public ComponentName component;
    public String label;
    public ResolveInfo resolveInfo;
    public String category;
    public int flags = 0;
    public long lastUsedTime;
    public long launchCount;

    public AppItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means changing
     * both methods in step.
     */
    protected AppItem(Parcel in) {
        timestamp = in.readLong();
        component = in.readParcelable(ComponentName.class.getClassLoader());
        label = in.readString();
        resolveInfo = in.readParcelable(ResolveInfo.class.getClassLoader());
        category = in.readString();
        flags = in.readInt();
        lastUsedTime = in.readLong();
        launchCount = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeParcelable(component, flags);
        dest.writeString(label);
        dest.writeParcelable(resolveInfo, flags);
        dest.writeString(category);
        // The parameter flags shadows the field, so this.flags is needed to write the item's own
        // flags rather than the parcel flags.
        dest.writeInt(this.flags);
        dest.writeLong(lastUsedTime);
        dest.writeLong(launchCount);
    }

    public static final Parcelable.Creator<AppItem> CREATOR = new Parcelable.Creator<AppItem>() {
        public AppItem createFromParcel(Parcel in) {
            return new AppItem(in);
        }

        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };

    /**
     * Goes through toIntent, so component must be set or this throws.
     */
    public String getPackageName() {
        return toIntent().getComponent().getPackageName();
    }


    @Override
    public Intent toIntent() {
        // ACTION_MAIN with an explicit component and matching package targets exactly this
        // activity.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setComponent(component);
        launchIntent.setPackage(component.getPackageName());
        return launchIntent;
    }

    @Override
    public Drawable loadIcon(IconCache cache) {
        // The bitmap comes from IconCache, which keys by package name, so activities of one
        // package share a single icon.
        return new BitmapDrawable(cache.getContext().getResources(), cache.getIcon(this));
    }

    @Override
    public String getLabel() {
        return label;
    }
}
