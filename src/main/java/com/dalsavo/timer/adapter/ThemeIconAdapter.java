/*
 * Shows theme colour swatches as radio buttons in equal-width cells, with one checked for the
 * selected index. One layout params object, sized once from the screen, is shared by every cell.
 * Each bind checks the button whose index matches and records it, so setSelectedIndex can flip the
 * recorded buttons without a rebind.
 */
package com.dalsavo.timer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.dalsavo.timer.R;
import com.dalsavo.timer.theme.Theme;
import com.dalsavo.timer.util.DisplayUtil;

public class ThemeIconAdapter extends BaseRecyclerAdapter<Theme> {

    /**
     * Defaults to 0, so the first theme shows as checked until another index is set.
     */
    private int selectedIndex;
    private SparseArray<RadioButton> radioButtons = new SparseArray<>();
    private RelativeLayout.LayoutParams itemParams;

    public ThemeIconAdapter(Context context) {
        super(context);
        // Subtracts a margin on each side, then splits the rest five ways: (1080 - 2 * 48) / 5 =
        // 196 px.
        itemParams = new RelativeLayout.LayoutParams((DisplayUtil.getMinScreenSide(context) - context.getResources().getDimensionPixelSize(R.dimen.dp_margin) * 2) / 5,
                context.getResources().getDimensionPixelSize(R.dimen.dp_theme_ico_layout_height));
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_themeico;
    }

    @Override
    protected void onBindItem(ItemHolder holder, int index, Theme item) {
        getView(holder, R.id.ly_item_theme, View.class).setLayoutParams(itemParams);
        if (selectedIndex == index) {
            getView(holder, R.id.rb_item_them, RadioButton.class).setChecked(true);
        } else {
            getView(holder, R.id.rb_item_them, RadioButton.class).setChecked(false);
        }
        // Each button is tinted with its own theme's colour rather than the current theme's.
        getView(holder, R.id.rb_item_them, RadioButton.class).setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(item.getTintColorRes())));
        bindItemClick(index, getView(holder, R.id.rb_item_them, RadioButton.class));
        radioButtons.put(index, getView(holder, R.id.rb_item_them, RadioButton.class));
    }

    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            // Walks keys 0 up to the map's size minus one and checks only the button stored under
            // the new index.
            for (int i = 0; i < radioButtons.size(); i++) {
                if (selectedIndex == i) {
                    radioButtons.get(i).setChecked(true);
                } else {
                    radioButtons.get(i).setChecked(false);
                }
            }
        }
    }
}
