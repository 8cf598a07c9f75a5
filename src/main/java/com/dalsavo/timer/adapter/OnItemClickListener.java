/*
 * Click callback given the view, its row's item and position.
 */
package com.dalsavo.timer.adapter;

import android.view.View;

public interface OnItemClickListener<T> {

    void onItemClick(View view, T item, int position);
}
