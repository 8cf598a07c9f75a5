/*
 * Declares the lookups every theme answers and adds default methods that pass other ids through to
 * them.
 */
package com.dalsavo.timer.theme;

/**
 * A colour theme. Every getter returns a resource id: colours, except menuTopBackground, which is
 * a mipmap.
 */
public interface Theme {
    String themeName();

    int menuBackgroundColor();

    int menuSelectColor();

    /**
     * Which levels have their own colour is up to the implementation; ColorTheme gives 0 to 4
     * their own and sends every other level to 0.
     */
    int levelColor(int level);

    int level0Color();

    int level0SelectedColor();

    int level0MidColor();

    int level0EndColor();

    int level1Color();

    int level1SelectedColor();

    int level1MidColor();

    int level1EndColor();

    int level2Color();

    int level2SelectedColor();

    int level2MidColor();

    int level2EndColor();

    int level3Color();

    int level3SelectedColor();

    int level3MidColor();

    int level3EndColor();

    int level4Color();

    int level4SelectedColor();

    int level4MidColor();

    int level4EndColor();

    int statusBarColor();

    int iconColor();

    int primaryLevelColor();

    int addIconColor();

    int levelBackgroundColor(int level);

    int lineColor(int index);

    int menuTopBackground();

    /**
     * The product that unlocks the theme; null for a free theme.
     */
    default String getProductId() {
        // By default the product id is the theme name, so a theme needs buying unless it overrides
        // this to return null, as DefaultTheme does.
        return themeName();
    }

    default int getTitleColorId() {
        // The title uses the status bar colour.
        return statusBarColor();
    }

    default int getMenuColorId() {
        // Menu and tint colours both follow primaryLevelColor, so changing it changes both.
        return primaryLevelColor();
    }

    default int getLevelColorId(int level) {
        return levelColor(level);
    }

    default int getTintColorRes() {
        return primaryLevelColor();
    }
}
