/*
 * Lists HistoryTag groups, with null entries as date headers that each show the date text of the
 * group after them. Group rows show the first history's tag icon, the group name and the total
 * time.
 */
package com.dalsavo.timer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.timer.R;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.entity.HistoryTag;

public class HistoryTagAdapter extends SwipeRecyclerAdapter<HistoryTag> {
    public HistoryTagAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return viewType == 0 ? R.layout.item_historytag : R.layout.item_history;
    }

    @Override
    protected void onBindItem(ItemHolder holder, int position, HistoryTag item) {
        if(getItemViewType(position) == 1){
            // Reads the previous entry with no bounds check, so the list must begin with a header.
            if(getItems().get(position - 1) == null){
                getView(holder, R.id.iv_line, View.class).setVisibility(View.INVISIBLE);
            }
            else{
                getView(holder, R.id.iv_line, View.class).setVisibility(View.VISIBLE);
            }
            // Each group needs at least one history to supply its icon.
            getView(holder, R.id.iv_history_tag, ImageView.class).setImageResource(item.getHistories().get(0).getTag().getHistoryImageRes());
            bindItemClick(position, getView(holder, R.id.ly_item_history_content, View.class));
            getView(holder, R.id.tv_history_name, TextView.class).setText(item.getPname());

            // getTime is already in seconds here: 7200 shows 2.0 h, and 90 shows 1.5 m.
            long seconds = item.getTime();
            log("test", "time:" + seconds);
            if(seconds >= 3600){
                getView(holder, R.id.tv_history_time, TextView.class).setText(String.format("%.1f h", seconds / 3600f));
            }
            else if(seconds >= 60){
                getView(holder, R.id.tv_history_time, TextView.class).setText(String.format("%.1f m", seconds / 60f));
            }
            else{
                getView(holder, R.id.tv_history_time, TextView.class).setText(String.format("%d s", seconds));
            }
        }
        else{
            // Indexes the next entry, so a header can never be the last item.
            getView(holder, R.id.tv_history_date, TextView.class).setText(getItems().get(position + 1).getDateText());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItems().get(position) == null ? 0 : 1;
    }
}
