/*
 * Builds a ColorTheme from the t3 colour resources and the bg_menu_top3 mipmap, named
 * timer.theme_purple; getProductId is inherited, so the name is its product.
 */
package com.dalsavo.timer.theme;

import com.dalsavo.timer.R;

/**
 * Theme built from the t3 color resources. ThemeManager adds it at index 3.
 */
public class FourthTheme extends ColorTheme {
    public FourthTheme() {
        // The 35 colour ids must keep ColorTheme's order, since each getter reads a fixed index.
        super("timer.theme_purple", R.mipmap.bg_menu_top3,
                R.color.t3menubg, R.color.t3menuselect, R.color.t3statusbar, R.color.t3ico, R.color.t3addico,
                R.color.t3level0, R.color.t3level0_s, R.color.t3level0_m, R.color.t3level0_e,
                R.color.t3level1, R.color.t3level1_s, R.color.t3level1_m, R.color.t3level1_e,
                R.color.t3level2, R.color.t3level2_s, R.color.t3level2_m, R.color.t3level2_e,
                R.color.t3level3, R.color.t3level3_s, R.color.t3level3_m, R.color.t3level3_e,
                R.color.t3level4, R.color.t3level4_s, R.color.t3level4_m, R.color.t3level4_e,
                R.color.t3line0, R.color.t3line1, R.color.t3line2, R.color.t3line3, R.color.t3line4,
                R.color.t3line5, R.color.t3line6, R.color.t3line7, R.color.t3line8, R.color.t3line9);
    }
}
