/*
 * Static privacy-statement screen whose only interaction is a back button that closes it.
 */
package com.dalsavo.timer.ui;

import android.view.View;
import android.widget.ImageView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.R;

public class PrivacvyStatementActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_privacystatement;
    }

    @Override
    public void initState() {

    }

    @Override
    public void initViews() {
        backButton = findView(R.id.iv_ring_cancel);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initExtras() {

    }

    @Override
    public void onClick(View v) {
        // The back button is the only view with this listener, so any click means leave.
        closeActivity();
    }

    @Override
    public void closeActivity() {
        finish();
        // The previous screen slides in from the left while this one slides out to the right.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
