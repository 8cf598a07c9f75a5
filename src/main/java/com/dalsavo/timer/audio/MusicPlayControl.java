/*
 * Plays looping background sounds, each a Track keyed by its raw resource id with its own volume
 * and a MediaPlayer that is created lazily. Tracks are registered through setVolume or
 * setVolumeAndApply, then driven by the play, pause and stop methods, whose All variants walk
 * every registered id. A player is built on the first start, released on stop or on a playback
 * error, and rebuilt on the next start, so a Track outlives its players.
 */
package com.dalsavo.timer.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.dalsavo.timer.util.Logger;

import java.util.HashMap;

public class MusicPlayControl implements MediaPlayer.OnErrorListener{

    /**
     * Entries are only ever added, never removed, so a stopped track stays registered with its
     * volume.
     */
    private HashMap<Integer,Track> tracks=new HashMap<>();
    private Context context;
    public MusicPlayControl(Context context){
        this.context=context;
    }

    /**
     * Only records the volume; a running player keeps its old level until applyVolume runs.
     */
    public  void setVolume(int resId,float volume){
        Track track;
        if(tracks.containsKey(resId)){
            track=tracks.get(resId);
            track.volume=volume;
        }else {
            track=new Track();
            track.resId=resId;
            track.volume=volume;
        }
        tracks.put(resId,track);
    }

    public  void setVolumeAndApply(int resId,float volume){
        setVolume(resId,volume);
        applyVolume(tracks.get(resId));
    }

    public void playAll(){
        for (Integer key : tracks.keySet()) {
            playTrack(key);
        }
    }

    public void playTrack(int id){
        if(tracks.containsKey(id)){
            startPlayer(tracks.get(id));
        }
    }

    /**
     * No player yet: create one, set its volume, media usage and looping, then start it. Paused
     * player: resume it. Playing player: leave it as it is.
     */
    public void startPlayer(final Track track){
        if(track.player==null){
            track.player=MediaPlayer.create(context,track.resId);
                     track.player.setVolume(track.volume,track.volume);
            // setAudioAttributes needs Android N (API 24); older releases use the music stream
            // type instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                track.player.setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build()
                );
            }else {
                track.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            track.player.setLooping(true);
            track.player.setOnErrorListener(this);
            track.player.start();
        }else if(!track.player.isPlaying()){
            track.player.start();
        }
        Logger.logInfo("test", "vv:"+track.volume);
    }

    public void pauseAll(){
        for (Integer key : tracks.keySet()) {
            pauseTrack(key);
        }
    }

    public void pauseTrack(int id){
        if(tracks.containsKey(id)){
            pausePlayer(tracks.get(id));
        }
    }

    /**
     * The player is kept rather than released, so a later startPlayer resumes it instead of
     * rebuilding it.
     */
    public void pausePlayer(final Track track){
        if(track.player!=null){

            track.player.pause();

        }
    }

    public void stopAll(){
        for (Integer key : tracks.keySet()) {
            stopTrack(key);
        }
    }

    public void stopTrack(int id){
        if(tracks.containsKey(id)){
            stopPlayer(tracks.get(id));
        }
    }

    /**
     * Only a player that reports playing is stopped and released. If isPlaying itself throws, the
     * player is released and nulled at once, and since isPlaying stays false the second block is
     * skipped.
     */
    public void stopPlayer(final Track track){
        if(track.player!=null){
            boolean isPlaying=false;
            try {
                 isPlaying=track.player.isPlaying();
            }catch (IllegalStateException e){
                track.player.release();
                track.player=null;
            }
            if(isPlaying){
                try {
                    track.player.stop();
                    track.player.release();
                    track.player=null;
                }catch (IllegalStateException e){
                      e.printStackTrace();
                }
            }

        }
    }

    /**
     * Without a player the value is simply kept and applied when startPlayer creates one.
     */
    public void applyVolume(Track track){
        Log.i("test", "v1:"+track.volume);
        if(track.player!=null){
              track.player.setVolume(track.volume,track.volume);
        }
    }

    public int getTrackCount(){
        return tracks==null?0:tracks.size();
    }

    /**
     * The failed player is released and dropped, so the next start builds a new one. Returning
     * false marks the error as unhandled, so MediaPlayer goes on to its completion path.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.logError("test", "MusicPlayControl:"+what+":"+extra);
        // Clearing every reference to the failed player keeps pause and stop from calling into it
        // after release.
        for (Track track : tracks.values()) {
            if (track.player == mp) {
                track.player = null;
            }
        }
        mp.release();
        return false;
    }

    public static class Track{
        public float volume;
        public int resId;
        public MediaPlayer player;
    }
}
