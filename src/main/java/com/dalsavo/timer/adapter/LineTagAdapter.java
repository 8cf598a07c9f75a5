/*
 * Binds each LineTag to one row layout: a dot tinted with the tag's color, or the plain dot when
 * it has none, plus the tag's icon. The row is made clickable.
 */
package com.dalsavo.timer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ImageView;

import com.dalsavo.timer.R;
import com.dalsavo.timer.entity.LineTag;

public class LineTagAdapter extends BaseRecyclerAdapter<LineTag> {
    public LineTagAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_line_tag;
    }

    @Override
    protected void onBindItem(ItemHolder holder, int position, LineTag item) {

        // -1 means no color; as an ARGB value it is opaque white, so white cannot be used as a
        // tint.
        if(item.getColor() != -1){
            getView(holder, R.id.iv_statistic_line, ImageView.class).setBackgroundTintList(ColorStateList.valueOf(item.getColor()));
            getView(holder, R.id.iv_statistic_line, ImageView.class).setBackgroundResource(R.mipmap.ic_dot_sel);
        }
        else{
            // Clearing the tint keeps a recycled row from keeping the previous row's color.
            getView(holder, R.id.iv_statistic_line, ImageView.class).setBackgroundTintList(null);
            getView(holder, R.id.iv_statistic_line, ImageView.class).setBackgroundResource(R.mipmap.ic_dot);
        }
        getView(holder, R.id.iv_statistic_line_ico, ImageView.class).setBackgroundResource(item.getIcon());
        bindItemClick(position, getView(holder, R.id.ly_statistic_line, ImageView.class));
    }
}
