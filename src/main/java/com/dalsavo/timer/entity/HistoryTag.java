/*
 * A group of histories under one program, with a total and a date label, that sorts with the
 * longest total first.
 */
package com.dalsavo.timer.entity;

import java.util.ArrayList;

/**
 * The histories of one program, or of one program on one date, with their total time in seconds.
 */
public class HistoryTag extends BaseBean implements Comparable<HistoryTag> {

    private long pid;
    private String pname;
    private long time;
    private String dateText;
    /**
     * Starts empty and is handed out as it is, so callers add histories to it directly.
     */
    private ArrayList<History> histories = new ArrayList<>();

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public ArrayList<History> getHistories() {
        return histories;
    }

    /**
     * Sorts by time in descending order, like Statistic.
     */
    @Override
    public int compareTo(HistoryTag another) {
        // Compares instead of subtracting, so large totals can't overflow; totals of 90 and 30,
        // for example, sort as 90 and then 30.
        return another.time < time ? -1 : another.time > time ? 1 : 0;
    }
}
