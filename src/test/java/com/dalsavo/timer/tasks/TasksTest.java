/*
 * Drives the My tasks list of DrawerActivity under Robolectric the way a person would. setUp
 * resets the app's static state and database and then builds the drawer, and each test taps,
 * swipes or drags rows by sending MotionEvents at their positions on screen. Robolectric records
 * the screens the list asks for but does not start them, so nextStarted() reads each intent from
 * the application shadow, start() builds that activity while the drawer is paused and stopped, and
 * backToList() resumes the drawer. Results are checked in three places: the rows shown, the lists
 * in AppSettings and a separate read of the database file.
 */
package com.dalsavo.timer.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.TestUtil;
import com.dalsavo.timer.adapter.ProgramAdapter;
import com.dalsavo.timer.api.DbHelper;
import com.dalsavo.timer.api.DbTask;
import com.dalsavo.timer.api.service.ProgramDao;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Program;
import com.dalsavo.timer.entity.Tag;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.ui.AddTodoWithTextActivity;
import com.dalsavo.timer.ui.DialogActivity;
import com.dalsavo.timer.ui.WorkActivity;
import com.dalsavo.timer.ui.main.DrawerActivity;
import com.dalsavo.timer.util.SoundUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The My tasks page as a person uses it: DrawerActivity opens on it, and the rows are tapped,
 * swiped and dragged by touch; the screens it opens are started with the intents it sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TasksTest {

    /**
     * The one drawer controller, built in setUp and ended in tearDown; every row helper reads
     * through it.
     */
    private ActivityController<DrawerActivity> drawer;

    /**
     * Order matters here: the statics are cleared before the database and lists are filled again,
     * and the lists are filled before DrawerActivity is built, so its first layout has rows.
     */
    @Before
    public void setUp() throws Exception {
        // the app's own statics outlive a test: empty caches, a fresh database, nothing paid
        for (Field field : AppSettings.class.getDeclaredFields()) {
            int mod = field.getModifiers();
            // launchCount is kept; every other static, non-final field is reset.
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getName().equals("launchCount")) {
                field.setAccessible(true);
                // Example: an int field becomes -1, boxed by the cast to Object so that both
                // branches of the ternary are Objects; a field of any other type becomes null.
                field.set(null, field.getType() == int.class ? (Object) (-1) : null);
            }
        }
        setStatic(ThemeManager.class, "selectedIndex", -1);
        setStatic(SoundUtil.class, "soundPool", null);
        // receivers that pages of earlier tests left in the support library's one manager
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        // After init the file holds the seeded programs that programsInDb reads just below; the
        // first test counts five of them.
        DbHelper.init();
        DbHelper.getInstance().getDatabase().close();
        // the programs as SplashActivity loads them before it opens the main screen
        for (Program p : programsInDb()) {
            // Each program goes into the AppSettings list for its state; the tests read the list
            // under 0 as the rows of My tasks and the list under 2 as the deleted ones.
            AppSettings.getProgramsByType(p.getState()).add(p);
        }
        // setup() runs create, start and resume; the idle lets posted layout work run, so that
        // row() finds view holders.
        drawer = Robolectric.buildActivity(DrawerActivity.class).setup();
        TestUtil.idleFor(500);
    }

    @After
    public void tearDown() throws Exception {
        // the database thread finishes this test's writes before the next test's database opens
        ((ExecutorService) DbTask.executor).submit(() -> { }).get();
        TestUtil.idleFor(1000);
        // The drawer gets pause, stop and destroy in the order Android would send them at its end.
        drawer.pause().stop().destroy();
    }

    /**
     * Sets a static field by name, private ones included; a missing name throws
     * NoSuchFieldException, which fails setUp.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** program_t in mainOrder, read on a connection of its own. */
    private static List<Program> programsInDb() {
        // Flags 0 opens the file read-write on a connection apart from DbHelper's, so the test
        // sees only what the app has written to the file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(GApplication.appContext.getDatabasePath("todo.db").getPath(), null, 0);
        try {
            return ProgramDao.queryPrograms(db);
        } finally {
            db.close();
        }
    }

    /**
     * Linear search over a fresh read; returns null when no row has the id.
     */
    private static Program inDb(long id) {
        for (Program p : programsInDb()) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    private RecyclerView list() {
        return drawer.get().findViewById(R.id.rcv_main_todo);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out; the
        // tests rely on the five seeded rows fitting the 360x640dp screen set in @Config.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the text each row draws, so any change the adapter makes to a name shows here; the add
     * test saves "read a paper" and expects "Read a paper".
     */
    private List<String> rowNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.tv_item_program)).getText().toString());
        }
        return names;
    }

    /**
     * Removes and returns the oldest recorded intent, or null when none is left; tests call it
     * once first to drop an earlier intent, so that the next call returns the one their action
     * sends.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen the intent names, as Android would, while the main screen stops. */
    private <T extends Activity> T start(Intent intent, Class<T> screen) {
        // The drawer is paused and stopped before the new screen is built, as it would be when
        // that screen covers it; backToList later restarts it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        drawer.pause().stop();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestUtil.idleFor(500);
        return activity;
    }

    private void backToList(Activity screen) {
        // The screen must have finished itself; restart and resume then give the drawer its return
        // path, and the idle lets the list refresh.
        assertTrue(screen.isFinishing());
        drawer.restart().resume();
        TestUtil.idleFor(1000);
    }

    /**
     * Shared by every event of one gesture: drag sets it at ACTION_DOWN, and each later event
     * carries the same down time.
     */
    private long downTime;

    private void touch(int action, float x, float y) {
        // Meta state 0; dispatching on the activity sends the event through the window's view tree
        // as a real touch would, and recycle returns the event to the pool.
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        drawer.get().dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * A finger on the middle of a row, held for holdMs, moved by (dx, dy) in 20 steps of 16 ms,
     * held still, then lifted.
     */
    private void drag(int position, long holdMs, float dx, float dy) {
        int[] at = new int[2];
        View row = row(position);
        row.getLocationInWindow(at);
        // Window coordinates are what dispatchTouchEvent on the activity expects; the finger lands
        // at the middle of the row.
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // holdMs 0 makes a swipe; the 800 ms reorder test holds longer than Android's default
        // long-press timeout of 500 ms.
        TestUtil.idleFor(holdMs);
        for (int i = 1; i <= 20; i++) {
            TestUtil.idleFor(16);
            // Example: with dx 300 the moves land at 15, 30 … 300 px, one every 16 ms, about one
            // frame each.
            touch(MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20);
        }
        // Three further moves at the end point, 40 ms apart, keep the finger still before it
        // lifts.
        for (int i = 0; i < 3; i++) {
            TestUtil.idleFor(40);
            touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        }
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        // Leaves time for menus to settle, rows to animate and any intent to be sent.
        TestUtil.idleFor(1000);
    }

    private void swipe(int position, float dx) {
        // A positive dx moves right and opens the edit menu; in the tests below -450 deletes and
        // -200 springs back.
        drag(position, 0, dx, 0);
    }

    private AddTodoWithTextActivity openAdd() {
        // Drops any older intent, so that the one the add button sends is the one passed to
        // start().
        nextStarted();
        drawer.get().findViewById(R.id.fb_main_add).performClick();
        return start(nextStarted(), AddTodoWithTextActivity.class);
    }

    private void save(AddTodoWithTextActivity add) throws Exception {
        add.findViewById(R.id.iv_add_save).performClick();
        // Saving may finish the screen only after posted or background work, so the wait polls
        // until it is finishing.
        TestUtil.waitFor(() -> add.isFinishing());
        TestUtil.idleFor(500);
        backToList(add);
    }

    @Test
    public void listShowsTheSeededTasksAndTheEmptyViewWhenThereAreNone() {
        // Page 1 is the one titled My tasks.
        assertEquals(1, drawer.get().getCurrentPage());
        assertEquals("My tasks", ((TextView) drawer.get().findViewById(R.id.tv_drawer_title)).getText().toString());
        assertEquals(5, list().getAdapter().getItemCount());
        assertEquals("Work", rowNames().get(0));
        assertEquals(View.GONE, drawer.get().findViewById(R.id.ly_main_nullitem).getVisibility());

        // Clearing the list under 0 and sending the refresh action on the local manager shows that
        // the adapter reads that list again: zero rows, and the empty view appears.
        AppSettings.getProgramsByType(0).clear();
        LocalBroadcastManager.getInstance(drawer.get()).sendBroadcast(new Intent("com.dalsavo.timer.reciever.RefreshListReceiver"));
        TestUtil.idleFor(500);
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, drawer.get().findViewById(R.id.ly_main_nullitem).getVisibility());
    }

    @Test
    public void addSavesANewTaskThatShowsFirstInTheList() throws Exception {
        AddTodoWithTextActivity add = openAdd();
        ((EditText) add.findViewById(R.id.ed_add)).setText("read a paper");
        save(add);

        // The new task is capitalised and shown first, and both the list and the file go from 5 to
        // 6.
        assertEquals("Read a paper", rowNames().get(0));
        assertEquals(6, rowNames().size());
        assertEquals(6, programsInDb().size());
    }

    @Test
    public void addRefusesAnEmptyNameAndAZeroCountdown() throws Exception {
        // With "timer.allring" on, tapping the countdown option opens no prompt; the last test
        // shows the prompt when it is off.
        AppSettings.setFlag("timer.allring", true);
        AddTodoWithTextActivity add = openAdd();
        ((EditText) add.findViewById(R.id.ed_add)).setText("Run");
        add.findViewById(R.id.ly_add_countdown).performClick();
        ((NumberPicker) add.findViewById(R.id.np_add_hour)).setValue(0);
        ((NumberPicker) add.findViewById(R.id.np_add_min)).setValue(0);
        // A 0 h 0 min countdown keeps the screen open and shows a snackbar.
        add.findViewById(R.id.iv_add_save).performClick();
        TestUtil.idleFor(500);
        assertFalse(add.isFinishing());
        assertNotNull(add.findViewById(android.support.design.R.id.snackbar_text));

        ((EditText) add.findViewById(R.id.ed_add)).setText("");
        // An empty name closes the screen without saving; the file still holds 5 programs.
        add.findViewById(R.id.iv_add_save).performClick();
        TestUtil.idleFor(500);
        assertTrue(add.isFinishing());
        assertEquals(5, programsInDb().size());
    }

    @Test
    public void swipingToTheLeftMenuEditsTheTask() throws Exception {
        // Index 1 is the task named "Learn", as the edit screen's text confirms.
        Program learn = AppSettings.getProgramsByType(0).get(1);
        nextStarted();
        swipe(1, 300);
        AddTodoWithTextActivity edit = start(nextStarted(), AddTodoWithTextActivity.class);
        assertEquals("Learn", ((EditText) edit.findViewById(R.id.ed_add)).getText().toString());

        // rb_add_3 sets level 3; after the save the task is stored at that level and moves to the
        // top row.
        edit.findViewById(R.id.rb_add_3).performClick();
        save(edit);

        assertEquals(3, inDb(learn.getId()).getLevel());
        assertEquals("Learn", rowNames().get(0));
        assertEquals(5, rowNames().size());
    }

    @Test
    public void aTaskWhoseTagIsNoLongerListedKeepsItWhenEditedOrRenamed() throws Exception {
        Program learn = AppSettings.getProgramsByType(0).get(1);
        Tag tag = learn.getTag();
        // Marks the tag as no longer listed; the finally block puts state 0 back even when an
        // assertion fails.
        tag.setState(1);
        try {
            nextStarted();
            swipe(1, 300);
            AddTodoWithTextActivity edit = start(nextStarted(), AddTodoWithTextActivity.class);
            edit.findViewById(R.id.rb_add_3).performClick();
            save(edit);
            assertEquals(3, inDb(learn.getId()).getLevel());
            assertEquals(tag.getId(), inDb(learn.getId()).getTagId());

            // renamed, it is saved as a new task with the same tag; the next add still opens
            nextStarted();
            // After the first save "Learn" sits in row 0, so this swipe edits it again.
            swipe(0, 300);
            edit = start(nextStarted(), AddTodoWithTextActivity.class);
            ((EditText) edit.findViewById(R.id.ed_add)).setText("Study");
            save(edit);
            assertEquals("Study", rowNames().get(0));
            assertEquals(tag.getId(), AppSettings.getProgramsByType(0).get(0).getTagId());
            // An empty add opens and closes again, so the add screen still works after the rename.
            save(openAdd());
        } finally {
            tag.setState(0);
        }
    }

    @Test
    public void swipingToTheRightMenuDeletesAndUndoPutsTheTaskBack() throws Exception {
        Program last = AppSettings.getProgramsByType(0).get(4);
        // Row 4 is the last one; the 450 px left swipe removes it from the rows, stores
        // STATE_DELETE and moves the same object to the list under 2.
        swipe(4, -450);
        assertEquals(4, rowNames().size());
        assertFalse(rowNames().contains(last.getName()));
        assertEquals(Program.STATE_DELETE, inDb(last.getId()).getState());
        assertSame(last, AppSettings.getProgramsByType(2).get(0));

        // The snackbar's action undoes the delete: the task is back in row 4, stored as
        // STATE_TODO, and the list under 2 is empty.
        drawer.get().findViewById(android.support.design.R.id.snackbar_action).performClick();
        TestUtil.idleFor(1000);
        assertEquals(last.getName(), rowNames().get(4));
        assertEquals(Program.STATE_TODO, inDb(last.getId()).getState());
        assertTrue(AppSettings.getProgramsByType(2).isEmpty());
    }

    @Test
    public void aMenuThatClosesDeletesNothing() throws Exception {
        // a short swipe springs back; the left (edit) menu opens, then closes by itself
        swipe(0, -200);
        nextStarted();
        swipe(2, 300);
        // The edit intent is only checked, not started, so the open menu is left to close within
        // the idle that follows.
        assertEquals(AddTodoWithTextActivity.class.getName(), nextStarted().getComponent().getClassName());
        TestUtil.idleFor(1000);

        // A scroll of 0 means each row is back in its resting place.
        assertEquals(0, row(0).getScrollX());
        assertEquals(0, row(2).getScrollX());
        assertEquals(5, rowNames().size());
        for (Program p : programsInDb()) {
            assertEquals(Program.STATE_TODO, p.getState());
        }
    }

    @Test
    public void longPressDragReordersAndSavesTheOrder() throws Exception {
        long first = AppSettings.getProgramsByType(0).get(0).getId();
        // A hold of 800 ms starts the drag, and 1.2 row heights carries row 0 past the middle of
        // row 1; the two rows swap, and the file stores the first task's id at index 1.
        drag(0, 800, 0, row(0).getHeight() * 1.2f);
        TestUtil.idleFor(500);

        assertEquals("Learn", rowNames().get(0));
        assertEquals("Work", rowNames().get(1));
        assertEquals(first, programsInDb().get(1).getId());
    }

    @Test
    public void aRecycledRowLeavesTheIndexItShowedBefore() {
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(0);
        // scrolling hands the row of task 0 to task 3
        list().getAdapter().bindViewHolder(holder, 3);
        // After the row is bound to task 3, the adapter must no longer give its view for index 0.
        assertNotSame(holder.itemView.findViewById(R.id.ly_item_program),
                ((ProgramAdapter) list().getAdapter()).getItemView(0));
    }

    @Test
    public void tappingATaskOpensTheWorkScreenWithIt() {
        Program sports = AppSettings.getProgramsByType(0).get(2);
        nextStarted();
        // A tap puts the same Program object under "003" in the object cache and sends the intent
        // for WorkActivity.
        row(2).findViewById(R.id.ly_item_program).performClick();
        TestUtil.idleFor(500);

        Intent work = nextStarted();
        assertEquals(WorkActivity.class.getName(), work.getComponent().getClassName());
        assertSame(sports, AppSettings.getObjectCache().get("003"));
    }

    @Test
    public void theSeventhTaskAndTheTimedTypesNeedThePurchase() throws Exception {
        // Five seeded tasks plus this one make six, so one more add would be the seventh and needs
        // the purchase.
        Program sixth = new Program();
        sixth.setTagId(1);
        AppSettings.getProgramsByType(0).add(sixth);
        nextStarted();
        drawer.get().findViewById(R.id.ly_main_add).performClick();
        DialogActivity vip = start(nextStarted(), DialogActivity.class);
        // The dialog shows the vip_listunlimite message; cancelling it closes the dialog.
        assertEquals(GApplication.appContext.getString(R.string.vip_listunlimite),
                ((TextView) vip.findViewById(R.id.tv_dialog_message)).getText().toString());
        vip.findViewById(R.id.tv_dialog_cancel).performClick();
        backToList(vip);

        AppSettings.setFlag("timer.allring", true);
        AddTodoWithTextActivity add = openAdd();
        // The flag is on while the add screen opens and off before the timed types are tapped;
        // each tap then sends a DialogActivity intent, and the countdown tap also stores 0 under
        // "035".
        AppSettings.setFlag("timer.allring", false);
        nextStarted();
        add.findViewById(R.id.ly_add_countdown).performClick();
        Intent prompt = nextStarted();
        assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(0, AppSettings.getObjectCache().get("035"));
        add.findViewById(R.id.ly_add_addup).performClick();
        assertEquals(DialogActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
