/*
 * Transparent screen for typing a remark, tinted with the colour of the Program passed in. Every
 * way out sends the same broadcast action: the Done key, complete, cancel or Back. Each exit
 * carries the remark under extra "042", hides the keyboard and finishes with no transition. Only
 * the Done key and complete send the typed text; cancel and Back send an empty string, so the
 * receiver always hears once per visit. On load the screen also pauses the time view.
 */
package com.dalsavo.timer.ui;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.R;
import com.dalsavo.timer.entity.Program;
import com.dalsavo.timer.util.KeyboardAdjuster;
import com.dalsavo.timer.util.SoundUtil;
import com.dalsavo.timer.widget.timeview.TimeView;

public class RemarkActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private View remarkLayout;

    private EditText editText;

    private ImageView lineImage;

    private TextView cancelText;

    private TextView completeText;

    private Program program;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_remark;
    }

    @Override
    public void initState() {
        // Must be present: loadData reads its colour without a null check.
        program = (Program) getExtraData("003");
    }

    @Override
    public void initViews() {
        remarkLayout = findView(R.id.ly_remark);
        editText = findView(R.id.ed_remark);
        lineImage = findView(R.id.iv_remark_line);
        cancelText = findView(R.id.tv_remark_cancel);
        completeText = findView(R.id.tv_remark_complete);
    }

    @Override
    public void bindListeners() {
        cancelText.setOnClickListener(clickListener);
        completeText.setOnClickListener(clickListener);
        editText.setOnEditorActionListener(this);
    }

    @Override
    public void loadData() {
        KeyboardAdjuster.attachTo(this, R.id.ly_remark);
        TimeView.setPause(true);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
        // The complete button and the underline both take the program's colour, so the panel
        // matches the program.
        completeText.setTextColor(ContextCompat.getColor(context, program.getColorRes()));
        lineImage.setBackgroundColor(ContextCompat.getColor(context, program.getColorRes()));
        SoundUtil.loadSounds(this, new int[] {R.raw.button_click});
    }

    @Override
    public void initExtras() {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits. Returning false for any other action leaves it to the
        // editor's default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String content = getTextString(editText);
            Intent intent = new Intent("com.dalsavo.timer.reciever.WorkNotifiFinishClickReceiver");
            intent.putExtra("042", content);
            SoundUtil.playSound(R.raw.button_click);
            sendBroadcast(intent);
            hideKeyboard();
            finish();
            // Zero resources turn off the close animation, so the screen underneath appears at
            // once.
            overridePendingTransition(0, 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is treated as cancel: an empty remark is still broadcast before the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent("com.dalsavo.timer.reciever.WorkNotifiFinishClickReceiver");
            intent.putExtra("042", "");
            SoundUtil.playSound(R.raw.button_click);
            sendBroadcast(intent);
            hideKeyboard();
            finish();
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String content = "";
            // Cancel leaves the content empty; only the complete button reads the field.
            if (v.getId() == R.id.tv_remark_complete) {
                content = getTextString(editText);
            }
            Intent intent = new Intent("com.dalsavo.timer.reciever.WorkNotifiFinishClickReceiver");
            intent.putExtra("042", content);
            SoundUtil.playSound(R.raw.button_click);
            sendBroadcast(intent);
            hideKeyboard();
            finish();
            overridePendingTransition(0, 0);
        }
    };
}
