/*
 * Reports when a RecyclerView comes to rest against its first or last item, calling onEdgeReached
 * only on the second idle stop in a row at the same edge. Each idle state change checks the first
 * and last attached child views, and the two flags remember which edge the previous stop touched.
 * Any stop elsewhere, or an empty list, clears both flags.
 */
package com.zaldevan.carapp.view.edge;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 封装的带Edge的滑动Listener，继承RecyclerView.OnScrollListener
 */
public abstract class EdgeScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Set when the previous idle stop was flush with the right end; a left-edge stop or a stop
     * elsewhere clears it.
     */
    private boolean rightEdgeSeen = false;

    private boolean leftEdgeSeen = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only idle transitions are counted, so dragging and flinging never change the flags.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int childCount = recyclerView.getChildCount();
            if (childCount > 0) {
                int endView = childCount - 1;
                View rightChild = recyclerView.getChildAt(endView);
                View leftChild = recyclerView.getChildAt(0);
                RecyclerView.ViewHolder rightHolder = recyclerView.getChildViewHolder(rightChild);
                RecyclerView.ViewHolder leftHolder = recyclerView.getChildViewHolder(leftChild);
                // 需连续两次停在同一边缘才回调
                if (rightHolder != null && rightHolder.getAdapterPosition() == recyclerView.getAdapter().getItemCount() - 1
                        && rightChild.getRight() == recyclerView.getWidth()) {
                    // The flag stays set after the callback, so every further idle stop at the
                    // right edge fires again. If the whole list fits on screen, both edges match
                    // and the right edge wins because it is tested first.
                    if (rightEdgeSeen) {
                        onEdgeReached(true);
                    } else {
                        rightEdgeSeen = true;
                        leftEdgeSeen = false;
                    }
                } else if (leftHolder != null && leftHolder.getAdapterPosition() == 0 && leftChild.getLeft() == 0) {
                    if (leftEdgeSeen) {
                        onEdgeReached(false);
                    } else {
                        leftEdgeSeen = true;
                        rightEdgeSeen = false;
                    }
                } else {
                    rightEdgeSeen = false;
                    leftEdgeSeen = false;
                }
            } else {
                rightEdgeSeen = false;
                leftEdgeSeen = false;
            }
        }
    }

    /**
     * 滑到边缘的回调
     */
    public abstract void onEdgeReached(boolean isRightEdge);

}
