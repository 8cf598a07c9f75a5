/*
 * Static helpers that keep a Robolectric test in step with work done off the test thread, and that
 * capture what a window draws. waitFor and idleFor advance the paused main looper's clock.
 * saveScreen renders the decor view into an ARGB bitmap and writes it as a PNG.
 */
package com.dalsavo.timer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Helpers for tests: wait for the database thread and the main looper, and take a picture.
 */
public class TestUtil {

    /**
     * Runs the main looper, 10 ms of its clock at a time, until the condition holds; database
     * tasks run on their own thread and post their results back to it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of real time, not looper time, bound the wait; a condition still false after
        // that fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            // The short real sleep gives the other thread time to post its result before the
            // condition is checked again.
            Thread.sleep(5);
        }
        // One last idle runs whatever is already queued once the condition holds, so callbacks
        // posted along with the result have run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets posted work and animations run for the given time.
     */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    public static void saveScreen(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
