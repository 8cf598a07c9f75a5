/*
 * Binds per-program totals to rows with an icon, the program name and a compact duration. The icon
 * comes from the tag of the first history in the group, and the time is shown in hours, minutes or
 * seconds by size.
 */
package com.dalsavo.timer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.timer.R;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.entity.HistoryTag;

public class StatisticsAdapter extends SwipeRecyclerAdapter<HistoryTag> {

    public StatisticsAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_statics;
    }

    @Override
    protected void onBindItem(ItemHolder holder, int index, HistoryTag item) {
        // Expects each HistoryTag to hold at least one History.
        getView(holder, R.id.iv_item_statics, ImageView.class).setImageResource(item.getHistories().get(0).getTag().getHistoryImageRes());
        getView(holder, R.id.tv_item_statics, TextView.class).setText(item.getPname());
        // Thresholds treat the value as seconds: 5400 gives "1.5 h", 90 gives "1.5 m" and 45 gives
        // "45 s".
        long time = item.getTime();
        if (time >= 3600) {
            getView(holder, R.id.tv_item_statics_time, TextView.class).setText(String.format("%.1f h", time / 3600f));
        } else if (time >= 60) {
            getView(holder, R.id.tv_item_statics_time, TextView.class).setText(String.format("%.1f m", time / 60f));
        } else {
            getView(holder, R.id.tv_item_statics_time, TextView.class).setText(String.format("%d s", time));
        }
        bindItemClick(index, getView(holder, R.id.ly_item_statics, View.class));
    }
}
