package com.dalsavo.timer;

interface IMusicService {
    void setVolume(int raw, float volume);
    void fadeVolume(int raw, float volume);
    void seekTo(int raw);
    void setRepeatMode(int raw);
    void stop();
    void next();
    int getState();
}
