/*
 * Builds a ColorTheme from the t1 colour resources and the bg_menu_top1 mipmap, named
 * timer.theme_blue; getProductId is inherited, so the name is its product.
 */
package com.dalsavo.timer.theme;

import com.dalsavo.timer.R;

/**
 * Theme built from the t1 color resources. ThemeManager adds it at index 1.
 */
public class SecondTheme extends ColorTheme {
    public SecondTheme() {
        // The 35 colour ids must keep ColorTheme's order, since each getter reads a fixed index.
        super("timer.theme_blue", R.mipmap.bg_menu_top1,
                R.color.t1menubg, R.color.t1menuselect, R.color.t1statusbar, R.color.t1ico, R.color.t1addico,
                R.color.t1level0, R.color.t1level0_s, R.color.t1level0_m, R.color.t1level0_e,
                R.color.t1level1, R.color.t1level1_s, R.color.t1level1_m, R.color.t1level1_e,
                R.color.t1level2, R.color.t1level2_s, R.color.t1level2_m, R.color.t1level2_e,
                R.color.t1level3, R.color.t1level3_s, R.color.t1level3_m, R.color.t1level3_e,
                R.color.t1level4, R.color.t1level4_s, R.color.t1level4_m, R.color.t1level4_e,
                R.color.t1line0, R.color.t1line1, R.color.t1line2, R.color.t1line3, R.color.t1line4,
                R.color.t1line5, R.color.t1line6, R.color.t1line7, R.color.t1line8, R.color.t1line9);
    }
}
