/*
 * Owns one MusicPlayControl for its whole life and exposes it to bound screens through the
 * IMusicService binder, each of whose methods forwards one call to the control. onCreate builds
 * the control before any client can bind, so no binder method sees it as null. onDestroy stops
 * every track before the service goes away.
 */
package com.dalsavo.timer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalsavo.timer.IMusicService;
import com.dalsavo.timer.audio.MusicPlayControl;

/**
 * Plays the white-noise tracks for the screens bound to it. The binder's names are those of
 * IMusicService; what each does is written beside it. The tracks stop when the last screen unbinds.
 */
public class MusicService extends Service {

    private MusicPlayControl control;

    /**
     * One binder is returned to every client, so all screens drive the same tracks.
     */
    private final IMusicService.Stub binder = new IMusicService.Stub() {
        // stores a track's volume; a playing track keeps its old one
        @Override
        public void setVolume(int raw, float volume) {
            control.setVolume(raw, volume);
        }

        // stores a track's volume and applies it to the playing track
        @Override
        public void fadeVolume(int raw, float volume) {
            control.setVolumeAndApply(raw, volume);
        }

        // plays one track
        @Override
        public void seekTo(int raw) {
            control.playTrack(raw);
        }

        // stops one track
        @Override
        public void setRepeatMode(int raw) {
            control.stopTrack(raw);
        }

        // plays all tracks
        @Override
        public void stop() {
            control.playAll();
        }

        // pauses all tracks
        @Override
        public void next() {
            control.pauseAll();
        }

        // the number of tracks set up; 0 means none
        @Override
        public int getState() {
            return control.getTrackCount();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        control = new MusicPlayControl(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Stops the tracks before super.onDestroy, so no sound keeps playing once the service is
        // gone.
        control.stopAll();
        super.onDestroy();
    }
}
