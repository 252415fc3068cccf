/*
 * Holds the row view only; BaseRecyclerViewAdapter creates one per inflated row.
 */
package com.nornetec.pms.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of BaseRecyclerViewAdapter.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
