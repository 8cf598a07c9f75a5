/*
 * Exercises each job of the settings page end to end under Robolectric: setUp clears static state
 * through SettingsSupport, a test opens page 4 of the main screen, opens the sub-screen a row
 * starts, acts on it, then checks stored preference keys, AppSettings caches, intents and views.
 * The noise tests wire a real MusicService into bindService with bindMusicService and read its
 * players through reflection in playing. listen records local broadcasts in a shared list, and
 * text and textOf read a TextView's text. Each test gets a fresh SettingsSupport, because JUnit
 * builds a new instance for every test method.
 */
package com.dalsavo.timer.settings;

import static com.dalsavo.timer.settings.SettingsSupport.nextStarted;
import static com.dalsavo.timer.settings.SettingsSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsavo.timer.R;
import com.dalsavo.timer.TestUtil;
import com.dalsavo.timer.cache.ApiUrls;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Noise;
import com.dalsavo.timer.entity.Summary;
import com.dalsavo.timer.service.MusicService;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.ui.NoiseActivity;
import com.dalsavo.timer.ui.PomodoroTimeSettingActivity;
import com.dalsavo.timer.ui.PrivacvyStatementActivity;
import com.dalsavo.timer.ui.ProAdvActivity;
import com.dalsavo.timer.ui.RingActivity;
import com.dalsavo.timer.ui.ScoreActivity;
import com.dalsavo.timer.ui.SnsActivity;
import com.dalsavo.timer.ui.SwitchActivity;
import com.dalsavo.timer.ui.ThemeActivity;
import com.dalsavo.timer.ui.UpgradeAccountActivity;
import com.dalsavo.timer.ui.WebActivity;
import com.dalsavo.timer.ui.main.MainBaseFragment;
import com.dalsavo.timer.util.PrefsUtil;
import com.dalsavo.timer.util.SoundUtil;
import com.dalsavo.timer.widget.MyNumberTimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each job of the settings page, as a person does it: page 4 of the main screen, then the screen
 * a row opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SetupPageTest {

    /**
     * A new instance for each test, so the drawer controller from one test is never seen by the
     * next.
     */
    private final SettingsSupport page = new SettingsSupport();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test so values cached in static fields by an earlier test cannot
        // decide this test's outcome.
        SettingsSupport.resetState();
    }

    @Test
    public void pageShowsThemeRingAndNoise() throws Exception {
        // Key 027 is written before the page opens, so the first render shows the noise row as not
        // opened.
        PrefsUtil.putBoolean(app, "027", false);
        page.openPage();
        assertEquals(app.getString(R.string.menu_set),
                ((TextView) page.drawer.get().findViewById(R.id.tv_drawer_title)).getText().toString());
        ImageView theme = page.drawer.get().findViewById(R.id.iv_setup_theme);
        // The icon's drawable must be a ColorDrawable; with no theme picked, it carries the first
        // theme's base colour.
        assertEquals(ContextCompat.getColor(app, R.color.t0level0), ((ColorDrawable) theme.getDrawable()).getColor());
        assertEquals(app.getString(R.string.ring0), text(R.id.tv_setup_ring));
        assertEquals(app.getString(R.string.unopened), text(R.id.tv_setup_noise));

        // With the noise on, the page names the stored mix.
        PrefsUtil.putBoolean(app, "027", true);
        // Pausing and resuming makes the page read key 027 again; the mix name arrives later, so
        // waitFor polls for it instead of checking once.
        page.drawer.pause().resume();
        TestUtil.waitFor(() -> text(R.id.tv_setup_noise).equals(app.getString(R.string.noisedef1)));
    }

    @Test
    public void themeScreenStoresAFreePickAndRecoloursTheApp() throws Exception {
        // A new install: any theme may be tried on the first launch.
        page.openPage();
        // The receivers are registered before the theme screen opens, so both broadcasts sent by
        // the pick are caught.
        List<String> sent = listen("com.dalsavo.timer.reciever.ChangeThemeReceiver",
                "com.dalsavo.timer.reciever.RefreshListReceiver");
        ActivityController<ThemeActivity> screen = page.open(R.id.ly_setup_theme, ThemeActivity.class);
        // Picks the theme at adapter position 2 through its radio button; the index is then
        // checked in ThemeManager's static field and in pref 002.
        row(screen.get(), R.id.rcv_theme, 2, R.id.rb_item_them).performClick();
        TestUtil.idleFor(500);

        assertEquals(2, ThemeManager.getSelectedIndex());
        assertEquals(2, PrefsUtil.getIntWithDefault(app, "002", 0));
        // Only the count is checked: two broadcasts arrive, one for each registered action unless
        // one action is sent twice.
        assertEquals(2, sent.size());
        // Back restarts the main screen, and its theme icon must then carry the colour of theme 2.
        page.back(screen, R.id.ly_theme_menu);
        ImageView theme = page.drawer.get().findViewById(R.id.iv_setup_theme);
        assertEquals(ContextCompat.getColor(app, R.color.t2level0), ((ColorDrawable) theme.getDrawable()).getColor());
    }

    @Test
    public void ringScreenStoresAFreeRing() throws Exception {
        page.openPage();
        ActivityController<RingActivity> screen = page.open(R.id.ly_setup_ring, RingActivity.class);
        // Position 6 of the ring list is tapped on the whole row layout, not on its radio button.
        row(screen.get(), R.id.rcv_ring, 6, R.id.ly_item_ring).performClick();

        assertEquals(6, AppSettings.getRingIndex());
        assertEquals(6, PrefsUtil.getIntWithDefault(app, "005", 0));
        page.back(screen, R.id.ly_ring_menu);
        // The ring's name on the page changes only after back has run the main screen's restart
        // and resume.
        assertEquals(app.getString(R.string.ring6), text(R.id.tv_setup_ring));
    }

    @Test
    public void aRecycledRingRowShowsItsOwnChoice() throws Exception {
        page.openPage();
        RingActivity screen = page.open(R.id.ly_setup_ring, RingActivity.class).get();
        RecyclerView list = screen.findViewById(R.id.rcv_ring);
        // scrolling hands the row of ring 6 to ring 5, which is then picked
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(6);
        // Rebinds the holder that was showing position 6 to position 5, as scrolling does when a
        // row is recycled.
        list.getAdapter().bindViewHolder(holder, 5);
        holder.itemView.findViewById(R.id.rb_item_ring).performClick();
        // The tick must follow the holder's current position, 5, not the one it was first bound
        // to.
        assertTrue(((RadioButton) holder.itemView.findViewById(R.id.rb_item_ring)).isChecked());
    }

    @Test
    public void aRecycledNoiseRowShowsItsOwnSound() throws Exception {
        // The service is made bindable before the noise screen opens, so the screen's bindService
        // reaches it.
        bindMusicService();
        page.openPage();
        NoiseActivity screen = page.open(R.id.ly_setup_noise, NoiseActivity.class).get();
        RecyclerView list = screen.findViewById(R.id.rcv_noise);
        // Rows run presets, then one divider, then the single sounds; with three presets, for
        // example, the divider sits at row 3 and sound 101 at row 4.
        int thunderRow = AppSettings.getNoiseGroups().size() + 1;
        // untick sound 101, so that the first preset (101 and 102) can be picked again
        row(screen, R.id.rcv_noise, thunderRow, R.id.cb_item_noise).performClick();
        // scrolling down hands the row of sound 101 to the next row, a sound that stays off
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(thunderRow);
        // getChildCount() is the first position past the rows now attached, so the holder of sound
        // 101 is rebound to a sound that was never ticked.
        list.getAdapter().bindViewHolder(holder, list.getChildCount());
        // Picking preset 0 ticks 101 again; the rebound holder must still show its own sound's
        // state, unticked.
        row(screen, R.id.rcv_noise, 0, R.id.rb_item_noisedef).performClick();
        assertFalse(((CheckBox) holder.itemView.findViewById(R.id.cb_item_noise)).isChecked());
    }

    @Test
    public void noiseScreenPlaysAndStoresTheMix() throws Exception {
        MusicService service = bindMusicService();
        page.openPage();
        ActivityController<NoiseActivity> screen = page.open(R.id.ly_setup_noise, NoiseActivity.class);
        // The stored mix, the first preset (sounds 101 and 102), plays.
        assertTrue(playing(service, R.raw.noise_thunder));
        // playing reads the service's own player for each raw sound, so the check sees what the
        // service plays, not what the screen shows.
        assertTrue(playing(service, R.raw.noise_rain));

        // Rows: the presets, a divider, then sound 101 and 102. Untick 102.
        int thunderRow = AppSettings.getNoiseGroups().size() + 1;
        // Row thunderRow + 1 holds sound 102, the rain sound, whose player must stop once it is
        // unticked.
        row(screen.get(), R.id.rcv_noise, thunderRow + 1, R.id.cb_item_noise).performClick();
        assertFalse(playing(service, R.raw.noise_rain));
        // Set 101 to 40 in the volume panel.
        row(screen.get(), R.id.rcv_noise, thunderRow, R.id.tv_item_noise_value).performClick();
        ((SeekBar) screen.get().findViewById(R.id.sb_noise)).setProgress(40);
        // The volume is applied only when the panel's save button is tapped; the row then shows
        // the value with a percent sign.
        screen.get().findViewById(R.id.tv_noise_save).performClick();
        assertEquals("40%", ((TextView) row(screen.get(), R.id.rcv_noise, thunderRow, R.id.tv_item_noise_value)).getText());
        // The switch turns the noise off.
        screen.get().findViewById(R.id.sw_noise).performClick();
        // The default of true makes the check fail if the switch never wrote key 027.
        assertFalse(PrefsUtil.getBooleanWithDefault(app, "027", true));
        assertFalse(playing(service, R.raw.noise_thunder));

        page.back(screen, R.id.ly_noise_menu);
        // After back, the mix stored under key 026 holds only sound 101, with its volume of 40.
        Noise stored = PrefsUtil.getObject(app, "026");
        assertEquals(1, stored.getRids().size());
        assertEquals(40, (int) stored.getValues().get(101));
        assertEquals(app.getString(R.string.unopened), text(R.id.tv_setup_noise));
    }

    @Test
    public void noiseScreenTakesTapsBeforeTheMusicServiceConnects() throws Exception {
        // Marking the service unbindable means bindService never connects, so every tap below
        // happens with no service present.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(app, MusicService.class));
        page.openPage();
        ActivityController<NoiseActivity> screen = page.open(R.id.ly_setup_noise, NoiseActivity.class);
        // Untick sound 102, then turn the noise off and on again.
        int thunderRow = AppSettings.getNoiseGroups().size() + 1;
        row(screen.get(), R.id.rcv_noise, thunderRow + 1, R.id.cb_item_noise).performClick();
        // Two taps turn the noise off and back on; the stored switch must end on, checked with a
        // default of false so a missing key fails.
        screen.get().findViewById(R.id.sw_noise).performClick();
        screen.get().findViewById(R.id.sw_noise).performClick();
        assertTrue(PrefsUtil.getBooleanWithDefault(app, "027", false));

        page.back(screen, R.id.ly_noise_menu);
        Noise stored = PrefsUtil.getObject(app, "026");
        // The untick done before any service connected must still reach the stored mix, leaving
        // only sound 101.
        assertEquals(1, stored.getRids().size());
        assertEquals(101, (int) stored.getRids().get(0));
    }

    @Test
    public void pomodoroScreenStoresWorkAndBreakMinutes() throws Exception {
        // The flag is set before the page opens; the test then checks only the stored minutes.
        AppSettings.setFlag("timer.allring", true);
        page.openPage();
        ActivityController<PomodoroTimeSettingActivity> screen =
                page.open(R.id.ly_setup_pomototime, PomodoroTimeSettingActivity.class);
        MyNumberTimePicker picker = screen.get().findViewById(R.id.np_pomodorotime);

        screen.get().findViewById(R.id.ly_pomodorotime_work).performClick();
        // The picker opens at 25 for work time before it is changed to 30.
        assertEquals(25, picker.getValue());
        picker.setValue(30);
        screen.get().findViewById(R.id.tv_pomodoro_save).performClick();
        screen.get().findViewById(R.id.ly_pomodorotime_rest).performClick();
        // Zero is a value the break time accepts; it is stored as 0.
        picker.setValue(0);
        screen.get().findViewById(R.id.tv_pomodoro_save).performClick();

        // Work time is stored in seconds: 30 minutes × 60 = 1800.
        assertEquals(1800, PrefsUtil.getIntWithDefault(app, "022", 0));
        // A default of -1 tells a stored 0 apart from a key that was never written.
        assertEquals(0, PrefsUtil.getIntWithDefault(app, "023", -1));
        assertEquals("30" + app.getString(R.string.min_f_up),
                ((TextView) screen.get().findViewById(R.id.tv_pomodorotime_work)).getText().toString());
    }

    @Test
    public void switchScreenStoresEachSwitch() throws Exception {
        AppSettings.setFlag("timer.allnoise", true);
        page.openPage();
        ActivityController<SwitchActivity> screen = page.open(R.id.ly_setup_switch, SwitchActivity.class);
        // Each of the five checkboxes is tapped once, so each flips its stored switch away from
        // its starting value.
        for (int id : new int[]{R.id.cb_setup_lock, R.id.cb_setup_lastminite, R.id.cb_setup_buttonsound,
                R.id.cb_setup_autonext, R.id.cb_setup_noteeverytime}) {
            screen.get().findViewById(id).performClick();
        }

        // Each key is read with a default that would fail its own check, so every assertion also
        // proves the key was written.
        assertTrue(PrefsUtil.getBoolean(app, "015"));
        assertTrue(PrefsUtil.getBoolean(app, "021"));
        assertFalse(SoundUtil.isSoundEnabled());
        assertFalse(PrefsUtil.getBooleanWithDefault(app, "041", true));
        assertTrue(PrefsUtil.getBoolean(app, "047"));
        assertFalse(PrefsUtil.getBooleanWithDefault(app, "053", true));
    }

    @Test
    public void rateFeedbackContactAndHelpLeaveTheApp() throws Exception {
        page.openPage();
        // Opening the rate screen makes it start the store's page at once; nextStarted picks up
        // that second intent.
        ActivityController<ScoreActivity> score = page.open(R.id.ly_setup_toscore, ScoreActivity.class);
        Intent store = nextStarted();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        // Delivering a result to the rate screen must make it finish without any further tap.
        shadowOf(score.get()).receiveResult(store, android.app.Activity.RESULT_OK, null);
        assertTrue(score.get().isFinishing());
        // Back is not used here, so the main screen is restarted by hand before its next rows are
        // tapped.
        page.drawer.restart().resume();

        // tap returns the intent each row sends; feedback and contact both send ACTION_SENDTO to
        // the same mail address.
        Intent feedback = page.tap(R.id.ly_setup_feedback);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:feedback@app.example", feedback.getDataString());
        // The subject begins with the feedback label and then a bracketed list of fields.
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(app.getString(R.string.feedback) + "[android,"));
        // channel, then the manifest's versionName and versionCode
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).contains(",GooglePlay,1.0,1,"));
        Intent contact = page.tap(R.id.ly_setup_contactus);
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        assertEquals("mailto:feedback@app.example", contact.getDataString());
        Intent help = page.tap(R.id.ly_setup_help);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The help row opens the guide address held in ApiUrls.guideUrl.
        assertEquals(ApiUrls.guideUrl, help.getDataString());
    }

    @Test
    public void contactWithoutAnEmailAppSaysSoAndOpenAndFinishLeavesThePage() throws Exception {
        page.openPage();
        // With activity checks on, Robolectric throws ActivityNotFoundException when no app
        // resolves an intent, so the contact row takes its no-mail path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.drawer.get().findViewById(R.id.ly_setup_contactus).performClick();
        // The failure is shown as a toast, and the main screen must stay open.
        assertEquals("try to install at least one email app", ShadowToast.getTextOfLatestToast());
        assertFalse(page.drawer.get().isFinishing());
        // Checks are turned off again so that the next start below succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        ((MainBaseFragment) page.drawer.get().getFragmentManager().findFragmentById(R.id.fl_drawer_content))
                .openActivityAndFinish(SwitchActivity.class);
        // openActivityAndFinish both starts the given screen and finishes the main screen.
        assertEquals(SwitchActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(page.drawer.get().isFinishing());
    }

    @Test
    public void shareUploadAndUpgradeOpenTheAccountScreens() throws Exception {
        page.openPage();
        assertEquals(SnsActivity.class.getName(), page.tap(R.id.ly_setup_share).getComponent().getClassName());
        // Each row also leaves values in AppSettings' object cache, under keys 048, 054 and 019,
        // that the opened screen can read.
        assertEquals(2, AppSettings.getObjectCache().get("048"));
        // Without a signed-in user, uploading asks to sign in first.
        assertEquals(SnsActivity.class.getName(), page.tap(R.id.ly_setup_uploaddata).getComponent().getClassName());
        assertEquals(1, AppSettings.getObjectCache().get("048"));
        assertEquals(1, AppSettings.getObjectCache().get("054"));
        assertEquals(UpgradeAccountActivity.class.getName(),
                page.tap(R.id.ly_setup_updateaccount).getComponent().getClassName());
        assertEquals(1, AppSettings.getObjectCache().get("019"));
    }

    @Test
    public void screensNothingStartsWorkWhenStarted() throws Exception {
        // The summary is put in the object cache under key 044 before the screen is built, because
        // the screen reads it as it starts.
        Summary summary = new Summary();
        summary.setData("25");
        summary.setDataType("1");
        summary.setGoodsType("2");
        summary.setAllring("1.99");
        AppSettings.getObjectCache().put("044", summary);
        // Built without an intent; everything the screen shows comes from the cached summary.
        ProAdvActivity adv = Robolectric.buildActivity(ProAdvActivity.class).setup().get();
        assertEquals("25", textOf(adv, R.id.tv_proadv_top));
        assertEquals(app.getString(R.string.week_en), textOf(adv, R.id.tv_proadv_datatype));
        // The price is followed by one fixed character; the test compares the full string.
        assertEquals("1.99\uff04", textOf(adv, R.id.tv_prodav_middle));
        assertEquals(app.getString(R.string.allrings), textOf(adv, R.id.tv_prodav_end));
        // The screen's button finishes it and starts the upgrade screen.
        adv.findViewById(R.id.tv_prodav_btn).performClick();
        assertTrue(adv.isFinishing());
        assertEquals(UpgradeAccountActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Keys 059 and 060 give the web screen its address and title before it is built.
        AppSettings.getObjectCache().put("059", "http://localhost/help");
        AppSettings.getObjectCache().put("060", "Help");
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals("Help", textOf(web, R.id.tv_title));
        // ShadowWebView records the last URL passed to loadUrl, which is how the test sees what
        // the page loaded.
        assertEquals("http://localhost/help", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        web.findViewById(R.id.ly_menu).performClick();
        assertTrue(web.isFinishing());

        // The privacy screen needs no cached values; it only has to close from its cancel icon.
        PrivacvyStatementActivity privacy = Robolectric.buildActivity(PrivacvyStatementActivity.class).setup().get();
        privacy.findViewById(R.id.iv_ring_cancel).performClick();
        assertTrue(privacy.isFinishing());
    }

    private String text(int id) {
        return textOf(page.drawer.get(), id);
    }

    private static String textOf(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Records the action of every local broadcast that matches any of the given actions, in the
     * order received.
     */
    private List<String> listen(String... actions) {
        final List<String> sent = new ArrayList<>();
        for (String action : actions) {
            // One receiver per action, registered on the application's LocalBroadcastManager and
            // never unregistered.
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    sent.add(intent.getAction());
                }
            }, new IntentFilter(action));
        }
        // The returned list is filled as broadcasts arrive, so callers read it only after idling
        // the looper.
        return sent;
    }

    /**
     * The app's own noise service, as Android binds it.
     */
    static MusicService bindMusicService() {
        // Every media source gets a length of 1000 ms and no prepare delay, so the service's
        // players can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setupService creates the service and calls its onCreate.
        MusicService service = Robolectric.setupService(MusicService.class);
        // Any bindService call for MusicService now receives this service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(new Intent()));
        return service;
    }

    /**
     * Whether the service's player of this sound is playing.
     */
    @SuppressWarnings("unchecked")
    static boolean playing(MusicService service, int raw) throws Exception {
        // Reads the service's private control field, then that object's tracks map, keyed by raw
        // resource id.
        Field control = MusicService.class.getDeclaredField("control");
        control.setAccessible(true);
        Object player = control.get(service);
        Field tracks = player.getClass().getDeclaredField("tracks");
        tracks.setAccessible(true);
        com.dalsavo.timer.audio.MusicPlayControl.Track track =
                ((Map<Integer, com.dalsavo.timer.audio.MusicPlayControl.Track>) tracks.get(player)).get(raw);
        // A sound with no track or no player reads as not playing, not as an error.
        return track != null && track.player != null && track.player.isPlaying();
    }
}
