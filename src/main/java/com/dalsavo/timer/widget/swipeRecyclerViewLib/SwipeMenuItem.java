/*
 * Describes one menu button through chained setters and builds its view only when SwipeMenuLayout
 * asks for it. The width set here sizes the button, and summed with the other items' widths it
 * sizes the whole menu.
 */
package com.dalsavo.timer.widget.swipeRecyclerViewLib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One button of a side menu: a coloured cell of the given width with an image in its centre.
 * The setters return the item so that calls can be chained.
 */
public class SwipeMenuItem {
    private Context context;
    private int backgroundColor;
    /**
     * A drawable resource id; 0 leaves the cell without an image.
     */
    private int image;
    /**
     * Stays 0 unless set, which gives a cell with no width that adds nothing to the menu's width.
     */
    private int width;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;
    private int textColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /**
     * Takes a colour value, not a resource id, since it goes to View.setBackgroundColor.
     */
    public SwipeMenuItem setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public SwipeMenuItem setImage(int resId) {
        this.image = resId;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * -1 (MATCH_PARENT), the default, gives the row's height.
     */
    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * Kept for a title, which no caller gives.
     */
    public SwipeMenuItem setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    int getWidth() {
        return width;
    }

    View createView() {
        ImageView view = new ImageView(context);
        view.setBackgroundColor(backgroundColor);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (image != 0) {
            view.setImageResource(image);
        }
        // LinearLayout params, because the view goes into the menu's horizontal LinearLayout. The
        // menu is measured at the row's height, which a MATCH_PARENT height fills.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = android.view.Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);
        return view;
    }
}
