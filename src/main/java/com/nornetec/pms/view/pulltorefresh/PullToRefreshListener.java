/*
 * Callbacks that PullToRefreshListView fires on a pull-down refresh and on reaching the end of the
 * list.
 */
package com.nornetec.pms.view.pulltorefresh;

public interface PullToRefreshListener {
    void onRefresh();

    void onLoadMore();
}
