package pl.droidsonroids.gif;

public final class R {

    /**
     * Each index constant is a position in the array that shares its prefix.
     */
    public static final class styleable {
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int[] GifTextureView = {2130772210, 2130772211};
        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_loopCount = 1;
        public static final int[] GifView = {2130772212, 2130772213};
    }
}
