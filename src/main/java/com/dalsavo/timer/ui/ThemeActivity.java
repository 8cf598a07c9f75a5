/*
 * Lets the user pick a color theme from a horizontal list and animates the screen background,
 * title bar and five level swatches from the old theme's colors to the chosen one. A theme whose
 * product flag in AppSettings is unset is only previewed: its index sits in pendingTheme while
 * ThemeManager keeps the committed index, mirrored in currentTheme. After the animation a lock
 * icon shows for an unowned theme, and after the first launch a dialog activity opens too. On the
 * GooglePlay channel an in-app billing helper queries owned theme SKUs and sets their flags.
 * applyPendingTheme, run on resume, after a failed purchase and from closeActivity, either commits
 * a preview that is now owned or animates back to the committed theme.
 */
package com.dalsavo.timer.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.adapter.OnItemClickListener;
import com.dalsavo.timer.adapter.ThemeIconAdapter;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.googleplay.util.IabHelper;
import com.dalsavo.timer.googleplay.util.IabResult;
import com.dalsavo.timer.googleplay.util.Inventory;
import com.dalsavo.timer.googleplay.util.Purchase;
import com.dalsavo.timer.googleplay.util.SkuLists;
import com.dalsavo.timer.theme.Theme;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.DialogUtil;
import com.dalsavo.timer.util.DisplayUtil;
import com.dalsavo.timer.util.Logger;
import com.dalsavo.timer.util.SoundUtil;

import java.util.ArrayList;

public class ThemeActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener<Theme> {

    private RecyclerView recyclerView;
    private ThemeIconAdapter adapter;

    private View shadowView, lockView, titleLayout, menuLayout;
    private ImageView cancelView;
    private TextView titleView;
    private ImageView[] themeViews = new ImageView[5];

    /**
     * Index of the committed theme the animation blends from; -1 until loadData reads
     * ThemeManager's selection.
     */
    private int currentTheme = -1;
    /**
     * Index of a theme being previewed but not owned, or -1 when the screen shows the committed
     * theme; the animation, onAnimationEnd and applyPendingTheme all branch on it.
     */
    private int pendingTheme = -1;

    /**
     * Only created on the GooglePlay channel; onActivityResult checks it for null before use.
     */
    private IabHelper iabHelper;

    private Handler handler = new Handler() {};

    @Override
    public int getLayoutResId() {
        return R.layout.activity_theme;
    }

    @Override
    public void initState() {

    }

    @Override
    public void initViews() {
        shadowView = findView(R.id.iv_shadow);
        lockView = findView(R.id.iv_theme_lock);
        titleLayout = findView(R.id.ly_theme_title);
        cancelView = findView(R.id.iv_theme_cancel);
        menuLayout = findView(R.id.ly_theme_menu);
        titleView = findView(R.id.tv_theme);
        recyclerView = findView(R.id.rcv_theme);
        themeViews[0] = findView(R.id.iv_theme_l0);
        themeViews[1] = findView(R.id.iv_theme_l1);
        themeViews[2] = findView(R.id.iv_theme_l2);
        themeViews[3] = findView(R.id.iv_theme_l3);
        themeViews[4] = findView(R.id.iv_theme_l4);
    }

    @Override
    public void bindListeners() {
        menuLayout.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Billing setup only starts here; the inventory result arrives later through
        // inventoryListener, which refreshes the adapter and the lock icon.
        if (GApplication.getChannel().equals("GooglePlay")) {
            setupBilling();
        }

        SoundUtil.loadSounds(this, new int[]{R.raw.theme, R.raw.button_click});
        // The field and the adapter's highlight both start at ThemeManager's committed index.
        currentTheme = ThemeManager.getSelectedIndex();

        adapter = new ThemeIconAdapter(context);
        adapter.setSelectedIndex(ThemeManager.getSelectedIndex());
        adapter.setOnItemClickListener(this);
        adapter.setItems(ThemeManager.getThemes());
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        int width = DisplayUtil.getMinScreenSide(this), height = DisplayUtil.getMaxScreenSide(this);
        int notMargin = getResources().getDimensionPixelSize(R.dimen.dp_margin)
                + getResources().getDimensionPixelSize(R.dimen.dp_view_margin_xxxlarge);
        int menuHeight = (int) (((float) (width - notMargin * 2) / width) * height);

        // Initial colors come straight from the committed theme with no animation; later changes
        // go through startThemeAnimation.
        setRootBackground(getResources().getColor(ThemeManager.getCurrentStatusBarColor()));
        titleLayout.setBackgroundResource(ThemeManager.getCurrentPrimaryColor());

        for (int i = 0; i < themeViews.length; i++) {
            themeViews[i].setBackgroundResource(ThemeManager.getCurrentLevelColor(i));
        }


        if(!AppSettings.getFlag(ThemeManager.getCurrentTheme().getProductId())){
            lockView.setVisibility(View.VISIBLE);
        }else {
            lockView.setVisibility(View.INVISIBLE);
        }
    }

    private void setupBilling() {
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhcZ6H8JIdjQt6cUL50AspoST+3o28vwFiruH5AXJOWk57PJznB3SoziruuWZDep8k27UIK2uk2+4y3HZ+lSKhBWe7GIME0nGABdmXOAd7qdF2puGr4QU1w8/BJQMpD6/1yNahrJH0nud9lIpBYcez80iMuJ7SIAJg6w8rGAI0VnBs6yzOf2w+k+R2zWdoao6aSyAgmcYhT3HjN2LgPyusExQZk0U0wm2Wat7kGOS6GCDyAzyyHdKL1url+JUTLbIKV7n8L0O2Qu3LoMJ+10c9/HwJMdI8UZSBCSbdL3D/APsiaojv/HtO8YBvBmGCnziSy+MXTMkM6SII/ne9qTXqwIDAQAB";
        iabHelper = new IabHelper(this, base64EncodedPublicKey);
        // Setup is asynchronous. A failed setup is only logged, and the inventory query still runs
        // unless iabHelper is null.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Logger.logInfo("test", "1 Problem setting up In-app Billing: " + result);
                }
                if (iabHelper == null) return;
                try {
                    ArrayList<String> skuList = new ArrayList<String>();
                    // The query gets its own copy rather than the shared SkuLists.themeSkus list.
                    skuList.addAll(SkuLists.themeSkus);
                    // Asks for SKU details on the copied list; results arrive in
                    // inventoryListener, and a query already in flight throws
                    // IabAsyncInProgressException, which is logged.
                    iabHelper.queryInventoryAsync(true, skuList, null, inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    logMessage("test", "Error querying inventory. Another async operation in progress.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns owned purchases into AppSettings flags, treating purchase state 0 as purchased. Flags
     * are only set to true here, so a theme already marked owned stays unlocked whatever the query
     * returns.
     */
    private IabHelper.QueryInventoryFinishedListener inventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            logMessage("test", "Query inventory finished.");
            if (result.isFailure()) {
                logMessage("test", "Failed to query inventory: " + result);
                return;
            } else {
                logMessage("test", "Query inventory was successful.");
                // Owning timer.alltheme unlocks every SKU in SkuLists.themeSkus at once; otherwise
                // each theme SKU is checked on its own.
                if (inventory.hasPurchase("timer.alltheme") && inventory.getPurchase("timer.alltheme").getPurchaseState() == 0) {
                    for (String sku : SkuLists.themeSkus) {
                        AppSettings.setFlag(sku, true);
                    }
                } else {
                    for (String sku : SkuLists.themeSkus) {
                        logMessage("test", inventory.getPurchase(sku) + ":");
                        logMessage("test", inventory.getSkuDetails(sku) + ":");
                        if (inventory.hasPurchase(sku) && inventory.getPurchase(sku).getPurchaseState() == 0) {
                            AppSettings.setFlag(sku, true);
                        }
                    }
                }

                // Redraws the list so items reflect the new flags, then re-evaluates the lock for
                // the committed theme.
                adapter.notifyDataSetChanged();
                if(!AppSettings.getFlag(ThemeManager.getCurrentTheme().getProductId())){
                    lockView.setVisibility(View.VISIBLE);
                }else {
                    lockView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    public void initExtras() {

    }

    /**
     * Only menuLayout is registered with this listener, so any click that reaches here closes the
     * screen.
     */
    @Override
    public void onClick(View v) {
        SoundUtil.playSound(R.raw.button_click);
        closeActivity();
    }

    /**
     * Re-reads the committed index on every click and clears any earlier preview, so each new
     * selection blends from the committed theme's colors.
     */
    @Override
    public void onItemClick(View view, Theme item, int position) {
        SoundUtil.playSound(R.raw.theme);
        currentTheme = ThemeManager.getSelectedIndex();
        pendingTheme = -1;

        // An unowned theme is only previewed: ThemeManager is left untouched and pendingTheme
        // records it. On launch count 1 the ownership check is skipped, so any theme is committed
        // directly and the first-theme toast shows. Example: flag false with launch count 3
        // previews; flag false with launch count 1 commits.
        if (!AppSettings.getFlag(item.getProductId()) && AppSettings.getLaunchCount() != 1) {
            pendingTheme = position;
            startThemeAnimation();
            adapter.setSelectedIndex(position);
        } else {
            // Commits before animating, because the animation branch without a preview reads its
            // target colors from ThemeManager's current theme.
            ThemeManager.setSelectedIndex(position);
            adapter.setSelectedIndex(position);

            startThemeAnimation();

            // Local broadcasts tell other screens to re-theme and refresh their lists.
            sendLocalBroadcast("com.dalsavo.timer.reciever.ChangeThemeReceiver");
            sendLocalBroadcast("com.dalsavo.timer.reciever.RefreshListReceiver");
            if(AppSettings.getLaunchCount()==1){
                showToast(R.string.fisrttheme);
            }
        }
    }


    /**
     * Runs a 350 ms animation from 1 to 0 on an accelerating curve; since blendColor returns its
     * first color at 1, the views move from currentTheme's colors toward the target. The previous
     * animator is paused and replaced by a fresh one.
     */
    private void startThemeAnimation() {
        if (animator != null)
            animator.pause();

        animator = ValueAnimator.ofFloat(1f, 0f).setDuration(350);
        animator.addUpdateListener(animatorUpdateListener);
        animator.addListener(animatorListener);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * Latest animator, kept so the next startThemeAnimation call can pause it.
     */
    private ValueAnimator animator;
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            // Value already shaped by the interpolator, falling from 1 to 0.
            final float progress = (float) (animation.getAnimatedValue());

            // With a preview pending, the targets are that theme's colors looked up by index;
            // otherwise ThemeManager's committed theme is the target. Sources always come from the
            // currentTheme entry's title, menu and level color ids.
            if (pendingTheme >= 0) {
                setRootBackground(blendColor(
                        getResources().getColor(ThemeManager.getThemes().get(currentTheme).getTitleColorId()),
                        getResources().getColor(ThemeManager.getThemeStatusBarColor(pendingTheme)),
                        progress));
                titleLayout.setBackgroundColor(blendColor(
                        getResources().getColor(ThemeManager.getThemes().get(currentTheme).getMenuColorId()),
                        getResources().getColor(ThemeManager.getThemePrimaryColor(pendingTheme)),
                        progress));
                for (int i = 0; i < themeViews.length; i++) {
                    themeViews[i].setBackgroundColor(blendColor(
                            getResources().getColor(ThemeManager.getThemes().get(currentTheme).getLevelColorId(i)),
                            getResources().getColor(ThemeManager.getThemeLevelColor(pendingTheme, i)),
                            progress));
                }
            } else {
                logMessage("test", "va:" + progress);
                setRootBackground(blendColor(
                        getResources().getColor(ThemeManager.getThemes().get(currentTheme).getTitleColorId()),
                        getResources().getColor(ThemeManager.getCurrentStatusBarColor()),
                        progress));
                titleLayout.setBackgroundColor(blendColor(
                        getResources().getColor(ThemeManager.getThemes().get(currentTheme).getMenuColorId()),
                        getResources().getColor(ThemeManager.getCurrentPrimaryColor()),
                        progress));
                for (int i = 0; i < themeViews.length; i++) {
                    themeViews[i].setBackgroundColor(blendColor(
                            getResources().getColor(ThemeManager.getThemes().get(currentTheme).getLevelColorId(i)),
                            getResources().getColor(ThemeManager.getCurrentLevelColor(i)),
                            progress));
                }
            }
        }
    };

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Checks ownership of the theme now on screen: the preview if one is pending, else the
            // committed theme.
            String pid=pendingTheme<0?ThemeManager.getCurrentTheme().getProductId():ThemeManager.getThemes().get(pendingTheme).getProductId();
            logMessage("test", "pid:"+pid);
            if(!AppSettings.getFlag(pid)){
                // After the first launch an unowned theme also opens the dialog activity with code
                // 1; on the first launch only the lock shows.
                if(AppSettings.getLaunchCount()>1){
                    DialogUtil.startDialogActivity(ThemeActivity.this, 1);
                }
                lockView.setVisibility(View.VISIBLE);
            }else{
                lockView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * Handles the result of a purchase flow. Failure hides the shadow and lets applyPendingTheme
     * roll back the unowned preview. Success with state 0 flags the bought SKU and commits
     * pendingTheme; the adapter refresh and thanks toast follow any successful result.
     */
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            logMessage("test", "Purchase finished: " + result + ", purchase: " + info);
            logMessage("test", "" + info);

            if (result.isFailure()) {
                logMessage("test", "Error purchasing: " + result);
                setShadowVisible(false);
                applyPendingTheme();
                return;
            } else {
                logMessage("test", "Purchase successful.");
                setShadowVisible(false);

                if (info.getPurchaseState() == 0) {
                    AppSettings.setFlag(info.getSku(), true);
                    // Commits by index, so pendingTheme must still hold the previewed position
                    // when this runs.
                    ThemeManager.setSelectedIndex(pendingTheme);
                    sendLocalBroadcast("com.dalsavo.timer.reciever.ChangeThemeReceiver");
                    sendLocalBroadcast("com.dalsavo.timer.reciever.RefreshListReceiver");

                }
                adapter.notifyDataSetChanged();
                showToast(R.string.thanks);
            }
        }
    };

    /**
     * Reconciles a preview only when ThemeManager's committed theme is itself unowned, then
     * finishes with a slide-out-to-right transition.
     */
    @Override
    public void closeActivity() {
        if (!AppSettings.getFlag(ThemeManager.getCurrentTheme().getProductId())) {
            applyPendingTheme();
        }
        finish();
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
    }

    // Mixes two opaque RGB colors; progress 1 gives "from", 0 gives "to"
    private int blendColor(int from, int to, float progress) {
        int fromR = (from & 0x00ff0000) >> 16;
        int fromG = (from & 0x0000ff00) >> 8;
        int fromB = (from & 0x000000ff);
        int toR = (to & 0x00ff0000) >> 16;
        int toG = (to & 0x0000ff00) >> 8;
        int toB = (to & 0x000000ff);

        // Alpha bits of both inputs are ignored. Example: red going from 200 to 100 at progress
        // 0.25 gives (200-100)*0.25+100 = 125; the float result is truncated toward zero.
        int r = (int) (((float) (fromR - toR) * progress) + toR);
        int g = (int) (((float) (fromG - toG) * progress) + toG);
        int b = (int) (((float) (fromB - toB) * progress) + toB);

        // Adding 0xff000000 sets full alpha; with each channel between 0 and 255 the shifted sums
        // never carry into one another.
        return 0xff000000 + (r << 16) + (g << 8) + b;
    }


    /**
     * Runs each time the screen comes back, including after the dialog activity opened at
     * animation end, so a preview bought in the meantime is kept and any other preview is rolled
     * back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyPendingTheme();

    }

    // Keeps a previewed theme if it was bought, otherwise switches back to the previous one
    private void applyPendingTheme() {


        if (pendingTheme >= 0) {
            if (!AppSettings.getFlag(ThemeManager.getThemes().get(pendingTheme).getProductId())) {
                // Rollback restores the committed index, then swaps so that currentTheme holds the
                // preview; with pendingTheme cleared, the animation blends from the preview colors
                // back to ThemeManager's committed theme. Example: committed 2 and preview 4 leave
                // ThemeManager at 2 and animate from 4's colors to 2's.
                ThemeManager.setSelectedIndex(currentTheme);
                adapter.setSelectedIndex(currentTheme);
                currentTheme = pendingTheme;
                pendingTheme = -1;
                if (!isFinishing()) {
                    startThemeAnimation();
                }
                sendLocalBroadcast("com.dalsavo.timer.reciever.ChangeThemeReceiver");
                sendLocalBroadcast("com.dalsavo.timer.reciever.RefreshListReceiver");
            } else {
                // An owned preview is committed and the lock hidden; pendingTheme keeps its value
                // in this branch.
                ThemeManager.setSelectedIndex(pendingTheme);
                lockView.setVisibility(View.INVISIBLE);
                sendLocalBroadcast("com.dalsavo.timer.reciever.ChangeThemeReceiver");
                sendLocalBroadcast("com.dalsavo.timer.reciever.RefreshListReceiver");
            }
        }
    }

    /**
     * Billing purchase results come back through here; iabHelper gets the result only when it
     * exists, and a log line notes when it consumed the request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iabHelper != null) {
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                logMessage("test", "onActivityResult handled by IABUtil.");
            }
        }
    }

    private void setShadowVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden shadow takes no layout space.
        shadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
