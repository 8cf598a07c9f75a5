/*
 * Plays short raw sound resources through one shared SoundPool, keyed by their R.raw ids.
 * loadSounds must run before playSound or stopSounds, because it creates the pool and both maps
 * and loads each resource into a SoundPool sample. Playing a sound looks up its sample by resource
 * id and records the stream it starts, so stopSounds can end it. The sound-on flag is read from
 * preferences when the pool is first built and is persisted by setSoundEnabled.
 */
package com.dalsavo.timer.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Ring;

import java.util.HashMap;

/**
 * This class is used to play ring.
 */
public class SoundUtil {

    private static SoundPool soundPool;

    /**
     * Maps a resource id to the SoundPool sample id returned by load.
     */
    private static HashMap<Integer, Integer> soundIds;

    /**
     * Maps a resource id to the most recent stream started for it; playing the same sound again
     * overwrites the entry, so stopSounds stops only the newest stream.
     */
    private static HashMap<Integer, Integer> playingStreams;

    private static boolean soundEnabled = true;

    public static void loadSounds(Context context, int... soundResIds) {

        if (soundPool == null) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes)
                    .setMaxStreams(10)  //max playing sound count in the queue
                    .build();
            // Read only when the pool is first created; later calls keep the in-memory value.
            soundEnabled = PrefsUtil.getBooleanWithDefault(context, "041", true);
        }

        if (soundIds == null) {
            soundIds = new HashMap<>();
        }

        if (playingStreams == null) {
            playingStreams = new HashMap<>();
        }

        for (int i = 0; i < soundResIds.length; i++) {
            // Zero ids are skipped rather than loaded.
            if (soundResIds[i] == 0) {
                continue;
            }

            // Loading the same resource again replaces its map entry with a new sample id.
            // SoundPool loads asynchronously, so playing before loading completes may produce no
            // sound.
            soundIds.put(soundResIds[i], soundPool.load(context, soundResIds[i], 1));
        }

        // Each call sets a new listener that replaces the previous one; the listener only logs.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                Logger.logInfo("test", "sampleId:" + sampleId + " status:" + status);
            }
        });
    }

    public static void playSound(int soundResId) {
        SoundUtil.playSoundWithVolume(soundResId, 0.9f, 0);
    }

    /**
     * Play ring by volume
     *
     * @param loop       repeat count. -1 means repeat play
     */
    public static void playSoundWithVolume(int soundResId, float volume, int loop) {

        if (soundResId == 0) {
            return;
        }

        boolean isExistsInRaw = false;
        for (Ring ring : AppSettings.getDefaultRings()) {
            if (soundResId == ring.getRaw()) {
                isExistsInRaw = true;
                break;
            }
        }

        // with sound disabled only the last-minute sound, the selected ring and default rings still play
        if (!soundEnabled
                && soundResId != R.raw.lastminute
                && soundResId != AppSettings.getDefaultRings().get(AppSettings.getRingIndex()).getRaw()
                && !isExistsInRaw)
            return;

        // Uses the same volume for left and right, priority 1 and a normal rate of 1.0; a loop of
        // 0 plays the sound once.
        int streamId = soundPool.play(soundIds.get(soundResId), volume, volume, 1, loop, 1.0f);
        playingStreams.put(soundResId, streamId);
    }

    public static void stopSounds(int... soundResIds) {

        for (int i = 0; i < soundResIds.length; i++) {
            if (playingStreams.containsKey(soundResIds[i])) {
                soundPool.stop(playingStreams.get(soundResIds[i]));
                playingStreams.remove(soundResIds[i]);
            }
        }
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean soundEnabled) {
        SoundUtil.soundEnabled = soundEnabled;
        PrefsUtil.putBoolean(GApplication.appContext, "041", SoundUtil.soundEnabled);
    }

    /**
     * A Runnable that, when run, plays one sound once at volume 0.9.
     */
    public static class PlaySoundTask implements Runnable {

        private int soundResId;

        public PlaySoundTask(int soundResId) {
            this.soundResId = soundResId;
        }

        @Override
        public void run() {
            SoundUtil.playSound(this.soundResId);
        }
    }
}
