/*
 * Lays out tag icons as fixed-size cells sized from the screen and marks one selected cell with a
 * tinted circle. Width is a fifth of the shorter screen side and height three quarters of that.
 * The first five indexes get a light top line. The selected position and tint colour are plain
 * fields read at bind time, so changing them only shows once rows are bound again.
 */
package com.dalsavo.timer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalsavo.timer.R;
import com.dalsavo.timer.entity.Tag;
import com.dalsavo.timer.util.DisplayUtil;

public class TagAdapter extends BaseRecyclerAdapter<Tag> {

    private int selectedPosition = 0;
    private int itemWidth;
    private int itemHeight;
    private int tintColor;

    public TagAdapter(Context context) {
        super(context);
        // For a shorter side of 1080 px this gives 216 px wide and 216 * 3 / 4 = 162 px high.
        itemWidth = DisplayUtil.getMinScreenSide(context) / 5;
        itemHeight = itemWidth * 3 / 4;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_tag;
    }

    @Override
    protected void onBindItem(ItemHolder holder, int index, Tag item) {
        // 设置宽度
        RelativeLayout.LayoutParams params;
        // Reuses the cell's existing params so their other settings stay. Only a cell with none
        // gets new ones. The cast assumes the cell's parent is a RelativeLayout.
        if (getView(holder, R.id.ly_item_tag, View.class).getLayoutParams() == null) {
            params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        } else {
            params = (RelativeLayout.LayoutParams) getView(holder, R.id.ly_item_tag, View.class).getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
        }
        getView(holder, R.id.ly_item_tag, View.class).setLayoutParams(params);

        getView(holder, R.id.iv_item_tag, ImageView.class).setImageResource(item.getImageRes());
        // The tint is set on the view so it also applies to the circle drawable set just below for
        // the selected cell.
        getView(holder, R.id.ly_item_select, View.class).setBackgroundTintList(ColorStateList.valueOf(tintColor));
        if (selectedPosition == index) {
            getView(holder, R.id.ly_item_select, View.class).setBackgroundResource(R.drawable.circle);
            // The selected icon takes the background colour so it stands out against the filled
            // circle. Other icons use the text colour on no background.
            getView(holder, R.id.iv_item_tag, ImageView.class).setImageTintList(ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(context, R.color.app_background)));
        } else {
            getView(holder, R.id.iv_item_tag, ImageView.class).setImageTintList(ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(context, R.color.text_color)));
            getView(holder, R.id.ly_item_select, View.class).setBackground(null);
        }

        // 画线
        if (index <= 4) {
            // Only indexes 0 to 4 show a top line. The right line is hidden in both branches.
            getView(holder, R.id.iv_item_line_top, ImageView.class).setVisibility(View.VISIBLE);
            getView(holder, R.id.iv_item_line_right, ImageView.class).setVisibility(View.INVISIBLE);
        } else {
            getView(holder, R.id.iv_item_line_top, ImageView.class).setVisibility(View.INVISIBLE);
            getView(holder, R.id.iv_item_line_right, ImageView.class).setVisibility(View.INVISIBLE);
        }

        // 设置项事件
        bindItemClick(index, getView(holder, R.id.ly_item_tag, View.class));

        // Only indexes 0 to 4 have a visible top line, and they get the light colour.
        if (index > 4) {
            getView(holder, R.id.iv_item_line_top, ImageView.class).setBackgroundResource(R.color.line);
        } else {
            getView(holder, R.id.iv_item_line_top, ImageView.class).setBackgroundResource(R.color.line_light);
        }

    }

    /**
     * Only stores the colour. Bound cells keep their old tint until they are bound again.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the position. Cells keep their old look until they are bound again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
