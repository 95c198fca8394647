/*
 * Contract for a RecyclerView adapter: handle swipes and moves, and report which rows swipe.
 */
package com.zendedor.promodoro.Helper;

import android.support.v7.widget.RecyclerView;

public interface ItemTouchHelperAdapter {

    void onItemSwiped(RecyclerView.ViewHolder viewHolder);

    void onItemMove(int fromPosition, int toPosition);

    boolean isSwipeable(final RecyclerView.ViewHolder viewHolder);
}
