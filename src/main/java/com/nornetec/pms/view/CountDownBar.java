/*
 * A Button with a transparent background and tinted text that draws a 2px rounded outline over its
 * normal rendering, inset 20px from every edge.
 */
package com.nornetec.pms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class CountDownBar extends Button {

    private Paint mPaint = new Paint();

    public CountDownBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#03a9f4"));
        mPaint.setStrokeWidth(2);
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(Color.parseColor("#03a9f4"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inset and the 10px corner radius are raw pixels, not dp, and follow the measured
        // size on every draw.
        canvas.drawRoundRect(20, 20, getMeasuredWidth()-20, getMeasuredHeight()-20, 10, 10, mPaint);
    }
}
