/*
 * Gives every screen the same start-up sequence and a set of shared helpers. onCreate wraps the
 * screen's own layout in two nested frames, makes that the content, and then hands control to the
 * subclass hooks, so a subclass supplies only a layout id and the hook bodies. Data passes between
 * screens either as Intent extras or through the shared object cache of AppSettings, which
 * getExtraData drains. The other methods are thin wrappers over the window, the input method
 * service, local broadcasts, toasts and the fade animations.
 */
package com.dalsavo.timer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.util.DisplayUtil;
import com.dalsavo.timer.util.Logger;
import com.dalsavo.timer.util.ToastUtil;

/**
 * Base of the app's screens. onCreate calls the hooks in this order: onPrepare before the content
 * is set, then getLayoutResId, initExtras, initState, initViews, bindListeners and loadData.
 * The screen's layout is inflated into contentLayout, which sits inside rootLayout.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Set to this before any hook runs, so hooks and listeners can use it as the screen's context.
     */
    protected Context context;

    protected ViewGroup rootLayout;

    protected ViewGroup contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Runs before setContentView, so a subclass can request window features here; those
        // requests are accepted only before the content is set.
        onPrepare(savedInstanceState);
        if (isTranslucentStatusBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        rootLayout = new FrameLayout(this);
        // An id generated at run time never clashes with the ids from the layout resources.
        rootLayout.setId(View.generateViewId());
        // With true, the root takes padding for the system bars, so the content frame stays clear
        // of them while the root's background fills behind them.
        rootLayout.setFitsSystemWindows(fitsSystemWindows());
        contentLayout = new FrameLayout(this);
        rootLayout.addView(contentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Passing contentLayout as the parent keeps the layout params of the layout's root
        // element, and true attaches the inflated views at once.
        getLayoutInflater().inflate(getLayoutResId(), contentLayout, true);
        setContentView(rootLayout);
        // The hooks run after setContentView, so findView already finds the layout's views in
        // initViews and later.
        initExtras();
        initState();
        initViews();
        bindListeners();
        loadData();
    }

    public void onPrepare(Bundle savedInstanceState) {
    }

    public abstract int getLayoutResId();

    public abstract void initExtras();

    public abstract void initState();

    public abstract void initViews();

    public abstract void bindListeners();

    public abstract void loadData();

    public boolean fitsSystemWindows() {
        return true;
    }

    protected boolean isTranslucentStatusBar() {
        return false;
    }

    public void closeActivity() {
        finish();
        // overridePendingTransition has to follow finish directly to replace the system's close
        // animation.
        applyExitTransition();
    }

    public void applyExitTransition() {
        overridePendingTransition(R.anim.slide_in_fade, R.anim.slide_out_fade);
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    /**
     * A value handed over by the screen that opened this one: an Intent extra, or else the entry
     * of the shared object cache, which is taken out so that it is read once.
     */
    public Object getExtraData(String key) {
        if (getIntent().hasExtra(key)) {
            return getIntent().getSerializableExtra(key);
        }
        // The cache entry is removed on read, so a second call no longer finds it there; an Intent
        // extra stays and is returned every time.
        return AppSettings.getObjectCache().remove(key);
    }

    public boolean hasExtraData(String key) {
        return getIntent().hasExtra(key) || AppSettings.getObjectCache().containsKey(key);
    }

    public void putExtraData(String key, Object value) {
        // The value goes into the process-wide cache instead of an Intent, so it needs no
        // Serializable; the next screen reads it with getExtraData and the same key.
        AppSettings.getObjectCache().put(key, value);
    }

    public String getTextString(TextView textView) {
        return DisplayUtil.getTrimmedText(textView);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            // Nothing happens when no view has focus, because the input method needs that view's
            // window token.
            getInputMethodManager().hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            getInputMethodManager().showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void toggleKeyboard() {
        // Needs no focused view, unlike the two methods above: it shows the keyboard when hidden
        // and hides it when shown.
        getInputMethodManager().toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void logMessage(String tag, String message) {
        Logger.logInfo(tag, message);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Opens the screen with the fade transition. This screen stays, and resumes when the other
     * one closes.
     */
    public void openActivityWithFade(Class<?> cls) {
        openActivity(cls);
        overridePendingTransition(R.anim.slide_in_fade, R.anim.slide_out_fade);
    }

    public void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    public void setRootBackground(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setContentBackground(int color) {
        contentLayout.setBackgroundColor(color);
    }

    public void showToast(int messageId) {
        ToastUtil.showToast(messageId);
    }
}
