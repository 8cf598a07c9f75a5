/*
 * Drives drag-to-reorder and swipe-to-dismiss for a RecyclerView through ItemTouchHelper. The
 * helper asks getMovementFlags which directions a row may move, onMove and onSwiped turn completed
 * gestures into ItemMoveListener calls, and onChildDraw fades a row while it is being swiped. Both
 * gestures start disabled until their setters are called. Direction flags come from a
 * SwipeFlagsProvider when one is set, otherwise from the LayoutManager. chooseDropTarget adds a
 * vertical fallback for picking where a dragged row lands when ItemTouchHelper's own choice finds
 * nothing.
 */
package com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.List;

public class SwipeItemTouchCallback extends ItemTouchHelper.Callback {
    /**
     * Both switches default to false, so ItemTouchHelper starts neither a long-press drag nor a
     * swipe until the matching setter is called.
     */
    private boolean longPressDragEnabled;
    private boolean itemViewSwipeEnabled;

    /**
     * Receives accepted moves and finished swipes; while it is null, every move is refused and
     * swipes are not reported.
     */
    private ItemMoveListener moveListener;
    /**
     * When set, its flags are used for every row instead of the layout-based ones in
     * getMovementFlags.
     */
    private SwipeFlagsProvider swipeFlagsProvider;
    private SwipeListener swipeListener;


    /**
     * 设置单行条目滑动删除开关 true(开), false(关)
     */
    public void setItemViewSwipeEnabled(boolean itemViewSwipeEnabled) {
        this.itemViewSwipeEnabled = itemViewSwipeEnabled;
    }

    /**
     * 单行条目滑动删除开关 true(开), false(关)
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return this.itemViewSwipeEnabled;
    }

    /**
     * 设置长按拖拽开关 true(开), false(关)
     */
    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    /**
     * 长按拖拽开关 true(开), false(关)
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return this.longPressDragEnabled;
    }

    /**
     * 注册条目移动拖拽监听
     */
    public void setItemMoveListener(ItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * 注册自定义拖拽滑动标记
     */
    public void setSwipeFlagsProvider(SwipeFlagsProvider flagsProvider) {
        this.swipeFlagsProvider = flagsProvider;
    }

    /**
     * 监听条目选中状态的变化
     */
    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public SwipeListener getSwipeListener() {
        return swipeListener;
    }

    /**
     * 返回拖拽和滑动的标记位: 有自定义标记时使用自定义标记, 否则根据LayoutManager决定
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A provider takes priority over every layout branch below, including the one that would
        // return zero flags, so it can enable gestures for any LayoutManager.
        if (swipeFlagsProvider != null) {
            return makeMovementFlags(swipeFlagsProvider.getDragFlags(recyclerView, viewHolder),
                    swipeFlagsProvider.getSwipeFlags(recyclerView, viewHolder));
        } else {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager is tested before LinearLayoutManager because it is a subclass of
            // it; in the other order a grid would get the one-axis linear flags.
            if (layoutManager instanceof GridLayoutManager) { // Grid布局可上下左右拖拽, 左右滑动
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, swipeFlags);
            } else if (layoutManager instanceof LinearLayoutManager) { // 当layoutManager是LinearLayoutManager或者其子类的时候
                // 获取layoutManager的orientation的值来判断是横向还是竖向
                final int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    // 水平布局: 左右拖拽, 上下滑动
                    final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    final int swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    // 垂直布局: 上下拖拽, 左右滑动
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }
            } else {
                // Any other LayoutManager, or none at all, gets zero flags, so its rows can be
                // neither dragged nor swiped.
                final int dragFlags = 0;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
        }
    }

    /**
     * 滑动状态下根据滑动距离设置条目的透明度
     *
     * @param c                 Canvas
     * @param viewHolder        操作的viewHolder
     * @param dX                x方向的偏移
     * @param dY                y方向的偏移
     * @param actionState       动画类型
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only swipes fade the row; in the drag state the alpha is not touched here and only super
        // moves the row.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // 如果滑动状态
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Stays 1 for layouts other than LinearLayoutManager and its subclasses, so rows in
            // those layouts are not faded.
            float alpha = 1.0F;
            if (layoutManager instanceof LinearLayoutManager) {
                final int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
                // Alpha falls linearly with the swipe distance across the row, e.g. in a vertical
                // list with a 400 px wide row, dX = -100 gives 1 - 100/400 = 0.75, and a full 400
                // px swipe reaches 0.
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    // 水平布局按垂直滑动距离计算透明度
                    alpha = 1.0f - Math.abs(dY) / viewHolder.itemView.getHeight();
                } else if (orientation == LinearLayoutManager.VERTICAL) {
                    // 垂直布局按水平滑动距离计算透明度
                    alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
                }
            }

            viewHolder.itemView.setAlpha(alpha);
        }

        // super applies the dX/dY translation that actually moves the row; the alpha set above
        // only adds the fade.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * 拖拽移动到目标条目时调用, 由moveListener决定是否移动
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        //原始位置和目标位置是否是一样的ViewHolder类型
        if (viewHolder.getItemViewType() != target.getItemViewType() || moveListener == null) {
            // A move is refused when the two view types differ or no move listener is set.
            // Otherwise the listener's return value decides.
            return false;
        }
        // A true return tells ItemTouchHelper the row now sits at the target's position; both
        // positions are read before the adapter changes, e.g. dragging row 2 over row 3 passes (2,
        // 3).
        return moveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    /**
     * 滑动删除的时候调用的方法。
     *
     * @param direction  删除的方向
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Reports the position the row had when the swipe completed; with no listener the swipe is
        // not reported anywhere.
        if (moveListener != null) {
            moveListener.onItemDismiss(viewHolder.getAdapterPosition());
        }
    }

    /**
     * 当选中或者长按的时候触发的方法
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // super runs first and the listener is told afterwards; viewHolder can be null when the
        // state goes back to idle.
        super.onSelectedChanged(viewHolder, actionState);

        if (swipeListener != null) {
            swipeListener.onSelectedChanged(viewHolder, actionState);
        }
    }

    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        // A row must be dragged over half of another row's size before that row counts as a drop
        // target, and chooseDropTarget below reuses the same 0.5 to locate a target's midpoint.
        return 0.5f;
    }

    /**
     * 父类没有找到目标时, 按垂直移动方向在候选条目中选出越过阈值最多的一个。
     *
     * @param viewHolder    ViewHolder
     * @param dropTargets   候选的Target
     * @param curX          当前ViewHolder的X轴游标
     * @param curY          当前ViewHolder的Y轴游标
     * @return 选中的目标, 没有则为null
     */
    @Override
    public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder viewHolder, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
        final RecyclerView.ViewHolder target = super.chooseDropTarget(viewHolder, dropTargets, curX, curY);
        // The vertical fallback runs only when super found nothing; otherwise super's choice is
        // returned unchanged.
        if (target == null) {
            int bottom = curY + viewHolder.itemView.getHeight();
            RecyclerView.ViewHolder winner = null;
            int winnerScore = -1;
            // dy is the drag offset from the row's laid-out top: negative means moving up and
            // positive means moving down. At zero neither branch runs and the result is null.
            int dy = curY - viewHolder.itemView.getTop();
            final int dropTargetsSize = dropTargets.size();
            for (int i = 0; i < dropTargetsSize; i++) {
                final RecyclerView.ViewHolder curTarget = dropTargets.get(i);
                if (dy < 0) { // to check if the direction upwards
                    // up is how far the target's midpoint lies below the dragged row's current
                    // top, e.g. target top 100 and height 80 give a midpoint of 140, and curY 120
                    // gives up = 20. The target must also sit above the dragged row.
                    int up = (int) ((curTarget.itemView.getTop() + curTarget.itemView.getHeight() * getMoveThreshold(curTarget)) - curY);
                    if (up > 0 && curTarget.itemView.getTop() < viewHolder.itemView.getTop()) {
                        final int score = Math.abs(up);
                        // winnerScore starts at -1 and the comparison is strict, so the target
                        // with the largest overlap past its midpoint wins and the first one is
                        // kept among equal scores.
                        if (score > winnerScore) {
                            winnerScore = score;
                            winner = curTarget;
                        }
                    }
                }
                if (dy > 0) { // to check if the direction is downwards
                    // down turns negative once the dragged row's bottom passes the target's
                    // midpoint, e.g. target bottom 300 and height 80 give a midpoint of 260, and a
                    // dragged bottom of 275 gives down = -15 and a score of 15.
                    int down = (int) ((curTarget.itemView.getBottom() - curTarget.itemView.getHeight() * getMoveThreshold(curTarget)) - bottom);
                    if (down < 0 && curTarget.itemView.getBottom() > viewHolder.itemView.getBottom()) {
                        final int score = Math.abs(down);
                        if (score > winnerScore) {
                            winnerScore = score;
                            winner = curTarget;
                        }
                    }
                }
            }
            // null when no candidate was crossed past its midpoint, which includes an empty
            // dropTargets list.
            return winner;
        }
        return target;
    }
}
