package com.fb.splitscreencreator;

/**
 * Resource arrays read by index: SeekBarPreference reads 2 min, 6 max, 7 discrete, 8 max_percentage.
 */
public final class AppResources {
    public static final class Styleable {
        public static final int[] SeekBarPreference = R.styleable.SeekBarPreference;
    }
}
