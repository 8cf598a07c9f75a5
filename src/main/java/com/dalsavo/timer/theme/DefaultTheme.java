/*
 * Builds a ColorTheme from the t0 colour resources and the bg_menu_top0 mipmap, named
 * timer.theme_default, and marks it free.
 */
package com.dalsavo.timer.theme;

import com.dalsavo.timer.R;

/**
 * Theme built from the t0 color resources. ThemeManager adds it at index 0.
 */
public class DefaultTheme extends ColorTheme {
    public DefaultTheme() {
        // Five single colours, five levels of four shades, then ten lines: 35 ids in ColorTheme's
        // order; moving one shifts every later getter.
        super("timer.theme_default", R.mipmap.bg_menu_top0,
                R.color.t0menubg, R.color.t0menuselect, R.color.t0statusbar, R.color.t0ico, R.color.t0addico,
                R.color.t0level0, R.color.t0level0_s, R.color.t0level0_m, R.color.t0level0_e,
                R.color.t0level1, R.color.t0level1_s, R.color.t0level1_m, R.color.t0level1_e,
                R.color.t0level2, R.color.t0level2_s, R.color.t0level2_m, R.color.t0level2_e,
                R.color.t0level3, R.color.t0level3_s, R.color.t0level3_m, R.color.t0level3_e,
                R.color.t0level4, R.color.t0level4_s, R.color.t0level4_m, R.color.t0level4_e,
                R.color.t0line0, R.color.t0line1, R.color.t0line2, R.color.t0line3, R.color.t0line4,
                R.color.t0line5, R.color.t0line6, R.color.t0line7, R.color.t0line8, R.color.t0line9);
    }

    /**
     * The default theme is free.
     */
    @Override
    public String getProductId() {
        // Overrides Theme's default, which would return the theme name, so nothing has to be
        // bought to use this theme.
        return null;
    }
}
