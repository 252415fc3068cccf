/*
 * A NestedScrollView that takes part in a gesture only when RoomStatusDispatchLayout has not
 * classed it as horizontal. In both dispatchTouchEvent and onTouchEvent, a horizontal move is
 * dropped before the default handling. On down, on undecided moves and on every other action, the
 * intercept block is lifted on this view and its parent so an ancestor can still claim the
 * gesture. Vertical moves go through the default NestedScrollView handling.
 */
package com.nornetec.pms.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SelfNestedScrollView extends NestedScrollView{
    /**
     * This field is static, so setCouldScroll on one instance changes the value for all of them.
     */
    private static boolean couldScroll = true;
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCouldScroll(boolean couldScroll) {
        SelfNestedScrollView.couldScroll = couldScroll;
        getParent().requestDisallowInterceptTouchEvent(couldScroll);
    }

    public SelfNestedScrollView(Context context) {
        this(context, null);
    }

    public SelfNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean onTouchEvent = false;
        // getAction() is compared without masking, so pointer actions never equal DOWN or MOVE and
        // fall to the default branch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchEvent = super.onTouchEvent(ev);
                requestDisallowInterceptTouchEvent(false);
                // Calling this on the view itself reaches the parent only when the view's own flag
                // changes, so the parent is also told directly.
                getParent().requestDisallowInterceptTouchEvent(false);
                return onTouchEvent;
            case MotionEvent.ACTION_MOVE:
                if (RoomStatusDispatchLayout.SCROLL_FLAG == 0) {
                    requestDisallowInterceptTouchEvent(false);
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // Returning false without calling super leaves the horizontal move unhandled
                    // here, so this view does not scroll with it.
                    return false;
                } else if (RoomStatusDispatchLayout.SCROLL_FLAG == -1) {
                    requestDisallowInterceptTouchEvent(false);
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                requestDisallowInterceptTouchEvent(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        onTouchEvent = super.onTouchEvent(ev);
        return onTouchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchTouchEvent = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dispatchTouchEvent = super.dispatchTouchEvent(ev);
                getParent().requestDisallowInterceptTouchEvent(false);
                requestDisallowInterceptTouchEvent(false);

                break;
            case MotionEvent.ACTION_MOVE:
                //用于判读是水平移动还是竖直移动
                if (RoomStatusDispatchLayout.SCROLL_FLAG == 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    requestDisallowInterceptTouchEvent(false);
                    // Horizontal moves are not passed to children at all, and false is returned.
                    dispatchTouchEvent = false;
                    break;
                } else if (RoomStatusDispatchLayout.SCROLL_FLAG == -1) {
                    requestDisallowInterceptTouchEvent(false);
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // 非水平滑动时继续交给默认分发
            default:
                dispatchTouchEvent = super.dispatchTouchEvent(ev);
                break;
        }
        return dispatchTouchEvent;
    }
}
