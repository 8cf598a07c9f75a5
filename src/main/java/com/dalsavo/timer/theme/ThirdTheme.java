/*
 * Builds a ColorTheme from the t2 colour resources and the bg_menu_top2 mipmap, named
 * timer.theme_green; getProductId is inherited, so the name is its product.
 */
package com.dalsavo.timer.theme;

import com.dalsavo.timer.R;

/**
 * Theme built from the t2 color resources. ThemeManager adds it at index 2.
 */
public class ThirdTheme extends ColorTheme {
    public ThirdTheme() {
        // The 35 colour ids must keep ColorTheme's order, since each getter reads a fixed index.
        super("timer.theme_green", R.mipmap.bg_menu_top2,
                R.color.t2menubg, R.color.t2menuselect, R.color.t2statusbar, R.color.t2ico, R.color.t2addico,
                R.color.t2level0, R.color.t2level0_s, R.color.t2level0_m, R.color.t2level0_e,
                R.color.t2level1, R.color.t2level1_s, R.color.t2level1_m, R.color.t2level1_e,
                R.color.t2level2, R.color.t2level2_s, R.color.t2level2_m, R.color.t2level2_e,
                R.color.t2level3, R.color.t2level3_s, R.color.t2level3_m, R.color.t2level3_e,
                R.color.t2level4, R.color.t2level4_s, R.color.t2level4_m, R.color.t2level4_e,
                R.color.t2line0, R.color.t2line1, R.color.t2line2, R.color.t2line3, R.color.t2line4,
                R.color.t2line5, R.color.t2line6, R.color.t2line7, R.color.t2line8, R.color.t2line9);
    }
}
