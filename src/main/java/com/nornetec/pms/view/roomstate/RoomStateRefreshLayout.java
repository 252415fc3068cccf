/*
 * Hosts the room-state table in a swipe-to-refresh container whose refresh gesture depends on the
 * linked control layout's scroll state.
 */
package com.nornetec.pms.view.roomstate;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class RoomStateRefreshLayout extends SwipeRefreshLayout {

    private RoomStateControlLayout controlLayout;

    public RoomStateRefreshLayout(Context context) {
        this(context, null);
    }

    public RoomStateRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setControlLayout(RoomStateControlLayout controlLayout) {
        this.controlLayout = controlLayout;
    }

    @Override
    public boolean canChildScrollUp() {
        // The default check decides only when no control layout is linked, or when the linked one
        // is at scroll Y zero or less with a negative scroll mode; in every other state the child
        // counts as able to scroll up, which blocks the refresh.
        if (controlLayout == null || (controlLayout.getScrollYValue() <= 0 && controlLayout.getScrollMode() < 0)) {
            return super.canChildScrollUp();
        } else {
            return true;
        }
    }
}
