/*
 * Combines a swipe-to-refresh container with a vertical RecyclerView that it builds itself, plus a
 * footer view used for loading more items. A pull gesture is forwarded to the listener's
 * onRefresh. When scrolling stops with the last item in view, onLoadMore is called, gated by the
 * canLoadMore, isLoadingMore and loadErrorMode flags. The host reports results back through
 * setLoadMoreError, setLoadMoreDefault and setCanLoadMore, which reset those flags and switch the
 * footer between its progress and error parts.
 */
package com.nornetec.pms.view.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.nornetec.pms.R;

/**
 * 下拉头 和 RecyclerView 组合
 */
public class PullToRefreshView extends SwipeRefreshLayout {

    private RecyclerView recyclerView;
    private BasePullToRefreshAdapter adapter;
    private View loadMoreView;
    private View customLoadMoreView;
    private View loadErrorView;
    private View progressLoadMore;
    /**
     * Set as soon as onLoadMore is fired so that later scroll stops cannot fire it again; cleared
     * by setLoadMoreDefault or setCanLoadMore(false).
     */
    private boolean isLoadingMore = false;
    /**
     * While true, scroll-triggered loading is suppressed, so the only way to retry is tapping the
     * error view.
     */
    private boolean loadErrorMode = false;
    /**
     * Starts false, so no load-more fires until setCanLoadMore(true) is called.
     */
    private boolean canLoadMore;
    private PullToRefreshListener pullToRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //构造 recycleView
        recyclerView = new RecyclerView(context);

        //设置布局
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        //添加 View
        addView(recyclerView);

        // Inflated without a parent; it reaches the list only if setAdapter gives it to the
        // adapter. Its content stays hidden until setCanLoadMore(true).
        loadMoreView = LayoutInflater.from(context).inflate(R.layout.bottom_progressbar, null);
        customLoadMoreView = loadMoreView.findViewById(R.id.load_more_content);
        loadErrorView = loadMoreView.findViewById(R.id.tv_load_more_error);
        progressLoadMore = loadMoreView.findViewById(R.id.layout_load_more_progress);
        customLoadMoreView.setVisibility(GONE);

        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pullToRefreshListener != null) {
                    pullToRefreshListener.onRefresh();
                }
            }
        });

        // Resets the footer and clears both flags, then requests the next page and marks loading
        // again, so a scroll stop during the retry does not send a duplicate request.
        loadErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pullToRefreshListener != null) {
                    setLoadMoreDefault();
                    pullToRefreshListener.onLoadMore();
                    isLoadingMore = true;
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int mVisibleItemCount = layoutManager.getChildCount();
                int mTotalItemCount = layoutManager.getItemCount();
                int mFirstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                // Fires when the first visible position has reached total minus laid-out children,
                // so the tail is on screen. With 20 items and 5 children, a first position of 15
                // or more triggers it. This is checked only on scroll state changes, not on every
                // scrolled pixel.
                if (canLoadMore && !isLoadingMore
                        && (mTotalItemCount - mVisibleItemCount) <= mFirstVisibleItem
                        && !loadErrorMode) {
                    if (pullToRefreshListener != null) {
                        pullToRefreshListener.onLoadMore();
                        isLoadingMore = true;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void setPullToRefreshListener(PullToRefreshListener pullToRefreshListener) {
        this.pullToRefreshListener = pullToRefreshListener;
    }

    /**
     * 设置adapter
     *
     * @param adapter
     */
    public void setAdapter(BasePullToRefreshAdapter adapter) {
        // The built-in footer is handed over only when the adapter has no footer of its own, so a
        // custom one is kept.
        recyclerView.setAdapter(adapter);
        this.adapter = adapter;

        //设置loadmoreView
        if (adapter.getLoadMoreView() == null) {
            adapter.setLoadMoreViewHolder(loadMoreView);
        }
    }

    /**
     * 更新loadmore UI 为 加载失败
     */
    public void setLoadMoreError() {
        // Leaves isLoadingMore untouched; loadErrorMode alone blocks scroll-triggered loading
        // until a tap or setLoadMoreDefault.
        loadErrorMode = true;
        progressLoadMore.setVisibility(GONE);
        loadErrorView.setVisibility(VISIBLE);
    }

    /**
     * 更新loadmore UI 为默认情况
     */
    public void setLoadMoreDefault() {
        loadErrorMode = false;
        isLoadingMore = false;

        progressLoadMore.setVisibility(VISIBLE);
        loadErrorView.setVisibility(GONE);
    }

    /**
     * 设置是否可以加载更多
     */
    public void setCanLoadMore(boolean canLoadMore) {
        // Turning this off acts as the end-of-data signal: it stops the refresh spinner, clears
        // the in-flight flag and hides the footer content. Turning it on shows the footer in its
        // progress state.
        this.canLoadMore = canLoadMore;
        if (!canLoadMore) {
            setRefreshing(false);
            isLoadingMore = false;
            customLoadMoreView.setVisibility(GONE);
        } else {
            customLoadMoreView.setVisibility(VISIBLE);
            progressLoadMore.setVisibility(VISIBLE);
            loadErrorView.setVisibility(GONE);
        }
    }
}
