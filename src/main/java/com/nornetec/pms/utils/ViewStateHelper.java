/*
 * Keeps up to four views (content, error, loading and empty) so that one is visible at a time and
 * the rest are GONE, selected by an int passed to setState. Any of the views may be null; null
 * views are skipped, so a screen with no empty view can use the three-view constructor. No
 * visibility is applied until setState is first called.
 */
package com.nornetec.pms.utils;

import android.view.View;

/**
 * 根据状态切换内容/错误/加载/空视图的显示
 */
public class ViewStateHelper {

    /**
     * These four values are the only ones setState's switch acts on. Any other int is stored but
     * leaves every view as it was.
     */
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_LOADING = 3;
    public static final int STATE_EMPTY = 4;

    private int viewState = STATE_SUCCESS;

    private View contentView;
    private View errorView;
    private View loadingView;
    private View emptyView;

    /**
     * Leaves emptyView null, so STATE_EMPTY hides the other three views and shows nothing.
     */
    public ViewStateHelper(View contentView, View errorView, View loadingView) {
        this.contentView = contentView;
        this.errorView = errorView;
        this.loadingView = loadingView;
    }

    public ViewStateHelper(View contentView, View errorView, View loadingView, View emptyView) {
        this.contentView = contentView;
        this.emptyView = emptyView;
        this.errorView = errorView;
        this.loadingView = loadingView;
    }

    /**
     * Returns the last value passed to setState, even one the switch ignored, or STATE_SUCCESS
     * before any call.
     */
    public int getState() {
        return viewState;
    }

    /**
     * Each case sets every non-null view explicitly, so the result does not depend on the previous
     * state. For example, setState(STATE_LOADING) after STATE_ERROR hides the error view and shows
     * the loading view. The state is stored before the switch, so getState reflects unknown values
     * too.
     */
    public void setState(int state) {
        viewState = state;
        switch (state) {
            case STATE_SUCCESS:
                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case STATE_ERROR:
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case STATE_LOADING:
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case STATE_EMPTY:
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
