/*
 * Collects a menu's items for SwipeMenuLayout to turn into views.
 */
package com.dalsavo.timer.widget.swipeRecyclerViewLib;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one side menu, laid out from left to right in the order they are added.
 */
public class SwipeMenu {
    private List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /**
     * Returns the live list; SwipeMenuLayout treats an empty one as no menu.
     */
    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
