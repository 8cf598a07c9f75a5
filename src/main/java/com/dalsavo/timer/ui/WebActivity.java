/*
 * Shows a web page in a WebView under a title bar painted in the current theme's colors. The URL
 * and title come from extras read in initState before loadData uses them, and a click on the menu
 * area closes the screen.
 */
package com.dalsavo.timer.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.R;
import com.dalsavo.timer.theme.ThemeManager;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    private String url, title;
    private WebView webView;

    private View titleLayout, menuLayout;
    private TextView titleView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_web;
    }

    @Override
    public void initState() {
        // Both values are read from the launch extras under keys 059 and 060 and cast to String,
        // so an extra of another type would throw ClassCastException.
        url = (String) getExtraData("059");
        title = (String) getExtraData("060");
    }

    @Override
    public void initViews() {
        titleLayout = findView(R.id.ly_title);
        titleView = findView(R.id.tv_title);
        menuLayout = findView(R.id.ly_menu);
        webView = findView(R.id.web);
    }

    @Override
    public void bindListeners() {
        menuLayout.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        setRootBackground(getResources().getColor(ThemeManager.getCurrentStatusBarColor()));
        titleLayout.setBackgroundResource(ThemeManager.getCurrentPrimaryColor());
        titleView.setText(title);
        webView.getSettings().setSupportZoom(false);
        webView.loadUrl(url);
    }

    @Override
    public void initExtras() {

    }

    @Override
    public void onClick(View v) {
        closeActivity();
    }
}
