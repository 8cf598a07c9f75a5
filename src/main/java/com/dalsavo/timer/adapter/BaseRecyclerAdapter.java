/*
 * Generic RecyclerView adapter over a list of items: onCreateViewHolder inflates the layout a
 * subclass picks for the view type and wraps it in an ItemHolder, and onBindViewHolder hands the
 * holder, position and item to the subclass's onBindItem. ItemHolder caches child views by id, so
 * repeated binds skip the lookup. Clicks go through one shared listener: bindItemClick stores the
 * row position in the view's tag, and the listener reads it back to find the item. putBound helps
 * subclasses that keep live references to bound controls keyed by row.
 */
package com.dalsavo.timer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class BaseRecyclerAdapter<Obj> extends RecyclerView.Adapter {

    protected Context context;
    /**
     * Stays null until setItems or getItems is called; getItemCount reports 0 for null.
     */
    private List<Obj> items;
    private OnItemClickListener<Obj> itemClickListener;
    private OnItemLongClickListener<Obj> itemLongClickListener;
    private OnItemTouchListener<Obj> itemTouchListener;
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The tag is the Integer stored by bindItemClick, so a tag of 3 passes
                // items.get(3) and 3.
                itemClickListener.onItemClick(v, items.get((Integer) v.getTag()), (Integer) v.getTag());
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                int pos = (Integer) v.getTag();
                // Returns the listener's answer, so true consumes the long press; with no listener
                // the press is not consumed.
                return itemLongClickListener.onItemLongClick(v, items.get(pos), pos);
            }
            return false;
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (itemTouchListener != null) {
                return itemTouchListener.onItemTouch(v, event);
            }
            return false;
        }
    };

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(createItemView(viewType));
    }

    // 绑定ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Goes through getItems so a null list becomes an empty one; position must be below its
        // size.
        onBindItem((ItemHolder)holder, position, getItems().get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets type 0 here; subclasses override this to choose between layouts.
        return super.getItemViewType(position);
    }

    // 创建ViewHolder
    private ItemHolder createHolder(View view) {
        return new ItemHolder(view);
    }

    // 创建View
    protected View createItemView(int viewType) {
        // Inflated without a parent, so the root's XML layout_ attributes are not turned into
        // layout params.
        return LayoutInflater.from(context).inflate(getItemLayout(viewType), null);
    }

    // 绑定每项
    protected abstract void onBindItem(ItemHolder holder, int position, @SuppressWarnings("unchecked") Obj item);

    // 由子类实现
    protected abstract int getItemLayout(int viewType);

    // 获取View
    protected <T extends View> T getView(ItemHolder holder, int id, Class<T> clazz) {
        return holder.findView(id, clazz);
    }

    @Override
    public int getItemCount() {

        return items == null ? 0 : items.size();
    }

    public void bindItemClick(int position, View v) {
        // Overwriting the tag on every bind keeps a recycled view reporting its current row, not
        // the one it showed before.
        v.setTag(position);
        v.setOnClickListener(clickListener);
    }

    /**
     * Keys a row's view by the position it shows now. A recycled row's view leaves the key of the
     * row it showed before, and that key is returned, or -1 when it had none.
     */
    protected static <V> int putBound(SparseArray<V> bound, int key, V view) {
        // SparseArray.indexOfValue compares by reference, so the same view object is found under
        // whichever key it holds. Example: with {2: viewA}, putBound(bound, 7, viewA) removes key
        // 2, stores key 7 and returns 2.
        int stale = bound.indexOfValue(view);
        int oldKey = stale >= 0 ? bound.keyAt(stale) : -1;
        if (stale >= 0) {
            bound.removeAt(stale);
        }
        bound.put(key, view);
        return oldKey;
    }

    protected class ItemHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private SparseArray<View> viewCache;

        public ItemHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            viewCache = new SparseArray<View>();
        }

        public <T extends View> T findView(int id, Class<T> clazz) {
            View v = null;
            if (null == (v = viewCache.get(id))) {
                v = rootView.findViewById(id);
                viewCache.put(id, v);
            }
            // The cast is unchecked and clazz only fixes T, so a wrong class fails where the
            // caller uses the result.
            return (T) v;
        }
    }

    public List<Obj> getItems() {
        // Creates and keeps an empty list so callers can add to it directly.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(List<Obj> items) {
        // Keeps the caller's list itself and does not notify the RecyclerView; callers must notify
        // after changing it.
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener<Obj> listener) {
        this.itemClickListener = listener;
    }
}
