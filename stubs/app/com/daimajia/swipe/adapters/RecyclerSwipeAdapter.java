/*
 * STAND-IN for com.daimajia.swipe.adapters.RecyclerSwipeAdapter (the AndroidSwipeLayout library is
 * not available to this build). Written from its caller adapter/SwipeableDocumentAdapter: a
 * RecyclerView.Adapter whose rows hold a SwipeLayout found by getSwipeLayoutResourceId. A row that
 * is recycled is closed, so an open row never shows up open for another item.
 */
package com.daimajia.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The id of the SwipeLayout in the row at this position.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        View view = holder.itemView.findViewById(getSwipeLayoutResourceId(holder.getLayoutPosition()));
        if (view instanceof SwipeLayout) {
            ((SwipeLayout) view).close();
        }
    }
}
