/*
 * A plain data holder for one session whose field names follow the server's keys. getTag is the
 * only method with logic: it resolves the tag from t_id against the tags AppSettings holds.
 * Equality rests on the local id alone.
 */
package com.dalsavo.timer.entity;

import com.dalsavo.timer.cache.AppSettings;

/**
 * One finished work session of a program. Times are in ms; h_id is the id the server knows it by.
 */
public class History extends BaseBean {

    private long id;
    private long h_id;
    private String date;
    private String remark;
    private int status;
    private long start_time;
    private long end_time;
    private long work_time;
    private long p_id;
    private String p_name;
    private int p_level;
    private long t_id;
    private Tag tag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getH_id() {
        return h_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getWork_time() {
        return work_time;
    }

    public void setWork_time(long work_time) {
        this.work_time = work_time;
    }

    public long getP_id() {
        return p_id;
    }

    public void setP_id(long p_id) {
        this.p_id = p_id;
    }

    public String getP_name() {
        return p_name;
    }

    public void setP_name(String p_name) {
        this.p_name = p_name;
    }

    public int getP_level() {
        return p_level;
    }

    public void setP_level(int p_level) {
        this.p_level = p_level;
    }

    public long getT_id() {
        return t_id;
    }

    public void setT_id(long t_id) {
        this.t_id = t_id;
    }

    public Tag getTag() {
        if (tag == null) {
            // The scan never stops early, so if two tags share the id the last one wins; when none
            // matches, tag stays null and the scan repeats on the next call.
            for (Tag otag : AppSettings.getTags()) {
                if (otag.getId() == t_id) {
                    tag = otag;
                }
            }
        }
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        // Only the local id counts, so two histories with the same id are equal even when their
        // other fields differ, and a list's contains or remove finds an entry by id.
        return o instanceof History && ((History) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id to 32 bits the way Long.hashCode does, which keeps it consistent
        // with equals.
        return (int) (id ^ (id >>> 32));
    }
}
