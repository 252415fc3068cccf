package com.nornetec.pms.view.pulltorefresh;

import android.support.v7.widget.RecyclerView;

/**
 * Common base of the pull-to-refresh adapters; declares nothing final so subclasses may
 * override and finalize any Adapter method.
 */
public abstract class BaseRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
