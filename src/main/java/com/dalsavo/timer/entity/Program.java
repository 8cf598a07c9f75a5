/*
 * Holds one timed project: its type (TYPE_POMODORO, TYPE_ADD or TYPE_BYO), state, importance
 * level, progress counts, accumulated work and rest seconds, and its live timeline position and
 * phase. Most members are plain accessors. The derived ones are getUseTimeWork, which in TYPE_ADD
 * mode reads a separately stored value; getTag, which resolves tagId against AppSettings on first
 * use; and getColorRes, which maps level through ThemeManager. Identity is the id alone, shared by
 * equals and hashCode, so two copies with the same id count as equal in sets and maps.
 */
package com.dalsavo.timer.entity;

import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.theme.ThemeManager;

/**
 * 
 * @ clz : 管理项目, 
 */

public class Program extends BaseBean{

    /**
     * type takes one of these three values; only TYPE_ADD changes how getUseTimeWork answers.
     */
    public static final int TYPE_POMODORO=0;//pomodoro模式
    public static final int TYPE_ADD=1; //计时模式
    public static final int TYPE_BYO=2; //byo模式

    public static final int STATE_DELETE=2;//已经删除的状态
    public static final int STATE_HISTORY=2;//已经过期状态
    public static final int STATE_TODO=0;//未完成状态



    public static final int NOWTYPE_DOING=0;//进行中 状态
    public static final int NOWTYPE_REST=1;//休息中 状态
    public static final int NOWTYPE_LONGREST=2;//长休息中 状态

    /**
     * Starts at 0; equals and hashCode use only this field.
     */
    private long id=0;
    private String name;  //项目名
    private int type=TYPE_POMODORO;  //类型: 0pomodoro模式 1：计时模式 2.byo模式
    private int state=STATE_TODO;   //状态: 0默认状态, 2.已经删除或已经过期的项目
    private int level=0; //重要程度
    private int completeNum=0;   //当前完成几组Pomodoro
    private int completeUnitNum=0; //当前完成几个Pomodoro
    private long useTime=0;
    private long useTimeWork=0;  //已经用了多少时间  单位s
    private long useTimeRest=0;  //已经用了多少时间  单位s
    private long downTime=0;   //倒计时 或者 休息时长  单位s
    private int todoNum=0; //预计几组Pomodoro
    private long tagId;
    private long lastUpdateTime=0;
    /**
     * -1 means unset, in which case getAdduseTimeWork falls back to useTimeWork.
     */
    private long adduseTimeWork=-1;
    private Tag  tag;

    //是不是默认项目
    private long isDefault=1;

    private long p_id;

    private float nowTime; //当前累计的时间轴
    private int nowStar; //当前状态
    private int nowType; //进行中 和 休息中  0为进行中，1为休息中

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Replaces a null name with an empty string and keeps it, so callers never get null.
     */
    public String getName() {
        if(name==null){
            name="";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCompleteNum() {
        return completeNum;
    }

    public void setCompleteNum(int completeNum) {
        this.completeNum = completeNum;
    }

    public int getCompleteUnitNum() {
        return completeUnitNum;
    }

    public void setCompleteUnitNum(int completeUnitNum) {
        this.completeUnitNum = completeUnitNum;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    /**
     * In TYPE_ADD mode the value comes from getAdduseTimeWork; every other type returns the stored
     * seconds as they are.
     */
    public long getUseTimeWork() {
        return type==TYPE_ADD?getAdduseTimeWork():useTimeWork;
    }

    public void setUseTimeWork(long useTimeWork) {
        this.useTimeWork = useTimeWork;
    }

    public long getUseTimeRest() {
        return useTimeRest;
    }

    public void setUseTimeRest(long useTimeRest) {
        this.useTimeRest = useTimeRest;
    }

    public long getDownTime() {
        return downTime;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    public int getTodoNum() {
        return todoNum;
    }

    public void setTodoNum(int todoNum) {
        this.todoNum = todoNum;
    }


    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public float getNowTime() {
        return nowTime;
    }

    public void setNowTime(float nowTime) {
        this.nowTime = nowTime;
    }

    public int getNowStar() {
        return nowStar;
    }

    public void setNowStar(int nowStar) {
        this.nowStar = nowStar;
    }

    public int getNowType() {
        return nowType;
    }

    public void setNowType(int nowType) {
        this.nowType = nowType;
    }

    public long getP_id() {
        return p_id;
    }

    public void setP_id(long p_id) {
        this.p_id = p_id;
    }

    public long getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(long isDefault) {
        this.isDefault = isDefault;
    }



    /**
     * When unset (-1) this falls back to useTimeWork; otherwise the stored value is
     * integer-divided by 1000, so 90500 gives 90.
     */
    public long getAdduseTimeWork() {
       return adduseTimeWork==-1?useTimeWork:adduseTimeWork/1000;
    }

    public void setAdduseTimeWork(long adduseTimeWork) {
        this.adduseTimeWork = adduseTimeWork;
    }

    /**
     * Looked up by tagId on the first call and cached. The loop keeps the last match; if nothing
     * matches, the result stays null and the lookup repeats on the next call.
     */
    public Tag getTag() {
        if(tag==null){
            for (Tag otag : AppSettings.getTags()) {
                if(otag.getId()==tagId){
                    tag=otag;
                }
            }
        }
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    /**
     * The color depends only on level and the current theme, not on the tag.
     */
    public int getColorRes() {
        return  ThemeManager.getCurrentLevelColor(level);

    }

    /**
     * Compares ids only; name, progress and every other field are ignored.
     */
    @Override
    public boolean equals(Object o) {
        return id==((Program)o).getId();
    }

    /**
     * Folds the 64-bit id into an int, which matches equals because both use only the id.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Leaves out adduseTimeWork, isDefault and p_id.
     */
    @Override
    public String toString() {
        return "Program{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", state=" + state +
                ", level=" + level +
                ", completeNum=" + completeNum +
                ", completeUnitNum=" + completeUnitNum +
                ", useTime=" + useTime +
                ", useTimeWork=" + useTimeWork +
                ", useTimeRest=" + useTimeRest +
                ", downTime=" + downTime +
                ", todoNum=" + todoNum +
                ", tagId=" + tagId +
                ", lastUpdateTime=" + lastUpdateTime +
                ", tag=" + tag +
                ", nowTime=" + nowTime +
                ", nowStar=" + nowStar +
                ", nowType=" + nowType +
                '}';
    }
}
