/*
 * Lets the user reorder a RecyclerView by long-press drag and delete rows by swiping. Each change
 * is made to the adapter's data list and then reported to the adapter. ItemTouchHelper calls
 * getMovementFlags to learn the allowed directions, onMove at each step of a drag and onSwiped
 * once a swipe completes. It calls onSelectedChanged and clearView to add and remove a gray
 * highlight.
 */
package com.cyneza.danao.recyevent;

import android.graphics.Color;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyneza.danao.adapter.SceneStepAdapter2;

import java.util.Collections;

public class RecyItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public static final String TAG = RecyItemTouchHelperCallback.class.getSimpleName();

    /**
     * Must be a SceneStepAdapter2, because onMove and onSwiped cast it to reach getDataList; any
     * other adapter type fails with a ClassCastException on the first drag or swipe.
     */
    private RecyclerView.Adapter mAdapter;

    public RecyItemTouchHelperCallback(RecyclerView.Adapter adapter) {
        super();
        mAdapter = adapter;
    }

    /**
     * 当Item被长按的时候是否可以拖动，默认是true。可以通过ItemTouchHelper的startDrag()启动
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * Item是否可以滑动，默认是true
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is vertical only, and swipe works toward either horizontal edge; START and END
        // follow the layout direction, so right-to-left layouts work too.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {

        final int fromPosition = srcViewHolder.getAdapterPosition();
        final int toPosition = targetViewHolder.getAdapterPosition();

        // Adjacent swaps slide the item one slot at a time and keep the others in order. For
        // example, with [A,B,C,D,E] and a move from 1 to 4, the swaps (1,2), (2,3), (3,4) give
        // [A,C,D,E,B].
        if (fromPosition < toPosition){
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(((SceneStepAdapter2)mAdapter).getDataList(), i, i + 1);
            }
        } else{
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(((SceneStepAdapter2)mAdapter).getDataList(), i, i - 1);
            }
        }
        mAdapter.notifyItemMoved(fromPosition, toPosition);
        // Returning true tells ItemTouchHelper the move happened, so it keeps tracking the dragged
        // view at its new position.
        return true;
    }

    /**
     * 滑动时删除adapter的item
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // A swipe in either direction removes the item at this position from the data list.
        final int position = viewHolder.getAdapterPosition();
        mAdapter.notifyItemRemoved(position);
        ((SceneStepAdapter2)mAdapter).getDataList().remove(position);
    }


    /**
     * 当选中Item时候会调用该方法，重写此方法可以实现选中时候的一些动画逻辑
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On the idle state ItemTouchHelper passes no view holder, so the highlight is applied
        // only while a drag or swipe is active.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 当手指松开的时候（拖拽完成的时候）调用
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Clears the drag highlight.
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
    }
}
