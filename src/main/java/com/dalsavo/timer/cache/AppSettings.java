/*
 * Holds the app's process-wide settings and preset catalogs in static fields, most of them created
 * or read from preferences on first use and then reused. Getters load lazily through PrefsUtil
 * with GApplication.appContext, using -1 or null as the not-yet-loaded marker. Preference-backed
 * setters update the field and write storage in the same call, so memory and storage stay in step.
 * Preset tags, rings, noise sounds and noise groups are built in code, and the noise groups refer
 * to noise sounds by their ids 101 to 114. Purchase state is true when any per-SKU boolean flag
 * cached in flagCache is true.
 */
package com.dalsavo.timer.cache;

import android.text.TextUtils;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.entity.Noise;
import com.dalsavo.timer.entity.Program;
import com.dalsavo.timer.entity.Ring;
import com.dalsavo.timer.entity.Summary;
import com.dalsavo.timer.entity.Tag;
import com.dalsavo.timer.entity.User;
import com.dalsavo.timer.googleplay.util.SkuLists;
import com.dalsavo.timer.util.DateUtil;
import com.dalsavo.timer.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class AppSettings {
    /**
     * Free-form shared map handed out by getObjectCache; nothing in this class reads or writes its
     * entries.
     */
    private static HashMap<String, Object> objectCache;
    /**
     * Cache of boolean preferences keyed by preference key; once a key is present, getFlag answers
     * from here and never rereads storage.
     */
    private static HashMap<String, Boolean> flagCache;

    private static ArrayList<Program> programs;
    private static ArrayList<Program> secondaryPrograms;
    private static ArrayList<Tag> tags;
    private static ArrayList<Noise> noiseGroups;
    private static ArrayList<Ring> defaultRings;
    private static ArrayList<Ring> noiseRings;
    private static ArrayList<History> histories;
    private static Summary summary;
    private static User user;

    /**
     * -1 means not yet loaded; the getter then reads the stored value, defaulting to 0.
     */
    private static int alarmIndex = -1;
    private static int ringIndex = -1;

    private static Noise selectedNoise = null;

    /**
     * -1 marks durations not yet read from preferences.
     */
    private static int workDuration = -1;
    private static int breakDuration = -1;

    private static String deviceId = null;
    /**
     * Stays -1 until incrementLaunchCount runs in this process.
     */
    private static int launchCount = -1;

    /**
     * Created on first call and shared by all callers for the life of the process.
     */
    public static HashMap<String, Object> getObjectCache(){
        if(objectCache == null){
            objectCache = new HashMap<String, Object>();
        }

        return objectCache;
    }

    public static ArrayList<Program> getPrograms() {
        return getProgramsByType(0);
    }

    /**
     * State 0 selects the main list; any other value shares the secondary list.
     */
    public static ArrayList<Program> getProgramsByType(int state) {
        if (state == 0) {
            if (programs == null) {
                programs = new ArrayList<Program>();
            }
            return programs;
        }
        if (secondaryPrograms == null) {
            secondaryPrograms = new ArrayList<Program>();
        }
        return secondaryPrograms;
    }

    /**
     * Built once with 30 preset tags in a fixed order; the same list instance is returned each
     * time, so changes callers make to it persist in memory only.
     */
    public static ArrayList<Tag> getTags() {
        if (tags == null) {
            tags = new ArrayList<Tag>();

            // 预设标签内容
            tags.add(Tag.INTERNET);
            tags.add(Tag.TRAFFIC);
            tags.add(Tag.HOUSEWORK);
            tags.add(Tag.SLEEP);
            tags.add(Tag.PASTIME);

            tags.add(Tag.READ);
            tags.add(Tag.WORK);
            tags.add(Tag.LEARN);
            tags.add(Tag.CLASS);
            tags.add(Tag.NOTES);

            tags.add(Tag.PET);
            tags.add(Tag.CAMERE);
            tags.add(Tag.SHOPPING);
            tags.add(Tag.CLIENT);
            tags.add(Tag.TV);

            tags.add(Tag.ANALYSIS);
            tags.add(Tag.SCHOOL);
            tags.add(Tag.RESEARCH);
            tags.add(Tag.EXPERIMENT);
            tags.add(Tag.BOOK);

            tags.add(Tag.FITNESS);
            tags.add(Tag.LOSE_WEIGHT);
            tags.add(Tag.STRENGTH);
            tags.add(Tag.SPEED);

            tags.add(Tag.SPORTS);
            tags.add(Tag.YOGA);
            tags.add(Tag.BASKETBALL);
            tags.add(Tag.BIKING);
            tags.add(Tag.ICE_SKATING);
            tags.add(Tag.SWIM);
        }

        return tags;
    }

    public static int getAlarmIndex() {
        if (alarmIndex == -1) {
            alarmIndex = PrefsUtil.getIntWithDefault(GApplication.appContext, "006", 0);
        }

        return alarmIndex;
    }

    public static void setAlarmIndex(int index) {
        alarmIndex = index;

        PrefsUtil.putInt(GApplication.appContext, "006", index);
    }

    public static int getRingIndex() {
        if (ringIndex == -1) {
            ringIndex = PrefsUtil.getIntWithDefault(GApplication.appContext, "005", 0);
        }

        // Negative or out-of-range stored values fall back to the first ring. This correction is not written back
        // to preferences.
        if(ringIndex < 0 || ringIndex >= getDefaultRings().size()){
            ringIndex = 0;
        }

        return ringIndex;
    }

    public static void setRingIndex(int index) {
        ringIndex = index;

        PrefsUtil.putInt(GApplication.appContext, "005", index);
    }

    public static Noise getSelectedNoise() {
        if (selectedNoise == null) {
            // Loads the saved selection; if nothing is stored, the next block builds a default
            // from the first preset group.
            selectedNoise = PrefsUtil.getObject(GApplication.appContext, "026");
        }

        if (selectedNoise == null) {
            // The default copies each sound of the first preset group with its value, e.g. 101
            // with 70 and 102 with 30. It is cached in memory but not saved until setSelectedNoise
            // is called.
            selectedNoise = new Noise(-1, null);

            for (int rid : getNoiseGroups().get(0).getRids()) {
                selectedNoise.addRing(rid, getNoiseGroups().get(0).getValues().get(rid));
            }
        }

        return selectedNoise;
    }

    public static void setSelectedNoise(Noise noise) {
        selectedNoise = noise;

        PrefsUtil.putObject(GApplication.appContext, "026", selectedNoise);
    }

    public static ArrayList<Ring> getDefaultRings() {
        // Ids run 0 to 6 and match list positions, so an index from getRingIndex is also that
        // ring's id.
        if (defaultRings == null) {
            defaultRings = new ArrayList<Ring>();

            defaultRings.add(new Ring(0, R.string.ring0, R.raw.notice_default, null));
            defaultRings.add(new Ring(1, R.string.ring4, R.raw.notice_alert, "timer.ring_alert"));
            defaultRings.add(new Ring(2, R.string.ring1, R.raw.notice_harp, "timer.ring_harp"));
            defaultRings.add(new Ring(3, R.string.ring2, R.raw.notice_ladder, "timer.ring_ladder"));
            defaultRings.add(new Ring(4, R.string.ring3, R.raw.notice_leap, "timer.ring_leap"));
            defaultRings.add(new Ring(5, R.string.ring5, R.raw.notice_library, "timer.allring"));
            defaultRings.add(new Ring(6, R.string.ring6, 0, null));
        }

        return defaultRings;
    }

    public static ArrayList<Ring> getNoiseRings() {
        // Ids 101 to 114 are the values the preset noise groups pass to addRing.
        if (noiseRings == null) {
            noiseRings = new ArrayList<Ring>();

            // 预设白噪音音效
            noiseRings.add(new Ring(101, R.string.noise1, R.raw.noise_thunder, null));
            noiseRings.add(new Ring(102, R.string.noise2, R.raw.noise_rain, null));
            noiseRings.add(new Ring(103, R.string.noise3, R.raw.noise_frog, "timer.noise_frog"));
            noiseRings.add(new Ring(104, R.string.noise4, R.raw.noise_rain2, "timer.noise_rainoutside"));
            noiseRings.add(new Ring(105, R.string.noise5, R.raw.noise_waterdrop, "timer.noise_waterdrop"));
            noiseRings.add(new Ring(106, R.string.noise6, R.raw.noise_insect, "timer.noise_insect"));
            noiseRings.add(new Ring(107, R.string.noise7, R.raw.noise_night, "timer.noise_night"));
            noiseRings.add(new Ring(108, R.string.noise8, R.raw.noise_wave, "timer.noise_wave"));
            noiseRings.add(new Ring(109, R.string.noise9, R.raw.noise_wind, "timer.noise_wind"));
            noiseRings.add(new Ring(110, R.string.noise10, R.raw.noise_seagulls, "timer.noise_seagulls"));
            noiseRings.add(new Ring(111, R.string.noise11, R.raw.noise_fire, "timer.noise_fire"));
            noiseRings.add(new Ring(112, R.string.noise12, R.raw.noise_stream, "timer.noise_stream"));
            noiseRings.add(new Ring(113, R.string.noise13, R.raw.noise_bird, "timer.noise_bird"));
            noiseRings.add(new Ring(114, R.string.noise14, R.raw.noise_walkinsnow, "timer.noise_walkinsnow"));
        }

        return noiseRings;
    }

    public static ArrayList<Noise> getNoiseGroups() {
        if (noiseGroups == null) {
            // Five preset groups, each pairing two noise ring ids with an integer value. The first
            // group feeds the default in getSelectedNoise through get(0), so this list must stay
            // non-empty with that group first.
            noiseGroups = new ArrayList<Noise>();

            // 预设白噪音组合
            Noise group1 = new Noise(R.string.noisedef1, null);
            group1.addRing(101, 70);
            group1.addRing(102, 30);
            noiseGroups.add(group1);

            Noise group2 = new Noise(R.string.noisedef2, "timer.noisecon_frogsintherain");
            group2.addRing(104, 80);
            group2.addRing(103, 40);
            noiseGroups.add(group2);

            Noise group3 = new Noise(R.string.noisedef3, "timer.noisecon_silentnight");
            group3.addRing(106, 20);
            group3.addRing(107, 60);
            noiseGroups.add(group3);

            Noise group4 = new Noise(R.string.noisedef4, "timer.noisecon_oeanwave");
            group4.addRing(108, 50);
            group4.addRing(109, 30);
            noiseGroups.add(group4);

            Noise group5 = new Noise(R.string.noisedef5, "timer.noisecon_seaside");
            group5.addRing(110, 70);
            group5.addRing(108, 50);
            noiseGroups.add(group5);
        }

        return noiseGroups;
    }

    public static boolean getFlag(String key) {
        // A null key counts as set, so callers passing no key get true.
        if (key == null) {
            return true;
        }

        if (flagCache == null) {
            flagCache = new HashMap<String, Boolean>();
        }

        // The first lookup of a key reads storage, defaulting to false, and caches the result;
        // later changes made directly to preferences are not seen.
        if (!flagCache.containsKey(key)) {
            flagCache.put(key, PrefsUtil.getBooleanWithDefault(GApplication.appContext, key, false));
        }

        return flagCache.get(key);
    }

    public static boolean isPurchased() {
        if (flagCache == null) {
            flagCache = new HashMap<String, Boolean>();
        }

        // Checks four SKU lists in turn and returns on the first flag that is true; each lookup
        // goes through getFlag, so it loads and caches that key.
        for (String key : SkuLists.productSkus) {
            if (getFlag(key)) {
                return true;
            }
        }

        for (String key : SkuLists.legacySubscriptionSkus) {
            if (getFlag(key)) {
                return true;
            }
        }

        for (String key : SkuLists.legacyProductSkus) {
            if (getFlag(key)) {
                return true;
            }
        }

        for (String key : SkuLists.subscriptionSkus) {
            if (getFlag(key)) {
                return true;
            }
        }

        return false;
    }

    public static void setFlag(String key, boolean value) {
        if (flagCache == null) {
            flagCache = new HashMap<String, Boolean>();
        }

        // Writes only for an unseen key or a changed value, so repeated calls with the same value
        // skip the preference write.
        if (!flagCache.containsKey(key) || value != flagCache.get(key)) {
            flagCache.put(key, value);

            PrefsUtil.putBoolean(GApplication.appContext, key, value);
        }
    }

    public static int getWorkDuration() {
        if (workDuration == -1) {
            // Defaults to 1500 when nothing is stored.
            workDuration = PrefsUtil.getIntWithDefault(GApplication.appContext, "022", 1500);
        }

        return workDuration;
    }

    public static void setWorkDuration(int duration) {
        workDuration = duration;

        PrefsUtil.putInt(GApplication.appContext, "022", workDuration);
    }

    public static int getBreakDuration() {
        if (breakDuration == -1) {
            // Defaults to 300 when nothing is stored.
            breakDuration = PrefsUtil.getIntWithDefault(GApplication.appContext, "023", 300);
        }

        return breakDuration;
    }

    public static void setBreakDuration(int duration) {
        breakDuration = duration;

        PrefsUtil.putInt(GApplication.appContext, "023", breakDuration);
    }

    public static String getDeviceId(){
        if(deviceId == null){
            deviceId = PrefsUtil.getString(GApplication.appContext, "011");
        }

        if(TextUtils.isEmpty(deviceId)){
            // A new id is the high 64 bits of a random UUID as lowercase hex without leading
            // zeros, so it has at most 16 characters. It is saved so later runs reuse it.
            deviceId = Long.toHexString(UUID.randomUUID().getMostSignificantBits());

            PrefsUtil.putString(GApplication.appContext, "011", deviceId);
        }

        return deviceId;
    }

    public static ArrayList<History> getHistories(){
        // In-memory only; nothing here loads or saves histories.
        if(histories == null){
            histories = new ArrayList<>();
        }

        return histories;
    }

    public static void removeHistory(History history){
        if(history == null){
            return;
        }

        // Matches by id and removes only the first match.
        for(int i = 0; i < getHistories().size(); i++){
            if(history.getId() == getHistories().get(i).getId()){
                getHistories().remove(i);

                break;
            }
        }
    }

    public static void addHistory(History history){
        if(history == null){
            return;
        }

        boolean isAdded = false;

        // Keeps the list in descending id order: the new entry goes before the first entry with a
        // smaller id. For ids 9, 5, 2, adding 6 gives 9, 6, 5, 2. An equal id lands after the
        // existing ones, and an id smaller than all others is appended.
        for(int i = 0; i < getHistories().size(); i++){
            if(history.getId() > getHistories().get(i).getId()){
                getHistories().add(i, history);

                isAdded = true;

                break;
            }
        }

        if(!isAdded){
            getHistories().add(history);
        }
    }

    public static Summary getSummary(){
        // Not persisted; stays null until setSummary is called.
        return summary;
    }

    public static void setSummary(Summary sum){
        summary = sum;
    }

    public static void setUser(User u) {
        user = u;

        if(user == null){
            // Clearing the user also removes two related keys, while setting one stores only the
            // user object.
            PrefsUtil.remove(GApplication.appContext, "049");
            PrefsUtil.remove(GApplication.appContext, "051");
            PrefsUtil.remove(GApplication.appContext, "050");
        }else{
            PrefsUtil.putObject(GApplication.appContext, "049", u);
        }
    }

    public static User getUser(){
        if(user == null){
            // If nothing is stored this stays null, and storage is read again on the next call.
            user = PrefsUtil.getObject(GApplication.appContext, "049");
        }

        return user;
    }

    public static int getLaunchCount(){
        return launchCount;
    }

    public static void incrementLaunchCount(){
        // Reads the stored count on each call rather than the field, then writes back the
        // incremented value; the first launch ever yields 1.
        launchCount = PrefsUtil.getIntWithDefault(GApplication.appContext, "052", 0);

        launchCount++;

        PrefsUtil.putInt(GApplication.appContext, "052", launchCount);
    }

    public static boolean isReminderEnabled(){
        // Read straight from preferences on each call, with no in-memory cache; defaults to false.
        return PrefsUtil.getBooleanWithDefault(GApplication.appContext, "056", false);
    }

    public static void setReminderEnabled(boolean isEnabled){
        PrefsUtil.putBoolean(GApplication.appContext, "056", isEnabled);
    }

    /**
     * Days are compared as local yyyyMMdd strings, so the day changes at local midnight. With no
     * stored date, this is always a new day.
     */
    public static boolean isNewDay(){
        String today = DateUtil.formatDateMillis(System.currentTimeMillis(), "yyyyMMdd");
        String last = PrefsUtil.getString(GApplication.appContext, "055");

        return !today.equals(last);
    }

    /**
     * Records today first, so isNewDay is false for the rest of the day. Then clears both
     * daily toggles.
     */
    public static void resetDailyState(){
        PrefsUtil.putString(GApplication.appContext, "055", DateUtil.formatDateMillis(System.currentTimeMillis(), "yyyyMMdd"));

        setReminderEnabled(false);
        setAutoStartEnabled(false);
    }

    /**
     * Only written here; this class never reads this key back.
     */
    public static void setAutoStartEnabled(boolean isEnabled){
        PrefsUtil.putBoolean(GApplication.appContext, "057", isEnabled);
    }
}
