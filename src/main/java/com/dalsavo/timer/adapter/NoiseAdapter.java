/*
 * Shows sound presets above a divider, followed by a list of rings, each ring with an on/off box
 * and a volume percent. Positions follow that order: presets at 0 to noiseCount-1, the divider at
 * noiseCount, and ring i at noiseCount+1+i, whose value lives in values[i]. Bound radio buttons,
 * check boxes and value texts are kept in SparseArrays so selectItem, setNoiseValue and
 * refreshSelection can update visible rows without a rebind. onBindItem reads the same state for
 * rows bound later. Choosing a preset copies its values into values; refreshSelection goes the
 * other way and finds the preset that matches them.
 */
package com.dalsavo.timer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalsavo.timer.R;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Noise;
import com.dalsavo.timer.entity.Ring;
import com.dalsavo.timer.theme.ThemeManager;

public class NoiseAdapter extends BaseRecyclerAdapter<NoiseAdapter.NoiseItem> {

    /**
     * Read once in the constructor; the position layout assumes exactly this many preset rows at
     * the top.
     */
    private int noiseCount = 0;
    private int selectedIndex = -1;
    /**
     * Keyed by adapter position, which equals the preset index because presets come first.
     */
    private SparseArray<RadioButton> radioButtons;
    /**
     * Keyed by value index (position - 1 - noiseCount), the same keys as valueViews.
     */
    private SparseArray<CheckBox> checkBoxes;
    private SparseArray<TextView> valueViews;
    /**
     * Only affects later binds; setEditable does not touch rows already shown.
     */
    private boolean editable = false;

    private int[] values;

    public NoiseAdapter(Context context, int[] _values) {
        super(context);
        // The array reference is kept, so the caller sees every change made to values.
        values = _values;
        radioButtons = new SparseArray<RadioButton>();
        checkBoxes = new SparseArray<CheckBox>();
        valueViews = new SparseArray<TextView>();
        noiseCount = AppSettings.getNoiseGroups().size();
    }

    @Override
    protected int getItemLayout(int viewType) {
        return viewType == 0 ? R.layout.item_noiseline : viewType == 1 ? R.layout.item_noisedef : R.layout.item_noise;
    }

    @Override
    protected void onBindItem(final ItemHolder holder, int position, NoiseItem item) {
        // The divider has nothing to bind.
        if(getItemViewType(position) == 0){

        }
        else if(getItemViewType(position) == 1){
            // The chosen preset never shows a lock; others show it unless AppSettings has the flag
            // for their pid.
            if(selectedIndex == position){
                getView(holder, R.id.rb_item_noisedef, RadioButton.class).setChecked(true);
                getView(holder, R.id.iv_item_lock, View.class).setVisibility(View.INVISIBLE);
            }
            else{
                getView(holder, R.id.rb_item_noisedef, RadioButton.class).setChecked(false);
                if(AppSettings.getFlag(item.noise.getPid())) {
                    getView(holder, R.id.iv_item_lock, View.class).setVisibility(View.INVISIBLE);
                }
                else {
                    getView(holder, R.id.iv_item_lock, View.class).setVisibility(View.VISIBLE);
                }
            }
            getView(holder, R.id.tv_item_noisedef, TextView.class).setText(item.noise.getName());
            if(editable){
                getView(holder, R.id.tv_item_noisedef, TextView.class).setTextColor(ContextCompat.getColor(context, R.color.text_color));
                getView(holder, R.id.rb_item_noisedef, RadioButton.class).setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(ThemeManager.getCurrentPrimaryColor())));
                getView(holder, R.id.rb_item_noisedef, RadioButton.class).setEnabled(true);
            }
            else{
                getView(holder, R.id.tv_item_noisedef, TextView.class).setTextColor(ContextCompat.getColor(context, R.color.text_color_light));
                getView(holder, R.id.rb_item_noisedef, RadioButton.class).setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.text_color_light)));
                getView(holder, R.id.rb_item_noisedef, RadioButton.class).setEnabled(false);
            }
            bindItemClick(position, getView(holder, R.id.rb_item_noisedef, View.class));
            bindItemClick(position, getView(holder, R.id.ly_item_noisedef, View.class));
            // Controls are kept by key so that selectItem and refreshSelection can update them
            // without a rebind. Rows that were never bound have no entry, and a recycled row's
            // control leaves the key of the row it showed before.
            putBound(radioButtons, position, getView(holder, R.id.rb_item_noisedef, RadioButton.class));
        }
        else{
            // Example with noiseCount 3: position 4 is the first ring and reads values[0].
            if(values[position - 1 - noiseCount] == 0) {
                getView(holder, R.id.cb_item_noise, CheckBox.class).setChecked(false);
                getView(holder, R.id.tv_item_noise_value, TextView.class).setVisibility(View.GONE);
                // The lock appears only when the ring is off and its pid flag is unset.
                if(AppSettings.getFlag(item.ring.getPid())) {
                    getView(holder, R.id.iv_item_lock, View.class).setVisibility(View.INVISIBLE);
                }
                else {
                    getView(holder, R.id.iv_item_lock, View.class).setVisibility(View.VISIBLE);
                }
            }
            else {
                getView(holder, R.id.iv_item_lock, View.class).setVisibility(View.INVISIBLE);
                getView(holder, R.id.cb_item_noise, CheckBox.class).setChecked(true);
                getView(holder, R.id.tv_item_noise_value, TextView.class).setVisibility(View.VISIBLE);
                // Two-digit percent: 5 shows 05% and 50 shows 50%.
                getView(holder, R.id.tv_item_noise_value, TextView.class).setText(String.format("%02d%%", values[position - 1 - noiseCount]));
            }
            getView(holder, R.id.tv_item_noise, TextView.class).setText(item.ring.getName());
            if(editable) {
                getView(holder, R.id.tv_item_noise, TextView.class).setTextColor(ContextCompat.getColor(context, R.color.text_color));
                getView(holder, R.id.cb_item_noise, CheckBox.class).setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(ThemeManager.getCurrentPrimaryColor())));
                getView(holder, R.id.cb_item_noise, CheckBox.class).setEnabled(true);
            }
            else{
                getView(holder, R.id.tv_item_noise, TextView.class).setTextColor(ContextCompat.getColor(context, R.color.text_color_light));
                getView(holder, R.id.cb_item_noise, CheckBox.class).setButtonTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.text_color_light)));
                getView(holder, R.id.cb_item_noise, CheckBox.class).setEnabled(false);
            }
            bindItemClick(position, getView(holder, R.id.cb_item_noise, View.class));
            bindItemClick(position, getView(holder, R.id.tv_item_noise_value, View.class));
            bindItemClick(position, getView(holder, R.id.ly_item_noise, View.class));
            // A recycled row's controls leave the key of the row they showed before.
            valueViews.remove(putBound(checkBoxes, position - 1 - noiseCount, getView(holder, R.id.cb_item_noise, CheckBox.class)));
            // putBound returned the check box's previous key, and the value text under that key
            // was dropped, so both arrays hold the same keys; a -1 key removes nothing. Example: a
            // box moving from key 2 to 6 frees key 2 in both before key 6 is stored here.
            valueViews.put(position - 1 - noiseCount, getView(holder, R.id.tv_item_noise_value, TextView.class));
        }
    }

    @Override
    public int getItemViewType(int pos) {
        NoiseItem item = getItems().get(pos);
        // Neither field set is the divider (0), a preset only is 1, and a ring is 2.
        return item.noise == null && item.ring == null ? 0 : item.ring == null ? 1 : 2;
    }

    public void toggleNoise(int index){
        // index is an adapter position. With noiseCount 3, index 5 toggles values[1] between 0 and
        // 50, and index 3, the divider, does nothing.
        if(index >= noiseCount + 1) {
            if (values[index - noiseCount - 1] == 0)
                setNoiseValue(index, 50);
            else setNoiseValue(index, 0);
        }
        else if(index < noiseCount){
            selectItem(index);
        }
    }

    /**
     * Updates the bound radio buttons, keyed by preset index. The chosen preset overwrites the
     * whole values array, and any ring id missing from its rids gets 0.
     */
    public void selectItem(int index){
        // Stored before the loop, so later binds check the right radio button even if it is not
        // bound now.
        selectedIndex = index;
        for(int r = 0; r < radioButtons.size(); r++){
            int i = radioButtons.keyAt(r);
            // Values are copied only in this branch, that is, when the chosen preset's radio
            // button is bound.
            if(index == i){
                radioButtons.valueAt(r).setChecked(true);

                // Pairing by valueAt(j) works because both arrays hold the same keys and
                // SparseArray keeps keys sorted.
                for (int j = 0; j < checkBoxes.size(); j++) {
                    checkBoxes.valueAt(j).setChecked(false);
                    valueViews.valueAt(j).setVisibility(View.GONE);
                }

                int value;
                // Ring slot j maps to id j + Noise.STARTID, which is looked up in the preset's
                // rids.
                for (int j = 0; j < values.length; j++) {

                    value = 0;
                    for(int k = 0; k < getItems().get(i).noise.getRids().size(); k++) {
                        if (getItems().get(i).noise.getRids().get(k) == j + Noise.STARTID) {
                            value = getItems().get(i).noise.getValues().get(j + Noise.STARTID);
                            break;
                        }
                    }
                    values[j] = value;

                    // Only bound rows are updated here; unbound rows pick up values on their next
                    // bind.
                    if (checkBoxes.get(j) != null && values[j] > 0) {
                        checkBoxes.get(j).setChecked(true);
                        valueViews.get(j).setVisibility(View.VISIBLE);
                        valueViews.get(j).setText(String.format("%02d%%", value));
                    }
                }
            }
            else{
                radioButtons.valueAt(r).setChecked(false);
            }
        }
    }

    public void setNoiseValue(int index, int value){
        // Converts the adapter position to a value index: with noiseCount 3, index 4 gives 0.
        int valueIndex = index - noiseCount - 1;
        // The value text is reached through the check box's parent rather than through valueViews.
        if(checkBoxes.get(valueIndex) != null) {
            if (value == 0) {
                checkBoxes.get(valueIndex).setChecked(false);
                ((ViewGroup) checkBoxes.get(valueIndex).getParent()).findViewById(R.id.tv_item_noise_value).setVisibility(View.GONE);
            } else if (value != 0) {
                checkBoxes.get(valueIndex).setChecked(true);
                ((ViewGroup) checkBoxes.get(valueIndex).getParent()).findViewById(R.id.tv_item_noise_value).setVisibility(View.VISIBLE);
            }
        }

        // values is written even when the row is not bound, so a later bind shows it.
        values[valueIndex] = value;
        // The text is set for 0 too, as 00%, while it stays hidden.
        if(checkBoxes.get(valueIndex) != null) {
            ((TextView) ((ViewGroup) checkBoxes.get(valueIndex).getParent()).findViewById(R.id.tv_item_noise_value)).setText(String.format("%02d%%", value));
        }
    }

    public int getNoiseValue(int index){
        // Takes an adapter position, like setNoiseValue.
        return values[index - 1 - noiseCount];
    }

    public void refreshSelection(){
        // A preset can match only if it has as many rids as there are nonzero values.
        int size = 0;
        for(int i = 0; i < values.length; i++){
            if (values[i] > 0)
                size ++;
        }

        for(int i = 0; i < noiseCount; i++){
            Noise noise = getItems().get(i).noise;
            if(noise.getRids().size() == size){
                boolean selected = true;
                // Every rid of the preset must hold the same value in values[id - Noise.STARTID],
                // so its ids must fall inside the array.
                for(int id : noise.getRids()){
                    if(values[id - Noise.STARTID] != noise.getValues().get(id)){
                        selected = false;
                        break;
                    }
                }

                if(selected){
                    // Earlier presets were already unchecked by their own failed iterations, so
                    // only later ones are cleared here; the first match wins.
                    selectedIndex = i;
                    if(radioButtons.get(i) != null) {
                        radioButtons.get(i).setChecked(true);

                        for(int j = i + 1; j < noiseCount; j++){
                            if(radioButtons.get(j) != null)
                                radioButtons.get(j).setChecked(false);
                        }
                    }
                    break;
                }
                else{
                    // selectedIndex is cleared only when it pointed at this non-matching preset;
                    // if nothing matches, every preset is visited, so it ends at -1 when it held a
                    // preset index.
                    if(selectedIndex == i)
                        selectedIndex = -1;

                    if(radioButtons.get(i) != null)
                        radioButtons.get(i).setChecked(false);
                }
            }
            else{
                if(selectedIndex == i)
                    selectedIndex = -1;

                if(radioButtons.get(i) != null)
                    radioButtons.get(i).setChecked(false);
            }
        }
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * A preset row sets noise, a ring row sets ring, and the divider sets neither.
     */
    public static class NoiseItem{
        public Noise noise;
        public Ring ring;
    }
}
