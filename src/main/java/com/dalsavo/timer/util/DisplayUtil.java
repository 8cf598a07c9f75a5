/*
 * Screen-size helpers that cache DisplayMetrics in static fields, refetching them only when called
 * with a Context of a different class than the last call, plus a color-scaling helper and a
 * trimmed-text reader.
 */
package com.dalsavo.timer.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.TextView;

/**
 * This class is used to handle size and color.
 */
public class DisplayUtil {

    /**
     * Holds the class of the Context the cached metrics came from; different instances of the same
     * class reuse the cache.
     */
    private static Class cachedContextClass;
    private static DisplayMetrics cachedMetrics = null;


    public static String getTrimmedText(TextView textView) {

        return textView.getText().toString().trim();
    }


    /**
     * Scales the colour component with specific scale
     *
     * @param originalColor the original color
     * @param scale         the scale of the color
     * @return the scaled color
     */
    public static int scaleColor(int originalColor, float scale) {
        int takeRedColorMask = 0xff0000;
        int takeGreenColorMask = 0xff00;
        int takeBlueColorMask = 0xff;

        // Each channel is masked, shifted down to 0–255, multiplied and shifted back; the int cast
        // drops the fractional part.
        int redColor = (int) (((originalColor & takeRedColorMask) >> 16) * scale) << 16;
        int greenColor = (int) (((originalColor & takeGreenColorMask) >> 8) * scale) << 8;
        int blueColor = (int) ((originalColor & takeBlueColorMask) * scale);

        // The input's alpha is ignored and the result is always opaque: 0x806040 with scale 0.5
        // gives 0xFF403020.
        return 0xff000000 + redColor + greenColor + blueColor;
    }

    public static int getMinScreenSide(Context context) {
        // cachedMetrics is checked first, so cachedContextClass is never read while it is still
        // null.
        if (null == cachedMetrics || !cachedContextClass.equals(context.getClass())) {
            cachedMetrics = context.getResources().getDisplayMetrics();
            cachedContextClass = context.getClass();
        }

        // Returns the shorter side regardless of orientation: 1080x1920 and 1920x1080 both return
        // 1080.
        return cachedMetrics.widthPixels > cachedMetrics.heightPixels ? cachedMetrics.heightPixels : cachedMetrics.widthPixels;
    }

    public static int getMaxScreenSide(Context context) {
        if (null == cachedMetrics || !cachedContextClass.equals(context.getClass())) {
            cachedMetrics = context.getResources().getDisplayMetrics();
            cachedContextClass = context.getClass();
        }

        return cachedMetrics.widthPixels > cachedMetrics.heightPixels ? cachedMetrics.widthPixels : cachedMetrics.heightPixels;
    }


    public static float getDensity(Context context){
        if (null == cachedMetrics || !cachedContextClass.equals(context.getClass())) {
            cachedMetrics = context.getResources().getDisplayMetrics();
            cachedContextClass = context.getClass();
        }

        return context.getResources().getDisplayMetrics().density;
    }

}
