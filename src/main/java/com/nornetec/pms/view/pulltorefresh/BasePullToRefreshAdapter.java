/*
 * A RecyclerView adapter that lays out its rows as head rows, then the subclass's data rows, then
 * one optional load-more row. It maps adapter positions to data indexes, so subclasses work only
 * with data indexes. Subclasses supply counts, types, holders and binding through the abstract
 * methods, and the load-more row hosts a view the caller passes in. Data rows get a click listener
 * that reports the data index to the ListItemClickListener. Several RecyclerView hooks are
 * declared final and only call the superclass.
 */
package com.nornetec.pms.view.pulltorefresh;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public abstract class BasePullToRefreshAdapter<VH extends RecyclerView.ViewHolder> extends BaseRecycleAdapter {

    private ListItemClickListener listItemClickListener;
    private View loadMoreView;

    /**
     * onCreateViewHolder sends types 1 and 2 to the load-more and head branches, so getItemType
     * must return other values for data rows.
     */
    public final int LOAD_MORE_VIEW = 1;
    public final int HEAD_VIEW = 2;
    public final int DEFAULT_VIEW = 0;

    /**
     * The head row count stays 0 until setHeadSize is called; bottomViewSize becomes 1 once a
     * load-more view is set.
     */
    private int headViewSize = 0;
    private int bottomViewSize = 0;
    private ArrayList<RecyclerView.ViewHolder> headList = new ArrayList<>();
    private ArrayList<RecyclerView.ViewHolder> bottomList = new ArrayList<>();


    @Override
    public final int getItemCount() {
        // For example, 2 head rows, 5 data items and a load-more view give 8 rows.
        return getAdapterItemCount() + headViewSize + bottomViewSize;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    @Override
    public final int getItemViewType(int position) {
        // Continuing that example, positions 0 and 1 are HEAD_VIEW, positions 2 to 6 are data
        // indexes 0 to 4, and position 7 is LOAD_MORE_VIEW. Every head row shares one type, so
        // getHeadView cannot tell them apart by type.
        if (position < headViewSize) {
            return HEAD_VIEW;
        } else if (position >= getAdapterItemCount() + headViewSize) {
            return LOAD_MORE_VIEW;
        } else {
            return getItemType(position - headViewSize);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= headViewSize && position < headViewSize + getAdapterItemCount()) {
            setItemHolderData(holder, position - headViewSize);
            // The tag carries the data index, which MyClickListener unboxes on click; a new
            // listener is set on every bind.
            holder.itemView.setTag(position - headViewSize);
            holder.itemView.setOnClickListener(new MyClickListener());
        } else if (position < headViewSize) {
            // For head rows the adapter position equals the head index, so it is passed unchanged.
            setHeadHolderData(holder, position);
        } else if (loadMoreView.getParent() != holder.itemView) {
            // The load-more row shows loadMoreView as it was passed, moved into this holder's frame.
            if (loadMoreView.getParent() != null) {
                ((ViewGroup) loadMoreView.getParent()).removeView(loadMoreView);
            }
            ((ViewGroup) holder.itemView).addView(loadMoreView);
        }
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (listItemClickListener != null) {
                listItemClickListener.OnItemClick(position);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOAD_MORE_VIEW) {
            // Each load-more holder gets its own frame, as RecyclerView may hold two at once (e.g.
            // while a change animates); onBindViewHolder puts loadMoreView in the one bound last.
            return new LoadmoreViewHolder(new FrameLayout(parent.getContext()));
        } else if (viewType == HEAD_VIEW) {
            return getHeadView(viewType);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    /**
     * Enables the load-more row. The view must not be null, since onBindViewHolder calls getParent
     * on it for every load-more bind.
     */
    public void setLoadMoreViewHolder(View loadmoreView) {
        this.loadMoreView = loadmoreView;
        bottomViewSize = 1;
    }

    /**
     * Positions below this count are routed to getHeadView and setHeadHolderData, so it must match
     * the head rows those can serve.
     */
    public void setHeadSize(int headSize) {
        this.headViewSize = headSize;
    }

    public View getLoadMoreView() {
        return loadMoreView;
    }

    public void setOnItemClickListener(ListItemClickListener clickListener) {
        this.listItemClickListener = clickListener;
    }

    @Override
    public final void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public final boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public final void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public final void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public abstract int getHeadViewType(int position);

    public abstract int getBottomViewType(int position);

    public abstract RecyclerView.ViewHolder getHeadView(int viewType);

    public abstract void setHeadHolderData(RecyclerView.ViewHolder holder, int position);

    public abstract void setItemHolderData(RecyclerView.ViewHolder holder, int position);

    /**
     * Counts data rows only, without head or load-more rows.
     */
    public abstract int getAdapterItemCount();

    public abstract int getItemType(int position);

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    private static class LoadmoreViewHolder extends RecyclerView.ViewHolder {
        public LoadmoreViewHolder(View itemView) {
            super(itemView);
        }
    }
}
