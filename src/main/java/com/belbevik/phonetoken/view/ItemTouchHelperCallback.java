/*
 * ItemTouchHelper callback that allows vertical drags and no swipes, and passes each step of a
 * drag to the given ItemTouchHelperInter as a from/to pair of adapter positions.
 */
package com.belbevik.phonetoken.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets rows be dragged up and down after a long press and reports each move.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperInter inter;

    public ItemTouchHelperCallback(ItemTouchHelperInter inter) {
        this.inter = inter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Swipe flags are 0, so the helper never calls onSwiped.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Called once per neighbouring step, so dragging row 2 to the top reports (2, 1) and then
        // (1, 0). Returning true tells the helper the move was accepted.
        inter.onItemChange(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
