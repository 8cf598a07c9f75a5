/*
 * Serves every Theme lookup from one flat array of colour resource ids plus one mipmap id, so each
 * subclass passes its resources in the order given above. Slots 0 to 4 hold the single colours;
 * level(level, shade) indexes the 20 level entries that start at 5; lineColor indexes the ten
 * lines that start at 25. The array needs 35 entries, or the later getters throw
 * ArrayIndexOutOfBoundsException.
 */
package com.dalsavo.timer.theme;

/**
 * A theme built from one set of colour resources, for the themes beside CharcoalTheme, and read
 * the way CharcoalTheme reads its own. The colours come in this order: menu background, menu
 * select, status bar, icon, add icon; then levels 0 to 4, each as base, selected, mid and end;
 * then lines 0 to 9.
 */
public class ColorTheme implements Theme {
    private final String name;
    private final int menuTop;
    private final int[] colors;

    public ColorTheme(String name, int menuTop, int... colors) {
        this.name = name;
        this.menuTop = menuTop;
        // The varargs array is kept as passed, not copied.
        this.colors = colors;
    }

    /**
     * Four shades per level after the five single colours: level 2, shade 1 gives 5 + 8 + 1 = 14;
     * levels 0 to 4 and shades 0 to 3 cover 5 to 24.
     */
    private int level(int level, int shade) {
        return colors[5 + level * 4 + shade];
    }

    @Override
    public String themeName() {
        return name;
    }

    @Override
    public int menuBackgroundColor() {
        return colors[0];
    }

    @Override
    public int menuSelectColor() {
        return colors[1];
    }

    @Override
    public int levelColor(int level) {
        // Levels 0 to 4 map to their own base color; any other level falls back to level 0.
        return level >= 0 && level <= 4 ? level(level, 0) : level(0, 0);
    }

    @Override
    public int level0Color() {
        return level(0, 0);
    }

    @Override
    public int level0SelectedColor() {
        return level(0, 1);
    }

    @Override
    public int level0MidColor() {
        return level(0, 2);
    }

    @Override
    public int level0EndColor() {
        return level(0, 3);
    }

    @Override
    public int level1Color() {
        return level(1, 0);
    }

    @Override
    public int level1SelectedColor() {
        return level(1, 1);
    }

    @Override
    public int level1MidColor() {
        return level(1, 2);
    }

    @Override
    public int level1EndColor() {
        return level(1, 3);
    }

    @Override
    public int level2Color() {
        return level(2, 0);
    }

    @Override
    public int level2SelectedColor() {
        return level(2, 1);
    }

    @Override
    public int level2MidColor() {
        return level(2, 2);
    }

    @Override
    public int level2EndColor() {
        return level(2, 3);
    }

    @Override
    public int level3Color() {
        return level(3, 0);
    }

    @Override
    public int level3SelectedColor() {
        return level(3, 1);
    }

    @Override
    public int level3MidColor() {
        return level(3, 2);
    }

    @Override
    public int level3EndColor() {
        return level(3, 3);
    }

    @Override
    public int level4Color() {
        return level(4, 0);
    }

    @Override
    public int level4SelectedColor() {
        return level(4, 1);
    }

    @Override
    public int level4MidColor() {
        return level(4, 2);
    }

    @Override
    public int level4EndColor() {
        return level(4, 3);
    }

    @Override
    public int statusBarColor() {
        return colors[2];
    }

    @Override
    public int iconColor() {
        return colors[3];
    }

    @Override
    public int primaryLevelColor() {
        // The same entry as level0Color, colors[5].
        return level(0, 0);
    }

    @Override
    public int addIconColor() {
        return colors[4];
    }

    @Override
    public int levelBackgroundColor(int level) {
        // Levels 0 to 2 have their own entry; every other level gets the level 4 color.
        return level >= 0 && level <= 2 ? level(level, 0) : level(4, 0);
    }

    @Override
    public int lineColor(int index) {
        // Values 0 to 8 pick their own line color; any other int gives line 9.
        return colors[25 + (index >= 0 && index <= 8 ? index : 9)];
    }

    @Override
    public int menuTopBackground() {
        // Kept apart from the array, so the colour indices are not shifted by it.
        return menuTop;
    }
}
