package com.dalsavo.timer.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap Util is used to handle image and bitmap
 */
public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * Scale bitmap to target image
     *
     * @param bitmap             source image
     * @param targetImageWidth   target image width
     * @param targetImageHeight  target image height
     * @return the scaled image, null if out of memory
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int targetImageWidth, int targetImageHeight) {
        // Throws rather than returning null, so null means only out of memory.
        if (null == bitmap) {
            throw new IllegalArgumentException("Image file path should not be null");
        }

        Bitmap scaledBitmap = null;
        Bitmap finalBitmap = null;
        try {
            Matrix resultMatrix = new Matrix();

            float widthRatio = (float) targetImageWidth / (float) bitmap.getWidth();
            float heightRatio = (float) targetImageHeight / (float) bitmap.getHeight();

            // The smaller ratio is used so the result fits inside the target and keeps its aspect
            // ratio. For example, 400x200 into 100x100 gives ratios 0.25 and 0.5, so the result is
            // 100x50.
            if (heightRatio < widthRatio) {
                float realWidth = (float) bitmap.getWidth() * heightRatio;
                // The cast truncates. A result of 0 makes createScaledBitmap throw
                // IllegalArgumentException.
                int realWidthFinal = (int) realWidth;
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, realWidthFinal, targetImageHeight, true);
            } else {
                float realHeight = (float) bitmap.getHeight() * widthRatio;
                int realHeightFinal = (int) realHeight;
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetImageWidth, realHeightFinal, true);
            }
            finalBitmap =
                    Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), resultMatrix, true);
            // With an identity matrix, createBitmap may return its source, so the scaled bitmap is
            // only recycled when it is a different instance. The input bitmap is never recycled
            // and stays the caller's.
            if (finalBitmap != scaledBitmap) {
                recycleBitmap(scaledBitmap);
            }
        } catch (OutOfMemoryError error) {
            Logger.logErrorWithException(TAG, "resizeBitmap -- outofMemoryError.", error);
        }
        return finalBitmap;
    }

    /**
     * Reclaims the memory of the bitmap.
     *
     * @param bitmap the bitmap to be recycled
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

}
