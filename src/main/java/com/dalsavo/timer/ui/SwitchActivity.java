/*
 * Settings screen with five checkboxes. loadData sets each box from stored state and tints it with
 * the theme's primary color. onCheckedChanged writes each change back, either to PrefsUtil keys
 * "015", "021", "047" and "053" or, for button sound, to SoundUtil. The lock and last-minute boxes
 * need a purchase once the screen is laid out.
 */
package com.dalsavo.timer.ui;

import android.content.res.ColorStateList;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.DialogUtil;
import com.dalsavo.timer.util.PrefsUtil;
import com.dalsavo.timer.util.SoundUtil;

public class SwitchActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View menuLayout;
    private View titleLayout;

    private CheckBox lockCheckBox;
    private CheckBox lastMinuteCheckBox;
    private CheckBox buttonSoundCheckBox;
    private CheckBox autoNextCheckBox;
    private CheckBox noteEveryTimeCheckBox;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_switch;
    }

    @Override
    public void initState() {
    }

    @Override
    public void initViews() {
        titleLayout = findView(R.id.ly_title);
        menuLayout = findView(R.id.ly_menu);
        lockCheckBox = findView(R.id.cb_setup_lock);
        lastMinuteCheckBox = findView(R.id.cb_setup_lastminite);
        buttonSoundCheckBox = findView(R.id.cb_setup_buttonsound);
        autoNextCheckBox = findView(R.id.cb_setup_autonext);
        noteEveryTimeCheckBox = findView(R.id.cb_setup_noteeverytime);
    }

    @Override
    public void bindListeners() {
        menuLayout.setOnClickListener(this);
        lockCheckBox.setOnCheckedChangeListener(this);
        lastMinuteCheckBox.setOnCheckedChangeListener(this);
        buttonSoundCheckBox.setOnCheckedChangeListener(this);
        autoNextCheckBox.setOnCheckedChangeListener(this);
        noteEveryTimeCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void loadData() {
        setRootBackground(ContextCompat.getColor(this, ThemeManager.getCurrentStatusBarColor()));
        titleLayout.setBackgroundResource(ThemeManager.getCurrentPrimaryColor());

        // Each box is read from the same key that onCheckedChanged writes. Key "053" defaults to
        // true when unset.
        lockCheckBox.setChecked(PrefsUtil.getBoolean(this, "015"));
        lastMinuteCheckBox.setChecked(PrefsUtil.getBoolean(this, "021"));
        buttonSoundCheckBox.setChecked(SoundUtil.isSoundEnabled());
        autoNextCheckBox.setChecked(PrefsUtil.getBoolean(this, "047"));
        noteEveryTimeCheckBox.setChecked(PrefsUtil.getBooleanWithDefault(this, "053", true));

        // All five boxes get the same tint, the theme's current primary color.
        lockCheckBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeManager.getCurrentPrimaryColor())));
        lastMinuteCheckBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeManager.getCurrentPrimaryColor())));
        buttonSoundCheckBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeManager.getCurrentPrimaryColor())));
        autoNextCheckBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeManager.getCurrentPrimaryColor())));
        noteEveryTimeCheckBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeManager.getCurrentPrimaryColor())));

        SoundUtil.loadSounds(this, new int[]{R.raw.button_click});
    }

    @Override
    public void initExtras() {
    }

    @Override
    public void onClick(View v) {
        SoundUtil.playSound(R.raw.button_click);
        finish();
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While rootLayout has zero width, as before the first layout pass, the purchase check is
        // skipped and the value is stored as given.
        if (buttonView.getId() == R.id.cb_setup_lastminite) {
            if (rootLayout.getWidth() > 0 && !AppSettings.isPurchased()) {
                // Without a purchase the box is set back to false and no value is stored.
                DialogUtil.showMessageDialog(this, 0, GApplication.appContext.getString(R.string.vip_default));
                buttonView.setChecked(false);
            } else {
                PrefsUtil.putBoolean(this, "021", isChecked);
            }
        } else if (buttonView.getId() == R.id.cb_setup_lock) {
            if (rootLayout.getWidth() > 0 && !AppSettings.isPurchased()) {
                DialogUtil.showMessageDialog(this, 0, GApplication.appContext.getString(R.string.vip_default));
                buttonView.setChecked(false);
            } else {
                // The warning Snackbar appears only when the box is checked after the box itself
                // has been laid out.
                if (isChecked && lockCheckBox.getWidth() > 0) {
                    Snackbar.make(rootLayout, R.string.warn_lockswitch, Snackbar.LENGTH_LONG)
                            .show();
                }
                PrefsUtil.putBoolean(this, "015", isChecked);
            }
        }

        else if (buttonView.getId() == R.id.cb_setup_buttonsound) {
            // Button sound is kept by SoundUtil rather than PrefsUtil.
            SoundUtil.setSoundEnabled(isChecked);
        }
        else if (buttonView.getId() == R.id.cb_setup_autonext) {
            PrefsUtil.putBoolean(this, "047", isChecked);
        }
        else if (buttonView.getId() == R.id.cb_setup_noteeverytime) {
            PrefsUtil.putBoolean(this, "053", isChecked);
        }
    }

}
