/*
 * A SwipeRefreshLayout with a themed spinner color. Its pull-to-refresh can be switched off with
 * setCanRefresh, and it is also held back during gestures classed as horizontal.
 */
package com.nornetec.pms.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.nornetec.pms.R;

public class QSwipeRefreshLayout extends SwipeRefreshLayout {

    private boolean canRefresh = true;
    private boolean isHScroll = false;

    public QSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public QSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeColors(getResources().getColor(R.color.switch_refresh_layout_color));
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    /**
     * Reporting that the child can still scroll up stops the refresh gesture. A refresh therefore
     * needs canRefresh and a gesture not classed horizontal; an undecided gesture (-1) also
     * passes.
     */
    @Override
    public boolean canChildScrollUp() {
        if (canRefresh && RoomStatusDispatchLayout.SCROLL_FLAG != 0) {
            return super.canChildScrollUp();
        } else {
            return true;
        }
    }

    public void setHScroll(boolean isHScroll) {
        this.isHScroll = isHScroll;
    }
}
