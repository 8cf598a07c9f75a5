/*
 * Labels a project with an id plus three resource references: a string for its name, an icon, and
 * a separate history icon. Thirty ready-made tags with ids 1 to 30 are built as static fields when
 * the class loads. Program and Statistic match tags by getId, since equals is not overridden. The
 * static getImageRes(int) maps a zero-based index to an icon for the first nine of these tags
 * only.
 */
package com.dalsavo.timer.entity;

import com.dalsavo.timer.R;

/**
 * 
 * @ clz :  TAG 标签
 * 
 */

public class Tag extends BaseBean {

    /**
     * Each id is one more than the index getImageRes(int) uses for the same icon; for example,
     * INTERNET has id 1 and index 0.
     */
    public static Tag INTERNET = new Tag(1, R.string.tag_internet,R.mipmap.tag_internet,R.mipmap.history_internet);
    public static Tag TRAFFIC = new Tag(2, R.string.tag_traffic,R.mipmap.tag_traffic,R.mipmap.history_traffic);
    public static Tag HOUSEWORK = new Tag(3, R.string.tag_housework,R.mipmap.tag_housework,R.mipmap.history_housework);
    public static Tag SLEEP = new Tag(4, R.string.tag_sleep,R.mipmap.tag_sleep,R.mipmap.history_sleep);
    public static Tag PASTIME = new Tag(5, R.string.tag_pastime,R.mipmap.tag_pastime,R.mipmap.history_pastime);
    public static Tag SHOPPING = new Tag(6, R.string.tag_shopping,R.mipmap.tag_shopping,R.mipmap.history_shopping);
    public static Tag READ = new Tag(7, R.string.tag_Read,R.mipmap.tag_read,R.mipmap.history_read);
    public static Tag WORK = new Tag(8, R.string.tag_work,R.mipmap.tag_work,R.mipmap.history_work);
    public static Tag LEARN = new Tag(9, R.string.tag_Learn,R.mipmap.tag_learn,R.mipmap.history_learn);
    public static Tag SPORTS = new Tag(10, R.string.tag_sports,R.mipmap.tag_sports,R.mipmap.history_sports);
    public static Tag CLASS = new Tag(11, R.string.tag_class,R.mipmap.tag_class,R.mipmap.history_class);
    public static Tag NOTES = new Tag(12, R.string.tag_notes,R.mipmap.tag_notes,R.mipmap.history_notes);
    public static Tag PET = new Tag(13, R.string.tag_pet,R.mipmap.tag_pet,R.mipmap.history_pet);
    public static Tag CAMERE = new Tag(14, R.string.tag_Camera,R.mipmap.tag_camera,R.mipmap.history_camera);
    public static Tag CLIENT = new Tag(15, R.string.tag_client,R.mipmap.tag_client,R.mipmap.history_client);
    public static Tag TV = new Tag(16, R.string.tag_tv,R.mipmap.tag_tv,R.mipmap.history_tv);
    public static Tag ANALYSIS = new Tag(17, R.string.tag_analysis,R.mipmap.tag_analysis,R.mipmap.history_analysis);
    public static Tag SCHOOL = new Tag(18, R.string.tag_school,R.mipmap.tag_school,R.mipmap.history_school);
    public static Tag RESEARCH = new Tag(19, R.string.tag_research,R.mipmap.tag_research,R.mipmap.history_research);
    public static Tag EXPERIMENT = new Tag(20, R.string.tag_experiment,R.mipmap.tag_experiment,R.mipmap.history_experiment);
    public static Tag BOOK = new Tag(21, R.string.tag_book,R.mipmap.tag_book,R.mipmap.history_book);
    public static Tag FITNESS = new Tag(22, R.string.tag_Fitness,R.mipmap.tag_fitness,R.mipmap.history_fitness);
    public static Tag LOSE_WEIGHT = new Tag(23, R.string.tag_lose_weight,R.mipmap.tag_lose_weight,R.mipmap.history_lose_weight);
    public static Tag STRENGTH = new Tag(24, R.string.tag_strength,R.mipmap.tag_strength,R.mipmap.history_strength);
    public static Tag SPEED = new Tag(25, R.string.tag_speed,R.mipmap.tag_speed,R.mipmap.history_speed);
    public static Tag YOGA = new Tag(26, R.string.tag_Yoga,R.mipmap.tag_yoga,R.mipmap.history_yoga);
    public static Tag BASKETBALL = new Tag(27, R.string.tag_basketball,R.mipmap.tag_basketball,R.mipmap.history_basketball);
    public static Tag BIKING = new Tag(28, R.string.tag_Biking,R.mipmap.tag_biking,R.mipmap.history_biking);
    public static Tag ICE_SKATING = new Tag(29, R.string.tag_ice_skating,R.mipmap.tag_ice_skating,R.mipmap.history_ice_skating);
    public static Tag SWIM = new Tag(30, R.string.tag_Swim,R.mipmap.tag_swim,R.mipmap.history_swim);
    /**
     * Matched against Program.tagId and used as the key of the Statistic zero cache.
     */
    private int id;
    /**
     * A string resource id, the same value getNameRes returns.
     */
    private int name;  //nameId
    private int image;
    /**
     * Starts at 0 and changes only through setState.
     */
    private int state;

    private int  historyImage;
    /**
     * Leaves every field at 0 until the setters fill them.
     */
    public Tag(){

    }

    /**
     * name, image and historyImage are Android resource ids from R.string and R.mipmap, not text
     * or image data.
     */
    public Tag(int id, int name, int image,int historyImage) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.historyImage=historyImage;
        this.state=0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    /**
     * Returns the same value as getImage, just as getNameRes mirrors getName.
     */
    public int getImageRes() {
        return image;
    }

    /**
     * There is no setter for the history icon, so only the four-argument constructor sets it.
     */
    public int getHistoryImageRes(){
        return historyImage;
    }
    public int getNameRes() {
        return name;
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }


    /**
     * Indexes 0 to 8 map to the internet through learn icons; for example, index 2 gives
     * tag_housework, the icon of the tag with id 3. Any other index, whether negative or 9 and
     * above, keeps the tag_sports default, which is also the icon of SPORTS, the tag at index 9.
     */
    public static int getImageRes(int index) {
        int imageRes = R.mipmap.tag_sports;
        switch (index) {
            case 0:
                imageRes = R.mipmap.tag_internet;
                break;
            case 1:
                imageRes = R.mipmap.tag_traffic;
                break;
            case 2:
                imageRes = R.mipmap.tag_housework;
                break;
            case 3:
                imageRes = R.mipmap.tag_sleep;
                break;
            case 4:
                imageRes = R.mipmap.tag_pastime;
                break;
            case 5:
                imageRes = R.mipmap.tag_shopping;
                break;
            case 6:
                imageRes = R.mipmap.tag_read;
                break;
            case 7:
                imageRes = R.mipmap.tag_work;
                break;
            case 8:
                imageRes = R.mipmap.tag_learn;
                break;
            default:
                break;
        }
        return imageRes;
    }
}
