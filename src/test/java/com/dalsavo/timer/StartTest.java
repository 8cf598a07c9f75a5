/*
 * Drives a cold start under Robolectric on a fixed 360x640dp xhdpi screen with native graphics, so
 * drawing produces real pixels. The single test sends SplashActivity the launcher intent and waits
 * until it starts its next activity. It checks that this is DrawerActivity and that the fresh
 * database holds five to-do programs of type 0. It then builds the drawer from that same intent,
 * lets its posted work settle and writes its window out as a PNG.
 */
package com.dalsavo.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Program;
import com.dalsavo.timer.ui.SplashActivity;
import com.dalsavo.timer.ui.main.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start, as Android runs it: the launcher activity, then the main screen. Also the
 * README's start command, which leaves a picture of the main screen in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherOpensTheMainScreenWithTheSeededPrograms() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // The splash may start its next activity only after work posted to the main looper has
        // run, so the looper is pumped until peekNextStartedActivity sees one; peeking leaves it
        // queued for the get below.
        TestUtil.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());

        // A new install seeds five programs, all to do.
        assertEquals(5, AppSettings.getProgramsByType(0).size());
        for (Program program : AppSettings.getProgramsByType(0)) {
            assertEquals(Program.STATE_TODO, program.getState());
        }

        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, next).setup().get();
        // A second of looper time lets the drawer's posted work and animations finish before its
        // title and current page are read.
        TestUtil.idleFor(1000);
        TextView title = drawer.findViewById(R.id.tv_drawer_title);
        assertEquals(drawer.getString(R.string.menu_mytask), title.getText().toString());
        assertEquals(1, drawer.getCurrentPage());
        TestUtil.saveScreen(drawer, new File("target/screen.png"));
        assertTrue(new File("target/screen.png").length() > 0);
    }
}
