/*
 * Runs WorkActivity and its TimeView timer under Robolectric, together with the notifications,
 * sounds, music players, lock screen and note screen around them; the app's clock is the main
 * looper's clock. open() puts the program under "003", launches the screen and waits past the
 * timer's 2 s start. pass() then moves the looper clock forward, and ticked() waits in real time
 * for the ticker thread to take up the change. Tests read results from the live Program object,
 * TimeView's static state, the shadows of system services and a separate connection to the
 * database. Every controller made by launch() is destroyed in tearDown.
 */
package com.dalsavo.timer.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.TestUtil;
import com.dalsavo.timer.api.DbHelper;
import com.dalsavo.timer.api.service.HistoryDao;
import com.dalsavo.timer.api.service.ProgramDao;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.entity.Program;
import com.dalsavo.timer.ui.RemarkActivity;
import com.dalsavo.timer.ui.WorkActivity;
import com.dalsavo.timer.ui.WorkLockScreenActivity;
import com.dalsavo.timer.util.PrefsUtil;
import com.dalsavo.timer.util.SoundUtil;
import com.dalsavo.timer.widget.timeview.TimeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The work session as a person runs it: a row of My tasks puts its program under "003" and opens
 * WorkActivity. The screen and its timer are instrumented so that their clock is the looper's
 * clock: idling the main looper is time passing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.dalsavo.timer.ui", "com.dalsavo.timer.widget.timeview"})
public class WorkTest {

    // In seconds: the app gets them through setWorkDuration and setBreakDuration, and the tests
    // pass WORK * 1000 ms to end a work phase.
    private static final int WORK = 120, BREAK = 60;

    private Application app;
    // Every controller that launch() builds; tearDown destroys those a test has not already
    // destroyed.
    private final List<ActivityController<?>> opened = new ArrayList<>();
    // Each MediaPlayer created during the test, recorded by the create listener set in setUp.
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = (Application) GApplication.appContext;
        // the app's own statics outlive a test: a fresh database, cache and durations
        DbHelper.init();
        // The app's connection is closed at once; the tests read the file through db().
        DbHelper.getInstance().getDatabase().close();
        AppSettings.getObjectCache().clear();
        AppSettings.setWorkDuration(WORK);
        AppSettings.setBreakDuration(BREAK);
        // the looper's clock, which the screen reads as the time of day, starts near 0
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Set for this class's tests only; tearDown clears it.
        System.setProperty("robolectric.bindRealServices", "true");
        // Every media source reports 60000 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The pool is null until SoundUtil creates it; clearing its record of played sounds means
        // played() sees only this test's sounds.
        if (pool() != null) {
            shadowOf(pool()).clearPlayed();
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        // Lets the work the destroys post run before the next test starts.
        TestUtil.idleFor(100);
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The database read on a connection of its own: the app's tasks close theirs. */
    private SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(app.getDatabasePath("todo.db").getPath(), null, 0);
    }

    // A fresh read on each call, so later calls see what the app has stored since; returns the
    // first program of that type and fails the test when there is none.
    private Program program(int type) {
        SQLiteDatabase db = db();
        try {
            for (Program p : ProgramDao.queryPrograms(db)) {
                if (p.getType() == type) {
                    return p;
                }
            }
        } finally {
            db.close();
        }
        throw new AssertionError("no seeded program of type " + type);
    }

    private List<History> histories() {
        SQLiteDatabase db = db();
        try {
            return HistoryDao.queryHistories(0, db);
        } finally {
            db.close();
        }
    }

    /**
     * As MainFragment opens it: the program in the object cache under "003", then the screen.
     * The timer starts counting 2 s after it is set up.
     */
    private WorkActivity open(Program program) throws Exception {
        AppSettings.getObjectCache().put("003", program);
        WorkActivity work = launch(WorkActivity.class, new Intent(app, WorkActivity.class));
        // Example: if TimeView was set at uptime T and it is now T + 300 ms, this idles for 1700
        // ms, so the timer has just begun counting.
        TestUtil.idleFor(TimeView.getSetTime() + 2000 - SystemClock.uptimeMillis());
        ticked();
        return work;
    }

    private <T extends android.app.Activity> T launch(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume, and the controller is recorded for tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Lets whatever the click posts run before the test checks the screen.
        TestUtil.idleFor(20);
    }

    /** The seconds pass on the looper's clock; the ticker thread then takes them up. */
    private static void pass(long ms) throws Exception {
        TestUtil.idleFor(ms);
        ticked();
        TestUtil.idleFor(10);
    }

    /**
     * Waits for two ticks of the ticker thread, so that one began after the clock moved: a running
     * timer posts a redraw on each tick. A paused one posts nothing, and gets a fixed wait.
     */
    private static void ticked() throws Exception {
        // Each round runs the main looper's due tasks, then sleeps in steps of 5 ms while the
        // looper stays idle. The round ends when a task arrives (a tick's redraw), or after 300 ms
        // when the timer is paused or stopped, and always after 5 s. Two rounds ensure that one
        // tick began after the clock moved.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2; i++) {
            main.idle();
            long now = System.currentTimeMillis();
            long end = now + 300, timeout = now + 5000;
            while (main.isIdle() && System.currentTimeMillis() < timeout
                    && (System.currentTimeMillis() < end || !TimeView.isPaused() && !TimeView.isStopped())) {
                Thread.sleep(5);
            }
        }
    }

    private static float alpha(android.app.Activity activity, int id) {
        // The controls read 1 when shown and 0 when hidden.
        return activity.findViewById(id).getAlpha();
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Notification notification(int id) {
        // The notification posted under that id, as the shadow keeps it; the tests use 1000 for
        // the ongoing session and 1001 for a phase end.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
    }

    /** SoundUtil's one pool, which every screen's short sounds play through */
    private static SoundPool pool() {
        try {
            Field field = SoundUtil.class.getDeclaredField("soundPool");
            field.setAccessible(true);
            return (SoundPool) field.get(null);
        } catch (ReflectiveOperationException e) {
            // A missing field is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    private static boolean played(int raw) {
        // Whether the pool has played that resource since setUp cleared its record.
        return shadowOf(pool()).wasResourcePlayed(raw);
    }

    @Test
    public void theTimerRunsForTheProgramOpenedFromMyTasks() throws Exception {
        Program program = program(Program.TYPE_POMODORO);
        WorkActivity work = open(program);
        TimeView timeView = work.findViewById(R.id.timeview_work);
        assertNotNull(timeView);
        assertEquals(program.getName(), TimeView.getProgram().getName());

        pass(10000);
        // After 10 s have passed, nowTime reads about 10; the 0.5 tolerance allows for tick
        // timing.
        assertEquals(10, program.getNowTime(), 0.5);
        // opening counts one more to-do round, stored through ProgramDao
        TestUtil.waitFor(() -> program(Program.TYPE_POMODORO).getTodoNum() == 1);
    }

    @Test
    public void aTapShowsAndHidesTheControlsAndContinuePausesAndResumes() throws Exception {
        Program program = program(Program.TYPE_POMODORO);
        WorkActivity work = open(program);
        // Right after opening, the controls are hidden.
        assertEquals(0, alpha(work, R.id.ly_work_opt), 0.001);

        click(work, R.id.timeview_work);
        assertEquals(1, alpha(work, R.id.ly_work_opt), 0.001);
        click(work, R.id.timeview_work);
        assertEquals(0, alpha(work, R.id.ly_work_opt), 0.001);

        click(work, R.id.timeview_work);
        click(work, R.id.tv_work_continue);
        assertTrue(TimeView.isPaused());
        assertEquals("CONTINUE", text(work, R.id.tv_work_continue));
        // While paused, 3 s of clock leave nowTime unchanged.
        float at = program.getNowTime();
        pass(3000);
        assertEquals(at, program.getNowTime(), 0.001);

        click(work, R.id.tv_work_continue);
        assertFalse(TimeView.isPaused());
        assertEquals("PAUSE", text(work, R.id.tv_work_continue));
        pass(3000);
        // After resuming, more than 2 of the 3 s must count, which allows for tick lag.
        assertTrue(program.getNowTime() > at + 2);
    }

    @Test
    public void aPhaseEndRingsPostsAHeadsUpAndAPomodoroPausesOnItsBreak() throws Exception {
        Program program = program(Program.TYPE_POMODORO);
        WorkActivity work = open(program);
        // Passing the whole work phase must switch the program to rest.
        pass(WORK * 1000);
        TestUtil.waitFor(() -> program.getNowType() == Program.NOWTYPE_REST);

        // The phase end plays notice_default and posts notification 1001 with the text "Time's
        // up".
        assertTrue(played(R.raw.notice_default));
        Notification headsUp = notification(1001);
        assertEquals("Time's up", headsUp.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // "047" (go on by itself) is off: the break waits, and offers to continue
        assertTrue(TimeView.isPaused());
        assertEquals("CONTINUE", text(work, R.id.tv_work_continue));
        // One completed work phase gives one star.
        assertEquals(1, program.getNowStar());
        // The first screen is destroyed before the countdown opens; tearDown then skips it.
        opened.get(0).destroy();

        // a countdown stops at its end; a silent phone vibrates instead of ringing
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Program countdown = program(Program.TYPE_BYO);
        // A 90 s countdown given 91 s ends paused and stopped with nowTime at exactly 90.
        countdown.setDownTime(90);
        open(countdown);
        pass(91000);
        TestUtil.waitFor(TimeView::isPaused);
        assertTrue(TimeView.isStopped());
        assertEquals(90, countdown.getNowTime(), 0.001);
        long[] pattern = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
        // In silent mode the end vibrates with a pattern of four entries.
        assertEquals(4, pattern.length);
    }

    @Test
    public void theLastMinuteCuePlaysWhenItsSwitchIsOn() throws Exception {
        // Turns on the "021" switch before the screen opens.
        PrefsUtil.putBoolean(app, "021", true);
        Program program = program(Program.TYPE_POMODORO);
        open(program);
        // Example: at 50 s of 120, 70 s are left and no cue has played; 15 s later 55 s are left,
        // inside the last minute, and lastminute has played.
        pass((WORK - 70) * 1000);
        assertFalse(played(R.raw.lastminute));
        pass(15000);
        assertTrue(played(R.raw.lastminute));
    }

    @Test
    public void finishingSavesOneHistoryAndTheUseTimes() throws Exception {
        // With "053" off, finishing closes the screen at once; the last test shows the note panel
        // when this preference keeps its default.
        PrefsUtil.putBoolean(app, "053", false);
        Program program = program(Program.TYPE_POMODORO);
        WorkActivity work = open(program);
        pass(30000);

        click(work, R.id.timeview_work);
        click(work, R.id.tv_work_finish);
        assertTrue(work.isFinishing());
        // The history is written in the background, so the test polls until one row appears.
        TestUtil.waitFor(() -> histories().size() == 1);

        History history = histories().get(0);
        assertEquals(program.getId(), history.getP_id());
        assertEquals(program.getName(), history.getP_name());
        // work_time is in milliseconds: 30000 give or take 1000 for tick timing. The remark is
        // empty and the date string is 10 characters long.
        assertEquals(30000, history.getWork_time(), 1000);
        assertEquals("", history.getRemark());
        assertEquals(10, history.getDate().length());
        Program stored = program(Program.TYPE_POMODORO);
        assertTrue(stored.getUseTimeWork() > 0);
        // The stored total must equal work use plus rest use.
        assertEquals(stored.getUseTimeWork() + stored.getUseTimeRest(), stored.getUseTime());
    }

    @Test
    public void theNoisePlaysWhileTheScreenIsOpenAndItsIconTurnsItOffAndOn() throws Exception {
        WorkActivity work = open(program(Program.TYPE_POMODORO));
        // the default mix: two tracks, played by the bound MusicService
        assertEquals(2, players.size());
        for (MediaPlayer player : players) {
            assertTrue(player.isPlaying());
        }

        click(work, R.id.timeview_work);
        // Tapping the noise icon stores false under "027" and stops both players; a second tap
        // starts them again.
        click(work, R.id.iv_work_noise);
        assertFalse(PrefsUtil.getBooleanWithDefault(app, "027", true));
        for (MediaPlayer player : players) {
            assertFalse(player.isPlaying());
        }
        click(work, R.id.iv_work_noise);
        for (MediaPlayer player : players) {
            assertTrue(player.isPlaying());
        }

        // leaving the screen unbinds, and the service stops its tracks
        opened.get(0).pause().stop().destroy();
        TestUtil.idleFor(100);
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void awayFromTheScreenTheNotificationPausesAndItsFinishAsksForANote() throws Exception {
        Program program = program(Program.TYPE_POMODORO);
        ActivityController<?> controller;
        open(program);
        controller = opened.get(0);
        pass(10000);
        // Pausing the screen posts the ongoing notification 1000, titled with the program name,
        // with FINISH and PAUSE actions in that order.
        controller.pause();

        Notification ongoing = notification(1000);
        assertEquals(program.getName(), ongoing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("FINISH", ongoing.actions[0].title.toString());
        assertEquals("PAUSE", ongoing.actions[1].title.toString());
        // Sending the PAUSE action pauses the timer, and the notification is posted again with
        // CONTINUE.
        ongoing.actions[1].actionIntent.send();
        TestUtil.idleFor(20);
        assertTrue(TimeView.isPaused());
        assertEquals("CONTINUE", notification(1000).actions[1].title.toString());

        // The FINISH action starts RemarkActivity; pressing Done in its editor closes both screens
        // and saves one history with the note.
        ongoing.actions[0].actionIntent.send();
        Intent note = shadowOf(app).getNextStartedActivity();
        assertEquals(RemarkActivity.class.getName(), note.getComponent().getClassName());
        RemarkActivity remark = launch(RemarkActivity.class, note);
        EditText edit = remark.findViewById(R.id.ed_remark);
        edit.setText("Read chapter two");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestUtil.idleFor(20);

        assertTrue(remark.isFinishing());
        assertTrue(controller.get().isFinishing());
        TestUtil.waitFor(() -> histories().size() == 1);
        assertEquals("Read chapter two", histories().get(0).getRemark());
    }

    @Test
    public void overTheKeyguardTheLockScreenControlsTheSession() throws Exception {
        // With "015" on and the keyguard in restricted input mode, a SCREEN_ON broadcast starts
        // WorkLockScreenActivity.
        PrefsUtil.putBoolean(app, "015", true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);
        Program program = program(Program.TYPE_POMODORO);
        open(program);
        pass(3000);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestUtil.idleFor(20);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WorkLockScreenActivity.class.getName(), intent.getComponent().getClassName());
        WorkLockScreenActivity lock = launch(WorkLockScreenActivity.class, intent);
        assertEquals("PAUSE", text(lock, R.id.tv_work_continue));

        // The lock screen's button works on the same static TimeView state, so it pauses the
        // session and relabels itself.
        click(lock, R.id.tv_work_continue);
        assertTrue(TimeView.isPaused());
        assertEquals("CONTINUE", text(lock, R.id.tv_work_continue));
    }

    @Test
    public void aPomodoroGoesFromWorkToBreakAndBackStoringEachPhase() throws Exception {
        // With "047" on, the break starts without pausing.
        PrefsUtil.putBoolean(app, "047", true);
        Program program = program(Program.TYPE_POMODORO);
        open(program);
        pass(WORK * 1000);
        TestUtil.waitFor(() -> program.getNowType() == Program.NOWTYPE_REST);
        assertFalse(TimeView.isPaused());
        // At the end of work, WORK seconds are counted as work use and one unit is complete.
        assertEquals(WORK, program.getUseTimeWork());
        assertEquals(1, program.getCompleteUnitNum());

        pass(BREAK * 1000);
        TestUtil.waitFor(() -> program.getNowType() == Program.NOWTYPE_DOING);
        assertEquals(WORK, program.getUseTimeWork());
        assertEquals(BREAK, program.getUseTimeRest());
        assertEquals(WORK + BREAK, program.getUseTime());
        // After the break, rest and total use are updated on the object, and the stored rest use
        // reaches BREAK in the background.
        TestUtil.waitFor(() -> program(Program.TYPE_POMODORO).getUseTimeRest() == BREAK);
    }

    @Test
    public void skippingABreakStoresOnlyTheRestTaken() throws Exception {
        Program program = program(Program.TYPE_POMODORO);
        WorkActivity work = open(program);
        pass(WORK * 1000);
        TestUtil.waitFor(() -> program.getNowType() == Program.NOWTYPE_REST);

        // the phase end brings the controls back
        click(work, R.id.tv_work_continue);
        // During the break the continue button reads SKIP.
        assertEquals("SKIP", text(work, R.id.tv_work_continue));
        pass(20000);
        click(work, R.id.timeview_work);
        click(work, R.id.tv_work_continue);
        assertEquals(Program.NOWTYPE_DOING, program.getNowType());
        // Skipping after 20 s of break returns to work and records only about 20 s of rest.
        assertEquals(20, program.getUseTimeRest(), 1);
    }

    @Test
    public void withNoteEveryTimeFinishOpensTheNotePanelFirst() throws Exception {
        Program program = program(Program.TYPE_POMODORO);
        WorkActivity work = open(program);
        pass(30000);

        click(work, R.id.timeview_work);
        click(work, R.id.tv_work_finish);
        // With the default preferences, finish opens the note panel and pauses the timer instead
        // of closing the screen.
        TestUtil.idleFor(400);
        assertEquals(View.VISIBLE, work.findViewById(R.id.ly_remark).getVisibility());
        assertTrue(TimeView.isPaused());
        assertFalse(work.isFinishing());

        // back closes the panel and the timer goes on
        work.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, work.findViewById(R.id.ly_remark).getVisibility());
        assertFalse(TimeView.isPaused());

        click(work, R.id.tv_work_finish);
        TestUtil.idleFor(400);
        ((EditText) work.findViewById(R.id.ed_remark)).setText("first draft");
        // Completing the panel closes the screen and saves the note capitalised, as "First draft",
        // on a history for this program.
        click(work, R.id.tv_remark_complete);
        assertTrue(work.isFinishing());
        TestUtil.waitFor(() -> histories().size() == 1);
        assertEquals("First draft", histories().get(0).getRemark());
        assertEquals(program.getId(), histories().get(0).getP_id());
    }
}
