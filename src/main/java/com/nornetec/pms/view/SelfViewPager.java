/*
 * A ViewPager subclass with no extra behaviour; both constructors only call the superclass.
 */
package com.nornetec.pms.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The room-status page pager (declared in fragment_layout_room_status).
 */
public class SelfViewPager extends ViewPager {

    public SelfViewPager(Context context) {
        super(context);
    }

    public SelfViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
