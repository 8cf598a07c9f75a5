/*
 * Runs one shared background thread that, about every 85 ms, advances the elapsed seconds of the
 * Program held in TimeView's static state and redraws the registered TimeViews. When the whole
 * second changes, it sends each view's listeners a formatted time, a last-minute warning or a
 * time-up event. getInstance starts a new thread when there is none or the old one has stopped.
 * Removing the last view stops the loop and clears the instance, so the next getInstance starts a
 * fresh thread. Pause, set time, start time and refresh suspension are all read from TimeView's
 * statics, and the start time is also written back.
 */
package com.dalsavo.timer.widget.timeview;

import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Program;
import com.dalsavo.timer.util.DateUtil;
import com.dalsavo.timer.util.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public class TimeTicker extends Thread {
    private static TimeTicker instance = null;
    /**
     * volatile because removeView clears it from another thread while the loop reads it on each
     * tick; this flag is the only way the loop ends.
     */
    private volatile boolean running = true;
    /**
     * Copy-on-write, so views can be added or removed while the loop iterates over a snapshot.
     */
    private CopyOnWriteArrayList<TimeView> views;

    private TimeTicker() {
        views = new CopyOnWriteArrayList<>();
    }

    public static TimeTicker getInstance() {
        // A Java Thread cannot be started twice, so a stopped instance is dropped and a new one is
        // created below.
        if (instance != null && !instance.isRunning()) {
            instance = null;
            Logger.logInfo("test_thread", "getInstance" + 1 + Thread.currentThread().toString());
        }
        if (instance == null) {
            synchronized (TimeTicker.class) {
                if (instance == null) {
                    instance = new TimeTicker();
                    instance.start();
                    Logger.logInfo("test_thread", "getInstance" + 2 + Thread.currentThread().toString());

                }
            }
        }
        return instance;
    }

    public void addView(TimeView mTimeView) {
        views.add(mTimeView);
    }

    public void removeView(TimeView mTimeView) {
        // Views are matched by getTid() rather than by identity, and only the first match is
        // removed.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).getTid() == mTimeView.getTid()) {
                views.remove(i);
                break;
            }
        }
        // Once no view is left, the loop ends after its current sleep and the instance is cleared,
        // so the next getInstance creates a new thread.
        if (views.size() == 0) {
            running = false;
            instance = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        super.run();
        Logger.logInfo("test_thread", "start---" + Thread.currentThread().toString());
        long preTime = 0;
        while (running) {
            try {
                // An interrupt only cuts one sleep short; the loop keeps going until running is
                // false.
                Thread.sleep(85);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Program p = TimeView.getProgram();
            if (p != null) {
                // pre holds the whole seconds before this tick, so the formatting and listeners
                // below run only when the second changes, e.g. going from 12.95 s to 13.04 s.
                long pre = (long) p.getNowTime();
                if (TimeView.isPaused()) {
                    // 暂停时只记录当前时刻, 不累加时间
                    preTime = System.currentTimeMillis();
                    // continue also skips redraws and listeners while paused. Because preTime is
                    // refreshed on every paused tick, the first tick after resuming adds only the
                    // time since the last paused tick, not the whole paused span.
                    continue;
                }
                // Time does not advance within 2000 ms of TimeView.getSetTime(); preTime is still
                // updated below, so that interval is never added later.
                if ((System.currentTimeMillis() - TimeView.getSetTime()) > 2000) {
                    // The first counting tick has no previous timestamp, so a fixed 0.085 s (the
                    // sleep length) is added; later ticks add the real gap, e.g. 92 ms gives 0.092
                    // s, to both nowTime and the start time.
                    if (preTime == 0) {
                        p.setNowTime(p.getNowTime() + 0.085f);
                        TimeView.setStartTime(TimeView.getStartTime() + 0.085f);
                    } else {
                        p.setNowTime(p.getNowTime() + (System.currentTimeMillis() - preTime) / 1000f);
                        TimeView.setStartTime(TimeView.getStartTime() + (System.currentTimeMillis() - preTime) / 1000f);
                    }
                }
                preTime = System.currentTimeMillis();
                // While refresh is suspended the clock still advances, but no view is redrawn and
                // no listener fires.
                if (!TimeView.isRefreshSuspended())
                    for (TimeView view : views) {
                        // Only views with a non-zero size are redrawn; the listeners below still
                        // fire for views that have no size yet.
                        if (view.getWidth() > 0 && view.getHeight() > 0) {
                            view.refresh();
                        }
                        if (pre != (long) p.getNowTime()) {
                            String time;
                            // Pomodoro shows the time left in the current phase, BYO shows
                            // hours:mm:ss left until downTime, and other types show elapsed time
                            // counting up.
                            if (p.getType() == Program.TYPE_POMODORO) {
                                if (p.getNowType() == Program.NOWTYPE_REST) {
                                    time = DateUtil.formatDate(((int) (AppSettings.getBreakDuration() - p.getNowTime())), "mm:ss");
                                } else {
                                    time = DateUtil.formatDate(((int) (AppSettings.getWorkDuration() - p.getNowTime())), "mm:ss");
                                }
                            } else if (p.getType() == Program.TYPE_BYO) {
                                // Hours are formatted separately with two digits, e.g. 3725 s
                                // remaining gives "01", and the seconds are passed to DateUtil
                                // with the pattern mm:ss.
                                String nowHour = String.format("%02d", (int) ((p.getDownTime() - p.getNowTime()) / 3600));
                                String nowMinuteSecond = DateUtil.formatDate(((int) (p.getDownTime() - p.getNowTime())), "mm:ss");
                                time = nowHour + ":" + nowMinuteSecond;
                            } else {
                                String nowHour = String.format("%02d", (int) (p.getNowTime() / 3600));
                                String nowMinuteSecond = DateUtil.formatDate(((int) p.getNowTime()), "mm:ss");
                                time = nowHour + ":" + nowMinuteSecond;
                            }
                            if (view.getNotificationListener() != null) {
                                view.getNotificationListener().onNotification(time);
                            }
                            // Warnings for one view are at least 90 s apart, so the ticks of a
                            // single last minute trigger only one warning.
                            if (view.getMinuteListener() != null && System.currentTimeMillis() - view.getPreLastMinuiteTime() > 90000) {
                                if (p.getType() == Program.TYPE_POMODORO) {
                                    // Only phases longer than 60 s warn, e.g. a 1500 s work phase
                                    // warns once nowTime reaches 1440 while in the doing state.
                                    if (AppSettings.getWorkDuration() > 60) {
                                        if (p.getNowType() == Program.NOWTYPE_DOING && p.getNowTime() >= AppSettings.getWorkDuration() - 60) {
                                            view.getMinuteListener().onLastMinuteReached();
                                            view.setPreLastMinuiteTime(System.currentTimeMillis());
                                        }
                                    }
                                } else if (p.getType() == Program.TYPE_BYO) {
                                    if (p.getDownTime() > 60) {
                                        if (p.getDownTime() - p.getNowTime() <= 60) {
                                            view.getMinuteListener().onLastMinuteReached();
                                            view.setPreLastMinuiteTime(System.currentTimeMillis());
                                        }
                                    }
                                }
                            }
                            // On time-up, nowTime is clamped to the limit so the display stops
                            // exactly at it. The rest and long-rest branches also mark the view
                            // stopped; the work branch does not.
                            if (p.getType() == Program.TYPE_POMODORO && view.getStopListener() != null) {
                                if (p.getNowType() == Program.NOWTYPE_DOING && p.getNowTime() >= AppSettings.getWorkDuration()) {
                                    p.setNowTime(AppSettings.getWorkDuration());
                                    view.getStopListener().onTimeUp();
                                } else if (p.getNowType() == Program.NOWTYPE_REST && p.getNowTime() >= AppSettings.getBreakDuration()) {
                                    p.setNowTime(AppSettings.getBreakDuration());
                                    view.setStop(true);
                                    view.getStopListener().onTimeUp();
                                } else if (p.getNowType() == Program.NOWTYPE_LONGREST && p.getNowTime() >= AppSettings.getWorkDuration()) {
                                    p.setNowTime(AppSettings.getWorkDuration());
                                    view.setStop(true);
                                    view.getStopListener().onTimeUp();
                                }
                            } else if (p.getType() == Program.TYPE_BYO && view.getStopListener() != null) {
                                // BYO counts up to downTime, is clamped there and then stops.
                                if (p.getNowTime() >= p.getDownTime()) {
                                    p.setNowTime(p.getDownTime());
                                    view.setStop(true);
                                    view.getStopListener().onTimeUp();
                                }
                            }
                        }
                    }
            }
        }
        Logger.logInfo("test_thread", running + "--end---" + Thread.currentThread().toString());
    }


}
