/*
 * Bridges RecyclerView's ItemTouchHelper to an ItemTouchHelperAdapter. The directions given to the
 * constructor fix which gestures are allowed. Each move reports the adapter positions of the
 * dragged row and its target, and each completed swipe hands over the view holder. Swipe
 * directions are withheld for any row the adapter refuses.
 */
package com.zendedor.promodoro.Helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Passes drag and swipe gestures on to an ItemTouchHelperAdapter.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.SimpleCallback {

    private ItemTouchHelperAdapter adapter;

    public ItemTouchHelperCallback(ItemTouchHelperAdapter adapter, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // True is returned whatever the adapter does, so ItemTouchHelper treats every move as
        // accepted.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemSwiped(viewHolder);
    }

    /**
     * Items the adapter does not allow to swipe get no swipe directions.
     */
    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!adapter.isSwipeable(viewHolder)) {
            // Zero means no direction, so this row cannot be swiped at all; other rows get the
            // directions given to the constructor.
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }
}
