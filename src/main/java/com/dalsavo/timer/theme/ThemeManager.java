/*
 * Holds the app's theme list and the user's selected theme, and turns level, line and menu
 * requests into resource IDs or resolved colors from that theme. The selection index is read
 * lazily from shared preferences on first use and written back on every change. All getCurrent*
 * methods go through getSelectedIndex(), so they see the same cached value. The getTheme* variants
 * take an explicit list index instead and ignore the selection. All state is static and shared
 * across the process.
 */
package com.dalsavo.timer.theme;

import android.support.v4.content.ContextCompat;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.util.PrefsUtil;

import java.util.ArrayList;

public class ThemeManager {

    // -1 means the index has not been read from the preferences yet
    private static int selectedIndex = -1;

    private static ArrayList<Theme> themes = new ArrayList<>();

    static {
        // List order defines the theme indexes stored in preferences: 0 is DefaultTheme and 4 is
        // CharcoalTheme, so reordering or inserting entries changes which theme a saved index
        // selects.
        themes.add(new DefaultTheme());
        themes.add(new SecondTheme());
        themes.add(new ThirdTheme());
        themes.add(new FourthTheme());
        themes.add(new CharcoalTheme());
    }

    public static int getSelectedIndex() {
        // The preference is read only once; after that the cached field is returned, and a stored
        // or default value of 0 selects the first theme.
        if (selectedIndex == -1) {
            selectedIndex = PrefsUtil.getIntWithDefault(GApplication.appContext, "002", 0);
        }

        return selectedIndex;
    }

    public static void setSelectedIndex(int index) {
        // The cache is updated before persisting so later getCurrent* calls see the new theme at
        // once. The index is not range-checked here, so a value outside 0..themes.size()-1 makes
        // every later themes.get call throw IndexOutOfBoundsException.
        selectedIndex = index;
        PrefsUtil.putInt(GApplication.appContext, "002", selectedIndex);
    }

    public static int getCurrentLevelColor(int level) {
        // Levels 0–3 map to their own colors and every other value goes to level 4, unlike a
        // theme's own levelColor, which falls back to level 0.
        switch (level) {
            case 0:
                return themes.get(getSelectedIndex()).level0Color();
            case 1:
                return themes.get(getSelectedIndex()).level1Color();
            case 2:
                return themes.get(getSelectedIndex()).level2Color();
            case 3:
                return themes.get(getSelectedIndex()).level3Color();
        }

        return themes.get(getSelectedIndex()).level4Color();
    }

    public static int getThemeLevelColor(int index, int level) {
        // Uses the same level mapping as getCurrentLevelColor, but for the theme at the given list
        // index, regardless of which one is selected.
        switch (level) {
            case 0:
                return themes.get(index).level0Color();
            case 1:
                return themes.get(index).level1Color();
            case 2:
                return themes.get(index).level2Color();
            case 3:
                return themes.get(index).level3Color();
        }

        return themes.get(index).level4Color();
    }

    public static int getCurrentMenuBackground() {
        return themes.get(getSelectedIndex()).menuBackgroundColor();
    }

    public static int getCurrentMenuTopBackground() {
        return themes.get(getSelectedIndex()).menuTopBackground();
    }

    public static ArrayList<Theme> getThemes() {
        // Returns the live list, so callers that add or remove entries change the indexes every
        // other method uses.
        return themes;
    }

    public static Theme getCurrentTheme() {
        return themes.get(getSelectedIndex());
    }

    public static int getCurrentPrimaryColor() {
        return themes.get(getSelectedIndex()).primaryLevelColor();
    }

    public static int getThemePrimaryColor(int index) {
        return themes.get(index).primaryLevelColor();
    }

    public static int getCurrentStatusBarColor() {
        return themes.get(getSelectedIndex()).statusBarColor();
    }

    public static int getCurrentMenuSelectColor() {
        return themes.get(getSelectedIndex()).menuSelectColor();
    }

    public static int getThemeStatusBarColor(int index) {
        return themes.get(index).statusBarColor();
    }

    public static int getCurrentLevelTextColor(int level) {
        // Delegates to the theme's levelBackgroundColor, so the result follows that method's level
        // mapping.
        return themes.get(getSelectedIndex()).levelBackgroundColor(level);
    }

    public static int getCurrentLineColor(int index) {
        return themes.get(getSelectedIndex()).lineColor(index);
    }

    /**
     * Returns the gradient colors of the level; themes without a middle color
     * get two colors, the others three. Unknown levels return null.
     */
    public static int[] getCurrentGradientColors(int level) {
        // Unlike the other getters, this resolves the resource IDs through ContextCompat into ARGB
        // color ints.
        Theme currentTheme = themes.get(getSelectedIndex());
        // 0 is never a valid resource ID, so a theme returning 0 from level0MidColor is treated as
        // having no middle colors for any level and gets two-stop gradients. Only level 0 is
        // checked, so a theme must use 0 for all of its mid colors or for none. CharcoalTheme
        // returns real mid resources, so it gets three stops per level.
        if (currentTheme.level0MidColor() == 0) {
            switch (level) {
                case 0:
                    return new int[]{
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level0SelectedColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level0EndColor())
                    };
                case 1:
                    return new int[]{
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level1SelectedColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level1EndColor())
                    };
                case 2:
                    return new int[]{
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level2SelectedColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level2EndColor())
                    };
                case 3:
                    return new int[]{
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level3SelectedColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level3EndColor())
                    };
                case 4:
                    return new int[]{
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level4SelectedColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level4EndColor())
                    };
            }
        } else {
            switch (level) {
                case 0:
                    return new int[]{
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level0SelectedColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level0MidColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level0EndColor())
                    };
                case 1:
                    return new int[]{
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level1SelectedColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level1MidColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level1EndColor())
                    };
                case 2:
                    return new int[]{
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level2SelectedColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level2MidColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level2EndColor())
                    };
                case 3:
                    return new int[]{
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level3SelectedColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level3MidColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level3EndColor())
                    };
                case 4:
                    return new int[]{
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level4SelectedColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level4MidColor()),
                            ContextCompat.getColor(GApplication.appContext, currentTheme.level4EndColor())
                    };
            }
        }
        // Reached only for levels outside 0–4, in either branch, so callers must handle null.
        return null;
    }

    public static int getCurrentAddIconColor() {
        return themes.get(getSelectedIndex()).addIconColor();
    }

}
