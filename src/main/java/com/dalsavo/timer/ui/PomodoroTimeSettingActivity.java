/*
 * Lets the user set the pomodoro work and break durations in minutes and stores them in
 * AppSettings as seconds. Tapping the work or rest row sets the range and value of a single shared
 * number picker, then fades in an overlay and slides a popup up from the bottom. Save reads the
 * picker's minimum to tell which duration is being edited, because nothing else records it. Both
 * animators share one update listener that drives the overlay alpha and the popup position. Only
 * the hide animator has an end listener, which removes the overlay.
 */
package com.dalsavo.timer.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.R;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.SoundUtil;
import com.dalsavo.timer.widget.MyNumberTimePicker;

public class PomodoroTimeSettingActivity extends BaseActivity implements View.OnClickListener,
        NumberPicker.OnValueChangeListener {

    private View titleLayout;

    private View ringMenuLayout;

    private View workLayout;

    private View restLayout;

    private View overlayLayout;

    private TextView workText;

    private TextView restText;

    private TextView cancelText;

    private TextView saveText;

    private MyNumberTimePicker timePicker;

    /**
     * Panel holding the picker and the cancel and save buttons; its Y position is animated
     * relative to the overlay's height.
     */
    private View popLayout;

    /**
     * Both animators are created on first use and then reused for every later show or hide.
     */
    private ValueAnimator showAnimator;

    private ValueAnimator hideAnimator;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_pomodorotimesetting;
    }

    @Override
    public void initState() {

    }

    @Override
    public void initViews() {
        titleLayout = findView(R.id.ly_pomodorotime_title);
        ringMenuLayout = findView(R.id.ly_ring_menu);
        workLayout = findView(R.id.ly_pomodorotime_work);
        restLayout = findView(R.id.ly_pomodorotime_rest);
        workText = findView(R.id.tv_pomodorotime_work);
        restText = findView(R.id.tv_pomodorotime_rest);

        overlayLayout = findView(R.id.ly_pomodorotime_showder);
        cancelText = findView(R.id.tv_pomodoro_cancel);
        saveText = findView(R.id.tv_pomodoro_save);
        timePicker = findView(R.id.np_pomodorotime);
        popLayout = findView(R.id.ly_pomodorotime_pop);
    }

    @Override
    public void bindListeners() {
        ringMenuLayout.setOnClickListener(this);
        workLayout.setOnClickListener(this);
        restLayout.setOnClickListener(this);

        saveText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        overlayLayout.setOnClickListener(this);
        timePicker.setOnValueChangedListener(this);
    }

    @Override
    public void loadData() {
        setRootBackground(getResources().getColor(ThemeManager.getCurrentStatusBarColor()));
        titleLayout.setBackgroundResource(ThemeManager.getCurrentPrimaryColor());

        SoundUtil.loadSounds(this, new int[] {R.raw.edit_click, R.raw.calendar, R.raw.button_click});

        // Stored durations are in seconds, so integer division gives whole minutes: 1500 becomes
        // "25" followed by the minute suffix string.
        workText.setText(AppSettings.getWorkDuration() / 60 + getString(R.string.min_f_up));
        restText.setText(AppSettings.getBreakDuration() / 60 + getString(R.string.min_f_up));

        setupTimePicker();
    }

    private void setupTimePicker() {
        timePicker.setDriverHeight(1);
        timePicker.setDriverColor(ContextCompat.getColor(this, R.color.text_color));
    }

    @Override
    public void initExtras() {

    }

    @Override
    public void onClick(View v) {

        // Every registered click plays the button sound first, including cancel, save and taps on
        // the overlay.
        SoundUtil.playSound(R.raw.button_click);
        switch (v.getId()) {

            case R.id.ly_pomodorotime_work: {

                // Work may be 1 to 99 minutes. The minimum of 1 also serves as the marker that
                // save checks, so it must stay different from the break minimum.
                timePicker.setMaxValue(99);
                timePicker.setMinValue(1);
                timePicker.setValue(AppSettings.getWorkDuration() / 60);
                showOverlay();
                break;
            }

            case R.id.ly_pomodorotime_rest: {

                // A break may be 0 minutes, and that 0 minimum is what sends save to the break
                // branch. A stored 300 seconds opens the picker at 5.
                timePicker.setMaxValue(99);
                timePicker.setMinValue(0);
                timePicker.setValue(AppSettings.getBreakDuration() / 60);
                showOverlay();
                break;
            }

            case R.id.tv_pomodoro_save: {

                // A minimum of 1 means the picker is editing the work duration
                if (timePicker.getMinValue() == 1) {

                    // Minutes go back to seconds before storing, so picking 25 saves 1500.
                    AppSettings.setWorkDuration(timePicker.getValue() * 60);
                    workText.setText(timePicker.getValue() + getString(R.string.min_f_up));
                } else {

                    AppSettings.setBreakDuration(timePicker.getValue() * 60);
                    restText.setText(timePicker.getValue() + getString(R.string.min_f_up));
                }

                hideOverlay();
                break;
            }

            // Tapping the dimmed overlay outside the popup dismisses it without saving, exactly
            // like cancel.
            case R.id.ly_pomodorotime_showder: {

                hideOverlay();
                break;
            }

            case R.id.tv_pomodoro_cancel: {

                hideOverlay();
                break;
            }

            case R.id.ly_ring_menu: {

                // On this screen the ring menu row acts as the back button.
                closeActivity();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void closeActivity() {
        finish();
        // Only the closing screen animates: it slides out to the right, and the screen underneath
        // uses the null animation.
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
    }

    private void showOverlay() {

        if (showAnimator == null) {

            showAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(250);
            showAnimator.setInterpolator(new AccelerateInterpolator());
            showAnimator.addUpdateListener(animatorUpdateListener);
        }

        // Alpha and popup position are reset before each start, so every show begins fully
        // transparent with the popup's top at the overlay's bottom edge.
        overlayLayout.setAlpha(0);
        overlayLayout.setVisibility(View.VISIBLE);
        popLayout.setY(overlayLayout.getHeight());
        showAnimator.start();
    }

    private void hideOverlay() {
        if (hideAnimator == null) {

            hideAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(250);
            hideAnimator.setInterpolator(new DecelerateInterpolator());
            hideAnimator.addUpdateListener(animatorUpdateListener);

            hideAnimator.addListener(animatorListener);
        }

        // The overlay stays visible here; it is set to GONE only in the end listener once the fade
        // and slide finish.
        hideAnimator.start();
    }

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener
            = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            // The value runs 0→1 on show and 1→0 on hide. Y = overlayHeight − fraction ×
            // popupHeight, so with an overlay of 1000 and a popup of 400, a fraction of 0.5 puts
            // the popup top at 800, and 1 rests it on the bottom edge at 600.
            float fraction = (float) animation.getAnimatedValue();
            overlayLayout.setAlpha(fraction);
            popLayout.setY(overlayLayout.getHeight() - fraction * popLayout.getHeight());
        }
    };

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // This listener is attached only to hideAnimator, so the end of a show animation
            // leaves the overlay visible.
            overlayLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        // Each step of the picker, whether scrolled or tapped, plays the calendar sound as a tick.
        SoundUtil.playSound(R.raw.calendar);
    }
}
