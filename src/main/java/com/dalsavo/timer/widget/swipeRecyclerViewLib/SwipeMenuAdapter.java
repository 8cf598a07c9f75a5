/*
 * Wraps every row view in a SwipeMenuLayout when the holder is made, and gives that layout the
 * menus from the creator that SwipeMenuRecyclerView sets. Menus are built once per row, either at
 * creation or at the first bind after a creator appears. The state listener is only stored here;
 * the row reads it when a menu opens.
 */
package com.dalsavo.timer.widget.swipeRecyclerViewLib;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch.SwipeMenuStateListener;

import java.util.List;

/**
 * Adapter whose rows are wrapped in a SwipeMenuLayout. Subclasses make the row's own view in
 * onCreateItemView and its holder, around the wrapped row, in onCreateViewHolder(View, int). The
 * menus come from the creator of the SwipeMenuRecyclerView showing the list.
 */
public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private SwipeMenuCreator swipeMenuCreator;
    private SwipeMenuStateListener swipeMenuStateListener;

    public abstract View onCreateItemView(ViewGroup parent, int viewType);

    public abstract VH onCreateViewHolder(View itemView, int viewType);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        SwipeMenuLayout swipeMenuLayout = new SwipeMenuLayout(parent.getContext());
        swipeMenuLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // setContentView must come first: it records the viewType that createMenus hands to the
        // creator.
        swipeMenuLayout.setContentView(this, onCreateItemView(parent, viewType), viewType);
        if (swipeMenuCreator != null) {
            swipeMenuLayout.createMenus(swipeMenuCreator);
        }
        // The cast to View selects the abstract overload, so this method does not call itself.
        return onCreateViewHolder((View) swipeMenuLayout, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // a row made while the list had no creator gets its menus once there is one
        if (swipeMenuCreator != null && holder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) holder.itemView).createMenus(swipeMenuCreator);
        }
        // The base method forwards to onBindViewHolder(holder, position), which subclasses
        // implement.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Package-private: only SwipeMenuRecyclerView sets it, in setAdapter and setSwipeMenuCreator.
     */
    void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        this.swipeMenuCreator = swipeMenuCreator;
    }

    SwipeMenuCreator getSwipeMenuCreator() {
        return swipeMenuCreator;
    }

    /**
     * Told when a row's menu has opened: 1 the left menu, -1 the right menu.
     */
    public void setSwipeMenuStateListener(SwipeMenuStateListener listener) {
        this.swipeMenuStateListener = listener;
    }

    SwipeMenuStateListener getSwipeMenuStateListener() {
        return swipeMenuStateListener;
    }
}
