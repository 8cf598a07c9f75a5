/*
 * Tests the upgrade screen and the Settings share sheet against a local ApiServer. With no channel
 * set, the pay button goes through IabHelper's Google Play path, which succeeds only for SKUs
 * marked with setPaidForTest. With the Huawei channel it first needs a logged-in user, then asks
 * the server for an order and starts WeChat. Results are checked through the latest toast, whether
 * the screen finishes, and the SKU flags in AppSettings. Share tests check what each platform's
 * intent carries and the toast each answer gives.
 */
package com.dalsavo.timer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.TestUtil;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.User;
import com.dalsavo.timer.googleplay.util.IabHelper;
import com.dalsavo.timer.googleplay.util.SkuLists;
import com.dalsavo.timer.server.ApiServer;
import com.dalsavo.timer.ui.DialogActivity;
import com.dalsavo.timer.ui.RingActivity;
import com.dalsavo.timer.ui.SnsActivity;
import com.dalsavo.timer.ui.ThemeActivity;
import com.dalsavo.timer.ui.UpgradeAccountActivity;
import com.dalsavo.timer.ui.main.DrawerActivity;
import com.dalsavo.timer.wxapi.WXEntryActivity;
import com.dalsavo.timer.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Issue 9: the upgrade screen's plans, prices and both payment paths, and the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeShareTest {

    /**
     * The link every share message is expected to carry.
     */
    private static final String PLAY_LINK = "https://play.google.com/store/apps/details?id=com.dalsavo.timer";

    private ApiServer server;
    /**
     * Set by openUpgrade or openShareSheet and reused, so later steps tap Settings on the same
     * drawer.
     */
    private DrawerActivity drawer;

    @Before
    public void setUp() throws Exception {
        server = AccountEnv.startServer();
        AccountEnv.resetApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UpgradeAccountActivity openUpgrade() throws Exception {
        drawer = AccountEnv.startApp();
        UpgradeAccountActivity upgrade = AccountEnv.tapSetting(drawer, R.id.ly_setup_updateaccount,
                UpgradeAccountActivity.class);
        // The summary is awaited so checks on plans, prices or payment start only after the screen
        // has its data from the server.
        TestUtil.waitFor(() -> AppSettings.getSummary() != null);
        return upgrade;
    }

    private static void touch(View plan) {
        long now = SystemClock.uptimeMillis();
        // A down event at 10,10, in the view's own coordinates, is sent on its own with no up
        // event, and the payment checks after it rely on that event choosing the plan.
        plan.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        TestUtil.idleFor(500);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return GApplication.appContext.getString(id);
    }

    /** No flag of any plan or item is set. */
    private static void assertNothingUnlocked() {
        for (List<String> skus : Arrays.asList(SkuLists.productSkus, SkuLists.ringSkus,
                SkuLists.themeSkus, SkuLists.noiseSkus, SkuLists.noiseBonusSkus)) {
            for (String sku : skus) {
                assertFalse(sku, AppSettings.getFlag(sku));
            }
        }
    }

    /** The other channels pay through WeChat: logged in, with WeChat present. */
    private void weChatChannelWithUser() {
        GApplication.channel = "Huawei";
        User user = new User();
        user.setUd_id("7");
        user.setUd_partner_type("wx");
        user.setUd_partner_uid("wx-hank");
        AppSettings.setUser(user);
        // The WeChat package is registered so the pay path finds the app it has to start.
        AccountEnv.installApp("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity");
    }

    @Test
    public void upgradeShowsThePlansWithTheServersPricesOrTheStoredOnes() throws Exception {
        GApplication.channel = "Huawei";
        UpgradeAccountActivity upgrade = openUpgrade();
        // The waited-for month price comes from the server; the other two are checked once it has
        // appeared.
        TestUtil.waitFor(() -> text(upgrade, R.id.tv_upgrade_month).equals("¥12"));
        assertEquals("¥18", text(upgrade, R.id.tv_upgrade_year));
        assertEquals("¥18", text(upgrade, R.id.tv_upgrade_onetime));

        server.stop();
        // Built without an intent after the server has stopped, this screen can only show the
        // prices the first visit stored.
        UpgradeAccountActivity again = Robolectric.buildActivity(UpgradeAccountActivity.class).setup().get();
        assertEquals("¥12", text(again, R.id.tv_upgrade_month));
    }

    @Test
    public void theVipPromptOpensTheUpgradeOnItsPlan() throws Exception {
        // The launch count is raised before the app starts; tapping theme row 1 then leads to the
        // VIP prompt.
        AppSettings.incrementLaunchCount();
        drawer = AccountEnv.startApp();
        ThemeActivity themes = AccountEnv.tapSetting(drawer, R.id.ly_setup_theme, ThemeActivity.class);
        TestUtil.idleFor(500);
        RecyclerView list = themes.findViewById(R.id.rcv_theme);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rb_item_them).performClick();
        TestUtil.idleFor(1000);
        Intent prompt = shadowOf(themes).getNextStartedActivity();
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, prompt).setup().get();
        dialog.findViewById(R.id.tv_dialog_upgrade).performClick();

        Intent opened = shadowOf(dialog).getNextStartedActivity();
        assertEquals(UpgradeAccountActivity.class.getName(), opened.getComponent().getClassName());
        UpgradeAccountActivity upgrade = Robolectric.buildActivity(UpgradeAccountActivity.class, opened).setup().get();
        TestUtil.waitFor(() -> AppSettings.getSummary() != null);
        // The prompt opens the upgrade screen with the yearly plan's mark shown and the monthly
        // plan's hidden.
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.iv_upgrade_year).getVisibility());
        assertEquals(View.GONE, upgrade.findViewById(R.id.iv_upgrade_month).getVisibility());
    }

    @Test
    public void buyingOnGooglePlayAnswersUnpaid() throws Exception {
        UpgradeAccountActivity upgrade = openUpgrade();
        touch(upgrade.findViewById(R.id.ly_upgrade_onetime));
        upgrade.findViewById(R.id.tv_upgrade_pay).performClick();
        // An unmarked SKU answers unpaid: failure toast, the dimming shadow hidden again, the
        // screen left open and no flag set.
        TestUtil.idleFor(500);

        assertEquals(string(R.string.paymentfailed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, upgrade.findViewById(R.id.iv_shadow).getVisibility());
        assertFalse(upgrade.isFinishing());
        assertNothingUnlocked();
    }

    @Test
    public void aPlanTheTestMarksBoughtUnlocksItsItems() throws Exception {
        // Marked before the screen opens, so paying for the one-time plan succeeds. It must unlock
        // every noise and bonus noise SKU but not timer.allring, and close the screen.
        IabHelper.setPaidForTest("timer.allnoise");
        UpgradeAccountActivity upgrade = openUpgrade();
        touch(upgrade.findViewById(R.id.ly_upgrade_onetime));
        upgrade.findViewById(R.id.tv_upgrade_pay).performClick();
        TestUtil.idleFor(500);

        for (String sku : SkuLists.noiseSkus) {
            assertTrue(sku, AppSettings.getFlag(sku));
        }
        for (String sku : SkuLists.noiseBonusSkus) {
            assertTrue(sku, AppSettings.getFlag(sku));
        }
        assertFalse(AppSettings.getFlag("timer.allring"));
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void otherChannelsLogInFirstThenPayWithWeChatWhichTheServerRefuses() throws Exception {
        GApplication.channel = "Huawei";
        UpgradeAccountActivity upgrade = openUpgrade();
        upgrade.findViewById(R.id.tv_upgrade_pay).performClick();
        // With no user, the first tap opens the login sheet instead of paying, and it leaves 1
        // under key "048" of the object cache.
        Intent login = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(SnsActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, AppSettings.getObjectCache().get("048"));

        // With the cache cleared and a user logged in, the second tap reaches the server. Without
        // setPaying(true) the server refuses the order, so the failure toast appears and WeChat is
        // never started.
        AppSettings.getObjectCache().clear();
        weChatChannelWithUser();
        int toasts = ShadowToast.shownToastCount();
        upgrade.findViewById(R.id.tv_upgrade_pay).performClick();
        TestUtil.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(string(R.string.paymentfailed), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf((Application) GApplication.appContext).getNextStartedActivity());
        assertNothingUnlocked();
    }

    @Test
    public void aWeChatPaymentTheServerTakesUnlocksThePlan() throws Exception {
        weChatChannelWithUser();
        // setPaying(true) makes the server create an order, and its prepay id is handed to WeChat
        // in a PayReq.
        server.setPaying(true);
        UpgradeAccountActivity upgrade = openUpgrade();
        upgrade.findViewById(R.id.tv_upgrade_pay).performClick();
        TestUtil.waitFor(() -> shadowOf((Application) GApplication.appContext).peekNextStartedActivity() != null);
        PayReq pay = new PayReq();
        // fromBundle reads the pay request back out of the extras of the intent that starts
        // WeChat.
        pay.fromBundle(shadowOf((Application) GApplication.appContext).getNextStartedActivity().getExtras());
        assertEquals("prepay-order1", pay.prepayId);

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // An ERR_OK answer must finish the screen with the thanks toast and unlock every ring SKU
        // for the plan chosen by default.
        Robolectric.buildActivity(WXPayEntryActivity.class,
                AccountEnv.weChatAnswer(paid, WXPayEntryActivity.class)).create();
        TestUtil.waitFor(upgrade::isFinishing);
        assertEquals(string(R.string.thanks), ShadowToast.getTextOfLatestToast());
        for (String sku : SkuLists.ringSkus) {
            assertTrue(sku, AppSettings.getFlag(sku));
        }

        RingActivity rings = AccountEnv.tapSetting(drawer, R.id.ly_setup_ring, RingActivity.class);
        TestUtil.idleFor(500);
        RecyclerView list = rings.findViewById(R.id.rcv_ring);
        // Row 1 of the ring list shows no lock, so the new flags reach the ring screen as well as
        // AppSettings.
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.iv_item_lock).getVisibility());
    }

    @Test
    public void noPathSetsAFlagWhileUnpaid() throws Exception {
        weChatChannelWithUser();
        UpgradeAccountActivity upgrade = openUpgrade();

        // A sign-in answer reaches every listener; the upgrade screen acts on payments only.
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "hank";
        Robolectric.buildActivity(WXEntryActivity.class,
                AccountEnv.weChatAnswer(login, WXEntryActivity.class)).create();
        TestUtil.idleFor(500);
        assertNothingUnlocked();

        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // Each answer is read right after create, so the pay entry activity shows its toast while
        // it is being created.
        Robolectric.buildActivity(WXPayEntryActivity.class,
                AccountEnv.weChatAnswer(cancelled, WXPayEntryActivity.class)).create();
        assertEquals(string(R.string.paymentcannel), ShadowToast.getTextOfLatestToast());
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        Robolectric.buildActivity(WXPayEntryActivity.class,
                AccountEnv.weChatAnswer(failed, WXPayEntryActivity.class)).create();
        assertEquals(string(R.string.paymentfailed), ShadowToast.getTextOfLatestToast());
        // Neither a cancel nor an ERR_COMM error closes the screen or sets a flag.
        assertFalse(upgrade.isFinishing());
        assertNothingUnlocked();
    }

    private SnsActivity openShareSheet() throws Exception {
        // An existing drawer is reused, so several shares in one test go through the same Settings
        // page.
        if (drawer == null) {
            drawer = AccountEnv.startApp();
        }
        return AccountEnv.tapSetting(drawer, R.id.ly_setup_share, SnsActivity.class);
    }

    /**
     * Taps a WeChat tile and reads back the SendMessageToWX request from the extras of the intent
     * that starts WeChat. It then answers with the given error code and expects the sheet to
     * close, returning the request for the caller to check its scene and link.
     */
    private SendMessageToWX.Req shareToWeChat(int entry, int answer) throws Exception {
        SnsActivity sheet = openShareSheet();
        sheet.findViewById(entry).performClick();
        SendMessageToWX.Req req = new SendMessageToWX.Req(
                shadowOf((Application) GApplication.appContext).getNextStartedActivity().getExtras());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = answer;
        Robolectric.buildActivity(WXEntryActivity.class,
                AccountEnv.weChatAnswer(resp, WXEntryActivity.class)).create();
        assertTrue(sheet.isFinishing());
        return req;
    }

    @Test
    public void settingsShareSendsTheAppLinkToWeChatChatsAndMoments() throws Exception {
        SendMessageToWX.Req chat = shareToWeChat(R.id.ly_share_wx, BaseResp.ErrCode.ERR_OK);
        // The chat tile targets a session and the moments tile, below, the timeline; each answer
        // sets its own toast.
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals(PLAY_LINK, ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        assertEquals(string(R.string.share_success), ShadowToast.getTextOfLatestToast());

        SendMessageToWX.Req moments = shareToWeChat(R.id.ly_share_wxfriend, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals(string(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookAndTwitterShareHandTheLinkToTheirApps() throws Exception {
        AccountEnv.installApp("com.facebook.katana", "com.facebook.katana.Composer");
        SnsActivity sheet = openShareSheet();
        sheet.findViewById(R.id.ly_share_fb).performClick();
        // The Facebook post is an intent aimed at the Facebook package with the link as its text,
        // which resolves through the SEND filter from installApp.
        Intent post = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana", post.getPackage());
        assertEquals(PLAY_LINK, post.getStringExtra(Intent.EXTRA_TEXT));
        // RESULT_OK with no data still counts as a successful share.
        shadowOf(sheet).receiveResult(post, Activity.RESULT_OK, null);
        assertEquals(string(R.string.share_success), ShadowToast.getTextOfLatestToast());

        // Without the Twitter app the share fails.
        sheet = openShareSheet();
        sheet.findViewById(R.id.ly_share_tw).performClick();
        // With no Twitter app installed, the tap starts nothing and shows the failure toast at
        // once.
        assertEquals(string(R.string.share_failed), ShadowToast.getTextOfLatestToast());

        AccountEnv.installApp("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
        sheet = openShareSheet();
        sheet.findViewById(R.id.ly_share_tw).performClick();
        Intent tweet = shadowOf(sheet).getNextStartedActivityForResult().intent;
        // The tweet text ends with the link, and a stream is attached beside it.
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith(PLAY_LINK));
        // The picture is the app's icon, which the code names by its number.
        String picture = tweet.getParcelableExtra(Intent.EXTRA_STREAM).toString();
        // The last path segment is parsed as a number and looked up by entry name, since resource
        // ids can differ from one build to the next.
        assertEquals("ic_launcher_mi", sheet.getResources().getResourceEntryName(
                Integer.parseInt(picture.substring(picture.lastIndexOf('/') + 1))));
        // A cancelled result gives the cancel toast.
        shadowOf(sheet).receiveResult(tweet, Activity.RESULT_CANCELED, null);
        assertEquals(string(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
    }
}
