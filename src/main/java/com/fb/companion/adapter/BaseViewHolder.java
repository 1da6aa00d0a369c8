/*
 * Base holder whose hooks BaseListAdapter calls with the item at the holder's position. Each hook
 * does nothing unless a subclass overrides it.
 */
package com.fb.companion.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

abstract public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }


    public View findView(int id) {
        return itemView.findViewById(id);
    }

    public void onAttach(T item) {

    }

    public void onDetach(T item) {

    }

    public void onRecycle(T item) {

    }

    public void bind(T item) {

    }
}
