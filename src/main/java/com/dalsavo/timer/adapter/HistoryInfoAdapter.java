/*
 * Lists History entries in which each null entry is a date header showing the date of the entry
 * after it. Non-null rows show the tag icon, the remark or name, and the work time in h, m or s.
 * The row at selectedPosition instead shows its start and end times in the theme's primary color
 * on a highlight background. Each row's content layout is made clickable through bindItemClick.
 */
package com.dalsavo.timer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.timer.R;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.DateUtil;

public class HistoryInfoAdapter extends SwipeRecyclerAdapter<History> {

    /**
     * -1 matches no position, so every row shows its name and duration.
     */
    private int selectedPosition = -1;

    public HistoryInfoAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout(int viewType) {
        // 0 picks the header layout.
        return viewType == 0 ? R.layout.item_historytag : R.layout.item_historyinfo;
    }

    @Override
    protected void onBindItem(ItemHolder holder, int position, History item) {
        if(getItemViewType(position) == 1){
            // The connector line is hidden on the first entry after a header; the position check
            // keeps row 0 from reading index -1.
            if(position >= 1 && getItems().get(position - 1) == null){
                getView(holder, R.id.iv_line, View.class).setVisibility(View.INVISIBLE);
            }
            else{
                getView(holder, R.id.iv_line, View.class).setVisibility(View.VISIBLE);
            }
            if(position != selectedPosition){
                getView(holder, R.id.iv_historyinfo_tag, ImageView.class).setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.text_color)));
                getView(holder, R.id.tv_historyinfo_name, TextView.class).setTextColor(context.getResources().getColor(R.color.text_color));
                getView(holder, R.id.tv_historyinfo_time, TextView.class).setTextColor(context.getResources().getColor(R.color.text_color_light));
                // A non-empty remark replaces the name.
                getView(holder, R.id.tv_historyinfo_name, TextView.class).setText(TextUtils.isEmpty(item.getRemark()) ? item.getP_name() : item.getRemark());

                // Work time is in milliseconds and integer division drops the rest: 5,400,000 ms
                // is 5400 s and shows 1.5 h, 90,000 ms shows 1.5 m, and 45,000 ms shows 45 s.
                long seconds = item.getWork_time() / 1000;
                if(seconds >= 3600){
                    getView(holder, R.id.tv_historyinfo_time, TextView.class).setText(String.format("%.1f h", seconds / 3600f));
                }
                else if(seconds >= 60){
                    getView(holder, R.id.tv_historyinfo_time, TextView.class).setText(String.format("%.1f m", seconds / 60f));
                }
                else{
                    getView(holder, R.id.tv_historyinfo_time, TextView.class).setText(String.format("%d s", seconds));
                }

                getView(holder, R.id.ly_item_historyinfo_content, View.class).setBackgroundResource(R.color.app_background);
            }
            else {

                // getCurrentPrimaryColor is passed as a color resource id, so the highlight
                // follows the active theme.
                getView(holder, R.id.iv_historyinfo_tag, ImageView.class).setImageTintList(ColorStateList.valueOf(context.getResources().getColor(ThemeManager.getCurrentPrimaryColor())));
                getView(holder, R.id.tv_historyinfo_name, TextView.class).setTextColor(context.getResources().getColor(ThemeManager.getCurrentPrimaryColor()));
                getView(holder, R.id.tv_historyinfo_time, TextView.class).setTextColor(context.getResources().getColor(ThemeManager.getCurrentPrimaryColor()));
                getView(holder, R.id.tv_historyinfo_name, TextView.class).setText("From " + DateUtil.formatDateMillis(item.getStart_time(), "HH:mm:ss"));
                getView(holder, R.id.tv_historyinfo_time, TextView.class).setText("To " + DateUtil.formatDateMillis(item.getEnd_time(), "HH:mm:ss"));

                getView(holder, R.id.ly_item_historyinfo_content, View.class).setBackgroundResource(R.color.history_select);
            }

            // Set for both states, since only the tint differs.
            getView(holder, R.id.iv_historyinfo_tag, ImageView.class).setImageResource(item.getTag().getHistoryImageRes());
            bindItemClick(position, getView(holder, R.id.ly_item_historyinfo_content, View.class));
            getView(holder, R.id.ly_item_historyinfo_content, View.class).setTag(position);
        }
        else{
            // A header takes its date from the next entry, so every null must be followed by a
            // non-null entry.
            getView(holder, R.id.tv_history_date, TextView.class).setText(DateUtil.formatDateMillis(getItems().get(position + 1).getStart_time(), "MM/dd/yyyy"));
        }
    }

    @Override
    public int getItemViewType(int pos) {
        // A null entry is a header (type 0); anything else is an entry row (type 1).
        return getItems().get(pos) == null ? 0 : 1;
    }
}
