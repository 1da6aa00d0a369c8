/*
 * Keeps an ordered list of items for a RecyclerView and passes the view's bind, attach, detach and
 * recycle callbacks on to BaseViewHolder, giving each holder the item at its position. Items are
 * added or cleared here, and the view is told about a change only when the caller asks for it.
 * Every holder the view hands back must be a BaseViewHolder, because each callback casts to that
 * type.
 */
package com.fb.companion.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {
    private ArrayList<T> items = new ArrayList<T>();
    /**
     * Holds the attached RecyclerView from onAttachedToRecyclerView until
     * onDetachedFromRecyclerView, and is null otherwise.
     */
    private RecyclerView recyclerView = null;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null for any index outside the list. For example, -1 (RecyclerView.NO_POSITION) from
     * getAdapterPosition on a holder that has no current position gives null.
     */
    public T getItem(int i) {
        return items.size() > i && i >= 0 ? items.get(i) : null;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((BaseViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((BaseViewHolder) holder, i);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void attachHolder(BaseViewHolder holder) {
        holder.onAttach(getItem(holder.getAdapterPosition()));
    }

    /**
     * Unlike getItem, this reads the list directly, so a position out of range throws instead of
     * binding null.
     */
    public void bindHolder(BaseViewHolder holder, int i) {
        holder.bind(items.get(i));
    }

    public void addItem(T item, int index, boolean shouldNotify) {

        // An index below zero or past the end appends. With 3 items, index 7 or -2 becomes 3,
        // while index 3 is accepted as is and also appends.
        index = (index >= 0 && index <= getItemCount()) ? index : getItemCount();
        items.add(index, item);

        // When shouldNotify is false the view is not told about the insert, so the caller must
        // notify the adapter itself.
        if (shouldNotify) {
            notifyItemInserted(index);
        }

    }

    public void addItem(T item, boolean shouldNotify) {

        addItem(item, getItemCount(), shouldNotify);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    public void detachHolder(BaseViewHolder holder) {
        holder.onDetach(getItem(holder.getAdapterPosition()));
    }

    public void clearItems(boolean shouldNotify){
        items.clear();
        if(shouldNotify)
            notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((BaseViewHolder) holder);
    }

    public void recycleHolder(BaseViewHolder holder) {
        holder.onRecycle(getItem(holder.getAdapterPosition()));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((BaseViewHolder) holder);
    }

    /**
     * Always notifies with notifyDataSetChanged, unlike clearItems(false).
     */
    public void clear(){
        clearItems(true);
    }


}
