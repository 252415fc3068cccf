/*
 * Draws an indeterminate spinner: an arc that turns at a fixed angular speed while its sweep eases
 * between a short and a long span. Each onDraw measures the time since the last frame, advances
 * the start angle, lets calculateProgress update the sweep, draws the arc, and requests the next
 * frame while showView is true. onVisibilityChanged stops that loop through the handler one second
 * after the view goes GONE, and restarts it when the view is visible again.
 */
package com.nornetec.pms.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.nornetec.pms.R;
import com.nornetec.pms.utils.QTools;

public class QProgressbar extends View {
    private final int minLength = 20;// 进度圈最小的范围
    private final int maxLength = 300;

    private Paint paint;// 画笔
    private RectF rect;
    private int miniSize;// 进度条的边长
    private int padding;// 进度圈的padding
    private int paintWidth;// 画笔的宽度

    int stopNum = 0;
    private long lastTime = 0;
    private float progress;
    private float speed = 200;// 旋转速度（度/秒）
    private float length;// 进度圈段长
    private long stopGrowTimeMax = 180;// 只旋转、段长不变化的时间段
    private long stopGrowTime = 0;// 记录这个时间的值
    private double growTimeMax = stopGrowTimeMax + 310;// 段长由最小到最大（或反向）转变的时间段
    private double growTime;// 记录该时间段的值
    private boolean addStart = false;// 进度圈段长当前是否处于缩短阶段
    private boolean showView = true;

    /**
     * Message 0 clears showView, so the next onDraw still draws its frame but posts no further
     * redraw.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showView = false;
                    break;
            }
        }
    };

    public QProgressbar(Context context) {
        this(context, null);
    }

    public QProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute index 0 picks the size set (0 gives the 55 dp variant, anything else the 25 dp
        // one), and index 1 picks the arc color, defaulting to theme_color.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QProgressBar, defStyleAttr, defStyleAttr);
        int type = typedArray.getInteger(0, 0);
        if (type == 0) {
            miniSize = QTools.dip2px(context, 55);// 进度条的边长
            paintWidth = QTools.dip2px(context, 5);// 画笔的宽度
            padding = QTools.dip2px(context, 3);// 进度圈的padding
        } else {
            miniSize = QTools.dip2px(context, 25);// 进度条的边长
            paintWidth = QTools.dip2px(context, 2);// 画笔的宽度
            padding = QTools.dip2px(context, 3);// 进度圈的padding
        }
        int color = typedArray.getColor(1, getResources().getColor(R.color.theme_color));
        typedArray.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);// 抗锯齿
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);// 基础画笔
        paint.setStrokeWidth(paintWidth);// 画笔宽度
        rect = new RectF(padding, padding, miniSize - padding, miniSize - padding);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Elapsed time is folded into 0..359 ms, so the first frame (while lastTime is still 0) or
        // a long pause cannot jump the arc. At 16 ms per frame the arc turns 200 * 16 / 1000 = 3.2
        // degrees.
        long middleTime = Math.abs((SystemClock.uptimeMillis() - lastTime)) % (360);
        float addProgress = speed * middleTime / 1000;
        calculateProgress(middleTime);
        lastTime = SystemClock.uptimeMillis();
        progress = progress + addProgress;// 旋转圈起始度数
        if (progress >= 360) {
            progress -= 360f;
        }
        // Subtracting 90 degrees puts angle 0 at the top instead of the right. The extra 20
        // degrees equals minLength, so the drawn sweep runs from 20 to 300.
        canvas.drawArc(rect, progress - 90f, length + 20f, false, paint);
        if (showView) {
            if (Build.VERSION.SDK_INT >= 21) {
                postInvalidate();
            } else {
                invalidate();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.GONE) {
            handler.sendEmptyMessageDelayed(0, 1000);
        } else if (visibility == View.VISIBLE) {
            // changedView may be an ancestor, so the view's own visibility is checked before a
            // pending stop is cancelled and the loop restarts.
            if (getVisibility() == VISIBLE) {
                handler.removeMessages(0);
                showView = true;
                invalidate();
            }
        }
    }

    // 计算圈的参数
    private void calculateProgress(long middleTime) {
        // Alternates two phases. In the hold phase stopGrowTime accumulates and the sweep stays
        // fixed. In the change phase growTime accumulates toward 490 ms; once it passes that, the
        // overshoot is kept, the hold restarts and addStart flips between growing and shrinking.
        if (stopGrowTime >= stopGrowTimeMax) {// 进入段长变化阶段
            growTime = growTime + middleTime;
            if (growTime >= growTimeMax) {
                growTime -= growTimeMax;
                stopGrowTime = 0;
                addStart = !addStart;// 表征变化进段的状态
            }
            double persent = growTime / growTimeMax;
            // Eases from 0 to 1 along half a cosine: persent 0 gives cos(pi) = -1, so 0; persent
            // 0.5 gives 0.5; persent 1 gives 1. While growing, persent 0.5 yields length 280 * 0.5
            // = 140, which is a drawn sweep of 160.
            float cosValue = (float) Math.cos((1 + persent) * (Math.PI)) / 2.0f + 0.5f;
            if (!addStart) {// 增长
                length = (maxLength - minLength) * cosValue;
            } else {// 减少
                float newLength = (maxLength - minLength) * (1.0f - cosValue);
                // While shrinking, the start angle moves forward by the amount removed, so the
                // leading end stays put and only the trailing end catches up.
                progress = progress + (length - newLength);
                length = newLength;
            }
        } else {
            stopGrowTime = stopGrowTime + middleTime;// 处于全圈循环的状态
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(miniSize, miniSize);
    }

    public class ProgressRadius {
        float x = 0.0f;
        float y = 0.0f;

        public float getX() {
            return x;
        }

        public void setX(float begin) {
            this.x = begin;
        }

        public float getY() {
            return y;
        }

        public void setY(float end) {
            this.y = end;
        }
    }

}
