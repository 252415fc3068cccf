/*
 * A CoordinatorLayout subclass that adds no behaviour of its own; its three constructors pass
 * straight to the superclass, and the two-argument one is the one layout inflation uses.
 */
package com.nornetec.pms.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

/**
 * The room-status coordinator (declared in fragment_layout_room_status).
 */
public class SelfCoordinatorLayout extends CoordinatorLayout {

    public SelfCoordinatorLayout(Context context) {
        super(context);
    }

    public SelfCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
