/*
 * Supplies one fixed palette for the Theme interface. Every method returns an Android resource ID
 * (colors from R.color, the menu header image from R.mipmap) rather than a resolved color, so
 * callers such as ThemeManager must resolve the IDs through a Context. Each timer level 0–4 has
 * four related colors (base, selected, mid, end), and the index-based lookups map out-of-range
 * values onto a fixed fallback instead of throwing.
 */
package com.dalsavo.timer.theme;

import com.dalsavo.timer.R;

public class CharcoalTheme implements Theme {
    @Override
    public String themeName() {
        return "timer.theme_charcoal";
    }

    @Override
    public int menuBackgroundColor() {
        return R.color.t4menubg;
    }

    @Override
    public int menuSelectColor() {
        return R.color.t4menuselect;
    }

    @Override
    public int levelColor(int level) {
        switch (level) {
            case 0:
                return level0Color();
            case 1:
                return level1Color();
            case 2:
                return level2Color();
            case 3:
                return level3Color();
            case 4:
                return level4Color();
        }

        return level0Color();
    }

    @Override
    public int level0Color() {
        return R.color.t4level0;
    }

    @Override
    public int level0SelectedColor() {
        return R.color.t4level0_s;
    }

    @Override
    public int level0MidColor() {
        return R.color.t4level0_m;
    }

    @Override
    public int level0EndColor() {
        return R.color.t4level0_e;
    }

    @Override
    public int level1Color() {
        return R.color.t4level1;
    }

    @Override
    public int level1SelectedColor() {
        return R.color.t4level1_s;
    }

    @Override
    public int level1MidColor() {
        return R.color.t4level1_m;
    }

    @Override
    public int level1EndColor() {
        return R.color.t4level1_e;
    }

    @Override
    public int level2Color() {
        return R.color.t4level2;
    }

    @Override
    public int level2SelectedColor() {
        return R.color.t4level2_s;
    }

    @Override
    public int level2MidColor() {
        return R.color.t4level2_m;
    }

    @Override
    public int level2EndColor() {
        return R.color.t4level2_e;
    }

    @Override
    public int level3Color() {
        return R.color.t4level3;
    }

    @Override
    public int level3SelectedColor() {
        return R.color.t4level3_s;
    }

    @Override
    public int level3MidColor() {
        return R.color.t4level3_m;
    }

    @Override
    public int level3EndColor() {
        return R.color.t4level3_e;
    }

    @Override
    public int level4Color() {
        return R.color.t4level4;
    }

    @Override
    public int level4SelectedColor() {
        return R.color.t4level4_s;
    }

    @Override
    public int level4MidColor() {
        return R.color.t4level4_m;
    }

    @Override
    public int level4EndColor() {
        return R.color.t4level4_e;
    }

    @Override
    public int statusBarColor() {
        return R.color.t4statusbar;
    }

    @Override
    public int iconColor() {
        return R.color.t4ico;
    }

    @Override
    public int primaryLevelColor() {
        return R.color.t4level0;
    }

    @Override
    public int addIconColor() {
        return R.color.t4addico;
    }

    @Override
    public int levelBackgroundColor(int level) {
        switch (level) {
            case 0:
                return R.color.t4level0;
            case 1:
                return R.color.t4level1;
            case 2:
                return R.color.t4level2;
            default:
                return R.color.t4level4;
        }
    }

    @Override
    public int lineColor(int index) {
        switch (index) {
            case 0:
                return R.color.t4line0;
            case 1:
                return R.color.t4line1;
            case 2:
                return R.color.t4line2;
            case 3:
                return R.color.t4line3;
            case 4:
                return R.color.t4line4;
            case 5:
                return R.color.t4line5;
            case 6:
                return R.color.t4line6;
            case 7:
                return R.color.t4line7;
            case 8:
                return R.color.t4line8;
            default:
                return R.color.t4line9;
        }
    }

    @Override
    public int menuTopBackground() {
        return R.mipmap.bg_menu_top4;
    }
}
