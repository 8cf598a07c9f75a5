/*
 * Binds ring entries to rows with a radio button, a name and a lock icon, and keeps the checked
 * button in step with a selected index. Each bind checks the row whose index equals the saved ring
 * index and records the row's button under its index. setSelectedIndex then flips the recorded
 * buttons in place, without a rebind.
 */
package com.dalsavo.timer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalsavo.timer.R;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Ring;
import com.dalsavo.timer.theme.ThemeManager;

public class RingAdapter extends BaseRecyclerAdapter<Ring> {

    private SparseArray<RadioButton> radioButtons = new SparseArray<>();
    /**
     * Starts at the saved ring index, so the first call to setSelectedIndex with that same index
     * changes nothing.
     */
    private int selectedIndex = AppSettings.getRingIndex();

    public RingAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_ring;
    }

    @Override
    protected void onBindItem(ItemHolder holder, int index, Ring item) {
        if (AppSettings.getRingIndex() == index) {
            getView(holder, R.id.rb_item_ring, RadioButton.class).setChecked(true);
        } else {
            getView(holder, R.id.rb_item_ring, RadioButton.class).setChecked(false);
        }
        // The tint is read from the current theme at each bind, so rows bound after a theme change
        // pick up the new colour.
        getView(holder, R.id.rb_item_ring, RadioButton.class).setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(ThemeManager.getCurrentPrimaryColor())));
        getView(holder, R.id.tv_item_ring, TextView.class).setText(item.getName());
        // The button and the whole row both report the same index, so a tap on either one counts
        // as a click on the row.
        bindItemClick(index, getView(holder, R.id.rb_item_ring, View.class));
        bindItemClick(index, getView(holder, R.id.ly_item_ring, View.class));
        // A recycled row's button leaves the key of the row it showed before.
        putBound(radioButtons, index, getView(holder, R.id.rb_item_ring, RadioButton.class));

        // INVISIBLE rather than GONE keeps the lock's space, so names stay aligned whether or not
        // the lock shows.
        if(AppSettings.getFlag(item.getPid())){
            getView(holder, R.id.iv_item_lock, View.class).setVisibility(View.INVISIBLE);
        }else{
            getView(holder, R.id.iv_item_lock, View.class).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Toggles only buttons that are bound, each by the index of the row it shows. Does nothing
     * when the index is unchanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            for (int i = 0; i < radioButtons.size(); i++) {
                if (selectedIndex == radioButtons.keyAt(i)) {
                    radioButtons.valueAt(i).setChecked(true);
                } else {
                    radioButtons.valueAt(i).setChecked(false);
                }
            }
        }
    }
}
