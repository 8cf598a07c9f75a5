/*
 * Pairs a tag with an accumulated time and sorts by that time, largest first. getZeroStatistic
 * hands out one shared zero-time instance per tag id from a lazily built static map, so changing a
 * returned instance changes later results for that tag.
 */
package com.dalsavo.timer.entity;

import java.util.HashMap;

public class Statistic extends BaseBean implements  Comparable{

    private Tag tag;
    private long time;
    private static HashMap<Integer,Statistic> zeroStatistic;
    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }


    public static Statistic getZeroStatistic(Tag tag){
        if(zeroStatistic==null){
            zeroStatistic=new HashMap<>();
        }
        if(!zeroStatistic.containsKey(tag.getId())){
            Statistic s = new Statistic();
            s.setTime(0);
            s.setTag(tag);
            zeroStatistic.put(tag.getId(), s);
        }
        return zeroStatistic.get(tag.getId());
    }

    @Override
    public int compareTo(Object another) {
        Statistic s2=(Statistic) another;
        return  s2.getTime()<time?-1:s2.getTime()>time?1:0;
    }
}
