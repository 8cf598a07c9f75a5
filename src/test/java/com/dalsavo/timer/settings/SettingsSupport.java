/*
 * Drives the settings page in Robolectric the way a person reaches it: resetState empties the
 * app's static caches, openPage builds the main screen and switches it to page 4, and tap, open
 * and back act on that page's rows. openPage stores the main screen's controller in the shared
 * drawer field, so it must run before tap, open or back. open pauses and stops the main screen,
 * and back restarts and resumes it, so a test calls back once for each open. nextStarted and row
 * are static and read Robolectric's started-activity queue and a bound list row.
 */
package com.dalsavo.timer.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalsavo.timer.R;
import com.dalsavo.timer.TestUtil;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.googleplay.util.IabHelper;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.ui.main.DrawerActivity;
import com.dalsavo.timer.util.SoundUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The settings page as a person reaches it: the main screen, its menu, then a row of the page.
 */
class SettingsSupport {

    /**
     * Null until openPage runs, so calling tap, open or back first throws a NullPointerException.
     */
    ActivityController<DrawerActivity> drawer;

    /**
     * The app's own caches outlive a test: empty them, and let the billing stand-in answer unpaid.
     */
    static void resetState() throws Exception {
        // Every static, non-final field declared on AppSettings is reset: int fields get -1 and
        // all others get null. launchCount is skipped, so its value carries over from one test to
        // the next.
        for (Field field : AppSettings.class.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getName().equals("launchCount")) {
                field.setAccessible(true);
                field.set(null, field.getType() == int.class ? (Object) (-1) : null);
            }
        }
        // Same reset for two single fields, by name; renaming either field makes setStatic throw
        // NoSuchFieldException and fails every test's setup.
        setStatic(ThemeManager.class, "selectedIndex", -1);
        setStatic(SoundUtil.class, "soundPool", null);
        IabHelper.clearPaidForTest();
    }

    /**
     * getDeclaredField finds only fields declared on cls itself, not inherited ones; a null target
     * in set is what makes this a static write.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Opens the main screen and switches to page 4 with the side menu.
     */
    DrawerActivity openPage() {
        // setup() takes the activity through create, start and resume, so the drawer views exist
        // before the click.
        drawer = Robolectric.buildActivity(DrawerActivity.class).setup();
        drawer.get().findViewById(R.id.tv_drawer_set).performClick();
        // Gives the page switch started by the click 500 ms of looper time before the page number
        // is checked.
        TestUtil.idleFor(500);
        assertEquals(4, drawer.get().getCurrentPage());
        return drawer.get();
    }

    /**
     * Taps a row of the page and returns the intent the page sent.
     */
    Intent tap(int rowId) {
        // Drains any intent already queued so that the value returned below is the one this click
        // started; it is null if the click starts nothing.
        nextStarted();
        drawer.get().findViewById(rowId).performClick();
        return nextStarted();
    }

    /**
     * Taps a row and starts the screen it asks for, as Android would; the main screen pauses.
     */
    <T extends Activity> ActivityController<T> open(int rowId, Class<T> screen) {
        Intent intent = tap(rowId);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The main screen leaves the foreground before the new screen is built, as it would on a
        // device; back undoes this with restart and resume.
        drawer.pause().stop();
        // The screen is built from the very intent the row sent, so it sees the same extras the
        // page put in.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        TestUtil.idleFor(500);
        return controller;
    }

    /**
     * Leaves the screen through its own back button and returns to the page.
     */
    void back(ActivityController<? extends Activity> screen, int backId) {
        // The back button must finish the screen itself; the isFinishing check fails if it only
        // hides a panel.
        screen.get().findViewById(backId).performClick();
        assertEquals(true, screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Restarting and resuming the main screen runs its onRestart and onResume, which later
        // checks of the page's text rely on.
        drawer.restart().resume();
        TestUtil.idleFor(500);
    }

    static Intent nextStarted() {
        // Pops the oldest intent from the application's started-activity queue, so each call
        // returns a different intent, or null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static View row(Activity activity, int listId, int position, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for a position that is not bound on
        // screen, and the chained call then throws.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }
}
