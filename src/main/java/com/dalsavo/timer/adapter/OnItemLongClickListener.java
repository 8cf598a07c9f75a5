/*
 * Long-press callback; returning true consumes the press for that row.
 */
package com.dalsavo.timer.adapter;

import android.view.View;

public interface OnItemLongClickListener<T> {

    boolean onItemLongClick(View view, T item, int position);
}
