package com.dalsavo.timer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.timer.R;
import com.dalsavo.timer.entity.Program;

/**
 * Rows of programs whose dividers depend on the previous item's level.
 */
public class ProgramAdapter extends SwipeRecyclerAdapter<Program> {

    /**
     * Maps an index to the item layout from the latest bind at that index. A recycled layout
     * leaves the index it showed before.
     */
    private SparseArray<View> views = new SparseArray<>();

    public ProgramAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_program;
    }

    @Override
    protected void onBindItem(ItemHolder holder, int index, Program item) {
        getView(holder, R.id.ly_item_program, View.class).setVisibility(View.VISIBLE);
        getView(holder, R.id.tv_item_program, TextView.class).setTextColor(context.getResources().getColor(R.color.app_background));
        getView(holder, R.id.ly_item_program, View.class).setBackgroundResource(item.getColorRes());
        getView(holder, R.id.iv_item_program, ImageView.class).setImageResource(item.getTag().getImageRes());
        getView(holder, R.id.iv_item_program, ImageView.class).setImageTintList(ColorStateList.valueOf(Color.WHITE));
        // 设置项事件
        bindItemClick(index, getView(holder, R.id.ly_item_program, View.class));
        getView(holder, R.id.tv_item_program, TextView.class).setText(item.getName());
        // A divider shows only when this item has the same level as the one before it. The first
        // item never gets one.
        if (index != 0) {
            if (item.getLevel() == getItems().get(index - 1).getLevel()) {
                getView(holder, R.id.iv_item_program_driver, View.class).setVisibility(View.VISIBLE);
            } else {
                getView(holder, R.id.iv_item_program_driver, View.class).setVisibility(View.GONE);
            }
        } else {
            getView(holder, R.id.iv_item_program_driver, View.class).setVisibility(View.GONE);
        }
        BaseRecyclerAdapter.putBound(views, index, getView(holder, R.id.ly_item_program, View.class));
    }

    /**
     * Returns null for an index that no row shows.
     */
    public View getItemView(int index){
        return views.get(index);
    }

    /**
     * The caller has already swapped the two programs in the list this adapter shows.
     */
    public void moveItem(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

}
