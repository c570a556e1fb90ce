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

    public BaseRecyclerAdapter(List<TDataType> data) {
        dataList = data;
    }

    /**
     * Sends creation to subclasses, so each of them only supplies its own holder type.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return onCreateBaseViewHolder(viewGroup, i);
    }

    protected abstract ViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i);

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
     * The listener is static on BaseViewHolder. Setting it here replaces it for every adapter that
     * uses BaseViewHolder.
     */
    public void setOnItemClickListener(BaseViewHolder.OnItemClickListener listener) {
        BaseViewHolder.setOnItemClickListener(listener);
    }
}
