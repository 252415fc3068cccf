/*
 * A FrameLayout that watches every touch passing through it. Once the finger passes the touch
 * slop, it classes the gesture as horizontal or vertical and publishes the result in the static
 * SCROLL_FLAG before handing the event on to its children. QSwipeRefreshLayout and
 * SelfNestedScrollView read that flag to decide whether to refresh, scroll or let the event go.
 * The three setters only keep references, and within this class only the fragment is read back.
 */
package com.nornetec.pms.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.nornetec.pms.activity.roomstatus.RoomStatusItemFragment;

public class RoomStatusDispatchLayout extends FrameLayout {

    public RoomStatusDispatchLayout(Context context) {
        this(context, null);
    }

    public RoomStatusDispatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        minScroll = vc.getScaledTouchSlop();
    }

    public void setRefreshLayout(QSwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void setCoordinatorLayout(SelfCoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    public void setFragment(RoomStatusItemFragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    private float downX;
    private float downY;
    /**
     * Shared by every instance and read by QSwipeRefreshLayout and SelfNestedScrollView. -1 means
     * undecided, 0 horizontal, 1 vertical. Reset on each down and on up or cancel; a second
     * finger going down or up keeps it.
     */
    public static int SCROLL_FLAG = -1;
    private boolean hasSet = false;

    int num = 0;
    private SelfCoordinatorLayout coordinatorLayout;
    private QSwipeRefreshLayout refreshLayout;
    private RoomStatusItemFragment fragment;
    private int minScroll;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                num++;
                SCROLL_FLAG = -1;
                hasSet = false;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 每次按下后只判定一次滑动方向：0 水平，1 竖直
                if (!hasSet) {
                    // Horizontal is tested first, so a move past the slop on both axes counts as
                    // horizontal. With a slop of 8 px, dx 10 and dy 12 give 0.
                    if (Math.abs(downX - ev.getX()) >= minScroll) {
                        hasSet = true;
                        SCROLL_FLAG = 0;
                        break;
                    } else if (Math.abs(downY - ev.getY()) >= minScroll) {
                        hasSet = true;
                        SCROLL_FLAG = 1;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            default:
                SCROLL_FLAG = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Claiming every event that reaches it keeps this layout the target of the whole gesture, so
     * dispatchTouchEvent sees the moves even when no child takes the down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
