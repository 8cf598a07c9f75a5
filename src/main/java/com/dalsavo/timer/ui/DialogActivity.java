/*
 * Shows a one-message prompt over the screen that opened it. Both the message and the prompt type
 * come from cached extras, which initState reads before loadData fills the views. Tapping outside
 * the box or on Cancel only closes it, while Upgrade hands the type on to the upgrade screen and
 * then closes this one.
 */
package com.dalsavo.timer.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.R;

/**
 * The VIP prompt opened through DialogUtil: a message over the screen that opened it, with Cancel
 * and Upgrade. The cache holds its type under "035" (0 ring or VIP, 1 theme, 2 noise) and its
 * message under "031"; without a message the default VIP text shows.
 */
public class DialogActivity extends BaseActivity implements View.OnClickListener {

    private int dialogType;
    private String message;

    private TextView messageText;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_dialog;
    }

    @Override
    public void initExtras() {

    }

    @Override
    public void initState() {
        // Without this extra the type stays 0.
        if (hasExtraData("035")) {
            dialogType = (Integer) getExtraData("035");
        }
        if (hasExtraData("031")) {
            message = (String) getExtraData("031");
        }
    }

    @Override
    public void initViews() {
        messageText = findView(R.id.tv_dialog_message);
    }

    @Override
    public void bindListeners() {
        findView(R.id.ly_dialog_bg).setOnClickListener(this);
        findView(R.id.tv_dialog_cancel).setOnClickListener(this);
        findView(R.id.tv_dialog_upgrade).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        messageText.setText(TextUtils.isEmpty(message) ? getString(R.string.vip_default) : message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dialog_upgrade:
                // The type is cached again under the same key for UpgradeAccountActivity, which is
                // opened before this screen closes.
                putExtraData("035", dialogType);
                openActivity(UpgradeAccountActivity.class);
                closeActivity();
                break;
            // Both the background and Cancel land here.
            default:
                closeActivity();
                break;
        }
    }
}
