/*
 * Recycler view holder base that passes a tap on the item view to an optional listener, together
 * with the item's current adapter position.
 */
package com.alvetor.starterrecylerview.bo;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Each holder makes its whole item view clickable and forwards clicks to its adapter's listener.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private OnItemClickListener mItemClickListener;

    /**
     * Set per holder; BaseRecyclerAdapter sets it once when the holder is created.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (null != mItemClickListener)
        {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the adapter is
            // changing, so listeners can receive -1.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(View v, int position);
    }
}
