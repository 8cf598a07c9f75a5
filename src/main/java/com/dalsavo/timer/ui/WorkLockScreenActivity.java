/*
 * Runs one timer program on a screen that shows over the keyguard. The program comes from an
 * intent extra in initState and must be set before bindListeners and loadData, which read it. The
 * views report taps, swipes and remark input, and these are sent out as broadcasts to
 * WorkButtonClickReceiver or ChageWorkNoiseReceiver. Two receivers registered in loadData, and
 * removed in onDestroy, call back into handleIntent to close the screen or update the buttons. A
 * Handler carries the timer's time-up callback and the auto-hide of the options row back to the
 * thread that created it.
 */
package com.dalsavo.timer.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.R;
import com.dalsavo.timer.entity.Program;
import com.dalsavo.timer.reciever.IntentHandler;
import com.dalsavo.timer.reciever.LockScreenFinishReceiver;
import com.dalsavo.timer.reciever.LockScreenRefreshReceiver;
import com.dalsavo.timer.util.DisplayUtil;
import com.dalsavo.timer.util.KeyboardAdjuster;
import com.dalsavo.timer.util.PrefsUtil;
import com.dalsavo.timer.util.SoundUtil;
import com.dalsavo.timer.widget.timeview.TimeView;

/**
 * One instance handles clicks, touches, editor actions, text changes, intents passed in by
 * receivers and the timer's stop callback, so every callback below shares the same fields.
 */
public class WorkLockScreenActivity extends BaseActivity implements TextWatcher,
        OnClickListener, OnTouchListener, OnEditorActionListener, IntentHandler,
        TimeView.StopListener {

    /**
     * False while this screen is in front (loadData, onResume), true again from onPause and
     * onDestroy.
     */
    public static boolean isHidden = true;

    private TimeView timeView;

    private LockScreenFinishReceiver finishReceiver;
    private LockScreenRefreshReceiver refreshReceiver;

    /**
     * Read from extra "003" in initState; if it is null, the getType call in bindListeners throws.
     */
    private Program program;

    private ImageView noiseImage;

    private ImageView workLine;

    private TextView finishButton;

    private TextView continueButton;

    private View optionsLayout;

    private View remarkLayout;

    private EditText remarkInput;

    private ImageView remarkLine;

    private TextView remarkCancel;

    private TextView remarkComplete;

    /**
     * The x of the latest ACTION_DOWN on timeView, kept until ACTION_UP to measure a horizontal
     * swipe.
     */
    private float touchDownX;

    /**
     * Message 2 is scheduled 6000 ms after loadData and again 5000 ms after each tap that reveals
     * the options, so the row hides itself after a period with no taps.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            // The handler is created with the activity, so both branches run on the thread that
            // built it. That lets onTimeUp be posted here rather than touching views directly.
            if (msg.what == 1) {
                refreshOptions();
            } else if (msg.what == 2) {
                optionsLayout.setVisibility(View.GONE);
                noiseImage.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Complete sends the typed remark out, while a tap on the panel background or on cancel closes
     * the panel and resumes the timer.
     */
    private OnClickListener remarkClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_remark_complete) {
                hideKeyboard();
                String remark = getTextString(remarkInput);

                // Same payload as the IME-done path in onEditorAction: extra "014" is 3 and "042"
                // carries the remark.
                Intent intent = new Intent("com.dalsavo.timer.reciever.WorkButtonClickReceiver");
                intent.putExtra("014", 3);
                intent.putExtra("042", remark);
                SoundUtil.playSound(R.raw.button_click);
                sendBroadcast(intent);
                overridePendingTransition(0, 0);
            } else if (v.getId() == R.id.ly_remark
                    || v.getId() == R.id.tv_remark_cancel) {
                hideRemark();
            }
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_worklockscreen;
    }

    @Override
    public void initState() {
        program = (Program) getExtraData("003");
    }

    @Override
    public void initViews() {

        timeView = findView(R.id.timeview);
        noiseImage = findView(R.id.iv_work_noise);
        workLine = findView(R.id.line_work);
        optionsLayout = findView(R.id.ly_work_opt);
        finishButton = findView(R.id.tv_work_finish);
        continueButton = findView(R.id.tv_work_continue);

        remarkLayout = findView(R.id.ly_remark);
        remarkInput = findView(R.id.ed_remark);
        remarkLine = findView(R.id.iv_remark_line);
        remarkCancel = findView(R.id.tv_remark_cancel);
        remarkComplete = findView(R.id.tv_remark_complete);
    }

    @Override
    public void bindListeners() {

        // Only these two program types get the stop callback, so onTimeUp, and the button refresh
        // it triggers, happen only for them.
        if (program.getType() == Program.TYPE_POMODORO || program.getType() == Program.TYPE_BYO) {
            timeView.setStopListener(this);
        }

        finishButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        noiseImage.setOnClickListener(this);

        timeView.setOnTouchListener(this);
        remarkLayout.setOnClickListener(remarkClickListener);
        remarkCancel.setOnClickListener(remarkClickListener);
        remarkComplete.setOnClickListener(remarkClickListener);
        remarkInput.setOnEditorActionListener(this);
        remarkInput.addTextChangedListener(this);
    }

    @Override
    public void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);

        // These flags let the window show above the lock screen and dismiss a non-secure keyguard.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public void loadData() {
        logMessage("test", "WorkLockScreenActivity init");
        isHidden = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        KeyboardAdjuster.attachTo(this, R.id.ly_remark);

        // register receivers
        finishReceiver = new LockScreenFinishReceiver(this);
        registerReceiver(finishReceiver, new IntentFilter("com.dalsavo.timer.reciever.LockScreenFinishReceiver"));

        refreshReceiver = new LockScreenRefreshReceiver(this);
        registerReceiver(refreshReceiver, new IntentFilter("com.dalsavo.timer.reciever.LockScreenRefreshReceiver"));

        // The complete button and the line under the input take the program's colour resource.
        remarkComplete.setTextColor(ContextCompat.getColor(context,
                program.getColorRes()));
        remarkLine.setBackgroundColor(ContextCompat.getColor(context,
                program.getColorRes()));
        timeView.setProgram(program, true);

        // Preference "027" counts as true when unset, and the icon shows its current state.
        // onClick flips the icon against this same value.
        if (PrefsUtil.getBooleanWithDefault(this, "027", true)) {
            noiseImage.setImageResource(R.mipmap.ic_whitenoise_open);
        } else {
            noiseImage.setImageResource(R.mipmap.ic_whitenoise_close);
        }
        // Sets the first text of the continue button, then starts the 6 s auto-hide of the options
        // row.
        refreshOptions();
        handler.sendEmptyMessageDelayed(2, 6000);
    }

    @Override
    public void initExtras() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        logMessage("test", "onPause");
        // Once the TimeView has been laid out (width > 0), leaving the screen closes it. A pause
        // before the first layout, when width is still 0, leaves the activity alive.
        if (!isFinishing()) {
            if (timeView.getWidth() > 0) {
                finish();
            }

        }
        isHidden = true;
    }

    @Override
    protected void onDestroy() {
        logMessage("test", "onDestroy");
        super.onDestroy();
        // These pair with the registrations in loadData.
        unregisterReceiver(finishReceiver);
        unregisterReceiver(refreshReceiver);
        timeView.unregister();
        isHidden = true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on its down event, so back cannot dismiss this screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        logMessage("test", "WorkLockScreenActivity onResume");
        super.onResume();
        isHidden = false;
        // Forces the TimeView to redraw on return, and skips this when the views have not been
        // bound yet.
        if (timeView != null) {
            timeView.invalidate();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        logMessage("test", "WorkLockScreenActivity onStop");
    }

    @Override
    public void handleIntent(Intent intent) {

        // The user-present and finish actions both close the screen with no transition. The
        // refresh action only recomputes the continue button's text.
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            logMessage("test", "intent ACTION_USER_PRESENT");
            finish();
            overridePendingTransition(0, 0);
        } else if ("com.dalsavo.timer.reciever.LockScreenFinishReceiver".equals(intent.getAction())) {
            finish();
            overridePendingTransition(0, 0);
        } else if ("com.dalsavo.timer.reciever.LockScreenRefreshReceiver".equals(intent.getAction())) {
            refreshOptions();
        }

    }

    /**
     * Only the continue button's text changes. For a pomodoro outside the doing phase it reads
     * continue when paused and jump over otherwise. For all other cases it reads continue when
     * stopped or paused and pause otherwise. For example, a running pomodoro in a non-doing phase
     * shows jump over.
     */
    private void refreshOptions() {

        if (program.getType() == Program.TYPE_POMODORO && program.getNowType() != Program.NOWTYPE_DOING) {
            logMessage("test", "refreshOpt-aaaaaaaaaaaa");
            if (timeView.isPaused()) {
                logMessage("test", "refreshOpt-bbbbbbbbbbbb");
                continueButton.setText(R.string.continue_upcase);
            } else {
                continueButton.setText(R.string.jumpover_upcase);
            }
        } else {
            if (timeView.isStopped() || timeView.isPaused()) {
                logMessage("test", "refreshOpt-bbbbbbbbbbbb");
                continueButton.setText(R.string.continue_upcase);
            } else {
                logMessage("test", "refreshOpt-ccccccccccccc");
                continueButton.setText(R.string.pause_upcase);
            }
        }
    }

    @Override
    public void onTimeUp() {
        // Message 1 makes the handler run refreshOptions.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_work_finish) {
            // Preference "053" counts as true when unset. When it is false, finish sends an empty
            // remark at once and no remark panel opens.
            if (!PrefsUtil.getBooleanWithDefault(this, "053", true)) {

                Intent intent = new Intent(
                        "com.dalsavo.timer.reciever.WorkButtonClickReceiver");
                intent.putExtra("014", 3);
                intent.putExtra("042", "");
                SoundUtil.playSound(R.raw.button_click);
                sendBroadcast(intent);
                overridePendingTransition(0, 0);
                return;
            }
            logMessage("test", "tv_work_finish");
            // The keyboard is requested first. After 350 ms the timer is paused, the panel is
            // shown and the input takes focus.
            showKeyboard();
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeView.setPause(true);
                    remarkLayout.setVisibility(View.VISIBLE);
                    remarkInput.requestFocus();
                    remarkInput.setFocusable(true);
                    remarkInput.setFocusableInTouchMode(true);
                }

            }, 350);

        } else if (v.getId() == R.id.tv_work_continue) {
            logMessage("test", "tv_work_continue");
            Intent intent = new Intent(
                    "com.dalsavo.timer.reciever.WorkButtonClickReceiver");
            // The button's label changes through refreshOptions, but it always sends the value 4.
            // What that value does is left to the receiver.
            intent.putExtra("014", 4);
            SoundUtil.playSound(R.raw.button_click);
            sendBroadcast(intent);

        } else if (v.getId() == R.id.iv_work_noise) {
            // The icon is set to the opposite of the stored value. The preference itself is not
            // written here; only the broadcast goes out.
            boolean isWorkShowNoise = PrefsUtil.getBooleanWithDefault(this,
                    "027", true);

            if (isWorkShowNoise) {
                noiseImage.setImageResource(R.mipmap.ic_whitenoise_close);
            } else {
                noiseImage.setImageResource(R.mipmap.ic_whitenoise_open);
            }
            Intent intent = new Intent(
                    "com.dalsavo.timer.reciever.ChageWorkNoiseReceiver");
            SoundUtil.playSound(R.raw.button_click);
            sendBroadcast(intent);
        }
    }

    /**
     * Undoes the finish flow: the keyboard goes, the timer paused at 313 resumes and the panel
     * closes.
     */
    private void hideRemark() {
        hideKeyboard();
        timeView.setPause(false);
        remarkLayout.setVisibility(View.GONE);
        remarkInput.clearFocus();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for every event, so the TimeView consumes the whole gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float moveX = event.getX() - touchDownX;

            // The threshold is 70 dp, converted with the screen density: at density 2, a rightward
            // move over 140 px closes the screen. A leftward or shorter move counts as a tap.
            if (moveX > 70 * DisplayUtil.getDensity(this)) {
                finish();
                return true;
            } else {
                // A tap only acts while the row is hidden. A tap while it is visible does not push
                // back its hiding.
                if (optionsLayout.getVisibility() == View.GONE) {
                    handler.removeMessages(2);
                    optionsLayout.setVisibility(View.VISIBLE);
                    noiseImage.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(2, 5000);
                }
                return true;
            }

        }
        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Same result as the complete button: a broadcast with "014" set to 3 and the remark.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            String remark = getTextString(remarkInput);

            Intent intent = new Intent(
                    "com.dalsavo.timer.reciever.WorkButtonClickReceiver");
            intent.putExtra("014", 3);
            intent.putExtra("042", remark);
            SoundUtil.playSound(R.raw.button_click);
            sendBroadcast(intent);
            overridePendingTransition(0, 0);
            handled = true;
        }
        return handled;
    }

    /**
     * The caret position before each edit, read by onTextChanged.
     */
    private int cursorPosition = 0;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // This also runs again for the reentrant setText in onTextChanged, which is why that
        // method copies the value first.
        cursorPosition = remarkInput.getSelectionStart();
        logMessage("test",
                remarkInput.getSelectionStart() + ":" + remarkInput.getSelectionEnd());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (s.length() > 0) {
            // The setText below fires this watcher again, but the first letter is then upper-case,
            // so the nested call changes nothing. For example, "hello" becomes "Hello".
            if (s.charAt(0) >= 'a' && s.charAt(0) <= 'z') {// 正在编辑时的处理
                int tempPosition = cursorPosition;
                remarkInput.setText("" + (Character.toUpperCase(s.charAt(0)))
                        + s.subSequence(1, s.length()));
                // When the edit started at position 0, the caret is moved to the end. Typing "a"
                // into an empty field gives "A" with the caret at 1. Otherwise it goes back to the
                // end of the edit, as setText has put it at 0.
                if (tempPosition == 0) {
                    remarkInput.setSelection(remarkInput.getText().length());
                } else {
                    remarkInput.setSelection(start + count);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
