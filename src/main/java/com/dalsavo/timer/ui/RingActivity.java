/*
 * Ring picker over the default ring list. Tapping a ring stops any playing preview and plays the
 * tapped ring. A ring whose product flag is set is saved at once. A locked ring is held as pending
 * while a dialog screen opens. On resume and on close, a pending ring is saved if its flag is now
 * set; otherwise the selection reverts to the ring saved before the tap. On the GooglePlay
 * channel, billing is set up and the ring SKUs are queried, and owned purchases set the flags.
 * Ring sounds are preloaded and stopped on destroy.
 */
package com.dalsavo.timer.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.adapter.OnItemClickListener;
import com.dalsavo.timer.adapter.RingAdapter;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Ring;
import com.dalsavo.timer.googleplay.util.IabHelper;
import com.dalsavo.timer.googleplay.util.IabResult;
import com.dalsavo.timer.googleplay.util.Inventory;
import com.dalsavo.timer.googleplay.util.Purchase;
import com.dalsavo.timer.googleplay.util.SkuLists;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.DialogUtil;
import com.dalsavo.timer.util.Logger;
import com.dalsavo.timer.util.SoundUtil;

import java.util.ArrayList;

public class RingActivity extends BaseActivity implements View.OnClickListener,
        OnItemClickListener<Ring> {

    private View titleLayout;

    private View ringMenuLayout;

    private ImageView cancelImage;

    private RecyclerView ringList;

    private RingAdapter ringAdapter;

    private IabHelper billingHelper;

    /**
     * Saved ring index captured at the latest tap; used to restore the selection when a pending
     * ring stays locked.
     */
    private int currentRingIndex = -1;

    /**
     * Position of a locked ring waiting on a purchase, or -1 when there is none.
     */
    private int pendingRingIndex = -1;

    private ImageView shadowImage;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_ring;
    }

    @Override
    public void initState() {

    }

    @Override
    public void initViews() {
        titleLayout = findView(R.id.ly_ring_title);
        ringMenuLayout = findView(R.id.ly_ring_menu);
        cancelImage = findView(R.id.iv_ring_cancel);
        ringList = findView(R.id.rcv_ring);
        shadowImage = findView(R.id.iv_shadow);
    }

    @Override
    public void bindListeners() {
        ringMenuLayout.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Off the GooglePlay channel, billingHelper stays null, and onActivityResult checks for
        // that.
        if (GApplication.getChannel().equals("GooglePlay")) {
            setupBilling();
        }

        setRootBackground(ContextCompat.getColor(this, ThemeManager.getCurrentStatusBarColor()));
        titleLayout.setBackgroundResource(ThemeManager.getCurrentPrimaryColor());
        ringAdapter = new RingAdapter(context);
        currentRingIndex = AppSettings.getRingIndex();
        // Each ring's sound is loaded in advance so a tap can preview it straight away.
        for (Ring ring : AppSettings.getDefaultRings()) {
            SoundUtil.loadSounds(context, new int[] {ring.getRaw()});
        }
        ringAdapter.setItems(AppSettings.getDefaultRings());
        ringAdapter.setOnItemClickListener(this);
        ringList.setLayoutManager(new LinearLayoutManager(context));
        ringList.setAdapter(ringAdapter);

        SoundUtil.loadSounds(this, new int[] {R.raw.button_click});
    }

    private void setupBilling() {
        String base64EncodedPublicKey = "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";

        billingHelper = new IabHelper(RingActivity.this, base64EncodedPublicKey);

        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {

                // A setup failure is only logged; the inventory query below still runs whenever
                // the helper exists.
                if (!result.isSuccess()) {
                    Logger.logInfo("test", "1 Problem setting up In-app Billing: " + result);
                }

                if (billingHelper != null) {
                    try {

                        ArrayList<String> itemSkuLists = new ArrayList<String>();
                        itemSkuLists.addAll(SkuLists.ringSkus);
                        // The query reports its result to inventoryListener. The first catch
                        // handles the case where another async billing operation is still running;
                        // that case is only logged.
                        billingHelper.queryInventoryAsync(true, itemSkuLists , null, inventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        logMessage("test", "Error querying inventory. Another async operation in progress.");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void initExtras() {

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Stops every ring preview so none keeps playing after the screen is gone.
        releaseRingRaws();
    }

    private void releaseRingRaws() {
        for (Ring ring : ringAdapter.getItems()) {
            SoundUtil.stopSounds(new int[] {ring.getRaw()});
        }
    }

    @Override
    public void onClick(View v) {
        SoundUtil.playSound(R.raw.button_click);
        closeActivity();
    }

    @Override
    public void onItemClick(View view, Ring item, int position) {

        // The adapter reports clicks from several child views; only the radio button or the row
        // itself changes the selection.
        if (view.getId() != R.id.rb_item_ring && view.getId() != R.id.ly_item_ring) {
            return;
        }
        pendingRingIndex = -1;
        // The saved index is captured before anything changes, so applyPendingSelection can revert
        // to it if the tapped ring stays locked.
        currentRingIndex = AppSettings.getRingIndex();
        ringAdapter.setSelectedIndex(position);
        // Stops the previous preview so only the tapped ring plays.
        releaseRingRaws();
        SoundUtil.playSound(item.getRaw());
        // Flags are keyed by product id, and true means the ring may be used. Example: with ring 1
        // saved, tapping locked ring 3 leaves the saved index at 1 and sets pending to 3.
        if (AppSettings.getFlag(item.getPid())) {
            AppSettings.setRingIndex(position);
        } else {
            pendingRingIndex = position;
            DialogUtil.startDialogActivity(RingActivity.this, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 更新闹铃选择
        applyPendingSelection();
    }

    /**
     * Continuing that example: if ring 3's flag is now true, index 3 is saved and pending is
     * cleared. Otherwise pending is cleared, index 1 is saved again and the adapter's highlight
     * moves back to 1.
     */
    private void applyPendingSelection() {
        if (pendingRingIndex >= 0) {
            if (AppSettings.getFlag(ringAdapter.getItems().get(pendingRingIndex).getPid())) {
                AppSettings.setRingIndex(pendingRingIndex);
                pendingRingIndex = -1;
                ringAdapter.notifyDataSetChanged();
            } else {
                pendingRingIndex = -1;
                AppSettings.setRingIndex(currentRingIndex);
                ringAdapter.setSelectedIndex(currentRingIndex);
            }
        }
    }

    @Override
    public void closeActivity() {

        // Runs only when the saved index points at a ring without a flag; in that case any pending
        // choice is resolved before the screen closes.
        if (!AppSettings.getFlag(
                AppSettings.getDefaultRings().get(AppSettings.getRingIndex()).getPid())) {
            applyPendingSelection();
        }
        finish();
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
    }

    private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            logMessage("test", "Query inventory finished.");

            // On failure the flags stay untouched and the list is not refreshed.
            if (result.isFailure()) {
                logMessage("test", "Failed to query inventory: " + result);
                return;
            }

            logMessage("test", "Query inventory was successful.");

            // A purchased "timer.allring" (state 0 means purchased) unlocks every ring SKU.
            // Otherwise each SKU is unlocked only by its own purchased entry.
            if (inv.hasPurchase("timer.allring") && inv.getPurchase("timer.allring").getPurchaseState() == 0) {

                for (String sku : SkuLists.ringSkus) {

                    AppSettings.setFlag(sku, true);
                }
            } else {

                for (String sku : SkuLists.ringSkus) {

                    logMessage("test", inv.getPurchase(sku) + ":");
                    logMessage("test", inv.getSkuDetails(sku) + ":");
                    if (inv.hasPurchase(sku) && inv.getPurchase(sku).getPurchaseState() == 0) {

                        AppSettings.setFlag(sku, true);
                    }
                }
            }

            // Refreshes the rows so their lock state matches the flags just written.
            ringAdapter.notifyDataSetChanged();
        }
    };

    private Handler handler = new Handler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        if (billingHelper != null) {
            // A result the helper does not recognise as a billing result is passed to the
            // superclass.
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the billing helper
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                logMessage("test", "onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * 购买监听器
     */
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {

            logMessage("test", "Purchase finished: " + result + ", purchase: " + purchase);
            logMessage("test", "" + purchase);

            if (result.isFailure()) {

                logMessage("test", "Error purchasing: " + result);
                setShadowVisible(false);
                applyPendingSelection();

                return;
            } else {

                logMessage("test", "Purchase successful.");
                setShadowVisible(false);
                if (purchase.getPurchaseState() == 0) {
                    AppSettings.setFlag(purchase.getSku(), true);
                    AppSettings.setRingIndex(pendingRingIndex);
                }

                ringAdapter.notifyDataSetChanged();
                showToast(R.string.thanks);
            }
        }
    };

    private void setShadowVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the shadow takes no space while hidden.
        shadowImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
