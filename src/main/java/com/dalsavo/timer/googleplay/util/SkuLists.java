/*
 * Fixed lists of product ids, grouped by what they unlock; IabHelper's getPrice reads them to
 * decide which ids have a listing.
 */
package com.dalsavo.timer.googleplay.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The product ids sold in the app. Each id is also the flag key that AppSettings stores once it
 * is owned.
 */
public class SkuLists {

    /** The three plans; owning any of them makes the user a purchaser. */
    public static final List<String> productSkus = Arrays.asList(
            "timer.allring", "timer.alltheme", "timer.allnoise");

    /**
     * The legacy and subscription lists are empty, so any loop over them does nothing.
     */
    public static final List<String> legacySubscriptionSkus = Collections.emptyList();

    public static final List<String> legacyProductSkus = Collections.emptyList();

    public static final List<String> subscriptionSkus = Collections.emptyList();

    /**
     * Each group also lists its plan's id; timer.allring, for example, is both here and in
     * productSkus. Arrays.asList gives fixed-size lists, so adding an id at run time throws
     * UnsupportedOperationException.
     */
    public static final List<String> ringSkus = Arrays.asList(
            "timer.ring_alert", "timer.ring_harp", "timer.ring_ladder", "timer.ring_leap",
            "timer.allring");

    public static final List<String> themeSkus = Arrays.asList(
            "timer.theme_blue", "timer.theme_green", "timer.theme_purple",
            "timer.theme_charcoal", "timer.alltheme");

    public static final List<String> noiseSkus = Arrays.asList(
            "timer.noise_frog", "timer.noise_rainoutside", "timer.noise_waterdrop",
            "timer.noise_insect", "timer.noise_night", "timer.noise_wave", "timer.noise_wind",
            "timer.noise_seagulls", "timer.noise_fire", "timer.noise_stream", "timer.noise_bird",
            "timer.noise_walkinsnow", "timer.allnoise");

    /** The preset mixes, which come with the white-noise plan. */
    public static final List<String> noiseBonusSkus = Arrays.asList(
            "timer.noisecon_frogsintherain", "timer.noisecon_silentnight",
            "timer.noisecon_oeanwave", "timer.noisecon_seaside");
}
