/*
 * A legend entry holding an icon resource, a tag id and the colour of its line.
 */
package com.dalsavo.timer.entity;

/**
 * A tag chip of the line chart's legend; colour -1 means its line is hidden.
 */
public class LineTag extends BaseBean {

    private int icon;
    private int tid;
    /**
     * Stays -1 until setColor is called, so a new chip starts hidden.
     */
    private int color = -1;

    public LineTag(int icon, int tid) {
        this.icon = icon;
        this.tid = tid;
    }

    public int getIcon() {
        return icon;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTid() {
        return tid;
    }
}
