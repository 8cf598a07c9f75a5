/*
 * Tests the statistics page, page 2 of the main screen, and the screens it opens, using histories
 * written through HistoryDao as the work screen writes them. Database work runs off the main
 * thread, so save, stored and settle wait on HistoryDao callbacks before the test reads any view.
 * The usual path is openPage, then openProject for a project row, then openDay for a day row, each
 * built from the intent the previous screen started. openPage stores the main screen in the drawer
 * field, which later checks read even while another screen is on top. Swipe and undo drive real
 * touch events and the snackbar action, and layout gives lists a fixed size so their rows are
 * bound.
 */
package com.dalsavo.timer.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsavo.timer.R;
import com.dalsavo.timer.TestUtil;
import com.dalsavo.timer.api.DbHelper;
import com.dalsavo.timer.api.service.HistoryDao;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.entity.Tag;
import com.dalsavo.timer.googleplay.util.SkuLists;
import com.dalsavo.timer.ui.AchievementActivity;
import com.dalsavo.timer.ui.DialogActivity;
import com.dalsavo.timer.ui.HistoryInfoActivity;
import com.dalsavo.timer.ui.StaticsProgramActivity;
import com.dalsavo.timer.ui.main.DrawerActivity;
import com.dalsavo.timer.widget.MyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The statistics page (page 2 of the main screen) and the screens it opens, with histories saved
 * the way the work screen saves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StatisticsTest {

    /**
     * Work times are in milliseconds, so 30 * MIN is 30 minutes.
     */
    private static final long MIN = 60 * 1000;

    private DrawerActivity drawer;

    /**
     * Clears the history cache and the object cache, and sets every product SKU flag to false so
     * the purchase check blocks the week and month pages until a test sets a flag.
     */
    @Before
    public void setUp() {
        // The app's own statics outlive a test: the history cache, the hand-over map, the
        // purchase flags and the DB helper.
        AppSettings.getHistories().clear();
        AppSettings.getObjectCache().clear();
        for (String sku : SkuLists.productSkus) {
            AppSettings.setFlag(sku, false);
        }
        // Called before each test, so each test starts its database work afresh.
        DbHelper.init();
    }

    // ---- the jobs, as a person uses them ----

    @Test
    public void pageShowsEachProjectsTotalOrTheEmptyView() throws Exception {
        openPage();
        // With no histories saved yet, the empty view shows.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.ly_main_nullitem).getVisibility());

        // saved while the page is open (a sync), then announced
        save(1, "Write", Tag.WORK, "2024-03-05 10:00:00", 30 * MIN);
        // 90 s of reading becomes "1.5 m"; 30 + 60 minutes of writing becomes "1.5 h".
        save(2, "Read", Tag.READ, "2024-03-05 11:00:00", 90 * 1000);
        save(1, "Write", Tag.WORK, "2024-03-06 10:00:00", 60 * MIN);
        // The page redraws only once the broadcast arrives, not when the rows are saved.
        broadcast("com.dalsavo.timer.reciever.LoginAndSyncDataCompleteReceiver");

        assertEquals(View.GONE, drawer.findViewById(R.id.ly_main_nullitem).getVisibility());
        RecyclerView list = list(drawer, R.id.rcv);
        // Rows are grouped by project and sorted by total time: Write at 90 minutes before Read at
        // 90 seconds.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Write", rowText(list, 0, R.id.tv_item_statics));
        assertEquals("1.5 h", rowText(list, 0, R.id.tv_item_statics_time));
        assertEquals("Read", rowText(list, 1, R.id.tv_item_statics));
        assertEquals("1.5 m", rowText(list, 1, R.id.tv_item_statics_time));
    }

    @Test
    public void projectOpensItsHistoryWithWeekAndMonthBehindThePurchaseCheck() throws Exception {
        save(1, "Write", Tag.WORK, "2024-03-05 10:00:00", 30 * MIN);
        save(1, "Write", Tag.WORK, "2024-03-06 10:00:00", 60 * MIN);
        // Rows are newest first and both sessions share one project, so position 0 is Write.
        StaticsProgramActivity program = openProject(0);

        assertEquals("Write", text(program, R.id.tv_statics_title));
        assertEquals("1.5 h", text(program, R.id.tv_statics_time));
        RecyclerView days = pageList(program, 0);
        // Two days, each shown as a header row followed by its total row, give four rows.
        assertEquals(4, days.getAdapter().getItemCount());
        // Row 0 is the header of the later day, and row 1 holds that day's 60 minutes.
        assertEquals("03/06/2024", rowText(days, 0, R.id.tv_history_date));
        assertEquals("1.0 h", rowText(days, 1, R.id.tv_history_time));

        MyViewPager pager = program.findViewById(R.id.vp_history);
        // With no purchase flag set, the week tab opens the dialog screen and leaves the pager on
        // the day page.
        program.findViewById(R.id.tv_history_week).performClick();
        Intent next = shadowOf(program).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
        // The dialog's text is passed through the object cache under key 031.
        assertEquals(program.getString(R.string.vip_default), AppSettings.getObjectCache().get("031"));
        assertEquals(0, pager.getCurrentItem());

        // Setting the first product SKU's flag lets the month tab move the pager to page 2.
        AppSettings.setFlag(SkuLists.productSkus.get(0), true);
        program.findViewById(R.id.tv_history_month).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void dayOpensItsSessionsAndATapEditsTheNote() throws Exception {
        save(1, "Write", Tag.WORK, "2024-03-05 10:00:00", 30 * MIN);
        save(1, "Write", Tag.WORK, "2024-03-05 11:00:00", 45 * 1000);
        // Day row 1 is the content row of the only day; row 0 is its header.
        HistoryInfoActivity info = openDay(openProject(0), 1);

        assertEquals("03/05/2024", text(info, R.id.tv_historyinfo_title));
        // 30 minutes plus 45 seconds is 30.75 minutes, shown rounded to one decimal as "30.8 m".
        assertEquals("30.8 m", text(info, R.id.tv_historyinfo_time));
        RecyclerView sessions = list(info, R.id.rcv_history);
        assertEquals(2, sessions.getAdapter().getItemCount());
        // Sessions are newest first, so row 1 is the 30-minute session, still named after its
        // project.
        assertEquals("Write", rowText(sessions, 1, R.id.tv_historyinfo_name));
        assertEquals("30.0 m", rowText(sessions, 1, R.id.tv_historyinfo_time));

        // Tapping the session opens the remark panel; the idle gives its animation time to run.
        row(sessions, 1).findViewById(R.id.ly_item_historyinfo_content).performClick();
        TestUtil.idleFor(500);
        assertEquals(View.VISIBLE, info.findViewById(R.id.ly_remark).getVisibility());
        ((EditText) info.findViewById(R.id.ed_remark)).setText("outline");
        info.findViewById(R.id.tv_remark_complete).performClick();
        // settle waits until the remark is saved before the list and the database are read.
        settle();

        assertEquals(View.GONE, info.findViewById(R.id.ly_remark).getVisibility());
        assertEquals("outline", rowText(list(info, R.id.rcv_history), 1, R.id.tv_historyinfo_name));
        // stored() is newest first, so index 1 is the same session as list row 1.
        assertEquals("outline", stored().get(1).getRemark());
    }

    @Test
    public void titleIconOpensAchievementsWithTheSessionsAndTheirTime() throws Exception {
        save(1, "Write", Tag.WORK, "2024-03-05 10:00:00", 30 * MIN);
        save(2, "Read", Tag.READ, "2024-03-06 10:00:00", 60 * MIN);
        save(2, "Read", Tag.READ, "2024-03-07 10:00:00", 30 * MIN);
        openPage();

        // The title icon on the statistics page starts the achievement screen.
        drawer.findViewById(R.id.iv_drawer_title_op).performClick();
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals(AchievementActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built from the started intent, so it gets whatever sessions the page put
        // in that intent.
        AchievementActivity achievement = Robolectric.buildActivity(AchievementActivity.class, next).setup().get();
        settle();

        // Three sessions of 30, 60 and 30 minutes make 120 minutes, shown as "2.0 h".
        assertEquals("3", text(achievement, R.id.tv_achievement_count));
        assertEquals("2.0 h", text(achievement, R.id.tv_achievement_time));
        achievement.findViewById(R.id.ly_achievement_menu).performClick();
        assertTrue(achievement.isFinishing());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void projectsAreKeptApartByIdAndNameAndSortedByTotal() throws Exception {
        // Times under one second: each session is cut to whole seconds before they are added.
        save(1, "Write", Tag.WORK, "2024-03-05 10:00:00", 1500);
        save(2, "Write", Tag.WORK, "2024-03-05 11:00:00", 10 * 1000);
        save(1, "Write", Tag.WORK, "2024-03-05 12:00:00", 1500);
        save(1, "Essay", Tag.WORK, "2024-03-05 13:00:00", 5 * 1000);
        openPage();

        RecyclerView list = list(drawer, R.id.rcv);
        // Same id with another name, and same name with another id, each make a row of their own:
        // three rows.
        assertEquals(3, list.getAdapter().getItemCount());
        // Sorted by total, largest first: 10 s (id 2), 5 s (Essay), then 1 s + 1 s = 2 s for the
        // first Write.
        assertEquals("10 s", rowText(list, 0, R.id.tv_item_statics_time));
        assertEquals("5 s", rowText(list, 1, R.id.tv_item_statics_time));
        assertEquals("Essay", rowText(list, 1, R.id.tv_item_statics));
        // each session's time is cut to whole seconds before it is added: 1 s + 1 s
        assertEquals("2 s", rowText(list, 2, R.id.tv_item_statics_time));
    }

    @Test
    public void daysWeeksAndMonthsEachGetOneHeadedRow() throws Exception {
        // Write has 30, 10, 20 and 5 minutes on three days; Read has 60 minutes on one day.
        save(1, "Write", Tag.WORK, "2024-02-20 10:00:00", 30 * MIN);
        save(1, "Write", Tag.WORK, "2024-03-05 10:00:00", 10 * MIN);
        save(2, "Read", Tag.READ, "2024-03-06 09:00:00", 60 * MIN);
        save(1, "Write", Tag.WORK, "2024-03-06 10:00:00", 20 * MIN);
        save(1, "Write", Tag.WORK, "2024-03-06 11:00:00", 5 * MIN);
        // Write totals 65 minutes, more than Read's 60, so it is row 0 of the page.
        StaticsProgramActivity program = openProject(0);
        // The flag is set after the screen opens, so the week and month tabs below pass the
        // purchase check.
        AppSettings.setFlag(SkuLists.productSkus.get(0), true);

        assertEquals("Write", text(program, R.id.tv_statics_title));
        // 65 minutes is about 1.08 h, shown as "1.1 h".
        assertEquals("1.1 h", text(program, R.id.tv_statics_time));
        RecyclerView days = pageList(program, 0);
        // Three days, each with a header row and a total row, give six rows.
        assertEquals(6, days.getAdapter().getItemCount());
        // The newest day's total row adds its two sessions: 20 + 5 = 25 minutes.
        assertEquals("25.0 m", rowText(days, 1, R.id.tv_history_time));
        assertEquals("03/05/2024", rowText(days, 2, R.id.tv_history_date));
        assertEquals("02/20/2024", rowText(days, 4, R.id.tv_history_date));

        program.findViewById(R.id.tv_history_week).performClick();
        RecyclerView weeks = pageList(program, 1);
        // The two later days share one week and the earliest falls in another: two weeks, four
        // rows.
        assertEquals(4, weeks.getAdapter().getItemCount());
        // A week header shows its first and last day as a range.
        assertEquals("03/03/2024 - 03/09/2024", rowText(weeks, 0, R.id.tv_history_date));
        // The newer week's total is 10 + 20 + 5 = 35 minutes.
        assertEquals("35.0 m", rowText(weeks, 1, R.id.tv_history_time));

        program.findViewById(R.id.tv_history_month).performClick();
        RecyclerView months = pageList(program, 2);
        // The sessions fall in two months, so there are four rows; rows 2 and 3 are the older
        // month's header and its 30 minutes.
        assertEquals(4, months.getAdapter().getItemCount());
        assertEquals("02/2024", rowText(months, 2, R.id.tv_history_date));
        assertEquals("30.0 m", rowText(months, 3, R.id.tv_history_time));
    }

    @Test
    public void swipeDeletesAProjectAndUndoBringsItBack() throws Exception {
        save(1, "Write", Tag.WORK, "2024-03-05 10:00:00", 30 * MIN);
        save(2, "Read", Tag.READ, "2024-03-05 11:00:00", 10 * MIN);
        save(1, "Write", Tag.WORK, "2024-03-06 10:00:00", 60 * MIN);
        openPage();

        // Row 0 is Write, with 90 minutes over two sessions; the swipe removes the whole project.
        swipeLeft(row(list(drawer, R.id.rcv), 0));
        RecyclerView list = list(drawer, R.id.rcv);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Read", rowText(list, 0, R.id.tv_item_statics));
        // Both Write histories leave the status-0 set, so only the Read history is left.
        assertEquals(1, stored().size());

        // Undo restores both Write histories, and the project sorts back to the top.
        undo(drawer);
        list = list(drawer, R.id.rcv);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Write", rowText(list, 0, R.id.tv_item_statics));
        assertEquals(3, stored().size());
    }

    @Test
    public void swipeDeletesADayWithItsHeaderAndUndoPutsBothBack() throws Exception {
        save(1, "Write", Tag.WORK, "2024-03-05 10:00:00", 30 * MIN);
        save(1, "Write", Tag.WORK, "2024-03-06 10:00:00", 60 * MIN);
        StaticsProgramActivity program = openProject(0);

        // Row 1 is the total row of the newer day; the swipe removes the row and its header
        // together.
        swipeLeft(row(pageList(program, 0), 1));
        RecyclerView days = pageList(program, 0);
        // One day is left, as its header and total rows.
        assertEquals(2, days.getAdapter().getItemCount());
        assertEquals("03/05/2024", rowText(days, 0, R.id.tv_history_date));
        // the unit follows what is left: 30 minutes, not 0.5 h
        assertEquals("30.0 m", text(program, R.id.tv_statics_time));
        // The stored count confirms that the newer day's history left the status-0 set.
        assertEquals(1, stored().size());
        // the page behind heard of it
        assertEquals("30.0 m", rowText(list(drawer, R.id.rcv), 0, R.id.tv_item_statics_time));

        // Undo restores both rows of the day in date order, the total and the main screen's row.
        undo(program);
        days = pageList(program, 0);
        assertEquals(4, days.getAdapter().getItemCount());
        assertEquals("03/06/2024", rowText(days, 0, R.id.tv_history_date));
        assertEquals("03/05/2024", rowText(days, 2, R.id.tv_history_date));
        assertEquals("1.5 h", text(program, R.id.tv_statics_time));
        assertEquals(2, stored().size());
        assertEquals("1.5 h", rowText(list(drawer, R.id.rcv), 0, R.id.tv_item_statics_time));
    }

    @Test
    public void deletingTheLastDayOnTheProjectScreenEmptiesThePageBehind() throws Exception {
        save(1, "Write", Tag.WORK, "2024-03-05 10:00:00", 30 * MIN);
        StaticsProgramActivity program = openProject(0);

        // Row 1 is the only day's total row; removing it leaves the project with no histories.
        swipeLeft(row(pageList(program, 0), 1));
        assertEquals(0, stored().size());
        assertEquals(0, list(drawer, R.id.rcv).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.ly_main_nullitem).getVisibility());
    }

    @Test
    public void swipeDeletesASessionAndUndoBringsItBack() throws Exception {
        save(1, "Write", Tag.WORK, "2024-03-05 10:00:00", 30 * MIN);
        save(1, "Write", Tag.WORK, "2024-03-05 11:00:00", 10 * MIN);
        HistoryInfoActivity info = openDay(openProject(0), 1);

        // Sessions are newest first, so row 0 is the 10-minute session.
        swipeLeft(row(list(info, R.id.rcv_history), 0));
        RecyclerView sessions = list(info, R.id.rcv_history);
        // The day's total drops to the remaining 30 minutes.
        assertEquals(1, sessions.getAdapter().getItemCount());
        assertEquals("30.0 m", text(info, R.id.tv_historyinfo_time));
        assertEquals(1, stored().size());

        undo(info);
        assertEquals(2, list(info, R.id.rcv_history).getAdapter().getItemCount());
        // Undo puts the 10-minute session back: 30 + 10 = 40 minutes.
        assertEquals("40.0 m", text(info, R.id.tv_historyinfo_time));
        assertEquals(2, stored().size());
    }

    // ---- helpers ----

    private void openPage() throws Exception {
        // The main screen is built and idled before the menu click, so the drawer views have
        // settled.
        drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        TestUtil.idleFor(500);
        drawer.findViewById(R.id.tv_drawer_statics).performClick();
        // The page switch and the list appear after the click, so both are polled for before the
        // list is read.
        TestUtil.waitFor(() -> drawer.getCurrentPage() == 2 && drawer.findViewById(R.id.rcv) != null);
        settle();
        assertEquals("Statistics", text(drawer, R.id.tv_drawer_title));
    }

    private StaticsProgramActivity openProject(int position) throws Exception {
        openPage();
        // The click goes on the row's ly_item_statics layout, which starts the project screen.
        row(list(drawer, R.id.rcv), position).findViewById(R.id.ly_item_statics).performClick();
        // shadowOf(drawer) reads the intents this activity started, so the intent is taken from
        // the main screen itself.
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals(StaticsProgramActivity.class.getName(), next.getComponent().getClassName());
        StaticsProgramActivity program = Robolectric.buildActivity(StaticsProgramActivity.class, next).setup().get();
        settle();
        return program;
    }

    private HistoryInfoActivity openDay(StaticsProgramActivity program, int position) throws Exception {
        row(pageList(program, 0), position).findViewById(R.id.ly_item_history_content).performClick();
        Intent next = shadowOf(program).getNextStartedActivity();
        assertEquals(HistoryInfoActivity.class.getName(), next.getComponent().getClassName());
        HistoryInfoActivity info = Robolectric.buildActivity(HistoryInfoActivity.class, next).setup().get();
        settle();
        return info;
    }

    /**
     * Builds a history as the work screen would and waits until the database callback returns
     * data.
     */
    private void save(long pid, String pname, Tag tag, String date, long workTime) throws Exception {
        History h = new History();
        h.setDate(date);
        h.setT_id(tag.getId());
        h.setP_id(pid);
        h.setP_name(pname);
        h.setP_level(1);
        h.setWork_time(workTime);
        // Start and end are fixed apart by exactly workTime, so they agree with the stored work
        // time.
        h.setStart_time(1000);
        h.setEnd_time(1000 + workTime);
        AtomicReference<Object> done = new AtomicReference<>();
        // The callback runs after the save finishes; a non-null data value marks it as done.
        new HistoryDao().saveHistory(h, (code, data) -> done.set(data));
        TestUtil.waitFor(() -> done.get() != null);
    }

    /**
     * The histories still kept in the database (status 0), newest first.
     */
    private static ArrayList<History> stored() throws Exception {
        // Idling first lets posted work, such as a swipe's delete, reach the database before the
        // load is asked for.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<ArrayList<History>> got = new AtomicReference<>();
        // Status 0 selects the histories still kept; deleted ones are not returned.
        new HistoryDao().loadHistories(0, (code, data) -> got.set(data));
        TestUtil.waitFor(() -> got.get() != null);
        return got.get();
    }

    private void broadcast(String action) throws Exception {
        LocalBroadcastManager.getInstance(drawer).sendBroadcast(new Intent(action));
        settle();
    }

    /**
     * Delivers what is posted, waits for the database tasks asked so far (they run one after
     * another on one thread) and their results, then lets animations and delayed work run.
     */
    private static void settle() throws Exception {
        // Delivers everything posted on the main looper so that pending database work is asked for
        // before the marker task below.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<Object> done = new AtomicReference<>();
        // sumWorkTime(-1) is used only as a marker: its result comes after every task asked for
        // before it.
        new HistoryDao().sumWorkTime(-1, (code, data) -> done.set(data));
        TestUtil.waitFor(() -> done.get() != null);
        // The extra second lets animations and delayed posts run, such as list refreshes and
        // snackbars.
        TestUtil.idleFor(1000);
    }

    /**
     * A finger drawn from the row's right edge to its left edge: the row opens its right menu.
     */
    public static void swipeLeft(View row) throws Exception {
        // All events share one down time, as one gesture's events do.
        long t = SystemClock.uptimeMillis();
        int y = row.getHeight() / 2;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, y, 0));
        // Six moves 50 ms apart, each 110 px further left: 590, 480, 370, 260, 150, then 40.
        for (int i = 1; i <= 6; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 700 - i * 110, y, 0));
        }
        // Lifting at x = 40 after 350 ms ends a 660 px drag to the left.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 350, MotionEvent.ACTION_UP, 40, y, 0));
        settle();
    }

    private static void undo(Activity activity) throws Exception {
        // The snackbar is searched for from the window's decor view, and its action button is
        // clicked.
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        settle();
    }

    /**
     * The list on the day (0), week (1) or month (2) page; a page lies one pager width further
     * right than the one before it.
     */
    private static RecyclerView pageList(StaticsProgramActivity program, int page) {
        // Gives the pager time to finish a tab change before its children are read.
        TestUtil.idleFor(500);
        MyViewPager pager = program.findViewById(R.id.vp_history);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Page 0 sits at left 0, page 1 at one pager width, page 2 at two widths; at 720 px
            // the month page sits at 1440.
            if (pager.getChildAt(i).getLeft() == page * pager.getWidth()) {
                return layout((RecyclerView) pager.getChildAt(i).findViewById(R.id.rcv));
            }
        }
        // The pager keeps only some pages as children, so a page it does not hold fails the test
        // here.
        throw new AssertionError("page " + page + " is not shown");
    }

    public static RecyclerView list(Activity activity, int id) {
        return layout((RecyclerView) activity.findViewById(id));
    }

    private static RecyclerView layout(RecyclerView list) {
        // 720 × 1280 px is the test screen of 360 × 640 dp at xhdpi's ×2 scale.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // A laid-out list binds its row holders, and row needs them bound.
        list.layout(0, 0, 720, 1280);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        // Throws a NullPointerException when the position is not bound on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
