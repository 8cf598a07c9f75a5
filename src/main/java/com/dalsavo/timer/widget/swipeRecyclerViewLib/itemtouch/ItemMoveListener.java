package com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch;

/**
 * Returning false from onItemMove refuses the move. Positions are the getAdapterPosition() values of the holders.
 */
public interface ItemMoveListener {
    /**
     * 拖拽条目移动到目标位置时调用
     *
     * @param srcPosition  被拖拽的ItemView的position
     * @param targetPosition 目标的position
     * @return 返回适配器条目移动成功, 反之则无法移动
     */
    boolean onItemMove(int srcPosition, int targetPosition);

    /**
     * 滑动删除的时候调用的方法
     *
     * @param position ItemView的position
     */
    void onItemDismiss(int position);
}
