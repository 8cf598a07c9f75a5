/*
 * Shows the user's recorded time either as a pie chart of one day, month or year, or as per-tag
 * line charts over seven consecutive periods. loadHistory fetches new records through HistoryDao
 * and prepends them to the cached AppSettings history list. groupStatistics then folds that list
 * into three maps keyed by date prefix, and refreshView reads those maps for the selected date,
 * rangeType and chartMode. Tab clicks, the title icon and horizontal swipes change the selection,
 * slide the chart sideways and trigger a redraw. tagColors is shared by refreshView, filterByTags,
 * onItemClick and ChartLineView: row 0 holds the tag ids drawn in the line chart and row 1 holds
 * their colours.
 */
package com.dalsavo.timer.ui.main;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.adapter.LineTagAdapter;
import com.dalsavo.timer.adapter.OnItemClickListener;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.api.ResultCallback;
import com.dalsavo.timer.api.service.HistoryDao;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.entity.LineTag;
import com.dalsavo.timer.entity.Statistic;
import com.dalsavo.timer.reciever.DeleteHistoryReceiver;
import com.dalsavo.timer.reciever.IntentHandler;
import com.dalsavo.timer.reciever.LoginAndSyncDataCompleteReceiver;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.DateUtil;
import com.dalsavo.timer.util.DialogUtil;
import com.dalsavo.timer.util.DisplayUtil;
import com.dalsavo.timer.util.Logger;
import com.dalsavo.timer.util.SoundUtil;
import com.dalsavo.timer.widget.ChartCircleView;
import com.dalsavo.timer.widget.ChartLineView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计界面
 */
public class AnalysisFragment extends MainBaseFragment implements View.OnClickListener, View.OnTouchListener, OnItemClickListener<LineTag>,IntentHandler {
    /**
     *统计根节点
     */
    private View statisticsRoot;
    /**
     *按日、月、年汇总的统计
     */
    private HashMap<String, ArrayList<Statistic>> dailyStats, monthlyStats, yearlyStats;

    /**
     * 动态显示的数据
     */
    private int selectedDay, selectedMonth, selectedYear, selectedWeekday;

    /**
     * 触点X坐标
     */
    private float touchDownX, lastTouchX, prevTouchX;
    /**
     * 触点时间
     */
    private long touchDownTime;

    /**
     * circlePanel and lineChartLayout take the swipe touches; chartLayout is dimmed while a swipe
     * or slide is under way.
     */
    private View circlePanel, circleR2Layout, lineChartLayout, chartLayout, tagLayout;
    private View circleContainer, circleTextLayer, lineXLayer, lineYLayer;

    private TextView dateText, dayOrWeekText, monthText, yearText, circleDateText, circleWeekText;

    /**
     * Each chart has a twin (the …Anim view) parked one screen side to the left. During a swipe
     * the twin comes in from the opposite edge while the main chart moves out.
     */
    private ChartCircleView circleChart, circleChartAnim;
    private ChartLineView lineChart, lineChartAnim;
    private RecyclerView tagRecycler;

    private ImageView selectorImage;
    /**
     * 百分比图
     */
    private ImageView[] statisticIcons = new ImageView[4];
    private ImageView[] statisticTagIcons = new ImageView[4];
    private TextView[] percentTexts = new TextView[4];

    /**
     * 折线图标签
     */
    private TextView[] xAxisLabels = new TextView[7], yAxisLabels = new TextView[7];

    /**
     * rangeType：0代表日；1代表月；2代表年。chartMode：0为饼图；1为折线图
     */
    private int rangeType = 0, chartMode = 0;

    /**
     * Two rows of ten. Row 0 holds the tag id assigned to each colour slot, or -1 when the slot is
     * free. Row 1 holds that slot's theme line colour. A series is drawn only while its tag id
     * sits in row 0, so at most ten tags are shown at once.
     */
    private int[][] tagColors;

    private LineTagAdapter lineTagAdapter;
    /**
     * Holds the last selector-bar move, so that a new range tap can pause it before starting
     * another one.
     */
    private ObjectAnimator indicatorAnimator;

    /**
     * Holds the per-tag seven-period series last built by refreshView in line mode. Tag clicks
     * refilter it without regrouping. It is null until the line chart has been built once.
     */
    private ArrayList<ArrayList<Statistic>> currentStatistics;

    /**
     * Holds the id of the cached history head at the last redraw made by loadHistory. A different
     * head id after a load triggers a redraw.
     */
    private long lastHistoryId = 0 ;

    /**
     * Both receivers are created and registered in onShow, unregistered in onDestroy, and report
     * back through handleIntent.
     */
    private DeleteHistoryReceiver deleteHistoryReceiver;
    private LoginAndSyncDataCompleteReceiver loginSyncReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_analysis;
    }

    @Override
    public void bindViews() {


        statisticsRoot = findView(R.id.ly_statistics_god);


        dateText = findView(R.id.tv_staticstics_date);
        dayOrWeekText = findView(R.id.tv_statistics_dayorweek);
        monthText = findView(R.id.tv_statistics_month);
        yearText = findView(R.id.tv_statistics_year);
        selectorImage = findView(R.id.iv_statistics_sel);

        circlePanel = findView(R.id.ly_statistics_cicle);
        tagLayout = findView(R.id.ly_statistics_tag);
        lineChartLayout = findView(R.id.ly_statistics_clv);
        circleChart = findView(R.id.ccv_statistics);
        circleChartAnim = findView(R.id.ccv_statistics_ani);
        lineChart = findView(R.id.clv_statistics);
        lineChartAnim = findView(R.id.clv_statistics_ani);
        circleContainer = findView(R.id.ly_statistics_circle);
        circleWeekText = findView(R.id.tv_statistics_circle_week);
        circleDateText = findView(R.id.tv_statistics_circle_date);
        circleTextLayer = findView(R.id.ly_statistics_ccv_text);
        lineXLayer = findView(R.id.ly_statistics_clv_x);
        lineYLayer = findView(R.id.ly_statistics_clv_y);
        chartLayout = findView(R.id.ly_statistics_chart);

        circleR2Layout = findView(R.id.ly_statistics_cicle_r2);
        // Index i of statisticIcons, statisticTagIcons and percentTexts forms one legend entry.
        // refreshView fills or hides the three views together, and entry 3 stands for the
        // remainder.
        statisticIcons[0] = findView(R.id.iv_statistic_0);
        statisticIcons[1] = findView(R.id.iv_statistic_1);
        statisticIcons[2] = findView(R.id.iv_statistic_2);
        statisticIcons[3] = findView(R.id.iv_statistic_3);
        statisticTagIcons[0] = findView(R.id.iv_statistic_tag_0);
        statisticTagIcons[1] = findView(R.id.iv_statistic_tag_1);
        statisticTagIcons[2] = findView(R.id.iv_statistic_tag_2);
        statisticTagIcons[3] = findView(R.id.iv_statistic_tag_3);

        percentTexts[0] = findView(R.id.tv_statistic_percent_0);

        percentTexts[1] = findView(R.id.tv_statistic_percent_1);

        percentTexts[2] = findView(R.id.tv_statistic_percent_2);
        percentTexts[3] = findView(R.id.tv_statistic_percent_3);


        // refreshView fills the x labels from right to left: index 6 is the selected period and
        // index 0 the oldest of the seven.
        xAxisLabels[0] = findView(R.id.tv_staticstics_linechart_x0);
        xAxisLabels[1] = findView(R.id.tv_staticstics_linechart_x1);
        xAxisLabels[2] = findView(R.id.tv_staticstics_linechart_x2);
        xAxisLabels[3] = findView(R.id.tv_staticstics_linechart_x3);
        xAxisLabels[4] = findView(R.id.tv_staticstics_linechart_x4);
        xAxisLabels[5] = findView(R.id.tv_staticstics_linechart_x5);
        xAxisLabels[6] = findView(R.id.tv_staticstics_linechart_x6);

        // The y labels run from the top down: index 0 shows 7/7 of the chart's max time and index
        // 6 shows 1/7.
        yAxisLabels[0] = findView(R.id.tv_staticstics_linechart_y0);
        yAxisLabels[1] = findView(R.id.tv_staticstics_linechart_y1);
        yAxisLabels[2] = findView(R.id.tv_staticstics_linechart_y2);
        yAxisLabels[3] = findView(R.id.tv_staticstics_linechart_y3);
        yAxisLabels[4] = findView(R.id.tv_staticstics_linechart_y4);
        yAxisLabels[5] = findView(R.id.tv_staticstics_linechart_y5);
        yAxisLabels[6] = findView(R.id.tv_staticstics_linechart_y6);

        tagRecycler = findView(R.id.rcy_linestatistic);
    }

    @Override
    public void setListeners() {
        // The title's right icon is wired separately in onResume; its clicks reach onClick as
        // iv_drawer_title_op.
        dayOrWeekText.setOnClickListener(this);
        monthText.setOnClickListener(this);
        yearText.setOnClickListener(this);
        circlePanel.setOnTouchListener(this);
        lineChartLayout.setOnTouchListener(this);
    }

    @Override
    public void initContent(LayoutInflater inflater) {
        // The selection starts at today. selectedMonth is 1-based while Calendar months are
        // 0-based, so every Calendar.set below subtracts 1 and every read adds 1.
        Calendar today = Calendar.getInstance();
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
        selectedWeekday = today.get(Calendar.DAY_OF_WEEK);
        selectedMonth = today.get(Calendar.MONTH) + 1;
        selectedYear = today.get(Calendar.YEAR);
        // Row 0 starts at -1, so every slot starts free.
        tagColors = new int[][]{
                {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
                {
                        ContextCompat.getColor(GApplication.appContext, ThemeManager.getCurrentLineColor(0)),
                        ContextCompat.getColor(GApplication.appContext, ThemeManager.getCurrentLineColor(1)),
                        ContextCompat.getColor(GApplication.appContext, ThemeManager.getCurrentLineColor(2)),
                        ContextCompat.getColor(GApplication.appContext, ThemeManager.getCurrentLineColor(3)),
                        ContextCompat.getColor(GApplication.appContext, ThemeManager.getCurrentLineColor(4)),
                        ContextCompat.getColor(GApplication.appContext, ThemeManager.getCurrentLineColor(5)),
                        ContextCompat.getColor(GApplication.appContext, ThemeManager.getCurrentLineColor(6)),
                        ContextCompat.getColor(GApplication.appContext, ThemeManager.getCurrentLineColor(7)),
                        ContextCompat.getColor(GApplication.appContext, ThemeManager.getCurrentLineColor(8)),
                        ContextCompat.getColor(GApplication.appContext, ThemeManager.getCurrentLineColor(9))
                },
        };
        // Tag chips sit in five columns; chip taps come back to onItemClick.
        tagRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        lineTagAdapter = new LineTagAdapter(getActivity());
        lineTagAdapter.setOnItemClickListener(this);
        tagRecycler.setAdapter(lineTagAdapter);
        SoundUtil.loadSounds(getActivity(), new int[]{R.raw.button_click, R.raw.anim_show});
        updateDateLabel();
        // Each y label gets a width of (shortest screen side minus six line widths) / 7 and a
        // height of 0 with weight 1, so the seven labels share the y layer's height equally. For
        // example, a 1080 px side with 2 px lines gives (1080 - 12) / 7 = 152 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((DisplayUtil.getMinScreenSide(getActivity()) - GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.px_line) * 6) / 7, 0);
        lp.weight = 1;
        for (TextView t : yAxisLabels) {
            t.setLayoutParams(lp);
        }

        // Both twins start one screen side to the left, out of view. The end listeners return them
        // to the same place after every slide.
        circleChartAnim.setX(-DisplayUtil.getMinScreenSide(getActivity()));
        lineChartAnim.setX(-DisplayUtil.getMinScreenSide(getActivity()));

        // The twins get empty data at progress 1f, the value refreshView passes when it does not
        // animate.
        circleChartAnim.setPrecents(new float[]{-1, -1, -1, -1}, 1f);
        lineChartAnim.setStatistics(new ArrayList<ArrayList<Statistic>>(), 1f, tagColors);
        // The selector bar is one third of the screen side wide, one tab's width. switchRange
        // moves it to 0, 1/3 or 2/3 of the side.
        RelativeLayout.LayoutParams selectorParams = new RelativeLayout.LayoutParams(DisplayUtil.getMinScreenSide(getActivity()) / 3, GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_micro));
        selectorImage.setLayoutParams(selectorParams);

        // The padding is applied after the first layout pass. The listener removes itself first so
        // that it runs only once. Left and right padding are each 1/14 of the shortest screen
        // side.
        circleContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                circleContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                circleContainer.setPadding(DisplayUtil.getMinScreenSide(GApplication.appContext) / 14, 0, DisplayUtil.getMinScreenSide(GApplication.appContext) / 14, 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((DrawerActivity) getActivity()).setRightClickListener(this);
        ((DrawerActivity) getActivity()).setTitle(getString(R.string.menu_analysis));
        ((DrawerActivity) getActivity()).setTitleRightIcon(R.mipmap.ic_statistics_line);

        // The tag strip takes the theme's primary colour, which is read again on every resume.
        tagLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ThemeManager.getCurrentPrimaryColor()));

    }

    @Override
    public void onShow() {

        // Each call creates both receivers and registers them. Their broadcasts arrive in
        // handleIntent.
        deleteHistoryReceiver = new DeleteHistoryReceiver(this) ;
        registerReceiver(deleteHistoryReceiver);

        loginSyncReceiver = new LoginAndSyncDataCompleteReceiver(this) ;
        registerReceiver(loginSyncReceiver);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the receivers created in onShow.
        unregisterReceiver(deleteHistoryReceiver);

        unregisterReceiver(loginSyncReceiver);

    }

    /**
     * Fetches records starting from the cached head's id, prepends the ones not cached yet, and
     * regroups. It redraws with animation only when the cache is empty or its head id differs from
     * lastHistoryId. The work happens in the callback, so the caller returns before the data is
     * in.
     */
    private void loadHistory() {

        logMessage("test", "AnalysisFragment onresume addlist:" + AppSettings.getHistories().size()+":"+lastHistoryId);



        HistoryDao historyDao = new HistoryDao();
         // The start id is the id of the first cached history, or 0 when nothing is cached.
         historyDao.loadHistories( AppSettings.getHistories().size() == 0 ? 0: AppSettings.getHistories().get(0).getId(), new ResultCallback<ArrayList<History>>() {
                     @Override
                    public void onResult(int resultCode, ArrayList<History> data) {

                           logMessage("test", "AnalysisFragment addlist findAll:" + data.size());

                           // contains uses History.equals. Records already present are skipped, so
                           // loading the same range twice does not double the totals.
                           ArrayList<History> addList = new ArrayList<>();

                           for (History history : data) {
                               if (!AppSettings.getHistories().contains(history)) {
                                   addList.add(history);
                               }
                           }

                           // New records go in front. Index 0 is therefore the entry whose id
                           // starts the next query and is compared with lastHistoryId below.
                           AppSettings.getHistories().addAll(0,addList);

                           Logger.logInfo("test", "AnalysisFragment history size:" + AppSettings.getHistories().size());
                           groupStatistics();

                           // For example, if lastHistoryId is 40 and the head is now 42, the view
                           // redraws and 42 is stored. An empty cache always redraws and stores 0.
                           if (AppSettings.getHistories().size() == 0 ||
                                   (AppSettings.getHistories().size() > 0 && AppSettings.getHistories().get(0).getId() != lastHistoryId)) {
                               if (AppSettings.getHistories().size() == 0)
                                   lastHistoryId = 0;
                               else
                                   lastHistoryId = AppSettings.getHistories().get(0).getId();

                               refreshView(true);
                           }

                    }
                });

    }

    /**
     * 将记录按天、月、年统计
     */
    private void groupStatistics() {
        if (dailyStats != null)
            dailyStats.clear();

        if (monthlyStats != null)
            monthlyStats.clear();

        if (yearlyStats != null)
            yearlyStats.clear();

        // Fresh maps are built on every call, so the totals are recomputed from the whole cached
        // list rather than added to the previous ones.
        monthlyStats = yearlyStats = dailyStats = null;
        dailyStats = new HashMap<>();
        monthlyStats = new HashMap<>();
        yearlyStats = new HashMap<>();
        // Keys are the date string's first ten, seven and four characters. refreshView looks them
        // up as yyyy-MM-dd, yyyy-MM and yyyy, so stored dates must start with that layout.
        for (History history : AppSettings.getHistories()) {
            // Every history adds to three maps at once: its day, its month and its year.
            accumulateStatistic(history.getDate().substring(0, 10), history, dailyStats);
            accumulateStatistic(history.getDate().substring(0, 7), history, monthlyStats);
            accumulateStatistic(history.getDate().substring(0, 4), history, yearlyStats);
        }

        // refreshView gives the first three entries of a list their own slice and folds the rest
        // into the fourth. This sort therefore decides which tags get their own slice.
        for (Map.Entry<String, ArrayList<Statistic>> entry : dailyStats.entrySet()) {
            Collections.sort(entry.getValue());
        }

        for (Map.Entry<String, ArrayList<Statistic>> entry : monthlyStats.entrySet()) {
            Collections.sort(entry.getValue());
        }

        for (Map.Entry<String, ArrayList<Statistic>> entry : yearlyStats.entrySet()) {
            Collections.sort(entry.getValue());
        }
    }

    /**
     * Builds the visible chart from the grouped maps. chartMode 0 draws one period's pie, and
     * chartMode 1 draws seven periods of per-tag lines. isAnim starts the chart at progress 0 and
     * fades it in.
     */
    private void refreshView(boolean isAnim) {
        if (chartMode == 0) {
            circleContainer.setVisibility(View.VISIBLE);
            tagRecycler.setVisibility(View.GONE);
            //按时统计
            ArrayList<Statistic> arr = null;
            long orignTotal = 0;
            if (rangeType == 0) {
                // The keys are zero-padded to match the date prefixes from groupStatistics; month
                // 3 and day 5 become "03" and "05".
                arr = dailyStats.get(String.format("%04d-%02d-%02d", selectedYear, selectedMonth, selectedDay));
            } else if (rangeType == 1) {
                arr = monthlyStats.get(String.format("%04d-%02d", selectedYear, selectedMonth));
            } else {
                arr = yearlyStats.get(String.format("%04d", selectedYear));
            }

            // A period without records gets an empty list, so all four legend entries hide and
            // every slice stays -1.
            if (arr == null) {
                arr = new ArrayList<>();
            }

            // The total covers every tag in the period, including those beyond the fourth, so the
            // first three slices are shares of the whole.
            for (Statistic statistic : arr) {
                orignTotal += statistic.getTime();
            }

            // Slots without data keep -1. Only the first four entries of the list are read.
            float[] percents = new float[]{-1, -1, -1, -1};
            for (int i = 0; i < 4; i++) {
                if (i >= arr.size()) {
                    statisticIcons[i].setVisibility(View.INVISIBLE);
                    statisticTagIcons[i].setVisibility(View.INVISIBLE);
                    percentTexts[i].setVisibility(View.INVISIBLE);
                    continue;
                }

                statisticIcons[i].setVisibility(View.VISIBLE);
                statisticTagIcons[i].setVisibility(View.VISIBLE);
                statisticIcons[i].setImageResource(ThemeManager.getCurrentLevelTextColor(i));
                percentTexts[i].setVisibility(View.VISIBLE);
                Statistic statistic = arr.get(i);

                // The fourth slot shows the remainder after the first three, with the "other" tag
                // icon, so it also covers every later tag. For example, times 50, 30, 10, 6 and 4
                // (total 100) give 0.5, 0.3 and 0.1, and the fourth slot gets 1 - 0.9 = 0.1.
                if (i != 3) {
                    percents[i] = statistic.getTime() / (float) orignTotal;

                    statisticTagIcons[i].setBackgroundResource(statistic.getTag().getImageRes());
                } else if (i == 3) {
                    percents[i] = 1 - percents[0] - percents[1] - percents[2];

                    statisticTagIcons[i].setBackgroundResource(R.mipmap.tag_other);
                }

                // percentInt counts thousandths of a percent: 0.12345 gives 12345. percentInt /
                // 1000 is then the whole percent, and (percentInt / 100) % 10 is the first
                // decimal.
                int percentInt = (int) (100000 * percents[i]);

                SpannableStringBuilder sp;
                // From 10%, a value with no first decimal drops it: 0.12 gives "12%", while
                // 0.12345 gives "12.3%". Below 10%, 0.0567 gives "5.7%".
                if ((percentInt / 1000) >= 10 && ((percentInt / 100) % 10) == 0) {
                    sp = new SpannableStringBuilder(String.format("%d", percentInt / 1000) + "%");
                } else if ((percentInt / 1000) >= 10) {
                    sp = new SpannableStringBuilder(String.format("%.1f", percentInt / 1000f) + "%");
                } else if ((percentInt / 10000) % 10 == 0) {
                    sp = new SpannableStringBuilder(String.format("%.1f", percentInt / 1000f) + "%");
                } else {
                    sp = new SpannableStringBuilder(String.format("%.2f", percentInt / 1000f) + "%");
                }

                // The title size spans every character except the last, so the number is large
                // while the "%" keeps the view's own size.
                sp.setSpan(new AbsoluteSizeSpan(GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.sp_title)), 0, sp.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                percentTexts[i].setText(sp);
            }

            if (arr.size() < 3) {
                circleR2Layout.setVisibility(View.GONE);
            } else {
                circleR2Layout.setVisibility(View.VISIBLE);
            }

            showCircleChart(percents, isAnim);
        } else {
            circleContainer.setVisibility(View.GONE);
            tagRecycler.setVisibility(View.VISIBLE);

            // Steps back from the selected period by i = 0 to 6. fillTagSeries prepends each
            // step's value, so each tag's list ends oldest first, with the selected period at
            // index 6. This matches the labels written to xAxisLabels[6 - i].
            ArrayList<ArrayList<Statistic>> arrList = new ArrayList<ArrayList<Statistic>>();
            ArrayList<Statistic> arr;
            for (int i = 0; i < 7; i++) {
                if (rangeType == 0) {
                    // Calendar.add rolls over month and year ends. For example, the 1st stepped
                    // back one day gives the last day of the previous month.
                    Calendar c = Calendar.getInstance();
                    c.set(selectedYear, selectedMonth - 1, selectedDay);
                    c.add(Calendar.DAY_OF_MONTH, -i);
                    arr = dailyStats.get(String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
                    fillTagSeries(arr, arrList, i);

                    xAxisLabels[6 - i].setText(DateUtil.getShortWeekdayName(c.get(Calendar.DAY_OF_WEEK)));

                } else if (rangeType == 1) {
                    Calendar c = Calendar.getInstance();
                    c.set(selectedYear, selectedMonth - 1, selectedDay);
                    c.add(Calendar.MONTH, -i);
                    // Only the year and month of the stepped date form the key; the day carried
                    // from the selection is ignored here.
                    arr = monthlyStats.get(String.format("%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1));
                    fillTagSeries(arr, arrList, i);

                    xAxisLabels[6 - i].setText(String.format("%04d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1));
                } else if (rangeType == 2) {
                    Calendar c = Calendar.getInstance();
                    c.set(selectedYear, selectedMonth - 1, selectedDay);
                    c.add(Calendar.YEAR, -i);
                    arr = yearlyStats.get(String.format("%04d", c.get(Calendar.YEAR)));
                    fillTagSeries(arr, arrList, i);

                    xAxisLabels[6 - i].setText("" + c.get(Calendar.YEAR));
                }
            }

            LineTag l ;
            // The chips are rebuilt on every redraw. The first ten series take colour slots 0 to 9
            // and are switched on. A series is first met in the newest period, so tags of the
            // selected period come first. Any later series gets a white chip and no slot, and
            // stays hidden until a tap gives it one.
            lineTagAdapter.getItems().clear();
            int i = 0 ;
            for (ArrayList<Statistic> statisticList : arrList) {
                if (i < 10)
                    tagColors[0][i] = -1;

                // Every series holds at least the statistic that created it, so get(0) always
                // names its tag.
                l = new LineTag(statisticList.get(0).getTag().getImageRes(), statisticList.get(0).getTag().getId());

                if (i < 10) {
                    l.setColor(tagColors[1][i]);
                    tagColors[0][i] =  statisticList.get(0).getTag().getId() ;
                } else {
                    l.setColor(Color.WHITE);
                }


                lineTagAdapter.getItems().add(l);

                i++;
            }

            // Kept so that onItemClick can refilter the series without regrouping or rebuilding
            // them.
            currentStatistics = arrList ;
            showLineChart(filterByTags(arrList), isAnim);
        }
    }

    /**
     * Keeps, in their original order, the series whose tag id sits in any row 0 slot. With no
     * active slot the result is empty.
     */
    private ArrayList<ArrayList<Statistic>> filterByTags(ArrayList<ArrayList<Statistic>> arrList) {

        ArrayList<ArrayList<Statistic>> filterList = new ArrayList<>();
        for (int i = 0; i < arrList.size(); i++) {
            for (int j = 0; j < 10; j++) {
                if (arrList.get(i).get(0).getTag().getId() == tagColors[0][j]) {
                    filterList.add(arrList.get(i));
                    break;
                }
            }
        }

        return filterList;
    }

    /**
     * Adds one period to the per-tag series and keeps all of them the same length. After the call
     * for step curNum, each list has curNum + 1 entries with this period at index 0. A known tag
     * gets the statistic prepended. A tag first met here gets a new list with curNum zeros behind
     * it. Any series left untouched gets a zero prepended. Trace: step 0 with tags A and B gives
     * [A0] and [B0]; step 1 with only B gives [0, A0] and [B1, B0]; step 2 with only C adds [C2,
     * 0, 0] and a zero in front of the other two.
     */
    private void fillTagSeries(ArrayList<Statistic> arr, ArrayList<ArrayList<Statistic>> arrList, int curNum) {
        // Periods without records that come before any series exists add nothing; a tag met later
        // still receives its curNum leading zeros.
        if (arr == null && arrList.size() == 0)
            return;

        // A period without records puts a zero in front of every existing series.
        if (arr == null) {
            for (int j = 0; j < arrList.size(); j++) {
                arrList.get(j).add(0, Statistic.getZeroStatistic(arrList.get(j).get(0).getTag()));
            }
        } else {
            boolean isInsert = true;
            for (Statistic statistic : arr) {
                isInsert = true;
                for (int j = 0; j < arrList.size(); j++) {
                    if (arrList.get(j).get(0).getTag().getId() == statistic.getTag().getId()) {
                        arrList.get(j).add(0, statistic);
                        isInsert = false;
                    }
                }

                if (isInsert) {
                    ArrayList<Statistic> statistics = new ArrayList<>();
                    for (int j = 0; j < curNum; j++) {
                        statistics.add(Statistic.getZeroStatistic(statistic.getTag()));
                    }
                    statistics.add(0, statistic);
                    arrList.add(statistics);
                }
            }

            // A series still shorter than curNum + 1 had no record in this period and gets a zero
            // in front.
            for (int j = 0; j < arrList.size(); j++) {
                if (arrList.get(j).size() - 1 < curNum)
                    arrList.get(j).add(0, Statistic.getZeroStatistic(arrList.get(j).get(0).getTag()));
            }
        }
    }

    /**
     * Draws the filtered series with the shared slot colours, at progress 0 when animating and 1
     * otherwise. It then rebuilds the chip list and labels the y axis from the chart's max time.
     */
    private void showLineChart(ArrayList<ArrayList<Statistic>> arrList, boolean isAnim) {
        circleContainer.setVisibility(View.GONE);
        lineChart.setVisibility(View.VISIBLE);
        lineChartLayout.setVisibility(View.VISIBLE);

        lineChart.setStatistics(arrList, isAnim ? 0 : 1, tagColors);
        if (isAnim)
            ObjectAnimator.ofFloat(tagRecycler, "alpha", 0, 1).setDuration(500).start();

        lineTagAdapter.notifyDataSetChanged();

        // getMaxTime is treated as seconds. Label i shows (7 - i) / 7 of it. For example, a max of
        // 25200 s gives a 3600 s step. Label 0 is 25200 s, above one hour, so it reads "7.0 h".
        // Label 6 is 3600 s, not above 60 * 60, so it reads "60.0 m".
        double stepSeconds = lineChart.getMaxTime() / 7d;

        for (int i = 0; i < yAxisLabels.length; i++){
            // With no data the labels fall back to 7 h at the top down to 1 h.
            if(lineChart.getMaxTime()==0){
                yAxisLabels[i].setText((7 - i)+" h");
            }else {
                double seconds = stepSeconds * (7 - i);
                String s;
                if (seconds > 24 * 60 * 60) {
                    s = String.format("%.1f d", seconds / 60 / 60 / 24);
                } else if (seconds > 60 * 60) {
                    s = String.format("%.1f h", seconds / 60 / 60);
                } else if (seconds > 60) {
                    s = String.format("%.1f m", seconds / 60);
                } else {
                    s = String.format("%d s", (int) seconds);
                }

                if (s.indexOf('.') > 0 && s.charAt(s.length() - 1) == '0') {
                    s.substring(0, s.charAt(s.length() - 2));
                }

                yAxisLabels[i].setText(s);
            }
        }
    }

    /**
     * Hides the line chart, hands the slices to the circle chart (at progress 0 when animating)
     * and fills its centre text. A day shows the weekday and dd/MM/yyyy. A month shows the short
     * month name, and a year shows the year alone, both at the larger body size.
     */
    private void showCircleChart(float[] percents, boolean isAnim) {
        lineChart.setVisibility(View.GONE);
        lineChartLayout.setVisibility(View.GONE);

        circleChart.setPrecents(percents, isAnim ? 0 : 1);
        if (isAnim)
            ObjectAnimator.ofFloat(circleContainer, "alpha", 0, 1).setDuration(500).start();


        // The caption size is set again on every call because month and year mode enlarge the same
        // view.
        circleWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.sp_caption));
        if (rangeType == 0) {
            circleWeekText.setText(DateUtil.getShortWeekdayName(selectedWeekday));
            circleDateText.setText(String.format("%02d/%02d/%04d", selectedDay, selectedMonth, selectedYear));
            circleDateText.setVisibility(View.VISIBLE);
        } else {
            circleDateText.setVisibility(View.GONE);
            circleWeekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.sp_body));
            if (rangeType == 1)
                circleWeekText.setText(DateUtil.getShortMonthNameResId(selectedMonth));
            else
                circleWeekText.setText(String.format("%04d", selectedYear));
        }
    }


    /**
     * Adds the history's work time to the entry for its tag under key, creating the list or the
     * entry when missing. The match on tag id keeps one Statistic per tag per key. For example,
     * two records of the same tag with 20 and 40 give one entry of 60.
     */
    private void accumulateStatistic(String key, History history, HashMap<String, ArrayList<Statistic>> map) {
        ArrayList<Statistic> tmp = map.get(key);
        if (tmp == null) {
            tmp = new ArrayList<Statistic>();
            map.put(key, tmp);
        }

        boolean isNewTag = true;
        for (Statistic stat : tmp) {
            if (stat.getTag().getId()==(history.getT_id())) {
                stat.setTime(stat.getTime() + history.getWork_time());
                isNewTag = false;
                break;
            }
        }

        if (isNewTag) {
            Statistic newStatistic = new Statistic();
            newStatistic.setTime(history.getWork_time());
            // A new entry takes the History's tag object, while matching compares getT_id with the
            // stored tag's getId.
            newStatistic.setTag(history.getTag());
            tmp.add(newStatistic);
        }
    }

    @Override
    public void refreshData() {
        loadHistory();
    }

    @Override
    public void onClick(View view) {
        SoundUtil.playSound(R.raw.button_click);

        Calendar today = Calendar.getInstance();
        switch (view.getId()) {
            // In line mode the day tab reads "week", because that range then spans seven days.
            case R.id.iv_drawer_title_op:
                if (chartMode == 0) {
                    if (AppSettings.isPurchased()) {
                        chartMode = 1;
                        dayOrWeekText.setText(R.string.week);
                        ((DrawerActivity) getActivity()).setTitleRightIcon(R.mipmap.ic_statistics_circle);
                    }else{
                        DialogUtil.showDialogFromMain(this,GApplication.appContext.getString(R.string.vip_default));
                        return;
                    }

                } else {
                    chartMode = 0;
                    dayOrWeekText.setText(R.string.day);
                    ((DrawerActivity) getActivity()).setTitleRightIcon(R.mipmap.ic_statistics_line);
                }

                // refreshData starts the asynchronous load, while refreshView redraws at once from
                // the current maps. The load redraws again only if it moved the cache head.
                refreshData();

                updateDateLabel();
                refreshView(true);
                break;
            case R.id.tv_statistics_dayorweek:
                // Tapping the tab that is already active jumps the selection back to today.
                // Tapping another tab keeps the selected date and changes only the range.
                if (rangeType == 0) {
                    selectedYear = today.get(Calendar.YEAR);
                    selectedMonth = today.get(Calendar.MONTH) + 1;
                    selectedDay = today.get(Calendar.DAY_OF_MONTH);
                    selectedWeekday = today.get(Calendar.DAY_OF_WEEK);
                }
                switchRange(0, view);
                updateDateLabel();
                // switchRange has already redrawn with animation. A second, unanimated redraw
                // follows 150 ms later through refreshHandler.
                refreshHandler.sendEmptyMessageDelayed(1, 150);

                break;
            case R.id.tv_statistics_month:

                if (AppSettings.isPurchased()) {
                    if (rangeType == 1) {
                        selectedYear = today.get(Calendar.YEAR);
                        selectedMonth = today.get(Calendar.MONTH) + 1;
                        selectedDay = today.get(Calendar.DAY_OF_MONTH);
                        selectedWeekday = today.get(Calendar.DAY_OF_WEEK);
                    }
                    switchRange(1, view);
                    updateDateLabel();
                    refreshHandler.sendEmptyMessageDelayed(1, 150);
                }else{
                    DialogUtil.showDialogFromMain(this,GApplication.appContext.getString(R.string.vip_default));
                }

                break;
            case R.id.tv_statistics_year:

                if (AppSettings.isPurchased()) {
                    if (rangeType == 2) {
                        selectedYear = today.get(Calendar.YEAR);
                        selectedMonth = today.get(Calendar.MONTH) + 1;
                        selectedDay = today.get(Calendar.DAY_OF_MONTH);
                        selectedWeekday = today.get(Calendar.DAY_OF_WEEK);
                    }
                    switchRange(2, view);
                    updateDateLabel();
                    refreshHandler.sendEmptyMessageDelayed(1, 150);
                }else{
                    DialogUtil.showDialogFromMain(this,GApplication.appContext.getString(R.string.vip_default));
                }

                break;
            default:
                break;
        }
    }

    /**
     * A message with what == 1 redraws without animation; the range tabs post it with a delay.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                refreshView(false);
            }
        }
    };

    /**
     * Circle mode hides the range label. Line mode shows the range of the seven periods drawn: the
     * selected one and the six before it.
     */
    private void updateDateLabel() {
        if (chartMode == 0) {
            dateText.setVisibility(View.GONE);
        } else {
            dateText.setVisibility(View.VISIBLE);

            // Starts from the selected day and steps back six days, so the label covers the same
            // seven days the line chart draws.
            if (rangeType == 0) {
                Calendar c = Calendar.getInstance();
                c.set(selectedYear, selectedMonth - 1, selectedDay);
                c.add(Calendar.DAY_OF_MONTH, -6);
                dateText.setText(String.format("%02d/%02d/%02d - %02d/%02d/%02d",
                        c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR),
                        selectedDay, selectedMonth, selectedYear));
            } else if (rangeType == 1) {
                Calendar c = Calendar.getInstance();
                c.set(selectedYear, selectedMonth - 1, selectedDay);
                c.add(Calendar.MONTH, -6);
                dateText.setText(String.format("%02d/%02d - %02d/%02d", selectedMonth, selectedYear,
                        c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)));
            } else if (rangeType == 2) {
                Calendar c = Calendar.getInstance();
                c.set(selectedYear, selectedMonth - 1, selectedDay);
                c.add(Calendar.YEAR, -6);
                dateText.setText(String.format("%02d- %02d", selectedYear, c.get(Calendar.YEAR)));
            }

        }
    }

    /**
     * Only a change of range moves the indicator. A running move is paused first, so the new one
     * starts from the bar's current x. The redraw and the sound happen even when the range is
     * unchanged.
     */
    private void switchRange(int range, View tab) {
        if (rangeType != range) {
            rangeType = range;
            if (indicatorAnimator != null) {
                indicatorAnimator.pause();
            }

            float x = 0;

            if (range == 0) {
                x = 0;
            } else if (range == 1) {
                // The tab offsets are 0, side / 3 and 2 * side / 3; a 1080 px side gives 0, 360
                // and 720.
                x = DisplayUtil.getMinScreenSide(getActivity()) / 3;
            } else {
                x = DisplayUtil.getMinScreenSide(getActivity()) * 2 / 3;
            }

            indicatorAnimator = ObjectAnimator.ofFloat(selectorImage, "x", selectorImage.getX(), x);
            indicatorAnimator.setDuration(300);
            indicatorAnimator.start();
        }

        refreshView(true);
        SoundUtil.playSound(R.raw.anim_show);
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        Calendar today = Calendar.getInstance();
        if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = arg1.getX();
            touchDownTime = System.currentTimeMillis();
            lastTouchX = touchDownX;
        } else if (arg1.getAction() == MotionEvent.ACTION_MOVE) {
            // Only a changed x shifts the pair, so a repeated MOVE at the same x keeps the last
            // direction.
            if (arg1.getX() != lastTouchX) {
                prevTouchX = lastTouchX;
                lastTouchX = arg1.getX();
            }
            float x = arg1.getX() - touchDownX;

            // Alpha falls linearly with distance; a drag of half the screen side gives 0.5.
            circleContainer.setAlpha(1 - Math.abs(Math.abs(x) / DisplayUtil.getMinScreenSide(getActivity())));
            tagRecycler.setAlpha(1 - Math.abs(Math.abs(x) / DisplayUtil.getMinScreenSide(getActivity())));
            logMessage("test", "a:" + circlePanel.getAlpha() + " " + (1 - Math.abs(Math.abs(x) / DisplayUtil.getMinScreenSide(getActivity()))));

            // A left drag, towards later periods, is followed only while the selection is not
            // today; a right drag is always followed.
            if ((x < 0 && (today.get(Calendar.YEAR) != selectedYear || today.get(Calendar.MONTH) + 1 != selectedMonth || today.get(Calendar.DAY_OF_MONTH) != selectedDay || today.get(Calendar.DAY_OF_WEEK) != selectedWeekday)) || x > 0) {
                // chartLayout's alpha is 0.9 at rest and at a full-side drag, and 0.3 at half the
                // side. For example, with a side of 1000 and x = 250: 0.3 + 0.6 * |250 - 500| /
                // 500 = 0.6.
                chartLayout.setAlpha(0.3f + 0.6f * Math.abs(Math.abs(x) - DisplayUtil.getMinScreenSide(getActivity()) / 2) / (DisplayUtil.getMinScreenSide(getActivity()) / 2));
                if (chartMode == 0) {
                    circleChart.setX(x);
                    circleTextLayer.setX(x);
                } else {
                    lineChart.setX(x);
                    lineXLayer.setX(x);
                    lineYLayer.setX(x);
                }

                // The twin comes in from the right edge on a left drag and from the left edge on a
                // right drag, staying one screen side away from the main chart.
                if (x < 0) {
                    if (chartMode == 0) {
                        circleChartAnim.setX(DisplayUtil.getMinScreenSide(getActivity()) + x);
                    } else {
                        lineChartAnim.setX(DisplayUtil.getMinScreenSide(getActivity()) + x);
                    }
                } else {
                    if (chartMode == 0) {
                        circleChartAnim.setX(-DisplayUtil.getMinScreenSide(getActivity()) + x);
                    } else {
                        lineChartAnim.setX(-DisplayUtil.getMinScreenSide(getActivity()) + x);
                    }
                }
            }
        } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
            float x = arg1.getX() - touchDownX;

            // When the selection is today, a left release counts as zero distance; the chart did
            // not move during MOVE, so any animation below starts from rest.
            if ((x < 0 && (today.get(Calendar.YEAR) == selectedYear && today.get(Calendar.MONTH) + 1 == selectedMonth && today.get(Calendar.DAY_OF_MONTH) == selectedDay && today.get(Calendar.DAY_OF_WEEK) == selectedWeekday))) {
                x = 0;
            }

            // Next period: a fling of over 50 dp within 400 ms, or a drag past a third of the
            // screen side, with the last movement to the left. The step is one period in pie mode
            // and seven in line mode, so the line chart moves a whole window.
            if (((arg1.getX() - touchDownX < -50 * DisplayUtil.getDensity(getActivity()) && System.currentTimeMillis() - touchDownTime < 400) || arg1.getX() - touchDownX < -DisplayUtil.getMinScreenSide(getActivity()) / 3) && (lastTouchX - prevTouchX < 0)) {
                //向后滑动
                today.set(selectedYear, selectedMonth - 1, selectedDay, 0, 0, 0);
                if (rangeType == 0) {
                    if (chartMode == 0) {
                        today.add(Calendar.DAY_OF_MONTH, 1);
                    } else if (chartMode == 1) {
                        today.add(Calendar.DAY_OF_MONTH, 7);
                    }
                } else if (rangeType == 1) {
                    if (chartMode == 0) {
                        today.add(Calendar.MONTH, 1);
                    } else if (chartMode == 1) {
                        today.add(Calendar.MONTH, 7);
                    }
                } else {
                    if (chartMode == 0) {
                        today.add(Calendar.YEAR, 1);
                    } else if (chartMode == 1) {
                        today.add(Calendar.YEAR, 7);
                    }
                }

                // The time is set to midnight before stepping, so a target of today still counts
                // as past and is taken. A target in the future selects today instead, unless today
                // is already selected; swiping never passes today. For example, in day mode with
                // the line chart and a selection five days ago, +7 lands in the future, so today
                // is selected.
                if (today.getTimeInMillis() < System.currentTimeMillis()) {
                    selectedDay = today.get(Calendar.DAY_OF_MONTH);
                    selectedWeekday = today.get(Calendar.DAY_OF_WEEK);
                    selectedMonth = today.get(Calendar.MONTH) + 1;
                    selectedYear = today.get(Calendar.YEAR);
                    // The duration scales with the distance left to travel, 300 ms for a full
                    // side. For example, x = -400 of 1000 gives 180 ms.
                    int duration = (int) ((DisplayUtil.getMinScreenSide(getActivity()) - Math.abs(x)) * 300f / DisplayUtil.getMinScreenSide(getActivity()));
                    // Slides the pair out to the left. slideEndListener then resets the positions
                    // and redraws for the selection just stored.
                    ValueAnimator anim = ValueAnimator.ofFloat(x, -DisplayUtil.getMinScreenSide(getActivity())).setDuration(duration);
                    anim.addUpdateListener(slideUpdateListener);
                    anim.addListener(slideEndListener);
                    anim.start();
                } else {
                    today.setTimeInMillis(System.currentTimeMillis());

                    if (today.get(Calendar.YEAR) != selectedYear || today.get(Calendar.MONTH) + 1 != selectedMonth || today.get(Calendar.DAY_OF_MONTH) != selectedDay || today.get(Calendar.DAY_OF_WEEK) != selectedWeekday) {
                        selectedDay = today.get(Calendar.DAY_OF_MONTH);
                        selectedWeekday = today.get(Calendar.DAY_OF_WEEK);
                        selectedMonth = today.get(Calendar.MONTH) + 1;
                        selectedYear = today.get(Calendar.YEAR);
                        int duration = (int) ((DisplayUtil.getMinScreenSide(getActivity()) - Math.abs(x)) * 300f / DisplayUtil.getMinScreenSide(getActivity()));
                        ValueAnimator anim = ValueAnimator.ofFloat(x, -DisplayUtil.getMinScreenSide(getActivity())).setDuration(duration);
                        anim.addUpdateListener(slideUpdateListener);
                        anim.addListener(slideEndListener);
                        anim.start();
                    }
                }
            } else if (((arg1.getX() - touchDownX > 50 * DisplayUtil.getDensity(getActivity()) && System.currentTimeMillis() - touchDownTime < 400) || arg1.getX() - touchDownX > DisplayUtil.getMinScreenSide(getActivity()) / 3) && (lastTouchX - prevTouchX > 0)) {
                //为前滑动
                today.set(selectedYear, selectedMonth - 1, selectedDay);
                // Going back has no limit check, so every backward swipe that meets the thresholds
                // moves the selection.
                if (rangeType == 0) {
                    if (chartMode == 0) {
                        today.add(Calendar.DAY_OF_MONTH, -1);
                    } else if (chartMode == 1) {
                        today.add(Calendar.DAY_OF_MONTH, -7);
                    }
                } else if (rangeType == 1) {
                    if (chartMode == 0) {
                        today.add(Calendar.MONTH, -1);
                    } else if (chartMode == 1) {
                        today.add(Calendar.MONTH, -7);
                    }
                } else {
                    if (chartMode == 0) {
                        today.add(Calendar.YEAR, -1);
                    } else if (chartMode == 1) {
                        today.add(Calendar.YEAR, -7);
                    }
                }

                selectedDay = today.get(Calendar.DAY_OF_MONTH);
                selectedWeekday = today.get(Calendar.DAY_OF_WEEK);
                selectedMonth = today.get(Calendar.MONTH) + 1;
                selectedYear = today.get(Calendar.YEAR);

                int duration = (int) ((DisplayUtil.getMinScreenSide(getActivity()) - Math.abs(x)) * 300f / DisplayUtil.getMinScreenSide(getActivity()));
                // Slides the pair out to the right, towards earlier periods.
                ValueAnimator anim = ValueAnimator.ofFloat(x, DisplayUtil.getMinScreenSide(getActivity())).setDuration(duration);
                anim.addUpdateListener(slideUpdateListener);
                anim.addListener(slideEndListener);
                anim.start();
            } else {
                // A short or slow drag springs back in time proportional to its distance, without
                // changing the selection. For example, x = 200 of 1000 gives 60 ms.
                if (x != 0) {
                    int duration = (int) (Math.abs(x) * 300f / DisplayUtil.getMinScreenSide(getActivity()));
                    ValueAnimator anim = ValueAnimator.ofFloat(x, 0).setDuration(duration);
                    anim.addUpdateListener(slideUpdateListener);
                    anim.addListener(resetEndListener);
                    anim.start();
                }
            }
        }

        return true;
    }

    private ValueAnimator.AnimatorUpdateListener alphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator arg0) {
            float value = (Float) arg0.getAnimatedValue();
            chartLayout.setAlpha(Math.abs(value - 1));
        }
    };

    /**
     * On each frame, applies the same alpha formulas as a drag. It keeps the twin one screen side
     * from the main chart: to its right while the value is 0 or below, to its left while the value
     * is positive.
     */
    private ValueAnimator.AnimatorUpdateListener slideUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator arg0) {
            float value = (Float) arg0.getAnimatedValue();
            chartLayout.setAlpha(0.3f + 0.6f * Math.abs(Math.abs(value) - DisplayUtil.getMinScreenSide(getActivity()) / 2) / (DisplayUtil.getMinScreenSide(getActivity()) / 2));


            circleContainer.setAlpha(1 - Math.abs(Math.abs(value) / DisplayUtil.getMinScreenSide(getActivity())));
            tagRecycler.setAlpha(1 - Math.abs(Math.abs(value) / DisplayUtil.getMinScreenSide(getActivity())));
            if (chartMode == 0) {
                circleChart.setX(value);
                circleTextLayer.setX(value);
                circleChartAnim.setX(value > 0 ? value + -DisplayUtil.getMinScreenSide(getActivity()) : value + DisplayUtil.getMinScreenSide(getActivity()));
            } else {
                lineChart.setX(value);
                lineXLayer.setX(value);
                lineYLayer.setX(value);
                lineChartAnim.setX(value > 0 ? value + -DisplayUtil.getMinScreenSide(getActivity()) : value + DisplayUtil.getMinScreenSide(getActivity()));
            }
        }
    };

    private Animator.AnimatorListener resetEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator arg0) {
            if (chartMode == 0) {
                circleChart.setX(0);
                circleTextLayer.setX(0);
                circleChartAnim.setX(-DisplayUtil.getMinScreenSide(getActivity()));
                chartLayout.setAlpha(1);
            } else {
                lineChart.setX(0);
                lineXLayer.setX(0);
                lineYLayer.setX(0);
                lineChartAnim.setX(-DisplayUtil.getMinScreenSide(getActivity()));
                chartLayout.setAlpha(1);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    private Animator.AnimatorListener slideEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator arg0) {
            if (chartMode == 0) {
                circleChart.setX(0);
                circleTextLayer.setX(0);
                circleChartAnim.setX(-DisplayUtil.getMinScreenSide(getActivity()));
                chartLayout.setAlpha(1);
            } else {
                lineChart.setX(0);
                lineXLayer.setX(0);
                lineYLayer.setX(0);
                lineChartAnim.setX(-DisplayUtil.getMinScreenSide(getActivity()));
                chartLayout.setAlpha(1);
            }


            // The label and the chart change only here, so the outgoing chart keeps its old data
            // while it slides away.
            updateDateLabel();
            refreshView(true);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    @Override
    public void handleIntent(Intent intent) {
        // After a delete, the charts are regrouped from the cache and redrawn.
        if (intent.getAction().equals(DeleteHistoryReceiver.class.getName()) ) {
            groupStatistics();
            refreshView(false);
        } else if( intent.getAction().equals(LoginAndSyncDataCompleteReceiver.class.getName())){

            // Clearing lastHistoryId makes the next load redraw when the cached head has a nonzero
            // id. The load runs now only when the drawer reports page 3 as current.
            lastHistoryId = 0 ;

            if(3 == ((DrawerActivity)getActivity()).getCurrentPage())
                loadHistory();

            }
    }

    @Override
    public void onItemClick(View view,LineTag tag,int position) {
        int slot = -1 ;
        int j;
        for (j=0;j<10;j++){
            if(slot==-1 && tagColors[0][j]==-1){
                slot = j ;
            }

            if(tag.getTid()==tagColors[0][j]){
                tagColors[0][j] = -1;
                tag.setColor(Color.WHITE);

                if(slot==-1){
                    slot = j ;
                }

                break ;
            }
        }

        if(j==10){
            if(slot!=-1){
                tagColors[0][slot] = tag.getTid() ;
                tag.setColor(tagColors[1][slot]);

                if (currentStatistics == null) {
                    refreshView(true);
                }else{
                    showLineChart(filterByTags(currentStatistics), false);
                }
            }else{
                showToastRes(R.string.notmore10);
            }
        }else{

            if (currentStatistics == null) {
                refreshView(true);
            }else{
                showLineChart(filterByTags(currentStatistics), false);
            }
        }

    }
}
