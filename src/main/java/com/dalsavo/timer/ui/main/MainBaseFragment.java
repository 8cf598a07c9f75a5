/*
 * Base class for the main screen fragments. onCreateView inflates the layout once and keeps
 * rootView. bindViews, setListeners and initContent run only on that first inflate, while
 * refreshData and onShow run every time the view is created. Local broadcast receivers are kept in
 * a map keyed by filter action, with at most one per action. The remaining methods pass activity
 * launching, toasts, JSON, logging and text reading on to shared helpers.
 */
package com.dalsavo.timer.ui.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalsavo.timer.R;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.reciever.BaseBroadcastReceiver;
import com.dalsavo.timer.util.DisplayUtil;
import com.dalsavo.timer.util.JsonUtil;
import com.dalsavo.timer.util.Logger;
import com.dalsavo.timer.util.ToastUtil;

import java.util.HashMap;

public abstract class MainBaseFragment extends Fragment {

    protected ViewGroup rootView;

    /**
     * Set on each onCreateView. launchActivity builds its Intent from it, so a launch before the
     * first view creation gets a null context.
     */
    private Context activityContext;

    private HashMap<String, BaseBroadcastReceiver> receivers = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activityContext = getActivity();
        if (rootView == null) {
            // Later calls reuse the kept rootView, so its views and listeners survive view
            // recreation.
            rootView = (ViewGroup) inflater.inflate(getLayoutId(), null);
            bindViews();
            setListeners();
            initContent(inflater);
        }
        // These run on every view creation, after the first-time setup above.
        refreshData();
        onShow();
        return rootView;
    }

    /**
     * The result type is unchecked. Assigning the result to the wrong view type throws
     * ClassCastException at the caller. Valid only after rootView is inflated.
     */
    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public abstract int getLayoutId();

    public abstract void initContent(LayoutInflater inflater);

    public abstract void bindViews();

    public abstract void setListeners();

    public abstract void onShow();

    public abstract void refreshData();

    @Override
    public void onResume() {
        super.onResume();
        logMessage("test", "onResume:" + this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        logMessage("test", "onPause:" + this.getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Registers through LocalBroadcastManager, so the receiver only sees broadcasts sent through
     * that manager within the app's own process.
     */
    protected void registerReceiver(BaseBroadcastReceiver r) {
        logMessage("test", "r:" + r.getClass().getName());
        // onShow runs on every view creation: the receiver registered before for the action goes.
        BaseBroadcastReceiver old = receivers.put(r.getFilterAction(), r);
        if (old != null) {
            unregisterReceiver(old);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(r.getFilterAction());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                r, filter);
    }

    protected void unregisterReceiver(BaseBroadcastReceiver r) {
        logMessage("test", "d:" + r.getClass().getName());
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(r);
    }

    public void putCache(String key, Object o) {
        AppSettings.getObjectCache().put(key, o);
    }

    public void openActivity(Class<?> cls) {
        openActivityWithFlags(cls, null);
    }

    public void openActivityAndFinish(Class<?> cls) {
        launchActivity(cls, true, null);
    }

    public void openActivityWithFlags(Class<?> cls, int... flags) {
        launchActivity(cls, false, flags);
    }

    /**
     * The flags are OR-ed together, so FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP give one
     * combined value. A null array, as from openActivity, leaves the intent's flags untouched. An
     * empty array sets them to 0.
     */
    public void launchActivity(Class<?> cls, boolean finish, int... flags) {
        Intent intent = new Intent(activityContext, cls);
        if (flags != null) {
            int flag = 0;
            for (int f : flags) {
                flag |= f;
            }
            intent.setFlags(flag);
        }
        startActivity(intent);
        // Finishing the host activity also applies the slide-fade transition.
        if (finish) {
            getActivity().finish();
            applySlideAnimation();
        }
    }

    public void applySlideAnimation() {
        getActivity().overridePendingTransition(R.anim.slide_in_fade,
                R.anim.slide_out_fade);
    }

    public void showToastRes(int messageId) {
        ToastUtil.showToast(messageId);

    }

    public void showToast(String message) {
        ToastUtil.showToast(message);
    }

    public Gson getGson() {
        return JsonUtil.getGson();
    }

    public void logMessage(String tag, String message) {
        Logger.logInfo(tag, message);
    }

    public String getTextValue(TextView textView) {
        return DisplayUtil.getTrimmedText(textView);
    }

}
