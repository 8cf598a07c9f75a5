/*
 * Shows the settings screen and reacts to taps on its rows. The fields set in bindViews are used
 * by setListeners, initContent and refreshData, so they must be bound before those run. Each
 * onResume calls refreshData, which shows the theme colour and the current ring name, looks up the
 * noise name on a background task when the stored flag allows it, and shows or hides the new-data
 * marker. onClick plays the click sound and then, depending on the row, opens a screen, composes a
 * mail, opens the guide page or uploads history.
 */
package com.dalsavo.timer.ui.main;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.cache.ApiUrls;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Noise;
import com.dalsavo.timer.entity.Ring;
import com.dalsavo.timer.net.ApiResponseHandler;
import com.dalsavo.timer.net.request.DataSyncManager;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.AppConfig;
import com.dalsavo.timer.util.DialogUtil;
import com.dalsavo.timer.util.PrefsUtil;
import com.dalsavo.timer.util.SoundUtil;
import com.dalsavo.timer.ui.NoiseActivity;
import com.dalsavo.timer.ui.PomodoroTimeSettingActivity;
import com.dalsavo.timer.ui.RingActivity;
import com.dalsavo.timer.ui.ScoreActivity;
import com.dalsavo.timer.ui.SnsActivity;
import com.dalsavo.timer.ui.SwitchActivity;
import com.dalsavo.timer.ui.ThemeActivity;
import com.dalsavo.timer.ui.UpgradeAccountActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.json.JSONException;

/**
 * 设置界面
 */
public class SetupFragment extends MainBaseFragment implements View.OnClickListener {

    /**
     * Every one of these twelve rows gets this fragment as its click listener in setListeners, so
     * onClick tells them apart only by view id.
     */
    private View updateAccountView, themeView, pomodoroView, ringView, noiseView, feedbackView, contactUsView, shareView, toScoreView, switchView, uploadDataView, helpView;
    private TextView ringNameText, noiseNameText, newDataText;
    private ImageView themeImage, shadowImage;
    private ScrollView scrollView;
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_setup;
    }

    @Override
    public void bindViews() {
        updateAccountView = findView(R.id.ly_setup_updateaccount);
        themeView = findView(R.id.ly_setup_theme);
        pomodoroView = findView(R.id.ly_setup_pomototime);
        ringView = findView(R.id.ly_setup_ring);
        noiseView = findView(R.id.ly_setup_noise);
        feedbackView = findView(R.id.ly_setup_feedback);
        themeImage = findView(R.id.iv_setup_theme);
        ringNameText = findView(R.id.tv_setup_ring);
        shareView = findView(R.id.ly_setup_share);
        noiseNameText = findView(R.id.tv_setup_noise);
        contactUsView = findView(R.id.ly_setup_contactus);
        toScoreView = findView(R.id.ly_setup_toscore);
        switchView = findView(R.id.ly_setup_switch);
        uploadDataView = findView(R.id.ly_setup_uploaddata);
        helpView = findView(R.id.ly_setup_help);
        scrollView = findView(R.id.scrv_setup);
        shadowImage = findView(R.id.iv_shadow);
        newDataText = findView(R.id.tv_setup_newdata);
    }

    @Override
    public void setListeners() {
        updateAccountView.setOnClickListener(this);
        themeView.setOnClickListener(this);
        pomodoroView.setOnClickListener(this);
        ringView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        contactUsView.setOnClickListener(this);
        toScoreView.setOnClickListener(this);
        noiseView.setOnClickListener(this);
        switchView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        uploadDataView.setOnClickListener(this);
        helpView.setOnClickListener(this);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void initContent(LayoutInflater inflater) {
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        rootView.setBackgroundResource(R.color.app_background_a40);
        // Loads the click sound that onClick plays on every tap.
        SoundUtil.loadSounds(getActivity(), new int[]{R.raw.button_click});
    }

    protected void onSettingsChanged() {

    }

    @Override
    public void refreshData() {
        themeImage.setImageResource(ThemeManager.getCurrentPrimaryColor());
        // The stored ring index picks the entry of the default ring list whose name is shown.
        ringNameText.setText(AppSettings.getDefaultRings().get(AppSettings.getRingIndex()).getName());
        // The noise name is looked up only when the boolean stored under this key is true, and a
        // key that was never stored counts as true; otherwise the row shows the unopened text.
        if (PrefsUtil.getBooleanWithDefault(getActivity(), "027", true)) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    for (Noise group : AppSettings.getNoiseGroups()) {
                        if (group.equalsValue(AppSettings.getSelectedNoise())) {
                            return GApplication.appContext.getString(group.getName());
                        }
                    }
                    return AppSettings.getSelectedNoise().getRids().size() > 1 ? GApplication.appContext.getString(R.string.noisedef_custom) : GApplication.appContext.getString(Noise.getRing(AppSettings.getSelectedNoise().getRids().get(0)).getName());
                }

                @Override
                protected void onPostExecute(String s) {
                    setNoiseName(s);
                }

                protected void setNoiseName(String name) {
                    noiseNameText.setText(name);
                }
            }
                    .execute();
        } else noiseNameText.setText(R.string.unopened);

        // The marker is visible only when reminders are on and isNewDay is false; in every other
        // case it is gone.
        if (AppSettings.isReminderEnabled() && !AppSettings.isNewDay())
            newDataText.setVisibility(View.VISIBLE);
        else newDataText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The sound plays before the switch, so it also plays for views that no case handles.
        SoundUtil.playSound(R.raw.button_click);
        switch (v.getId()) {
            case R.id.ly_setup_contactus:
                // The mail body is the current user joined to an empty string, so a null user
                // becomes the text "null". If no app can handle the mailto intent, a toast is
                // shown instead.
                Intent contact = new Intent(Intent.ACTION_SENDTO);
                contact.setData(Uri.parse("mailto:feedback@app.example"));
                contact.putExtra(Intent.EXTRA_SUBJECT, "");
                contact.putExtra(Intent.EXTRA_TEXT, AppSettings.getUser() + "");
                try {
                    startActivity(contact);
                } catch (ActivityNotFoundException e) {
                    showToast("try to install at least one email app");
                }
                break;
            case R.id.ly_setup_feedback:
                try {
                    // The package info supplies the version name and code for the subject; if it
                    // cannot be found, the exception is only logged and no mail is started.
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(
                            getActivity().getPackageName(), 0);
                    Intent feedback = new Intent(Intent.ACTION_SENDTO);
                    feedback.setData(Uri.parse("mailto:feedback@app.example"));
                    // The subject is the feedback title followed by a bracketed, comma-separated
                    // list of platform, OS release, model, channel, version name and version code,
                    // plus the user id, partner type and partner uid when a user exists. Without a
                    // user the list ends in a comma, as in "[android,R,M,C,V,N,]".
                    feedback.putExtra(
                            Intent.EXTRA_SUBJECT,
                            getString(R.string.feedback)
                                    + "[android," + Build.VERSION.RELEASE + ","
                                    + Build.MODEL + "," + AppConfig.getChannel(GApplication.appContext) + ","
                                    + packageInfo.versionName + "," + packageInfo.versionCode + ","
                                    + (AppSettings.getUser() != null ? AppSettings.getUser().getUd_id() + "," + AppSettings.getUser().getUd_partner_type() + "," + AppSettings.getUser().getUd_partner_uid() : "") + "]");
                    feedback.putExtra(Intent.EXTRA_TEXT, "");

                    // With a user, the body carries the user as JSON, serialized and
                    // Base64-encoded. If that yields null or an empty string, break leaves the
                    // switch before startActivity, so no mail app opens.
                    if (AppSettings.getUser() != null) {
                        String serialize = serializeToBase64(getGson().toJson(
                                AppSettings.getUser()));
                        if (TextUtils.isEmpty(serialize))
                            break;
                        // Putting EXTRA_TEXT again replaces the empty body set above.
                        feedback.putExtra(
                                Intent.EXTRA_TEXT,
                                "\n\n"
                                        + "---------------------------------------------------\n"
                                        + getString(R.string.pleasedontdeletethoseinfo) + "\n"
                                        + serialize);
                    }
                    startActivity(feedback);
                } catch (ActivityNotFoundException e) {
                    showToast("try to install at least one email app");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ly_setup_toscore:
                try {
                    openActivity(ScoreActivity.class);
                    // Most rows open their screen with this pair, which slides the new screen in
                    // from the right and leaves the current one still.
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                            R.anim.slide_null);
                } catch (ActivityNotFoundException e) {
                    showToast("try to install at least one market app");
                }
                break;
            case R.id.ly_setup_pomototime:
                // Only purchased users reach the pomodoro time screen; everyone else gets the VIP
                // dialog.
                if (AppSettings.isPurchased()) {
                    openActivity(PomodoroTimeSettingActivity.class);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                            R.anim.slide_null);
                } else {
                    DialogUtil.showDialogFromMain(this, GApplication.appContext.getString(R.string.vip_default));
                }
                break;
            case R.id.ly_setup_share:
                // Stores 2 under this key before opening the share screen. The upload row stores 1
                // under the same key, so the cached value differs by the row that led there.
                putCache("048", 2);
                openActivity(SnsActivity.class);
                getActivity().overridePendingTransition(R.
                        anim.slide_null, R.anim.slide_null);
                break;
            case R.id.ly_setup_switch:
                openActivity(SwitchActivity.class);
                getActivity().overridePendingTransition(R.
                        anim.slide_in_from_right, R.anim.slide_null);
                break;
            case R.id.ly_setup_theme:
                openActivity(ThemeActivity.class);
                getActivity().overridePendingTransition(R.
                        anim.slide_in_from_right, R.anim.slide_null);
                break;
            case R.id.ly_setup_ring:
                openActivity(RingActivity.class);
                getActivity().overridePendingTransition(R.
                        anim.slide_in_from_right, R.anim.slide_null);
                break;
            case R.id.ly_setup_noise:
                openActivity(NoiseActivity.class);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_null);
                break;
            case R.id.ly_setup_updateaccount:
                putCache("019", 1);
                openActivity(UpgradeAccountActivity.class);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_null);
                break;
            case R.id.ly_setup_uploaddata:
                // A user who is missing or has no partner uid is sent to the share screen with
                // both keys set to 1, and nothing is uploaded. Otherwise the upload is requested,
                // the updating toast shows right after the call, and onResult shows the complete
                // toast and calls resetDailyState.
                if (AppSettings.getUser() == null || TextUtils.isEmpty(AppSettings.getUser().getUd_partner_uid())) {
                    putCache("048", 1);
                    putCache("054", 1);
                    startActivity(new Intent(getActivity(), SnsActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
                } else {
                    DataSyncManager.uploadHistory(new ApiResponseHandler(true) {
                        @Override
                        public void onResult(String data) throws JSONException {
                            showToastRes(R.string.updatecomplete);
                            AppSettings.resetDailyState();
                        }
                    });
                    showToastRes(R.string.updating);
                }
                break;
            case R.id.ly_setup_help:
                Uri uri = Uri
                        .parse(ApiUrls.guideUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
        }
    }

    /**
     * Encodes the string with Java object serialization and then Base64 with the DEFAULT flag,
     * which splits the output into lines. On IOException the error is logged and null is returned,
     * and the feedback case handles that like an empty result.
     */
    private String serializeToBase64(String data) {
        String result = null;

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(data);
            result = new String(Base64.encode(bo.toByteArray(), Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * onSettingsChanged runs before refreshData, so an override can act before the rows are
     * redrawn. The cast that follows needs the host activity to be a DrawerActivity; any other
     * host throws ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();
        onSettingsChanged();
        refreshData();
        ((DrawerActivity) getActivity()).setTitle(getString(R.string.menu_set));
    }
}
