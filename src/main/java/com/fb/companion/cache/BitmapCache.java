/*
 * An LRU bitmap cache keyed by string, with sizes counted in kilobytes. The default capacity is
 * one fifteenth of the maximum heap. Each entry's cost comes from sizeOf, which picks the byte
 * count the running API level supports. Callers normally share the lazily created instance from
 * getInstance. Subclasses can react to removals through onBitmapRemoved.
 */
package com.fb.companion.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class BitmapCache extends LruCache<String, Bitmap> {
    private static BitmapCache instance;

    public BitmapCache(int initialSize) {
        super(initialSize);
    }

    public static BitmapCache createDefault() {
        // The budget is in KB, to match sizeOf. For example, a 256 MB heap is 262144 KB, which
        // gives a capacity of 17476 KB.
        return new BitmapCache(maxMemoryKb() / 15);
    }

    /**
     * The one cache the app's screens share, made on first use.
     */
    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = createDefault();
        }
        return instance;
    }

    public void clear() {
        evictAll();
    }

    private static int maxMemoryKb() {
        return (int) (Runtime.getRuntime().maxMemory() / 1024);
    }

    @SuppressLint("NewApi")
    protected int sizeInKb(String key, Bitmap value) {
        final int byteCount;

        // Uses the allocation size where KitKat allows it, then getByteCount, then row bytes times
        // height on older versions. Integer division means a bitmap under 1 KB costs 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            byteCount = value.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            byteCount = value.getByteCount();
        } else {
            byteCount = value.getRowBytes() * value.getHeight();
        }

        return byteCount / 1024;
    }

    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // Runs on every eviction, removal or replacement and forwards to the hook, which is empty
        // by default.
        onBitmapRemoved(evicted, key, oldValue, newValue);
    }

    protected void onBitmapRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {

    }

    @SuppressLint("NewApi")
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Returning KB here makes the LruCache capacity a KB total instead of an entry count.
        return sizeInKb(key, value);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // Null keys or bitmaps are silently ignored.
        if (key == null || bitmap == null) {
            return;
        }

        // An existing entry is never replaced. The lookup also marks that entry as most recently
        // used.
        if (getBitmap(key) == null) {
            put(key, bitmap);
        }
    }
}
