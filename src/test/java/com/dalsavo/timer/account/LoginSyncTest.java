/*
 * Tests sign-in through WeChat, Facebook and Twitter, and the list sync that follows, against a
 * local ApiServer with app statics reset before each test. A sign-in counts as finished when the
 * upload-complete toast appears. The test then checks the stored User and the programs and
 * histories the server keeps for that account. Other tests cover sign-ins that fail or cannot
 * finish, the upload on start and from Settings, and what the database holds after a merge, a
 * failed import and a second install.
 */
package com.dalsavo.timer.account;

import static com.dalsavo.timer.account.AccountEnv.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.TestUtil;
import com.dalsavo.timer.api.DbHelper;
import com.dalsavo.timer.api.service.DataImporter;
import com.dalsavo.timer.api.service.HistoryDao;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.entity.Program;
import com.dalsavo.timer.entity.User;
import com.dalsavo.timer.server.ApiServer;
import com.dalsavo.timer.ui.SnsActivity;
import com.dalsavo.timer.ui.main.DrawerActivity;
import com.dalsavo.timer.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Issue 8: login, download and merge, and upload, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSyncTest {

    /**
     * Started anew for each test; some tests also stop it early to make the app's server
     * unreachable.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountEnv.startServer();
        AccountEnv.resetApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Settings' upload with nobody logged in opens the login sheet. */
    private SnsActivity openLoginSheet(DrawerActivity drawer) {
        // tapSetting throws if the upload row opens any screen other than SnsActivity.
        return AccountEnv.tapSetting(drawer, R.id.ly_setup_uploaddata, SnsActivity.class);
    }

    private void awaitSync(int toastsBefore) throws Exception {
        // Only a toast shown after toastsBefore counts. The same completion text can already be
        // the latest toast from an earlier sync, as in aSecondInstallSyncAddsNoDuplicates.
        String done = GApplication.appContext.getString(R.string.updatecomplete);
        TestUtil.waitFor(() -> ShadowToast.shownToastCount() > toastsBefore
                && done.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void logInWithWeChat(DrawerActivity drawer, String code) throws Exception {
        openLoginSheet(drawer).findViewById(R.id.ly_share_wx).performClick();
        // The auth request is started from the application context, so it is read from the
        // application's shadow; its package shows it went to WeChat.
        Intent request = shadowOf((Application) GApplication.appContext).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // Counted before the answer is delivered, so the completion toast it causes is the one
        // awaited.
        int toasts = ShadowToast.shownToastCount();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // Only create runs on WXEntryActivity; the login and sync it sets off are awaited through
        // the toast.
        org.robolectric.Robolectric.buildActivity(WXEntryActivity.class,
                AccountEnv.weChatAnswer(resp, WXEntryActivity.class)).create();
        awaitSync(toasts);
    }

    /** A program of the user's own with one finished session, as the work screen leaves them. */
    private void workOnLearn() throws Exception {
        // The flag is set directly in SQL, and the id is read back through rows, so the history
        // links to the stored row and not to a cached Program.
        DbHelper.getInstance().getDatabase().execSQL(
                "UPDATE program_t SET isDefault=1 WHERE name=?", new Object[]{"Learn"});
        History history = new History();
        history.setP_id(Long.parseLong(rows("SELECT id FROM program_t WHERE name='Learn'").get(0)));
        history.setP_name("Learn");
        history.setDate("2024-01-02");
        history.setWork_time(1500000);
        boolean[] saved = {false};
        // saveHistory reports through its callback; the one-element array lets the lambda set a
        // flag, and waitFor pumps the looper until it is set.
        new HistoryDao().saveHistory(history, (code, h) -> saved[0] = true);
        TestUtil.waitFor(() -> saved[0]);
    }

    @Test
    public void weChatLoginStoresTheUserAndSyncsTheLists() throws Exception {
        DrawerActivity drawer = AccountEnv.startApp();
        workOnLearn();
        logInWithWeChat(drawer, "alice");

        User user = AppSettings.getUser();
        // As these assertions expect, the server stores the code with a "wx-" prefix as the
        // partner uid and the code itself as the name.
        assertEquals("wx-alice", user.getUd_partner_uid());
        assertEquals("wx", user.getUd_partner_type());
        assertEquals("alice", user.getName());
        // Index 0 holds the account's program list and index 1 its history list, both as JSON
        // text; the message argument prints the whole text when a check fails.
        String[] kept = server.getLists("wx", "wx-alice");
        assertTrue(kept[0], kept[0].contains("\"name\":\"Learn\""));
        assertTrue(kept[1], kept[1].contains("\"p_name\":\"Learn\""));
        // Still five programs and one history after the merge with an empty account: nothing was
        // dropped or doubled.
        assertEquals(5, AppSettings.getProgramsByType(0).size());
        assertEquals(1, AppSettings.getHistories().size());
    }

    @Test
    public void facebookLoginGoesThroughTheAnswerAtOnActivityResult() throws Exception {
        // Registering the app lets the Facebook tile find ProxyAuth and start it for a result.
        AccountEnv.installApp("com.facebook.katana", "com.facebook.katana.ProxyAuth");
        SnsActivity sheet = openLoginSheet(AccountEnv.startApp());
        sheet.findViewById(R.id.ly_share_fb).performClick();
        Intent request = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana.ProxyAuth", request.getComponent().getClassName());

        int toasts = ShadowToast.shownToastCount();
        // receiveResult hands the answer to the sheet's onActivityResult, as Android does on
        // return; the expected uid is "fb-" followed by the token.
        shadowOf(sheet).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "bob"));
        awaitSync(toasts);
        assertEquals("fb-bob", AppSettings.getUser().getUd_partner_uid());
        assertEquals("bob", AppSettings.getUser().getName());
        assertTrue(server.getLists("fb", "fb-bob") != null);
    }

    @Test
    public void twitterLoginGoesThroughTheAnswerAtOnActivityResult() throws Exception {
        AccountEnv.installApp("com.twitter.android", "com.twitter.android.SingleSignOnActivity");
        SnsActivity sheet = openLoginSheet(AccountEnv.startApp());
        sheet.findViewById(R.id.ly_share_tw).performClick();
        Intent request = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals("com.twitter.android.SingleSignOnActivity", request.getComponent().getClassName());

        int toasts = ShadowToast.shownToastCount();
        // The stored uid is the long user_id written out as a decimal string, so 42L becomes "42",
        // and screen_name becomes the name.
        shadowOf(sheet).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("tk", "token").putExtra("ts", "secret")
                .putExtra("screen_name", "dave").putExtra("user_id", 42L));
        awaitSync(toasts);
        assertEquals("42", AppSettings.getUser().getUd_partner_uid());
        assertEquals("dave", AppSettings.getUser().getName());
    }

    @Test
    public void aFailedSignInLogsNobodyIn() throws Exception {
        AccountEnv.installApp("com.facebook.katana", "com.facebook.katana.ProxyAuth");
        SnsActivity sheet = openLoginSheet(AccountEnv.startApp());
        sheet.findViewById(R.id.ly_share_fb).performClick();
        Intent request = shadowOf(sheet).getNextStartedActivityForResult().intent;
        // An error extra fails the sign-in even with RESULT_OK.
        shadowOf(sheet).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("error", "access_denied"));
        // No sync toast follows a failure, so a fixed half second of looper time stands in for a
        // wait on a condition.
        TestUtil.idleFor(500);
        assertTrue(sheet.isFinishing());
        assertEquals(null, AppSettings.getUser());
    }

    /** WeChat's sign-in service on a port of its own, giving this reply to every request. */
    private static HttpServer weChatService(String reply) throws Exception {
        HttpServer wx = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        wx.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length sent is the UTF-8 byte count of the reply, which is what the body write
            // delivers.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        wx.start();
        System.setProperty("timer.wx.api", "http://127.0.0.1:" + wx.getAddress().getPort() + "/");
        return wx;
    }

    private void signInWithWeChatAndSeeTheSheetClose(DrawerActivity drawer) throws Exception {
        SnsActivity sheet = openLoginSheet(drawer);
        sheet.findViewById(R.id.ly_share_wx).performClick();
        // The auth request is taken off the queue, so the next test step sees only newly started
        // activities; its content is not checked here.
        shadowOf((Application) GApplication.appContext).getNextStartedActivity();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "hank";
        org.robolectric.Robolectric.buildActivity(WXEntryActivity.class,
                AccountEnv.weChatAnswer(resp, WXEntryActivity.class)).create();
        // Neither failing case shows a toast to wait on, so the sheet finishing is the sign that
        // the answer was handled.
        TestUtil.waitFor(sheet::isFinishing);
        assertEquals(null, AppSettings.getUser());
    }

    @Test
    public void aWeChatSignInThatCannotEndInALoginClosesTheSheet() throws Exception {
        // Two ways a WeChat answer can fail to end in a login: first the user info lacks unionid,
        // then the info is complete but the app's server is down. In both cases the sheet must
        // close with no user stored.
        DrawerActivity drawer = AccountEnv.startApp();
        // the user info without "unionid", as WeChat answers an app bound to no open platform
        HttpServer wx = weChatService("{\"access_token\":\"at-hank\",\"openid\":\"o-hank\","
                + "\"nickname\":\"hank\",\"headimgurl\":\"x\"}");
        try {
            signInWithWeChatAndSeeTheSheetClose(drawer);
            // a full answer while the app's server can't be reached
            wx.stop(0);
            // The same answer plus unionid, so only the stopped app server can keep the login from
            // finishing.
            wx = weChatService("{\"access_token\":\"at-hank\",\"openid\":\"o-hank\","
                    + "\"unionid\":\"wx-hank\",\"nickname\":\"hank\",\"headimgurl\":\"x\"}");
            server.stop();
            signInWithWeChatAndSeeTheSheetClose(drawer);
        } finally {
            // wx is reassigned between the two cases, so this stops whichever service is current.
            wx.stop(0);
        }
    }

    /**
     * Stores a user directly in AppSettings and skips sign-in; the partner type "wx" and snsId are
     * the pair the server keys its lists by in getLists.
     */
    private User loggedIn(String snsId) {
        User user = new User();
        user.setUd_id("9");
        user.setUd_partner_type("wx");
        user.setUd_partner_uid(snsId);
        AppSettings.setUser(user);
        return user;
    }

    @Test
    public void startUploadsTheListsWhenLoggedIn() throws Exception {
        // Logged in before the app starts, so the start itself uploads; workOnLearn runs first so
        // that upload includes Learn.
        loggedIn("wx-carol");
        workOnLearn();
        AccountEnv.startApp();
        TestUtil.waitFor(() -> server.getLists("wx", "wx-carol") != null);
        assertTrue(server.getLists("wx", "wx-carol")[0].contains("\"name\":\"Learn\""));
    }

    @Test
    public void settingsUploadSendsTheListsWithItsToasts() throws Exception {
        loggedIn("wx-erin");
        DrawerActivity drawer = AccountEnv.startApp();
        // The upload at start is awaited before Learn's history exists, so history found
        // afterwards can only have come from the Settings upload.
        TestUtil.waitFor(() -> server.getLists("wx", "wx-erin") != null);
        workOnLearn();

        int toasts = ShadowToast.shownToastCount();
        drawer.findViewById(R.id.tv_drawer_set).performClick();
        TestUtil.idleFor(500);
        drawer.findViewById(R.id.ly_setup_uploaddata).performClick();
        // Read right after the click, before any looper time passes, so the updating toast must be
        // shown during the click itself.
        assertEquals(GApplication.appContext.getString(R.string.updating),
                ShadowToast.getTextOfLatestToast());
        awaitSync(toasts);
        assertTrue(server.getLists("wx", "wx-erin")[1].contains("\"p_name\":\"Learn\""));
    }

    @Test
    public void firstSyncKeepsEachHistoryWithItsProgram() throws Exception {
        DrawerActivity drawer = AccountEnv.startApp();
        workOnLearn();
        logInWithWeChat(drawer, "frank");
        // Programs and histories are merged on the first sync, and each history must still join to
        // Learn. A history whose p_id matched no program would drop out of this join.
        assertEquals(Arrays.asList("Learn"), rows(
                "SELECT p.name FROM history_t h JOIN program_t p ON p.id = h.p_id"));
    }

    @Test
    public void anImportThatFailsPartwayKeepsTheStoredLists() throws Exception {
        AccountEnv.startApp();
        workOnLearn();
        String programs = "SELECT name FROM program_t ORDER BY name";
        java.util.List<String> names = rows(programs);
        Program first = new Program();
        first.setId(7);
        Program second = new Program();
        // Both programs carry id 7, so inserting the second one breaks a constraint partway
        // through the import.
        second.setId(7);
        // the second program breaks the import with a constraint error
        DataImporter.importAll(new ArrayList<>(Arrays.asList(first, second)), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), null);
        boolean[] after = {false};
        // Waiting for a loadHistories callback gives the import's database work time to end before
        // the tables are read.
        new HistoryDao().loadHistories(0, (code, h) -> after[0] = true);
        TestUtil.waitFor(() -> after[0]);
        // The program names and the single history must match what was there before the import, so
        // nothing of the partial import remains.
        assertEquals(names, rows(programs));
        assertEquals(1, rows("SELECT id FROM history_t").size());
    }

    @Test
    public void aSecondInstallSyncAddsNoDuplicates() throws Exception {
        DrawerActivity drawer = AccountEnv.startApp();
        workOnLearn();
        logInWithWeChat(drawer, "gina");
        String programs = "SELECT name FROM program_t ORDER BY name";
        // The names after the first sync are the baseline; downloading the same account onto an
        // empty install must give the same names, not a second copy.
        java.util.List<String> names = rows(programs);

        // the same account on a new install of the app
        AccountEnv.resetApp();
        GApplication.appContext.deleteDatabase("todo.db");
        DbHelper.init();
        logInWithWeChat(AccountEnv.startApp(), "gina");
        assertEquals(names, rows(programs));
        assertEquals(Arrays.asList("Learn"), rows(
                "SELECT p.name FROM history_t h JOIN program_t p ON p.id = h.p_id"));
    }
}
