/*
 * Runs the upgrade screen, where the user picks one of three plans (month, year, one-time) and
 * pays for it through one of two payment paths chosen by the application channel. On the
 * GooglePlay channel, an IabHelper is set up when the screen loads; its inventory callback fills
 * in the prices, and its purchase callback sets the owned flags in AppSettings. On other channels,
 * payWithWeChat asks the server for an order and hands the result to the share manager's target 6;
 * the outcome comes back through the ShareListener callbacks, which post a receipt using the
 * stored orderCode. selectedPlan is the shared state: the touch handler, the reveal animations,
 * the chosen SKU and the granted flags all read it, and switchPlan is the only place that changes
 * it after startup.
 */
package com.dalsavo.timer.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.cache.ApiUrls;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Summary;
import com.dalsavo.timer.googleplay.util.IabHelper;
import com.dalsavo.timer.googleplay.util.IabResult;
import com.dalsavo.timer.googleplay.util.Inventory;
import com.dalsavo.timer.googleplay.util.Purchase;
import com.dalsavo.timer.googleplay.util.SkuDetails;
import com.dalsavo.timer.googleplay.util.SkuLists;
import com.dalsavo.timer.net.ApiResponseHandler;
import com.dalsavo.timer.net.HttpHelper;
import com.dalsavo.timer.share.DefaultShareConfig;
import com.dalsavo.timer.share.ShareListener;
import com.dalsavo.timer.share.ShareManager;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.AppConfig;
import com.dalsavo.timer.util.DisplayUtil;
import com.dalsavo.timer.util.JsonUtil;
import com.dalsavo.timer.util.PrefsUtil;
import com.dalsavo.timer.util.SoundUtil;
import com.dalsavo.timer.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the menu and pay button, as the touch listener for the three
 * plan cards, and as the ShareListener that receives payment results from pageProxy.
 */
public class UpgradeAccountActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, ShareListener {

    /**
     * Share manager that sends the non-GooglePlay pay request in payWithWeChat and reports back
     * through onSuccess, onCancel and onError; it is initialized in onPrepare and released in
     * onDestroy.
     */
    private ShareManager pageProxy = ShareManager.getInstance("com.dalsavo.timer.ui.BaseActivity");

    private View titleLayout;
    private View menuLayout;

    private TextView monthPrice;
    private TextView yearPrice;
    private TextView oneTimePrice;
    private ImageView monthIcon;
    private ImageView yearIcon;
    private ImageView oneTimeIcon;
    private TextView monthType;
    private TextView yearType;
    private TextView oneTimeType;

    private ViewGroup monthLayout;
    private ViewGroup yearLayout;
    private ViewGroup oneTimeLayout;
    private TextView payButton;
    /**
     * Overlay shown while a payment or request is running; setLoading is the only code that
     * toggles it.
     */
    private ImageView shadowView;

    /**
     * Stays null unless the channel is GooglePlay, and is set back to null in onDestroy, so every
     * billing callback checks it before using it.
     */
    private IabHelper billingHelper;

    /**
     * Order code returned by the server in payWithWeChat; onSuccess later posts it back as the
     * receipt, so it must be set before a platform 3 success arrives.
     */
    private String orderCode;

    /**
     * Set by initState; 1 makes closeActivity slide out to the right, and any other value slides
     * out to the bottom.
     */
    private int exitStyle = 0;
    /**
     * 0 is the month card (SKU timer.allring), 1 is the year card (timer.alltheme), and any other
     * value is the one-time card (timer.allnoise).
     */
    private int selectedPlan = 0;

    /**
     * Attached to the show animation; by the time it starts, switchPlan has already set
     * selectedPlan to the new plan, so this shows the newly selected icon just as its reveal
     * begins.
     */
    private Animator.AnimatorListener revealStartListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (selectedPlan == 0) {
                monthIcon.setVisibility(View.VISIBLE);
            } else if (selectedPlan == 1) {
                yearIcon.setVisibility(View.VISIBLE);
            } else {
                oneTimeIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Attached to the hide animation; when it ends, it hides the two icons that are not the
     * current selectedPlan, leaving only the new one visible.
     */
    private Animator.AnimatorListener revealEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (selectedPlan == 0) {
                yearIcon.setVisibility(View.GONE);
                oneTimeIcon.setVisibility(View.GONE);
            } else if (selectedPlan == 1) {
                monthIcon.setVisibility(View.GONE);
                oneTimeIcon.setVisibility(View.GONE);
            } else {
                monthIcon.setVisibility(View.GONE);
                yearIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_upgradeaccuont;
    }

    @Override
    public void initState() {
        // The extras come back as Object and are cast to int, so they must have been stored as
        // Integer; any other type throws ClassCastException here.
        if (hasExtraData("019")) {
            exitStyle = (int) getExtraData("019");
        }
        if (hasExtraData("035")) {
            selectedPlan = (int) getExtraData("035");
        }
    }

    @Override
    public void initExtras() {

    }

    @Override
    public void initViews() {
        titleLayout = findView(R.id.ly_upgrade_title);
        menuLayout = findView(R.id.ly_upgrade_menu);

        monthPrice = findView(R.id.tv_upgrade_month);
        yearPrice = findView(R.id.tv_upgrade_year);
        oneTimePrice = findView(R.id.tv_upgrade_onetime);

        monthIcon = findView(R.id.iv_upgrade_month);
        yearIcon = findView(R.id.iv_upgrade_year);
        oneTimeIcon = findView(R.id.iv_upgrade_onetime);

        monthType = findView(R.id.tv_upgrade_monthtype);
        yearType = findView(R.id.tv_upgrade_yeartype);
        oneTimeType = findView(R.id.tv_upgrade_onetimetype);

        monthLayout = findView(R.id.ly_upgrade_month);
        yearLayout = findView(R.id.ly_upgrade_year);
        oneTimeLayout = findView(R.id.ly_upgrade_onetime);

        payButton = findView(R.id.tv_upgrade_pay);
        shadowView = findView(R.id.iv_shadow);

    }

    @Override
    public void bindListeners() {
        menuLayout.setOnClickListener(this);
        monthLayout.setOnTouchListener(this);
        yearLayout.setOnTouchListener(this);
        oneTimeLayout.setOnTouchListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Applies the current theme colours to the root, title and pay button before any plan
        // state is drawn.
        setRootBackground(getResources().getColor(ThemeManager.getCurrentStatusBarColor()));
        titleLayout.setBackgroundResource(ThemeManager.getCurrentMenuBackground());
        payButton.setBackgroundColor(ContextCompat.getColor(this, ThemeManager.getCurrentMenuBackground()));

        SoundUtil.loadSounds(this, new int[]{R.raw.button_click});

        // Billing is set up only on the GooglePlay channel; elsewhere billingHelper stays null and
        // startPurchase takes the server-order path.
        if (GApplication.getChannel().equals("GooglePlay")) {
            setupBilling();
        }

        // Prices cached by a previous inventory query are shown at once, and the presence of key
        // 036 decides whether the cache is used; otherwise a fixed fallback text fills all three
        // cards until real prices arrive.
        if (!TextUtils.isEmpty(PrefsUtil.getString(context, "036"))) {
            monthPrice.setText(PrefsUtil.getString(context, "036"));
            yearPrice.setText(PrefsUtil.getString(context, "037"));
            oneTimePrice.setText(PrefsUtil.getString(context, "038"));
        } else {
            monthPrice.setText("$1.99");
            yearPrice.setText("$1.99");
            oneTimePrice.setText("$1.99");
        }

        // Makes the initially selected icon visible without animation, since the reveal listeners
        // only run when the plan changes.
        if (selectedPlan == 0) {
            monthIcon.setVisibility(View.VISIBLE);
            monthPrice.setTextColor(Color.WHITE);
            monthType.setTextColor(Color.WHITE);
        } else if (selectedPlan == 1) {
            yearIcon.setVisibility(View.VISIBLE);
            yearPrice.setTextColor(Color.WHITE);
            yearType.setTextColor(Color.WHITE);
        } else {
            oneTimeIcon.setVisibility(View.VISIBLE);
            oneTimePrice.setTextColor(Color.WHITE);
            oneTimeType.setTextColor(Color.WHITE);
        }

        // Passing the current selectedPlan only applies the tints: the animation block in
        // switchPlan runs only when the plan differs, so the zero coordinates are never used here.
        switchPlan(selectedPlan, 0, 0);

        // The summary is fetched once and then held in AppSettings; later openings reuse it and
        // skip the request.
        if (AppSettings.getSummary() == null) {
            loadSummary();
        } else {
            updatePrices();
        }
    }

    /**
     * Overwrites whatever prices are shown (fallback, cached or from the inventory) with the
     * summary's values, mapping allring to month, alltheme to year and allnoise to one-time.
     */
    private void updatePrices() {
        if (AppSettings.getSummary() != null) {
            monthPrice.setText(AppSettings.getSummary().getAllring());
            yearPrice.setText(AppSettings.getSummary().getAlltheme());
            oneTimePrice.setText(AppSettings.getSummary().getAllnoise());
        }
    }

    private void loadSummary() {
        RequestParams params = new RequestParams();
        // countryType is 2 for the GooglePlay channel and 1 for every other channel.
        params.put("countryType", GApplication.getChannel().equals("GooglePlay") ? "2" : "1");
        HttpHelper.post(ApiUrls.productUrl, params, new ApiResponseHandler(false) {

            @Override
            public void onResult(String result) throws JSONException {
                // replaceAll treats its first argument as a regular expression and rewrites the
                // whole response text before both parses, so the Gson parse and the JSONObject
                // read below both see the rewritten string.
                result = result.replaceAll("timer.", "");
                Summary summary = JsonUtil.getGson().fromJson(result, Summary.class);
                JSONObject object = new JSONObject(result).getJSONObject("summary");
                // The localized summary texts are read separately from the nested summary object
                // and set on the Gson-built instance.
                summary.setSummary_cn(object.getString("cn"));
                summary.setSummary_en(object.getString("en"));
                AppSettings.setSummary(summary);

                // Prices are refreshed only when the summary id differs from the one stored under
                // key 043 (default "0"). For example, stored "0" and a new id "5" store "5" and
                // call updatePrices, while a second response with id "5" only rewrites the same
                // value.
                if (summary.getId().equals(PrefsUtil.getStringWithDefault
                        (UpgradeAccountActivity.this, "043", "0"))) {
                    PrefsUtil.putString(UpgradeAccountActivity.this, "043", summary.getId());
                } else {
                    PrefsUtil.putString(UpgradeAccountActivity.this, "043", summary.getId());
                    updatePrices();
                }
            }

        });
    }

    @Override
    public void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);
        // Registers this activity with the share manager, both as the host and as the listener,
        // using the state being restored.
        pageProxy.initialize(savedInstanceState, this,
                DefaultShareConfig.getInstance(), this);
    }

    /**
     * Tints the chosen card with theme level colour 4 and the other two with the faded background,
     * then, if the plan actually changed, runs two 300 ms circular reveals in parallel: one grows
     * the new icon from the touch point (x, y) given in the card's own coordinates, and one
     * shrinks the old icon to a fixed centre.
     */
    private void switchPlan(int plan, int x, int y) {

        if (plan == 0) {
            monthLayout.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, ThemeManager.getCurrentLevelColor(4))));
            monthIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, ThemeManager.getCurrentLevelColor(4))));
            monthPrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            monthType.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            yearLayout.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, R.color.app_background_a40)));
            yearIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, R.color.app_background_a40)));
            yearPrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
            yearType.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
            oneTimeLayout.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, R.color.app_background_a40)));
            oneTimeIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, R.color.app_background_a40)));
            oneTimePrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
            oneTimeType.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
        } else if (plan == 1) {
            monthLayout.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, R.color.app_background_a40)));
            monthIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, R.color.app_background_a40)));
            monthPrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
            monthType.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
            yearLayout.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, ThemeManager.getCurrentLevelColor(4))));
            yearIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, ThemeManager.getCurrentLevelColor(4))));
            yearPrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            yearType.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            oneTimeLayout.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, R.color.app_background_a40)));
            oneTimeIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, R.color.app_background_a40)));
            oneTimePrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
            oneTimeType.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
        } else {
            monthLayout.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, R.color.app_background_a40)));
            monthIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, R.color.app_background_a40)));
            monthPrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
            monthType.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
            yearLayout.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, R.color.app_background_a40)));
            yearIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, R.color.app_background_a40)));
            yearPrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
            yearType.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
            oneTimeLayout.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, ThemeManager.getCurrentLevelColor(4))));
            oneTimeIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor
                    (this, ThemeManager.getCurrentLevelColor(4))));
            oneTimePrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            oneTimeType.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
        }

        // When plan equals selectedPlan (a tap on the card that is already selected, or the call
        // from loadData), only the tints above are applied.
        if (selectedPlan != plan) {
            Animator showAnimator;
            if (plan == 0) {
                showAnimator = ViewAnimationUtils.createCircularReveal(monthIcon, x, y,
                        0, computeRevealRadius(x, y));
            } else if (plan == 1) {
                showAnimator = ViewAnimationUtils.createCircularReveal(yearIcon, x, y,
                        0, computeRevealRadius(x, y));
            } else {
                showAnimator = ViewAnimationUtils.createCircularReveal(oneTimeIcon, x, y,
                        0, computeRevealRadius(x, y));
            }
            showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            showAnimator.addListener(revealStartListener);
            showAnimator.setDuration(300);

            // The fixed centre for the shrinking reveal is measured from the screen's shorter side
            // and the layout margins. For example, a side of 1080, a large margin of 60 and a
            // margin of 16 give cx = 1080 - 120 - 16 - 35 = 909, and a title height of 112 gives
            // cy = 56.
            int cx = DisplayUtil.getMinScreenSide(this) - getResources().getDimensionPixelSize(R.dimen.dp_view_margin_xxxlarge) * 2 -
                    getResources().getDimensionPixelSize(R.dimen.dp_margin) - 35;
            int cy = getResources().getDimensionPixelSize(R.dimen.dp_title_height) / 2;
            // Starting radius is the distance from the top-left corner to the centre; with cx 909
            // and cy 56 it is about 910.7, so the shrink begins large enough to cover the icon.
            float initRadius = (float) Math.sqrt(cx*cx + cy*cy);
            Animator hideAnimator;
            if (selectedPlan == 0) {
                // Replaces the old card's background drawable, taking it out of the tinted state
                // set above for that card.
                monthLayout.setBackgroundResource(R.drawable.radius_stoke);
                monthPrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
                monthType.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
                hideAnimator = ViewAnimationUtils.createCircularReveal(monthIcon, cx, cy,
                            initRadius, 0);
            } else if (selectedPlan == 1) {
                yearLayout.setBackgroundResource(R.drawable.radius_stoke);
                yearPrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
                yearType.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
                hideAnimator = ViewAnimationUtils.createCircularReveal(yearIcon, cx, cy,
                        initRadius, 0);
            } else {
                oneTimeLayout.setBackgroundResource(R.drawable.radius_stoke);
                oneTimePrice.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
                oneTimeType.setTextColor(ContextCompat.getColor(this, R.color.text_color_light));
                hideAnimator = ViewAnimationUtils.createCircularReveal(oneTimeIcon, cx, cy,
                        initRadius, 0);
            }
            hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            hideAnimator.addListener(revealEndListener);
            hideAnimator.setDuration(300);

            // Updated before start() so that both reveal listeners read the new plan when they
            // fire.
            selectedPlan = plan;

            showAnimator.start();
            hideAnimator.start();

        }
    }

    /**
     * Returns the distance from the touch point to the farthest corner of a box that is width wide
     * and title-height tall, so the growing reveal covers the whole icon. For example, with width
     * 960, title height 112 and a touch at (200, 30), the touch is in the left half and the upper
     * half, giving sqrt(760² + 82²) ≈ 764.4.
     */
    private float computeRevealRadius(int touchX, int touchY) {
        int width = DisplayUtil.getMinScreenSide(this) - getResources().getDimensionPixelSize(R.dimen.dp_view_margin_xxxlarge) * 2;

        float radius;
        // A touch in the left half measures to the right edge (width - touchX); otherwise it
        // measures to the left edge (touchX).
        if (touchX < width/2) {
            // A touch below half the title height measures to the top edge (touchY); otherwise it
            // measures to the bottom edge (title height - touchY).
            if (touchY  > getResources().getDimensionPixelSize(R.dimen.dp_title_height) / 2) {
                radius = (float) Math.sqrt((width - touchX) * (width - touchX)+ touchY * touchY);
            } else {
                radius = (float) Math.sqrt((width - touchX) * (width - touchX)
                        + (getResources().getDimensionPixelSize(R.dimen.dp_title_height) - touchY)
                        * (getResources().getDimensionPixelSize(R.dimen.dp_title_height) - touchY));
            }
        } else {
            if (touchY  > getResources().getDimensionPixelSize(R.dimen.dp_title_height) / 2) {
                radius = (float) Math.sqrt(touchX * touchX + touchY * touchY);
            } else {
                radius = (float) Math.sqrt(touchX * touchX
                        + (getResources().getDimensionPixelSize(R.dimen.dp_title_height) - touchY)
                        * (getResources().getDimensionPixelSize(R.dimen.dp_title_height) - touchY));
            }
        }
        return radius;
    }

    private void setupBilling() {
        billingHelper = new IabHelper(this,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // Setup runs asynchronously; when the callback arrives, it logs a failed result and then
        // goes on to request the inventory, with details for the three SKUs whose prices
        // inventoryListener reads.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    logMessage("test","1 Problem setting up In-app Billing: " + result);
                }
                // The activity may have been destroyed while setup was running, in which case
                // onDestroy has already cleared the helper.
                if (billingHelper != null) {
                    try {
                        ArrayList<String> additionalSkuList = new ArrayList<String>();
                        additionalSkuList.add("timer.allnoise");
                        additionalSkuList.add("timer.alltheme");
                        additionalSkuList.add("timer.allring");
                        billingHelper.queryInventoryAsync(true, additionalSkuList, null, inventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        logMessage("test","Error querying inventory. Another async operation in progress.");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The click sound plays for every click before the view is identified.
        SoundUtil.playSound(R.raw.button_click);
        switch (view.getId()) {
            case R.id.ly_upgrade_menu: {
                closeActivity();
            }
            break;
            case R.id.tv_upgrade_pay: {
                startPurchase();
            }
            break;
        }
    }

    @Override
    public void closeActivity() {
        // overridePendingTransition is called right after finish so that the chosen exit animation
        // replaces the default one.
        finish();
        if (exitStyle == 1) {
            overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
        } else {
            overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_bottom);
        }
    }

    private void startPurchase() {
        // The overlay goes up at once; every early return below takes it down again, except the
        // server-order path, where payWithWeChat handles it.
        setLoading(true);
        String sku;
        if (selectedPlan == 0) {
            sku = "timer.allring";
        } else if (selectedPlan == 1) {
            sku = "timer.alltheme";
        } else {
            sku = "timer.allnoise";
        }

        // A plan whose flag is already set is never charged again; the user only gets a toast.
        if (AppSettings.getFlag(sku)) {
            showToast(R.string.youhandpaid);
            setLoading(false);
            return;
        }

        // On other channels, a user with a partner uid pays through a server order; anyone else is
        // sent to SnsActivity with extras 048 and 054 set to 1, with no transition animation.
        if (!GApplication.getChannel().equals("GooglePlay")) {
            if (AppSettings.getUser() != null
                    && !TextUtils.isEmpty(AppSettings.getUser().getUd_partner_uid())) {
                payWithWeChat(sku);
            } else {
                putExtraData("048", 1);
                putExtraData("054", 1);
                startActivity(new Intent(this, SnsActivity.class));
                overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
                setLoading(false);
            }
            return;
        }

        // Covers the GooglePlay channel before setup has produced a helper, or after destroy; the
        // overlay is taken down and no purchase flow starts.
        if (billingHelper == null) {
            setLoading(false);
            return;
        }

        try {
            // Request code 10001 comes back through onActivityResult, where handleActivityResult
            // passes it to purchaseListener; the device id is passed along as the purchase
            // payload.
            billingHelper.launchPurchaseFlow(this, sku, 10001,
                    purchaseListener, AppSettings.getDeviceId());
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            showPaymentFailed();
            setLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
            setLoading(false);
            showPaymentFailed();
        }
    }

    /**
     * Returns false when the package manager throws NameNotFoundException, because packageInfo
     * then stays null.
     */
    private boolean isPackageInstalled(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    private void payWithWeChat(String product) {
        // The pay request is made only when the package checked here is installed; otherwise the
        // user gets a toast and the overlay is cleared.
        if (!isPackageInstalled(this, "com.tencent.mm")) {
            ToastUtil.showToast("weixin Not installed!");
            setLoading(false);
            return;
        }
        RequestParams params = new RequestParams();
        if (AppSettings.getUser() != null) {
            // A logged-in user is identified by user id; without a user, the device id is sent
            // instead, and the same rule is used for the receipt in onSuccess.
            params.put("userId", AppSettings.getUser().getUd_id());
        } else {
            params.put("deviceId", AppConfig.getDeviceId((Context) this));
        }
        // AppConfig.testPay selects the test order type instead of production.
        params.put("payType", AppConfig.testPay ? "test1" : "production");
        params.put("productId", product);
        HttpHelper.post(ApiUrls.addPayUrl, params, new ApiResponseHandler(true) {

            @Override
            public void onResult(String result) throws JSONException {
                JSONObject object = new JSONObject(result);
                // Keeps the order code for the receipt call in onSuccess, then passes the prepay
                // id and nonce from the same response to target 6 to start the external payment.
                orderCode = object.getJSONObject("order").getString("codes");
                pageProxy.getTarget(6)
                        .sendPayRequest(object.getString("prepay_id"),
                                object.getString("nonce_str"));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                setLoading(false);
                showPaymentFailed();
            }

        });
    }

    private void showPaymentFailed() {
        ToastUtil.showToast(R.string.paymentfailed);
    }

    @Override
    protected void onResume() {
        // Clears the overlay whenever the screen comes back to the front, for example after the
        // external payment app or SnsActivity returns.
        super.onResume();
        setLoading(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logMessage("test","onActivityResult(" + requestCode + "," + resultCode + "," + data);
        setLoading(false);
        // Without a billing helper there is no purchase flow to deliver the result to, and the
        // method returns here.
        if (billingHelper == null) return;

        // handleActivityResult returns true for the request code used by launchPurchaseFlow; other
        // results go on to the superclass.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            logMessage("test","onActivityResult handled by IABUtil.");
        }
    }

    private void setLoading(boolean loading) {
        shadowView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private IabHelper.QueryInventoryFinishedListener inventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inventory) {

                    logMessage("test", "Query inventory finished.");

                    // A late callback after onDestroy finds the helper cleared and stops before
                    // touching the views.
                    if (billingHelper == null) return;

                    if (result.isFailure()) {
                        logMessage("test","Failed to query inventory: " + result);
                    } else {
                        logMessage("test","Query inventory was successful.");

                        SkuDetails skuDetail = inventory.getSkuDetails("timer.allring");
                        SkuDetails skuDetail2 = inventory.getSkuDetails("timer.alltheme");
                        SkuDetails skuDetail3 = inventory.getSkuDetails("timer.allnoise");

                        logMessage("test", "sku:" + skuDetail + ":" + skuDetail2 + ":" + skuDetail3);

                        // Drop the leading letters of each price, keeping it from the first non-letter on.
                        String price1 = null;
                        String price2 = null;
                        String price3 = null;
                        // For example, a price of "US$1.99" skips 'U' and 'S' and keeps "$1.99",
                        // because '$' falls outside both letter ranges; a price that begins with a
                        // non-letter is kept whole.
                        for (int i = 0; i < skuDetail.getPrice().length(); i++) {
                            if (price1 == null) {
                                char c = skuDetail.getPrice().charAt(i);
                                if ((c < 'A' || (c > 'Z' && c < 'a') || c > 'z')) {
                                    price1 = skuDetail.getPrice().substring(i);
                                }
                            }
                            if (price2 == null) {
                                char c = skuDetail2.getPrice().charAt(i);
                                if ((c < 'A' || (c > 'Z' && c < 'a') || c > 'z')) {
                                    price2 = skuDetail2.getPrice().substring(i);
                                }
                            }
                            if (price3 == null) {
                                char c = skuDetail3.getPrice().charAt(i);
                                if ((c < 'A' || (c > 'Z' && c < 'a') || c > 'z')) {
                                    price3 = skuDetail3.getPrice().substring(i);
                                }
                            }
                        }

                        logMessage("test", "price:" + price1 + ":" + price2 + ":" + price3);

                        // The trimmed prices are cached under keys 036 to 038, which loadData
                        // shows on the next opening before any query returns.
                        PrefsUtil.putString(context, "036", price1);
                        PrefsUtil.putString(context, "037", price2);
                        PrefsUtil.putString(context, "038", price3);

                        monthPrice.setText(price1);
                        yearPrice.setText(price2);
                        oneTimePrice.setText(price3);
                    }

                }
            };

    private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            logMessage("test", "Purchase finished: " + result + ", purchase: " + purchase);
            logMessage("test", "" + purchase);
            // A failed or cancelled flow clears the overlay, shows the failure toast and leaves
            // the screen open.
            if (result.isFailure()) {
                logMessage("test","Error purchasing: " + result);
                setLoading(false);
                showPaymentFailed();
                return;
            } else {
                logMessage("test","Purchase successful.");
                // Flags are set only when the purchase state is 0; the bought SKU and every SKU in
                // its matching SkuLists group are marked, and the noise purchase also marks the
                // bonus group.
                if (purchase.getPurchaseState() == 0) {
                    AppSettings.setFlag(purchase.getSku(), true);

                    if (purchase.getSku().equals("timer.allring")) {
                        for (String sku : SkuLists.ringSkus) {
                            AppSettings.setFlag(sku, true);
                        }
                    } else if (purchase.getSku().equals("timer.alltheme")) {
                        for (String sku : SkuLists.themeSkus) {
                            AppSettings.setFlag(sku, true);
                        }
                    } else if (purchase.getSku().equals("timer.allnoise")) {
                        for (String sku : SkuLists.noiseSkus) {
                            AppSettings.setFlag(sku, true);
                        }

                        for (String sku : SkuLists.noiseBonusSkus) {
                            AppSettings.setFlag(sku, true);
                        }
                    }
                }

                // The screen closes after any successful result, whether or not the purchase state
                // allowed the flags to be set.
                closeActivity();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (billingHelper != null) {
                // dispose may throw while an operation is running; the helper is set to null
                // either way, so pending billing callbacks stop at their null checks.
                billingHelper.dispose();
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        billingHelper = null;
        pageProxy.release();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN is consumed; returning true there makes the card receive the rest of
        // the gesture, which then returns false.
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (view.getId() == R.id.ly_upgrade_month) {
                    // Touch coordinates are relative to the touched card and become the centre of
                    // the new icon's reveal; any id other than month or year selects plan 2.
                    switchPlan(0, (int) event.getX(), (int) event.getY());
                } else if (view.getId() == R.id.ly_upgrade_year) {
                    switchPlan(1, (int) event.getX(), (int) event.getY());
                } else {
                    switchPlan(2, (int) event.getX(), (int) event.getY());
                }
            }
            break;
            default: {
                handled = false;
            }
        }

        return handled;
    }

    @Override
    public void onSuccess(Object sender, int platform, String thirdPlatform, int shareType) {
        // Only results for platform 3 are handled; results from other platforms are ignored.
        if (platform != 3) return;
        showToast(R.string.thanks);

        // The flags for the plan that is still in selectedPlan are set before the server receipt
        // is sent, using the same SKU-to-group mapping as purchaseListener.
        if (selectedPlan == 0) {
            AppSettings.setFlag("timer.allring", true);

            for (String sku : SkuLists.ringSkus) {
                AppSettings.setFlag(sku, true);
            }
        } else if (selectedPlan == 1) {
            AppSettings.setFlag("timer.alltheme", true);

            for (String sku : SkuLists.themeSkus) {
                AppSettings.setFlag(sku, true);
            }
        } else {
            AppSettings.setFlag("timer.allnoise", true);

            for (String sku : SkuLists.noiseSkus) {
                AppSettings.setFlag(sku, true);
            }

            for (String sku : SkuLists.noiseBonusSkus) {
                AppSettings.setFlag(sku, true);
            }
        }

        RequestParams params = new RequestParams();
        if (AppSettings.getUser() != null) {
            params.put("userId", AppSettings.getUser().getUd_id());
        } else {
            params.put("deviceId", AppConfig.getDeviceId((Context) this));
        }
        // Sends the order code that payWithWeChat stored; the receipt request closes the screen in
        // onResult.
        params.put("codes", orderCode);
        HttpHelper.post(ApiUrls.weReceiptUrl, params, new ApiResponseHandler(true) {

            @Override
            public void onResult(String result) throws JSONException {
                setLoading(false);
                closeActivity();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                setLoading(false);
                showPaymentFailed();
            }

        });
    }

    @Override
    public void onCancel(Object sender, int platform, String thirdPlatform, String resonse, int shareType) {
        // As in onSuccess, only platform 3 is handled; a cancel clears the overlay and leaves the
        // screen open so the user can try again.
        if (platform != 3) return;
        showToast(R.string.paymentcannel);
        setLoading(false);
    }

    @Override
    public void onError(Object sender, int platform, String thirdPlatform, String erroMessage, int shareType) {
        if (platform != 3) return;
        showToast(R.string.paymentfailed);
        setLoading(false);
    }

}
