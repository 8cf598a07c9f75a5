/*
 * Shows how many histories the store returns and the sum of their work times, after tinting the
 * screen with the current theme. The histories arrive through HistoryDao's callback. Their work
 * times are added up as milliseconds and shown in hours, minutes or seconds, whichever is the
 * largest unit the total reaches. The menu area is the way back.
 */
package com.dalsavo.timer.ui;

import android.view.View;
import android.widget.TextView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.R;
import com.dalsavo.timer.api.ResultCallback;
import com.dalsavo.timer.api.service.HistoryDao;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.theme.ThemeManager;

import java.util.ArrayList;

/**
 * Achievements: how many work sessions the stored histories hold, and their total time.
 */
public class AchievementActivity extends BaseActivity implements View.OnClickListener {

    private View titleLayout;
    private View menuLayout;
    private TextView countText;
    private TextView timeText;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_achievement;
    }

    @Override
    public void initExtras() {
    }

    @Override
    public void initState() {
    }

    @Override
    public void initViews() {
        titleLayout = findView(R.id.ly_achievement_title);
        menuLayout = findView(R.id.ly_achievement_menu);
        countText = findView(R.id.tv_achievement_count);
        timeText = findView(R.id.tv_achievement_time);
    }

    @Override
    public void bindListeners() {
        menuLayout.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The theme gives resource ids, so the status bar colour is resolved to a colour value
        // here, while the title bar takes its resource id directly.
        setRootBackground(getResources().getColor(ThemeManager.getCurrentStatusBarColor()));
        titleLayout.setBackgroundResource(ThemeManager.getCurrentPrimaryColor());

        // 0 loads every history still kept (status 0).
        new HistoryDao().loadHistories(0, new ResultCallback<ArrayList<History>>() {
            @Override
            public void onResult(int code, ArrayList<History> data) {
                // Kept as a long, because a sum of many millisecond times passes the int range far
                // sooner.
                long totalTime = 0;
                for (History history : data) {
                    totalTime += history.getWork_time();
                }
                countText.setText(String.valueOf(data.size()));

                // Same units as the history screens: 5400 s shows "1.5 h", 90 s "1.5 m".
                long second = totalTime / 1000;
                // totalTime / 1000 drops the milliseconds, so a total of 999 ms shows "0 s".
                // Because %.1f rounds, 3599 s stays in the minute branch and shows "60.0 m".
                if (second >= 3600) {
                    timeText.setText(String.format("%.1f h", second / 3600.0F));
                } else if (second >= 60) {
                    // String.format uses the device's default locale, so the decimal mark may be a
                    // comma.
                    timeText.setText(String.format("%.1f m", second / 60.0F));
                } else {
                    timeText.setText(String.format("%d s", second));
                }
            }
        });
    }

    /**
     * Only the back button uses this listener.
     */
    @Override
    public void onClick(View v) {
        closeActivity();
    }

    @Override
    public void closeActivity() {
        finish();
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
    }
}
