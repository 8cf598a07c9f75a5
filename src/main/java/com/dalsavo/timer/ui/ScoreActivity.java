package com.dalsavo.timer.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.R;

public class ScoreActivity extends BaseActivity implements View.OnClickListener {

    private long lastScoreTime = 0;

    private boolean stopped = false;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_score;
    }

    @Override
    public void initState() {
        if (hasExtraData("033")) {
            // The extra is cast to Long and unboxed, so it must be a Long.
            lastScoreTime = (Long) getExtraData("033");
        }
    }

    @Override
    public void initViews() {}

    @Override
    public void bindListeners() {
        // A listener makes the root clickable, and with an empty onClick, taps on it are absorbed.
        rootLayout.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        logMessage("test", "init:");
        // Posting defers the launch until the root view is attached and this screen has finished
        // starting.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {

                try {

                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivityForResult(intent, 1001);

                } catch (Exception e) {
                    finish();
                }
            }
        });
    }

    @Override
    public void initExtras() {}

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the request code used for the store launch, so returning from the store closes
        // this screen.
        if (requestCode == 1001) {
            finish();
        }
    }

}
