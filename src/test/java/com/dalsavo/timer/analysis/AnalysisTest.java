/*
 * Drives the analysis page of DrawerActivity under Robolectric. Each test stores histories through
 * HistoryDao, opens the page, then taps, drags or broadcasts, and reads back the pie's slice
 * fractions, the labels beside it, the line chart's scale and the legend chips. The statics in
 * AppSettings and DbHelper outlive a test, so setUp empties the history cache and marks every
 * product unpaid before each one. Histories are saved before openPage unless a broadcast follows
 * to reload them. Every view helper needs openPage to have set drawer first. Paid features are
 * unlocked by setting the first product flag to true.
 */
package com.dalsavo.timer.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalsavo.timer.R;
import com.dalsavo.timer.TestUtil;
import com.dalsavo.timer.adapter.LineTagAdapter;
import com.dalsavo.timer.api.DbHelper;
import com.dalsavo.timer.api.service.HistoryDao;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.entity.LineTag;
import com.dalsavo.timer.entity.Statistic;
import com.dalsavo.timer.entity.Tag;
import com.dalsavo.timer.googleplay.util.SkuLists;
import com.dalsavo.timer.statistics.StatisticsTest;
import com.dalsavo.timer.ui.DialogActivity;
import com.dalsavo.timer.ui.main.DrawerActivity;
import com.dalsavo.timer.widget.ChartCircleView;
import com.dalsavo.timer.widget.ChartLineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The analysis page (page 3 of the main screen), with histories saved as the work screen saves
 * them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnalysisTest {

    /**
     * Milliseconds in a minute; save uses it to turn minutes into the work time and start time in
     * milliseconds.
     */
    private static final long MIN = 60 * 1000;

    /**
     * The activity built by openPage. Every view helper reads it, so it is null until a test calls
     * openPage.
     */
    private DrawerActivity drawer;

    @Before
    public void setUp() {
        // The app's own statics outlive a test: the history cache, the purchase flags, the DB helper.
        AppSettings.getHistories().clear();
        for (String sku : SkuLists.productSkus) {
            AppSettings.setFlag(sku, false);
        }
        DbHelper.init();
    }

    // ---- the jobs, as a person uses the page ----

    @Test
    public void pieShowsTheDaysTagsInFourSlicesTheFourthOther() throws Exception {
        // Six of these fall on today and total 85 minutes; WORK appears twice, so its slice sums
        // 40 and 5 into 45.
        save(daysAgo(0), Tag.WORK, 40);
        save(daysAgo(0), Tag.READ, 20);
        save(daysAgo(0), Tag.LEARN, 10);
        save(daysAgo(0), Tag.SPORTS, 5);
        save(daysAgo(0), Tag.WORK, 5);
        save(daysAgo(0), Tag.PET, 5);
        // Yesterday's 500 minutes would top the pie if counted, but the day view leaves them out.
        save(daysAgo(1), Tag.TV, 500);
        openPage();

        // 45, 20, 10 of 85 minutes; the rest (10) is "other"
        float[] p = circle().getPrecents();
        // SPORTS and PET, at five minutes each, share the fourth slice.
        assertArrayEquals(new float[]{45 / 85f, 20 / 85f, 10 / 85f, 10 / 85f}, p, 0.0001f);
        // Shown to one decimal: 45 / 85 is 0.5294, so 52.9%; 20 / 85 is 0.2353, so 23.5%.
        assertEquals("52.9%", text(R.id.tv_statistic_percent_0));
        assertEquals("23.5%", text(R.id.tv_statistic_percent_1));
        assertEquals(Tag.WORK.getImageRes(), backgroundRes(R.id.iv_statistic_tag_0));
        // The fourth slice carries the generic other icon, not the icon of any tag.
        assertEquals(R.mipmap.tag_other, backgroundRes(R.id.iv_statistic_tag_3));
        // The second legend row shows with four slices; groupsByDayMonthAndYear sees it hidden
        // with two.
        assertEquals(View.VISIBLE, view(R.id.ly_statistics_cicle_r2).getVisibility());
        // The date label starts on today, in the dd/MM/yyyy form that dateText builds.
        assertEquals(dateText(0), text(R.id.tv_statistics_circle_date));
    }

    @Test
    public void titleIconSwitchesToTheLineChartOnlyWhenPaid() throws Exception {
        // Today and three days ago fall inside the seven-day line chart; eight days ago does not.
        save(daysAgo(0), Tag.WORK, 60);
        save(daysAgo(3), Tag.READ, 30);
        save(daysAgo(8), Tag.TV, 30);
        openPage();

        // Unpaid, the title icon only opens the upgrade prompt, and the line chart stays hidden.
        click(R.id.iv_drawer_title_op);
        assertVipPrompt();
        assertEquals(View.GONE, view(R.id.ly_statistics_clv).getVisibility());

        // Marking the first product bought unlocks the chart for the next tap.
        AppSettings.setFlag(SkuLists.productSkus.get(0), true);
        click(R.id.iv_drawer_title_op);
        TestUtil.idleFor(1000);
        assertEquals(View.VISIBLE, view(R.id.ly_statistics_clv).getVisibility());
        assertEquals(View.GONE, view(R.id.ly_statistics_circle).getVisibility());
        // one chip a tag seen in the seven days, the 8-day-old one left out
        assertEquals(2, chips().getItemCount());
        // Max time is the longest day in seconds scaled by 14/13 with integer division: 3600 * 14
        // / 13 = 3876.
        assertEquals(60 * 60 * 14 / 13, ((ChartLineView) view(R.id.clv_statistics)).getMaxTime());
        // The seventh x label, x6, names today's weekday, so the chart ends on today.
        assertEquals(weekday(0), text(R.id.tv_staticstics_linechart_x6));

        // A second tap toggles back to the pie.
        click(R.id.iv_drawer_title_op);
        TestUtil.idleFor(1000);
        assertEquals(View.GONE, view(R.id.ly_statistics_clv).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ly_statistics_circle).getVisibility());
    }

    @Test
    public void monthAndYearTabsArePaidAndTheActiveTabGoesBackToToday() throws Exception {
        save(daysAgo(0), Tag.WORK, 60);
        openPage();

        // Unpaid, each tab opens the prompt, and the period stays on today's day.
        click(R.id.tv_statistics_month);
        assertVipPrompt();
        click(R.id.tv_statistics_year);
        assertVipPrompt();
        assertEquals(dateText(0), text(R.id.tv_statistics_circle_date));

        AppSettings.setFlag(SkuLists.productSkus.get(0), true);
        // Paid, the month tab labels the panel with the current month's short name; Calendar
        // months count from zero, hence the plus one.
        click(R.id.tv_statistics_month);
        String thisMonth = drawer.getString(com.dalsavo.timer.util.DateUtil.getShortMonthNameResId(
                Calendar.getInstance().get(Calendar.MONTH) + 1));
        assertEquals(thisMonth, text(R.id.tv_statistics_circle_week));
        // Dragging right pages back to last month, and tapping the tab that is already active
        // returns to this month.
        drag(+400);
        assertNotEquals(thisMonth, text(R.id.tv_statistics_circle_week));
        click(R.id.tv_statistics_month);
        assertEquals(thisMonth, text(R.id.tv_statistics_circle_week));

        // The year tab labels the panel with the four-digit year.
        click(R.id.tv_statistics_year);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(R.id.tv_statistics_circle_week));
        // Back on the day tab, a drag lands on yesterday, and a second tap on the same tab returns
        // to today.
        click(R.id.tv_statistics_dayorweek);
        drag(+400);
        assertEquals(dateText(1), text(R.id.tv_statistics_circle_date));
        click(R.id.tv_statistics_dayorweek);
        assertEquals(dateText(0), text(R.id.tv_statistics_circle_date));
    }

    @Test
    public void dragPagesBackAndForwardButNeverPastToday() throws Exception {
        // Today holds one tag and yesterday two, so the slice count tells which day is shown.
        save(daysAgo(0), Tag.WORK, 60);
        save(daysAgo(1), Tag.READ, 30);
        save(daysAgo(1), Tag.TV, 30);
        openPage();
        assertEquals(1, count(circle().getPrecents()));

        // A positive drag moves one day back.
        drag(+400);
        assertEquals(dateText(1), text(R.id.tv_statistics_circle_date));
        assertEquals(2, count(circle().getPrecents()));

        drag(-400);
        assertEquals(dateText(0), text(R.id.tv_statistics_circle_date));
        // Dragging forward from today is refused: the date and the slices stay on today.
        drag(-400);
        assertEquals(dateText(0), text(R.id.tv_statistics_circle_date));
        assertEquals(1, count(circle().getPrecents()));
    }

    @Test
    public void legendChipsToggleLinesTenAtMost() throws Exception {
        // Eleven tags, one more than the line chart draws at once.
        Tag[] tags = {Tag.WORK, Tag.READ, Tag.LEARN, Tag.SPORTS, Tag.PET, Tag.TV, Tag.BOOK,
                Tag.YOGA, Tag.SWIM, Tag.SLEEP, Tag.CLASS};
        for (int i = 0; i < tags.length; i++) {
            // Times fall from 120 minutes in steps of ten, so WORK is the longest and CLASS, at
            // 20, is the eleventh.
            save(daysAgo(0), tags[i], 120 - i * 10);
        }
        openPage();
        // Paid is set after the page opens; only the title tap needs it.
        AppSettings.setFlag(SkuLists.productSkus.get(0), true);
        click(R.id.iv_drawer_title_op);
        TestUtil.idleFor(1000);
        ChartLineView line = (ChartLineView) view(R.id.clv_statistics);
        LineTagAdapter chips = chips();
        assertEquals(11, chips.getItemCount());
        // A colour of -1 marks a chip whose line is not drawn. The first ten tags get colours and
        // the eleventh does not.
        assertEquals(-1, chips.getItems().get(10).getColor());
        // The scale follows the longest drawn line: 120 * 3600 * 14 / 13 = 465230 seconds.
        assertEquals(120 * 60 * 14 / 13, line.getMaxTime());

        // an eleventh line does not fit
        tapChip(10);
        assertEquals("You can compare up to 10 tags at a time", ShadowToast.getTextOfLatestToast());
        // Refused, the eleventh chip stays uncoloured.
        assertEquals(-1, chips.getItems().get(10).getColor());

        // hiding the longest line rescales the chart; the free slot takes the eleventh tag
        tapChip(0);
        assertEquals(-1, chips.getItems().get(0).getColor());
        // With WORK hidden, READ's 110 minutes set the scale: 110 * 3600 * 14 / 13 = 426461.
        assertEquals(110 * 60 * 14 / 13, line.getMaxTime());
        tapChip(10);
        assertNotEquals(-1, chips.getItems().get(10).getColor());
        // With ten lines drawn again, showing WORK is refused just as the eleventh tag was, so it
        // stays hidden and the scale does not move.
        tapChip(0);
        assertEquals(-1, chips.getItems().get(0).getColor());
        assertEquals(110 * 60 * 14 / 13, line.getMaxTime());
    }

    @Test
    public void deleteAndSyncBroadcastsRedrawThePie() throws Exception {
        // 30 and 10 minutes give 0.75 and 0.25; unused slots read -1.
        save(daysAgo(0), Tag.WORK, 30);
        save(daysAgo(0), Tag.READ, 10);
        openPage();
        assertArrayEquals(new float[]{0.75f, 0.25f, -1, -1}, circle().getPrecents(), 0.0001f);

        // a history deleted on its info screen leaves the cache, then the screen broadcasts
        History read = AppSettings.getHistories().get(0);
        // Both steps run before the broadcast; the redraw that follows leaves one slice at 100%.
        new HistoryDao().markCompleted(read, null);
        AppSettings.removeHistory(read);
        broadcast("com.dalsavo.timer.reciever.DeleteHistoryReceiver");
        assertArrayEquals(new float[]{1f, -1, -1, -1}, circle().getPrecents(), 0.0001f);

        // a sync writes histories to the database, then broadcasts
        save(daysAgo(0), Tag.LEARN, 90);
        broadcast("com.dalsavo.timer.reciever.LoginAndSyncDataCompleteReceiver");
        // LEARN's 90 minutes beside WORK's 30 give 90 / 120 = 0.75 for the new first slice. The
        // test polls until that value appears instead of idling for a fixed time.
        TestUtil.waitFor(() -> circle().getPrecents()[0] == 0.75f);
        assertEquals(Tag.LEARN.getImageRes(), backgroundRes(R.id.iv_statistic_tag_0));
    }

    @Test
    public void aProjectDeletedOnTheStatisticsPageLeavesThePie() throws Exception {
        save(daysAgo(0), Tag.WORK, 30);
        save(daysAgo(0), Tag.READ, 10);
        openPage();

        // the longer project, not the newest history, goes
        click(R.id.tv_drawer_statics);
        // Swiping row 0 left on the statistics list deletes that project, and switching back to
        // analysis shows the pie without it.
        StatisticsTest.swipeLeft(StatisticsTest.row(StatisticsTest.list(drawer, R.id.rcv), 0));
        click(R.id.tv_drawer_analysis);
        // Only READ's ten minutes remain, as one slice at 100%.
        assertArrayEquals(new float[]{1f, -1, -1, -1}, circle().getPrecents(), 0.0001f);
        assertEquals(Tag.READ.getImageRes(), backgroundRes(R.id.iv_statistic_tag_0));
    }

    @Test
    public void lineChartLabelNamesTheSevenPeriodsDrawn() throws Exception {
        save(daysAgo(0), Tag.WORK, 60);
        openPage();
        AppSettings.setFlag(SkuLists.productSkus.get(0), true);
        click(R.id.iv_drawer_title_op);
        // The label spans seven days, six days ago through today, joined by " - ".
        assertEquals(dateText(6) + " - " + dateText(0), text(R.id.tv_staticstics_date));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void aLineOfOnePointDraws() {
        // A zero statistic for WORK, given 30 minutes, is the only point of the only line.
        Statistic point = Statistic.getZeroStatistic(Tag.WORK);
        point.setTime(30 * MIN);
        ArrayList<ArrayList<Statistic>> lines = new ArrayList<>();
        lines.add(new ArrayList<>(Collections.singletonList(point)));
        ChartLineView chart = new ChartLineView(RuntimeEnvironment.getApplication());
        // The last argument pairs each tag id with its colour: ids in the first row, colours in
        // the second, position for position.
        chart.setStatistics(lines, 1f, new int[][]{{Tag.WORK.getId()}, {Color.RED}});
        chart.layout(0, 0, 700, 400);
        // There is no assertion; the test passes if drawing a one-point line onto a 700 by 400
        // bitmap throws nothing.
        chart.draw(new Canvas(Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void groupsByDayMonthAndYear() throws Exception {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH), month = c.get(Calendar.MONTH);
        save(daysAgo(0), Tag.WORK, 30);
        save(daysAgo(0), Tag.READ, 10);
        // A day other than today in this month: the 1st, or the 2nd when today is the 1st.
        save(date(c.get(Calendar.YEAR), month, day == 1 ? 2 : 1), Tag.READ, 20);
        // A day in another month of this year: January, or February when this is January.
        save(date(c.get(Calendar.YEAR), month == 0 ? 1 : 0, 15), Tag.LEARN, 40);
        // The same month one year earlier, outside this year's totals.
        save(date(c.get(Calendar.YEAR) - 1, month, 15), Tag.SPORTS, 60);
        // Paid before opening, so the month and year tabs switch without a prompt.
        AppSettings.setFlag(SkuLists.productSkus.get(0), true);
        openPage();

        // Day: WORK 30 against READ 10.
        assertArrayEquals(new float[]{0.75f, 0.25f, -1, -1}, circle().getPrecents(), 0.0001f);
        assertEquals("75%", text(R.id.tv_statistic_percent_0));
        // With only two slices, the second legend row is hidden.
        assertEquals(View.GONE, view(R.id.ly_statistics_cicle_r2).getVisibility());
        click(R.id.tv_statistics_month);
        // The month view adds READ's 20, so it is 30 against 30.
        assertArrayEquals(new float[]{0.5f, 0.5f, -1, -1}, circle().getPrecents(), 0.0001f);
        click(R.id.tv_statistics_year);
        // The year view adds LEARN's 40: 40, 30 and 30 of 100, with LEARN first.
        assertArrayEquals(new float[]{0.4f, 0.3f, 0.3f, -1}, circle().getPrecents(), 0.0001f);
        assertEquals(Tag.LEARN.getImageRes(), backgroundRes(R.id.iv_statistic_tag_0));
        // Dragging back one year leaves only SPORTS, at 100%.
        drag(+400);
        assertArrayEquals(new float[]{1f, -1, -1, -1}, circle().getPrecents(), 0.0001f);
        assertEquals("100%", text(R.id.tv_statistic_percent_0));
    }

    @Test
    public void percentsShowOneDecimalOrNoneAboveTenAndOneBelow() throws Exception {
        // 80, 40, 30 and 10 of 160 minutes give 0.5, 0.25, 0.1875 and 0.0625.
        save(daysAgo(0), Tag.WORK, 80);
        save(daysAgo(0), Tag.READ, 40);
        save(daysAgo(0), Tag.LEARN, 30);
        save(daysAgo(0), Tag.PET, 10);
        openPage();

        assertArrayEquals(new float[]{0.5f, 0.25f, 0.1875f, 0.0625f}, circle().getPrecents(), 0.0001f);
        // Whole percentages drop the decimal; 18.75 rounds to 18.8 and 6.25 to 6.3.
        assertEquals("50%", text(R.id.tv_statistic_percent_0));
        assertEquals("25%", text(R.id.tv_statistic_percent_1));
        assertEquals("18.8%", text(R.id.tv_statistic_percent_2));
        assertEquals("6.3%", text(R.id.tv_statistic_percent_3));
    }

    // ---- helpers ----

    private void openPage() throws Exception {
        // setup() takes the activity through create, start and resume, and the idle lets it settle
        // before the analysis tab is tapped.
        drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        TestUtil.idleFor(500);
        drawer.findViewById(R.id.tv_drawer_analysis).performClick();
        // Waits for page 3, the chart view and its first set of slices, then idles once more
        // before checking the title.
        TestUtil.waitFor(() -> drawer.getCurrentPage() == 3 && drawer.findViewById(R.id.ccv_statistics) != null
                && circle().getPrecents() != null);
        TestUtil.idleFor(1000);
        assertEquals("Analysis", ((TextView) drawer.findViewById(R.id.tv_drawer_title)).getText().toString());
    }

    /**
     * Stores one history the way the work screen would, and blocks until the DAO's callback has
     * run once.
     */
    private void save(String date, Tag tag, long minutes) throws Exception {
        History h = new History();
        h.setDate(date);
        // The tag id also serves as the project id and the name suffix, so every tag forms its own
        // project.
        h.setT_id(tag.getId());
        h.setP_id(tag.getId());
        h.setP_name("p" + tag.getId());
        h.setWork_time(minutes * MIN);
        // Start and end times sit at the current time, whatever day the date string names.
        h.setStart_time(System.currentTimeMillis() - minutes * MIN);
        h.setEnd_time(System.currentTimeMillis());
        AtomicInteger done = new AtomicInteger();
        new HistoryDao().saveHistory(h, (code, data) -> done.incrementAndGet());
        TestUtil.waitFor(() -> done.get() == 1);
    }

    /**
     * The current time of day, shifted back by whole days, in the stored date format.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    /**
     * month is Calendar's zero-based month, written out one-based, at noon.
     */
    private static String date(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d 12:00:00", year, month + 1, day);
    }

    /**
     * The same shift as daysAgo, formatted like the page's date label.
     */
    private static String dateText(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    /**
     * The short weekday name from DateUtil, compared with the line chart's x labels.
     */
    private String weekday(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return com.dalsavo.timer.util.DateUtil.getShortWeekdayName(c.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Drags across the pie panel from x = 360 px, the middle of a 720 px wide screen at 360dp
     * xhdpi, in two moves over 300 ms. A positive dx pages back and a negative one pages forward.
     */
    private void drag(float dx) {
        View panel = view(R.id.ly_statistics_cicle);
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 300, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 360 + dx / 2, 300, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 360 + dx, 300, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 360 + dx, 300, 0));
        TestUtil.idleFor(1000);
    }

    private void click(int id) {
        drawer.findViewById(id).performClick();
        TestUtil.idleFor(1000);
    }

    /**
     * Lays the chip list out 720 px wide with unbounded height so every chip has a bound view
     * holder; before layout, findViewHolderForAdapterPosition would find none.
     */
    private void tapChip(int position) {
        RecyclerView list = (RecyclerView) view(R.id.rcy_linestatistic);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ly_statistic_line).performClick();
        TestUtil.idleFor(1000);
    }

    /**
     * getNextStartedActivity takes the intent off the queue and the cache is cleared, so each call
     * checks a fresh prompt.
     */
    private void assertVipPrompt() {
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(drawer.getString(R.string.vip_default), AppSettings.getObjectCache().get("031"));
        AppSettings.getObjectCache().clear();
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(drawer).sendBroadcast(new Intent(action));
        TestUtil.idleFor(500);
    }

    /**
     * Counts the slices in use; unused slots hold -1.
     */
    private static int count(float[] percents) {
        int n = 0;
        for (float p : percents) {
            n += p >= 0 ? 1 : 0;
        }
        return n;
    }

    private ChartCircleView circle() {
        return (ChartCircleView) drawer.findViewById(R.id.ccv_statistics);
    }

    private LineTagAdapter chips() {
        return (LineTagAdapter) ((RecyclerView) view(R.id.rcy_linestatistic)).getAdapter();
    }

    private View view(int id) {
        return drawer.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The resource id the view's background drawable was loaded from, read through its Robolectric
     * shadow.
     */
    private int backgroundRes(int id) {
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }
}
