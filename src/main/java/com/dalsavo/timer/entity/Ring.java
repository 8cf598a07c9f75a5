/*
 * An immutable description of one sound, built from resource ids.
 */
package com.dalsavo.timer.entity;

/**
 * A bundled sound: its name and raw resource, and the product id that unlocks it (null = free).
 */
public class Ring extends BaseBean {

    private int id;
    /**
     * A string resource id, not text.
     */
    private int name;
    /**
     * The raw resource id that the sound is played from.
     */
    private int raw;
    private String pid;

    public Ring(int id, int name, int raw, String pid) {
        this.id = id;
        this.name = name;
        this.raw = raw;
        this.pid = pid;
    }

    public int getId() {
        return id;
    }

    public int getName() {
        return name;
    }

    public int getRaw() {
        return raw;
    }

    public String getPid() {
        return pid;
    }
}
