/*
 * A SwipeRefreshLayout around a ListView it builds itself, with a footer that shows either a
 * progress view or a tappable error text. Pulling down calls onRefresh. Scrolling to the last row
 * while load-more is on calls onLoadMore once; isLoadingMore then blocks further calls until
 * setToDefault, setAdapter or setCanLoadMore(false) clears it. After setLoadMoreError, automatic
 * loading stays off until the error text is tapped, since only that tap clears loadErrorMode.
 */
package com.nornetec.pms.view.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nornetec.pms.R;
import com.nornetec.pms.utils.QTools;

public class PullToRefreshListView extends SwipeRefreshLayout {// 下拉刷新、上拉加载更多的列表

    private PullToRefreshListener listener;// 下拉刷新，上拉加载

    private boolean isLoadingMore = false;
    private boolean loadErrorMode = false;

    private boolean canLoadMore;

    private ListView mListView;
    private View progressLoadMore;
    private final View customLoadMoreView;
    private View tvLoadMoreError;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeColors(getResources().getColor(R.color.switch_refresh_layout_color));
        mListView = new ListView(context);
        mListView.setDividerHeight(QTools.dip2px(context,0.5f));
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The condition holds once the last row is visible. With 20 rows plus the footer
                // (21 in total), 8 visible and the first at 13, 21 - 8 = 13 <= 13. listener is not
                // checked for null here, so it must be set before load-more is enabled.
                if (canLoadMore && !isLoadingMore && (totalItemCount - visibleItemCount) <= firstVisibleItem && !loadErrorMode) {
                    progressLoadMore.setVisibility(View.VISIBLE);
                    tvLoadMoreError.setVisibility(View.GONE);
                    listener.onLoadMore();
                    isLoadingMore = true;
                }
            }
        });
        addView(mListView);
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        // The footer is inflated without a parent, so it takes its width and height from the
        // params set on the next line.
        customLoadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_progressbar, null);
        customLoadMoreView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        progressLoadMore = customLoadMoreView.findViewById(R.id.layout_load_more_progress);
        tvLoadMoreError = customLoadMoreView.findViewById(R.id.tv_load_more_error);
        // On a retry tap, and only when a listener is set, this clears error mode, starts a new
        // load and swaps the footer back to the progress view.
        tvLoadMoreError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    loadErrorMode = false;
                    listener.onLoadMore();
                    isLoadingMore = true;
                    progressLoadMore.setVisibility(View.VISIBLE);
                    tvLoadMoreError.setVisibility(View.GONE);
                }
            }
        });
        // This runs after both footer views are looked up, because setToDefault changes their
        // visibility.
        setToDefault();
        // The footer is added here in the constructor, ahead of any setAdapter call, and stays
        // hidden until setCanLoadMore(true).
        mListView.addFooterView(customLoadMoreView);
        customLoadMoreView.setVisibility(View.GONE);
    }

    public int getHeadViewCount() {
        return mListView.getHeaderViewsCount();
    }

    /**
     * The height is in pixels and replaces the 0.5 dp default set in the constructor.
     */
    public void setDeviceLineHeight(int height) {
        mListView.setDividerHeight(height);
    }

    /**
     * The footer shows while load-more is on. Turning it off also stops the refresh spinner and
     * hides both footer states.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        customLoadMoreView.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
        if (!canLoadMore) {
            setRefreshing(false);
            isLoadingMore = false;
            progressLoadMore.setVisibility(View.GONE);
            tvLoadMoreError.setVisibility(View.GONE);
        }
    }

    /**
     * A null adapter is ignored, but the loading and refreshing state are still reset.
     */
    public void setAdapter(ListAdapter adapter) {
        isLoadingMore = false;
        setRefreshing(false);
        if (adapter != null) {
            mListView.setAdapter(adapter);
        }
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * isLoadingMore stays set, and loadErrorMode now blocks onScroll until the error text is
     * tapped.
     */
    public void setLoadMoreError() {
        loadErrorMode = true;
        progressLoadMore.setVisibility(View.GONE);
        tvLoadMoreError.setVisibility(View.VISIBLE);
    }

    /**
     * Call this after a refresh or load finishes so the next scroll to the end may load again; it
     * leaves loadErrorMode unchanged.
     */
    public void setToDefault() {
        setRefreshing(false);
        isLoadingMore = false;
        progressLoadMore.setVisibility(View.GONE);
        tvLoadMoreError.setVisibility(View.GONE);
    }

    public void addHeadView(View view) {
        mListView.addHeaderView(view);
    }

}
