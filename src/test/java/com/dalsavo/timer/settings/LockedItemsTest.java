/*
 * Each test opens the settings page through SettingsSupport, opens a sub-screen from one of its
 * rows, then taps an item. It checks the stored preference and whether a DialogActivity was
 * started, with its type under key "035" of the object cache. Buying is simulated with
 * IabHelper.setPaidForTest before the screen is reopened; after that, the same tap is stored and
 * starts nothing. Pausing and resuming a screen stands in for coming back from the prompt. setUp
 * resets the shared settings state and counts one launch, so every test starts unpaid and past the
 * first launch.
 */
package com.dalsavo.timer.settings;

import static com.dalsavo.timer.settings.SettingsSupport.nextStarted;
import static com.dalsavo.timer.settings.SettingsSupport.row;
import static com.dalsavo.timer.settings.SetupPageTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.dalsavo.timer.R;
import com.dalsavo.timer.TestUtil;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.googleplay.util.IabHelper;
import com.dalsavo.timer.service.MusicService;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.ui.DialogActivity;
import com.dalsavo.timer.ui.NoiseActivity;
import com.dalsavo.timer.ui.RingActivity;
import com.dalsavo.timer.ui.SwitchActivity;
import com.dalsavo.timer.ui.ThemeActivity;
import com.dalsavo.timer.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * What is sold stays locked: a locked theme or ring is tried, not stored, while unpaid, and is
 * stored once the store reports it bought; so are the noise mixes, and five sounds at most play;
 * the paid switches and times ask for the upgrade.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockedItemsTest {

    /**
     * Drives the drawer and its settings sub-screens; each test calls openPage before open, tap or
     * back.
     */
    private final SettingsSupport page = new SettingsSupport();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SettingsSupport.resetState();
        // Not the first launch, which may try any theme.
        AppSettings.incrementLaunchCount();
    }

    @Test
    public void lockedThemeIsOnlyPreviewedUntilBought() throws Exception {
        page.openPage();
        ActivityController<ThemeActivity> screen = page.open(R.id.ly_setup_theme, ThemeActivity.class);
        // Row 1 is a locked theme, and the tap applies it only as a preview.
        row(screen.get(), R.id.rcv_theme, 1, R.id.rb_item_them).performClick();
        TestUtil.idleFor(500);

        assertEquals(0, ThemeManager.getSelectedIndex());
        // The -1 default tells an unset key apart from index 0, so this shows nothing was stored.
        assertEquals(-1, PrefsUtil.getIntWithDefault(app, "002", -1));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.iv_theme_lock).getVisibility());
        assertDialog(1);
        // Back from the prompt unbought: the preview goes.
        screen.pause().resume();
        TestUtil.idleFor(500);
        assertEquals(0, ThemeManager.getSelectedIndex());
        // After resume, the first theme, index 0, is checked again.
        assertTrue(((RadioButton) row(screen.get(), R.id.rcv_theme, 0, R.id.rb_item_them)).isChecked());
        page.back(screen, R.id.ly_theme_menu);

        // Bought before the screen reopens; the flag reads true once it has.
        IabHelper.setPaidForTest("timer.theme_blue");
        screen = page.open(R.id.ly_setup_theme, ThemeActivity.class);
        assertTrue(AppSettings.getFlag("timer.theme_blue"));
        row(screen.get(), R.id.rcv_theme, 1, R.id.rb_item_them).performClick();
        TestUtil.idleFor(500);
        assertEquals(1, ThemeManager.getSelectedIndex());
        assertEquals(1, PrefsUtil.getIntWithDefault(app, "002", 0));
        // Once the theme is bought, no prompt is queued.
        assertNull(nextStarted());
    }

    @Test
    public void lockedRingIsOnlyPlayedUntilBought() throws Exception {
        page.openPage();
        ActivityController<RingActivity> screen = page.open(R.id.ly_setup_ring, RingActivity.class);
        row(screen.get(), R.id.rcv_ring, 1, R.id.ly_item_ring).performClick();

        // The locked ring still sounds: SoundUtil's pool recorded a play of R.raw.notice_alert.
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.notice_alert));
        // The ring key "005" stays at 0.
        assertEquals(0, PrefsUtil.getIntWithDefault(app, "005", 0));
        assertDialog(0);
        screen.pause().resume();
        assertEquals(0, AppSettings.getRingIndex());
        assertTrue(((RadioButton) row(screen.get(), R.id.rcv_ring, 0, R.id.rb_item_ring)).isChecked());
        page.back(screen, R.id.ly_ring_menu);

        // The all-rings plan unlocks every ring.
        IabHelper.setPaidForTest("timer.allring");
        screen = page.open(R.id.ly_setup_ring, RingActivity.class);
        row(screen.get(), R.id.rcv_ring, 1, R.id.ly_item_ring).performClick();
        // Row 1 is now stored as index 1, and no prompt opens.
        assertEquals(1, PrefsUtil.getIntWithDefault(app, "005", 0));
        assertNull(nextStarted());
        page.back(screen, R.id.ly_ring_menu);
        // Back on the settings page, the ring row's label shows the string for the stored ring.
        assertEquals(app.getString(R.string.ring4),
                ((android.widget.TextView) page.drawer.get().findViewById(R.id.tv_setup_ring)).getText().toString());
    }

    @Test
    public void paidSwitchesAndTimesAskForTheUpgrade() throws Exception {
        page.openPage();
        // tap returns the intent started by tapping the row; unpaid, that is the prompt, with
        // vip_default stored under "031".
        Intent prompt = page.tap(R.id.ly_setup_pomototime);
        assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(app.getString(R.string.vip_default), AppSettings.getObjectCache().get("031"));
        // Cleared so that assertDialog below reads only the switch screen's value.
        AppSettings.getObjectCache().clear();

        ActivityController<SwitchActivity> screen = page.open(R.id.ly_setup_switch, SwitchActivity.class);
        CheckBox lock = screen.get().findViewById(R.id.cb_setup_lock);
        lock.performClick();
        // The tap is undone: the box stays unchecked and key "015" stays false.
        assertFalse(lock.isChecked());
        assertFalse(PrefsUtil.getBoolean(app, "015"));
        assertDialog(0);
    }

    @Test
    public void lockedMixesAskForTheUpgradeAndFiveSoundsAtMostPlay() throws Exception {
        // Bound before the page opens so that playing() can ask it what sounds.
        MusicService service = SetupPageTest.bindMusicService();
        page.openPage();
        ActivityController<NoiseActivity> screen = page.open(R.id.ly_setup_noise, NoiseActivity.class);
        // A locked mix plays to try it, then the prompt opens; back unbought, its sounds stop.
        row(screen.get(), R.id.rcv_noise, 1, R.id.ly_item_noisedef).performClick();
        assertTrue(playing(service, R.raw.noise_frog));
        assertDialog(2);
        screen.pause().resume();
        // After resume, the sound of the tried mix has stopped.
        assertFalse(playing(service, R.raw.noise_frog));
        page.back(screen, R.id.ly_noise_menu);

        IabHelper.setPaidForTest("timer.allnoise");
        screen = page.open(R.id.ly_setup_noise, NoiseActivity.class);
        // The stored two sounds and three more make five; a sixth is refused.
        int first = AppSettings.getNoiseGroups().size() + 1;
        ((RecyclerView) screen.get().findViewById(R.id.rcv_noise)).scrollToPosition(first + 5);
        // Scrolling to first + 5 binds the rows up to the sixth sound, so row() finds them.
        TestUtil.idleFor(100);
        // Taps rows first + 2 through first + 5: three are accepted, and the fourth is refused
        // with a toast.
        for (int i = 2; i <= 5; i++) {
            row(screen.get(), R.id.rcv_noise, first + i, R.id.cb_item_noise).performClick();
        }
        assertEquals(app.getString(R.string.onlyfive), ShadowToast.getTextOfLatestToast());
        assertTrue(playing(service, R.raw.noise_waterdrop));
        // The refused sound never starts, and its box stays unchecked.
        assertFalse(playing(service, R.raw.noise_insect));
        assertFalse(((CheckBox) row(screen.get(), R.id.rcv_noise, first + 5, R.id.cb_item_noise)).isChecked());
        // The mixes are bought, so no prompt follows.
        assertNull(nextStarted());
    }

    /**
     * Takes the next started activity off the queue and checks that it is the prompt of the given
     * type.
     */
    private void assertDialog(int type) {
        Intent dialog = nextStarted();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(type, AppSettings.getObjectCache().get("035"));
    }

    /**
     * Reads SoundUtil's private static soundPool by reflection, passing null as the receiver
     * because the field is static.
     */
    private static SoundPool soundPool() throws Exception {
        Field field = com.dalsavo.timer.util.SoundUtil.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(null);
    }
}
