package com.dalsavo.timer;

/**
 * The styleable attribute sets that the custom views read.
 */
public class StyleAttrs {
    public static class Styleable {
        public static final int[] MyTextView = R.styleable.MyTextView;
    }
}
