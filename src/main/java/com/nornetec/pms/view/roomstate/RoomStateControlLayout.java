/*
 * Shows a grid that scrolls on two axes, with a fixed header row across the top and a fixed header
 * column down the left. It is built from three children: a body, a top title strip that follows
 * horizontal scrolling and a left title strip that follows vertical scrolling. onMeasure derives a
 * shared cell size from the view width, and onLayout places the children around an empty top-left
 * corner cell. A touch is locked to one axis once it passes the touch slop; dragging moves the
 * offsets directly, and a release starts a Scroller fling that computeScroll replays frame by
 * frame. Drag and fling offsets are clamped and then passed to setScrollData, which forwards them
 * to the children. setAdapter must run before any touch is handled, and a tap on a header cell is
 * reported through RoomStateClickListener.onRoomClick.
 */
package com.nornetec.pms.view.roomstate;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.Toast;

import com.nornetec.pms.base.PMSApplication;

public class RoomStateControlLayout extends ViewGroup {
	/**
	 * 0 makes top header cells clickable and 1 makes left header cells clickable; the constructor
	 * starts it at 1, which equals MODE_HORIZONTAL, and setMode passes it on to the children and
	 * the adapter.
	 */
	private int mode;
	private Context mContext;
	private RoomStateLayout roomStateLayout;
	/**列表其余部分数据的view的size*/
	public static int mItemHeight;
	/**
	 * Static, so one cell size is shared by every instance and read by RoomStateItemView; the most
	 * recent onMeasure sets it.
	 */
	public static int mItemWidth;
	/**跟随竖直滑动的头布局*/
	private RoomStateTitleLayout verTitleLayout;
	/**跟随水平滑动的头布局*/
	private RoomStateTitleLayout horTitleLayout;
	/**竖直滚动的偏移量*/
	private int mScrollY=0;
	/**水平滚动的偏移量*/
	private int mScrollX=0;
	/**上一次的位置*/
	private int mOldX;
	private int mOldY;
	/**初始时的位置*/
	private int mDownX;
	private int mDownY;
	/**滚动操作的最小阈值*/
	private int mMinScroll;
	/**当前滚动模式：-1 未滚动，0 水平滚动，1 竖直滚动*/
	private int mScrollMode=-1;
	/**手指按下时所在的position*/
	private int mDownPositionY;
	private int mDownPositionX;
	/**手指按下时的pointer id*/
	private int mPointerId;
	/**竖直滚动的scroller*/
	private Scroller verScroller;
	/**水平滚动的scroller*/
	private Scroller horScroller;
	/**最大的滑动速度*/
	private int mMaxVelocity;
	/**竖直模式*/
	public static int MODE_VERTICAL=0;
	/**水平模式*/
	public static int MODE_HORIZONTAL=1;
	/**用于速度跟踪*/
	private VelocityTracker mVelocityTracker;
	
	/**数据源数据接口*/
	private RoomStateAdapter adapter;
	private TextPaint textPaint;
	/**上一次提示到头的时间*/
	private long lastNoticeTime=-1;
	/**
	 * Header cell under the finger at ACTION_DOWN: the Y field is a left-header row and the X
	 * field a top-header column, and each is -1 when the touch did not start on that header.
	 */
	private int roomDownPositionY;
	private int roomDownPositionX;

	/**
	 * View size from the last onMeasure, and -1 until then; onLayout uses these rather than its
	 * own bounds.
	 */
	public static int height=-1;
	public static int width=-1;
	/**
	 * Number of cells that fit across the height or width, plus two; set only when both sizes are
	 * non-zero.
	 */
	public static int mVerticalMax=-1;
	public static int mHorizontalMax=-1;
	
	/**
	 * Cell width over height: mItemWidth is mItemHeight times 1.3, truncated.
	 */
	public static float whScale=1.3f;
	
	
    public RoomStateControlLayout(Context context) {
        this(context, null);
    }

    public RoomStateControlLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	/**
	 * The children are created here, so setAdapter, setMode and setRoomStateClickListener can
	 * reach them right after construction.
	 */
	public RoomStateControlLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		this.mContext=context;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        textPaint = new TextPaint();
        textPaint.setTextSize(13 * context.getResources().getDisplayMetrics().density);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xff2da1ee);
        textPaint.setTextAlign(Paint.Align.CENTER);
        mMinScroll=configuration.getScaledTouchSlop();
        verScroller=new Scroller(mContext);
        horScroller=new Scroller(mContext);
        mMaxVelocity=ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity();
        this.mode=1;
        initView();
	}
	
	private void initView() {
		roomStateLayout=new RoomStateLayout(mContext);
		// MATCH_PARENT only affects measureChildren; each child's real bounds come from onLayout.
		addView(roomStateLayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		horTitleLayout=new RoomStateTitleLayout(mContext, 0);
		verTitleLayout=new RoomStateTitleLayout(mContext, 1);
		addView(horTitleLayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(verTitleLayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Skips layout while the bottom edge is 0. The body starts one cell right and one cell
		// down, the top strip fills the first row after the corner and the left strip fills the
		// first column below it, so the corner cell has no child and shows the dispatchDraw
		// background.
		if (b != 0) {
			roomStateLayout.layout(mItemWidth, mItemHeight, width, height);
			horTitleLayout.layout(mItemWidth, 0, width, mItemHeight);
			verTitleLayout.layout(0, mItemHeight, mItemWidth, height);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Cells are a tenth of the width in landscape and a sixth in portrait. For 1080x1920:
		// mItemHeight = 180, mItemWidth = (int)(180*1.3) = 234, mVerticalMax = 1920/180+2 = 12,
		// mHorizontalMax = 1080/234+2 = 6.
		height=MeasureSpec.getSize(heightMeasureSpec);
		width=MeasureSpec.getSize(widthMeasureSpec);
		if (width>height) {
			mItemHeight=width/10;
		}else {
			mItemHeight=width/6;
		}
		mItemWidth=(int) (mItemHeight*whScale);
		
		// With a zero size the cell size is 0 as well, so this guard keeps the divisions from
		// dividing by zero.
		if (height!=0 && width!=0) {
			mVerticalMax=(height/mItemHeight)+2;
			mHorizontalMax=(width/mItemWidth)+2;
		}
		// setMeasuredDimension replaces whatever super.onMeasure set with the raw spec sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Fills the whole view first; this fill is what shows through the empty corner cell.
		canvas.drawColor(0xfff1f8fc);
		super.dispatchDraw(canvas);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Without an adapter the event is not handled, so neither this view nor its children
		// receive touches.
		return adapter==null?false:super.dispatchTouchEvent(ev);
	}
	/**
	 * Takes the gesture from the children as soon as it moves more than the touch slop from the
	 * down point. Horizontal movement is tested first, so a move past the slop on both axes
	 * becomes a horizontal scroll. mOldX and mOldY start at the crossing point, so the slop
	 * distance is not applied as a jump.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result=false;
		int x=(int) ev.getX();
		int y=(int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new gesture starts with no axis chosen.
			mScrollMode=-1;
			mDownX=x;
			mDownY=y;
			result=super.onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x-mDownX)>mMinScroll && mScrollMode==-1) {
				mScrollMode=0;
				mOldX=x;
				mOldY=y;
				result=true;
			}else if (Math.abs(y-mDownY)>mMinScroll && mScrollMode==-1) {
				mScrollMode=1;
				mOldX=x;
				mOldY=y;
				result=true;
			}else {
				result=super.onInterceptTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			mScrollMode=-1;
			result=super.onInterceptTouchEvent(ev);
			break;
		default:
			result=super.onInterceptTouchEvent(ev);
			break;
		}
		return result;
	}
	
	/**
	 * ACTION_DOWN stops any fling and records where the finger landed, ACTION_MOVE scrolls along
	 * the chosen axis, and every other action ends the gesture with either a fling or a header
	 * tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x=0;
		int y=0;
		if (adapter==null) {
			return true;
		}
		x=(int) event.getX();
		y=(int) event.getY();
		// Every event, the down included, goes to the tracker, so the release velocity covers the
		// whole drag.
		acquireVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScrollMode=-1;
			// Touching the grid stops a running fling at its current offset.
			verScroller.forceFinished(true);
			horScroller.forceFinished(true);
			mPointerId=event.getPointerId(0);
			mDownX=x;
			mDownY=y;
			
			if (mDownX<=mItemWidth) {
				mDownPositionX=-1;
			}else {
				// Body column index, counting the scroll offset: with mScrollX=100, mDownX=400 and
				// mItemWidth=234 it is (100+400-234)/234 = 1; -1 marks the left header column.
				mDownPositionX=(mScrollX+mDownX-mItemWidth)/mItemWidth;
			}
			
			if (mDownY<=mItemHeight) {
				mDownPositionY=-1;
			}else {
				mDownPositionY=(mScrollY+mDownY-mItemHeight)/mItemHeight;
			}
			roomDownPositionX=-1;
			roomDownPositionY=-1;
			// Only a down on the top header row, right of the corner, sets a room column, and only
			// a down on the left header column, below the corner, sets a room row.
			if (mDownX>mItemWidth && mDownY<mItemHeight) {
				roomDownPositionX=(mScrollX+mDownX-mItemWidth)/mItemWidth;
			}
			
			if (mDownY>mItemHeight && mDownX<mItemWidth) {
				roomDownPositionY=(mScrollY+mDownY-mItemHeight)/mItemHeight;
			}
			break;
		// ACTION_DOWN and ACTION_MOVE have their own cases, so this branch receives ACTION_UP,
		// ACTION_CANCEL and every other action.
		default:
			// Velocity in pixels per second, capped at the platform's maximum fling speed.
			mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
			if (mScrollMode==0) {
				float xVelocity=mVelocityTracker.getXVelocity(mPointerId);
				// A release slower than 100 px/s on the scrolling axis leaves the switch here, so
				// no fling starts and the rest of this branch is not run for the event.
				if (Math.abs(xVelocity)<100) {
					break;
				}
				calculateScroller(xVelocity, 0);
			}else if (mScrollMode==1){
				float yVelocity=mVelocityTracker.getYVelocity(mPointerId);
				if (Math.abs(yVelocity)<100) {
					break;
				}
				calculateScroller(yVelocity, 1);
			}
			// Only a tap, meaning a release that never passed the slop, reaches the header click
			// check.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mScrollMode==-1) {
					int downX=-1;
					if (mDownX>mItemWidth) {
						downX=(mScrollX+mDownX-mItemWidth)/mItemWidth;
					}
					int downY=-1;
					if (mDownY>mItemHeight) {
						downY=(mScrollY+mDownY-mItemHeight)/mItemHeight;
					}
					
					if (clickListener!=null && mode==0) {
					}
					
					//房源点击
					int roomX=-1;
					int roomY=-1;
					if (mDownX>mItemWidth && mDownY<mItemHeight) {
						roomX=(mScrollX+mDownX-mItemWidth)/mItemWidth;
					}
					if (mDownY>mItemHeight && mDownX<mItemWidth) {
						roomY=(mScrollY+mDownY-mItemHeight)/mItemHeight;
					}
					// The indices are recomputed from the down point with the current offsets and
					// must match those from ACTION_DOWN. Mode 0 reports top header columns and
					// mode 1 left header rows, and only indices below the adapter's count are
					// reported, so taps on empty header space past the last cell are dropped.
					if (mode==0) {
						if ((roomDownPositionX!=-1) && (roomX!=-1) && 
								(roomDownPositionX==roomX)) {
							if (clickListener!=null && roomX<adapter.getHorizontalCount()) {
								clickListener.onRoomClick(roomX);
							}
						}
					}else if (mode==1) {
						if ((roomDownPositionY!=-1) && (roomY!=-1) && 
								(roomDownPositionY==roomY)) {
							if (clickListener!=null && roomY<adapter.getVerticalCount()) {
								clickListener.onRoomClick(roomY);
							}
						}
					}
					
				}
			}
			releaseVelocityTracker();
			// Clearing the axis lets the next gesture choose again.
			mScrollMode=-1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Makes the same axis choice as onInterceptTouchEvent, for gestures this view received
			// from their ACTION_DOWN.
			if (Math.abs(x-mDownX)>mMinScroll && mScrollMode==-1) {
				mScrollMode=0;
				mOldX=x;
				mOldY=y;
			}else if (Math.abs(y-mDownY)>mMinScroll && mScrollMode==-1) {
				mScrollMode=1;
				mOldX=x;
				mOldY=y;
			}
			if (mScrollMode==0) {
				// The step is old minus new: dragging left from x=500 to x=470 scrolls by +30,
				// bringing columns further right into view.
				calculateItemViewByScrollBy(mOldX-x, 0);
			}else if(mScrollMode==1){
				calculateItemViewByScrollBy(0, mOldY-y);
			}
			mOldX=x;
			mOldY=y;
			break;
		}
		return true;
	}
	
	
	/**
	 * Creates the tracker lazily; releaseVelocityTracker recycles it and nulls the field, so the
	 * next gesture obtains a fresh one.
	 */
	private void acquireVelocityTracker(MotionEvent event){
		if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
	}
    private void releaseVelocityTracker(){
    	if(mVelocityTracker != null){ 
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker=null;
        }
    }
    
	/**
	 * Advances a running fling, checking the horizontal scroller first while the other axis keeps
	 * its current offset. postInvalidate schedules another frame, so this repeats until the
	 * scroller finishes or calculateItemViewAuto stops it at an edge.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (horScroller.computeScrollOffset()) {
			calculateItemViewAuto(horScroller.getCurrX(), mScrollY);
			postInvalidate();
		}else if(verScroller.computeScrollOffset()){
			calculateItemViewAuto(mScrollX, verScroller.getCurrY());
			postInvalidate();
		}
	}
	
	/**mode为0时水平惯性滚动，否则竖直惯性滚动*/
	private void calculateScroller(float velocity, int mode) {
		// Here mode means the axis, not the field. The velocity is negated because a finger moving
		// right or down must lower the offset. In the increasing direction the fling may travel at
		// most |velocity| pixels, so mScrollX=300 with velocity -2000 gives a range of 300..2300.
		// In the decreasing direction the lower bound is the absolute position -|velocity|, and
		// calculateItemViewAuto clamps any negative result to 0.
		if (mode==0) {
			if (velocity>0) {
				horScroller.fling(mScrollX, mScrollY, -(int)velocity, 0, -(int)velocity, mScrollX+ (int)velocity, 0, 0);
			}else {
				horScroller.fling(mScrollX, mScrollY, -(int)velocity, 0, mScrollX, mScrollX-(int) velocity, 0, 0);
			}
		}else {
			if (velocity>0) {
				verScroller.fling(mScrollX, mScrollY, 0, -(int)velocity, 0, 0,-(int)velocity,mScrollY);
			}else {
				int end=mItemHeight*adapter.getVerticalCount()-height;
				verScroller.fling(mScrollX, mScrollY, 0, -(int)velocity, 0, 0, mScrollY, mScrollY-(int)velocity);
			}
		}
		postInvalidate();
	}
	
	/**
	 * The body is one cell narrower than the view, so the largest X offset is columns*mItemWidth -
	 * (width - mItemWidth); with 10 columns, mItemWidth=234 and width=1080 that is 2340-846 =
	 * 1494. Y is clamped the same way, using rows and mItemHeight.
	 */
	private void calculateItemViewByScrollBy(int x,int y){
		// When y is 0, reaching either end shows a toast, at most once every 2000 ms as measured
		// by PMSApplication's clock.
		if (y==0) {
			long noticeTime=PMSApplication.getCurrentTime().getTimeInMillis();
			if (((mScrollX+x)>=adapter.getHorizontalCount()*mItemWidth-width+mItemWidth || (mScrollX+x)<=0) && Math.abs(noticeTime-lastNoticeTime)>=2000) {
				lastNoticeTime=noticeTime;
				Toast.makeText(mContext, "到头啦！", Toast.LENGTH_SHORT).show();
			}
		}
		mScrollX=Math.min(mScrollX+x, adapter.getHorizontalCount()*mItemWidth-width+mItemWidth);
		mScrollX=Math.max(0, mScrollX);
		mScrollY=Math.min(mScrollY+y, adapter.getVerticalCount()*mItemHeight-height+mItemHeight);
		mScrollY=Math.max(0, mScrollY);
		
		// When all columns or rows fit inside the body area, the offset is pinned to 0.
		if (adapter.getHorizontalCount()*mItemWidth<=width-mItemWidth) {
			mScrollX=0;
		}
		if (adapter.getVerticalCount()*mItemHeight<height-mItemHeight) {
			mScrollY=0;
		}
		setScrollData(mScrollX, mScrollY);
	}
	
	/**
	 * Clamps a fling position to the same range as a drag and force-finishes the scroller that hit
	 * a bound, which ends computeScroll's loop for that scroller; (count+1)*cell - size is the
	 * same maximum used in calculateItemViewByScrollBy.
	 */
	private void calculateItemViewAuto(int x,int y){
		if ((x)<0) {
			x=0;
			horScroller.forceFinished(true);
		}
		
		if (y==0) {
			long noticeTime=PMSApplication.getCurrentTime().getTimeInMillis();
			if (((x)>=adapter.getHorizontalCount()*mItemWidth-width+mItemWidth || (x)<=0) && Math.abs(noticeTime-lastNoticeTime)>=2000) {
				lastNoticeTime=noticeTime;
				Toast.makeText(mContext, "到头啦！", Toast.LENGTH_SHORT).show();
			}
		}
		
		if (x>(adapter.getHorizontalCount()+1)*mItemWidth-width) {
			x=(adapter.getHorizontalCount()+1)*mItemWidth-width;
			horScroller.forceFinished(true);
		}
		if (y<0) {
			y=0;
			verScroller.forceFinished(true);
		}
		if (y>(adapter.getVerticalCount()+1)*mItemHeight-height) {
			y=(adapter.getVerticalCount()+1)*mItemHeight-height;
			verScroller.forceFinished(true);
		}
		
		if (adapter.getHorizontalCount()*mItemWidth<=width-mItemWidth) {
			x=0;
		}
		if (adapter.getVerticalCount()*mItemHeight<height-mItemHeight) {
			y=0;
		}
		setScrollData(x, y);
	}
	
	/**
	 * Stores the offsets and forwards them: the body gets both, the top strip only X and the left
	 * strip only Y, so each header stays fixed on its other axis. No clamping happens here; the
	 * callers do it.
	 */
	public void setScrollData(int x, int y) {
		this.mScrollX=x;
		this.mScrollY=y;
		if (roomStateLayout!=null) {
			roomStateLayout.calculateItemView(mScrollX, mScrollY);
		}
		if (horTitleLayout!=null) {
			horTitleLayout.calculateItemView(mScrollX, 0);
		}
		if (verTitleLayout!=null) {
			verTitleLayout.calculateItemView(0, mScrollY);
		}
	}
	/**
	 * True while mode is 1, the value the constructor sets.
	 */
	public boolean isDefault() {
		return mode==MODE_HORIZONTAL;
	}
	/**
	 * Resets all scrolling to the origin before switching, then has the adapter rebuild its data
	 * for the new mode; the children are reset with scrollTo, not setScrollData.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		mScrollX=mScrollY=0;
		if (roomStateLayout!=null) {
			roomStateLayout.scrollTo(0, 0);
			roomStateLayout.setMode(mode);
		}
		
		if (verTitleLayout!=null) {
			verTitleLayout.scrollTo(0, 0);
			verTitleLayout.setMode(mode);
		}
		
		if (horTitleLayout!=null) {
			horTitleLayout.scrollTo(0, 0);
			horTitleLayout.setMode(mode);
		}
		
		if (adapter!=null) {
			adapter.setMode(mode);
			adapter.dataChanged();
		}
		
	}
	
    /**
     * Expects a non-null adapter. The three children share it, it is given all four views, and
     * touches are ignored until this runs.
     */
    public void setAdapter(RoomStateAdapter adapter) {
        this.adapter = adapter;
        horTitleLayout.setAdapter(this.adapter);
        verTitleLayout.setAdapter(this.adapter);
        roomStateLayout.setAdapter(this.adapter);
        adapter.setViews(this, roomStateLayout, horTitleLayout, verTitleLayout);
    }
    
    public void setDataChanged(){
    	invalidate();
    }

	/**
	 * The body's vertical offset in pixels, kept here rather than in View.getScrollY.
	 */
	public int getScrollYValue() {
		return mScrollY;
	}

	/**
	 * -1 when no axis is chosen, 0 for horizontal and 1 for vertical.
	 */
	public int getScrollMode() {
		return mScrollMode;
	}
	
	/**
	 * onRoomClick gets a top header column index in mode 0 or a left header row index in mode 1;
	 * this class never calls onClick, but the listener is also handed to the body.
	 */
	public static interface RoomStateClickListener{
		public void onClick(int row,int column,int mode);
		public void onRoomClick(int position);
	}
	
    public void setRoomStateClickListener(RoomStateClickListener clickListener) {
		this.clickListener = clickListener;
		if (roomStateLayout!=null) {
			roomStateLayout.setRoomStateClickListener(clickListener);
		}
	}

	private RoomStateClickListener clickListener;

	public int getMode() {
		return mode;
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setScrollData(0, 0);
	}
}
