package com.alvetor.starterrecylerview.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvetor.starterrecylerview.bo.BaseViewHolder;

import java.util.List;

/**
 * Keeps the caller's list by reference. If the list is changed from outside, the adapter must be
 * notified.
 */
public abstract class BaseRecyclerAdapter<TDataType, ViewHolder extends BaseViewHolder> extends RecyclerView.Adapter<ViewHolder> {

    protected List<TDataType> dataList;

    private BaseViewHolder.OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter(List<TDataType> data) {
        dataList = data;
    }

    /**
     * Sends creation to subclasses, so each of them only supplies its own holder type, and gives
     * the holder this adapter's click listener.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder holder = onCreateBaseViewHolder(viewGroup, viewType);
        holder.setOnItemClickListener(itemClickListener);
        return holder;
    }

    protected abstract ViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType);

    /**
     * A null list fails here. Pass an empty list instead.
     */
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public List<TDataType> getItemList() {
        return dataList;
    }

    public TDataType getItemAtIndex(int index){
        return dataList.get(index);
    }

    /**
     * Swaps the list and redraws every row, because no finer change set is known.
     */
    public void updateItemList(List<TDataType> items){
        this.dataList = items;
        notifyDataSetChanged();
    }

    /**
     * The listener reaches only the holders created after this call, so it is set before the
     * adapter is attached.
     */
    public void setOnItemClickListener(BaseViewHolder.OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
