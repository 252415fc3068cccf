package com.nornetec.pms.view.roomstate;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Base of the room-state grid views. Subclasses lay out their own children and override
 * configChanged (calling super) to drop size-dependent state after a configuration change.
 */
public abstract class BaseStatusViewGroup extends ViewGroup {

    public BaseStatusViewGroup(Context context) {
        super(context);
    }

    public BaseStatusViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseStatusViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanged();
    }

    /** Called after a configuration change; asks for a new measure and layout. */
    public void configChanged() {
        requestLayout();
    }
}
