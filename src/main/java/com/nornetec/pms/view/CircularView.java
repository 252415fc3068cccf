/*
 * Draws a square progress ring: a grey full circle, a coloured arc from 12 o'clock sweeping angle
 * degrees clockwise, and two centred lines of text for the percentage and the name. onMeasure
 * makes the view square from its width and sizes both circles. setData formats the percentage,
 * sets the arc colour and animates angle from 0 over 800 ms. Before setData the arc sweeps 200
 * degrees with no text.
 */
package com.nornetec.pms.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nornetec.pms.R;
import com.nornetec.pms.utils.QTools;

import java.text.DecimalFormat;

/**
 * 百分比圆弧
 */
public class CircularView extends View {
    /**
     * setData stores data here, but drawing reads only angle.
     */
    private float data = 0.8f;  // 数值
    private float angle = 200;  // 扫过的角度

    private int width;
    private int height;

    // 画笔
    private Paint bgPaint;
    private Paint circularPaint;
    private Paint textPaint;
    private RectF bgRect;
    private RectF circularRect;

    private String percentTitle = "";
    private String nameTitle = "";

    private float textSize;
    private float nameTextSize;

    public CircularView(Context context) {
        this(context, null);
    }

    public CircularView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bgPaint = new Paint();
        circularPaint = new Paint();

        bgPaint.setAntiAlias(true);
        circularPaint.setAntiAlias(true);

        bgPaint.setColor(0xFFE3E3E3);
        circularPaint.setColor(context.getResources().getColor(R.color.theme_color_6));

        bgPaint.setStrokeWidth(QTools.dip2px(context, 5));
        circularPaint.setStrokeWidth(QTools.dip2px(context, 5));

        circularPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStyle(Paint.Style.STROKE);

        // width is still 0 here, so both rects are empty at the origin until onMeasure replaces
        // them.
        int radius = (int) (width / 2 * 0.8f);
        bgRect = new RectF(width / 2 - radius,
                width / 2 - radius,
                width / 2 + radius,
                width / 2 + radius);

        circularRect = new RectF(width / 2 - radius,
                width / 2 - radius,
                width / 2 + radius,
                width / 2 + radius);

        textPaint = new Paint();
        textSize = QTools.dip2px(context, 14);
        nameTextSize = QTools.dip2px(context, 12);

        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A start of -90 degrees is 12 o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(bgRect, -90, 360, false, bgPaint);
        canvas.drawArc(circularRect, -90, angle, false, circularPaint);

        textPaint.setColor(0xFFFF3300);
        textPaint.setTextSize(textSize);
        // percentTitle and nameTitle stay empty until setData. The view is square, so width / 2 also
        // serves as the vertical centre.
        canvas.drawText(percentTitle, 0, percentTitle.length(), width / 2, width / 2 - textSize * 2 / 3, textPaint);

        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(nameTextSize);
        canvas.drawText(nameTitle, 0, nameTitle.length(), width / 2, width / 2 + nameTextSize * 2 / 3, textPaint);
    }

    /**
     * 填充数据
     * @param name 名称
     * @param data 比例(0~1)
     * @param color 圆弧颜色
     */
    public void setData(String name, float data, int color) {
        this.data = data;
        // A whole percentage is printed without decimals; otherwise two decimals are used. For
        // example, 0.25 gives "25%" and 0.123 gives "12.30%".
        float tempPercent = data * 100;

        if (tempPercent - (int) tempPercent == 0) {
            percentTitle = (int) tempPercent + "%";
        } else {
            DecimalFormat df = new DecimalFormat();
            String style = "0.00";//定义要显示的格式
            df.applyPattern(style);
            percentTitle = df.format(tempPercent) + "%";
        }
        nameTitle = name;
        // For example, data 0.25 gives a 90-degree sweep.
        angle = 360 * data;
        circularPaint.setColor(color);
        invalidate();

        // The animator captures the target sweep before angle is reset to 0, so the arc grows from
        // nothing to its value.
        ValueAnimator animator = ValueAnimator.ofFloat(0, angle);
        angle = 0;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(800);
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height spec is ignored and the view is made square. The radius is 80% of half the
        // width, so a width of 200 gives radius 80 and rects from 20 to 180. The integer division
        // truncates odd widths.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = width;
        setMeasuredDimension(width, height);
        int radius = (int) (width / 2 * 0.8f);
        bgRect = new RectF(width / 2 - radius,
                width / 2 - radius,
                width / 2 + radius,
                width / 2 + radius);

        circularRect = new RectF(width / 2 - radius,
                width / 2 - radius,
                width / 2 + radius,
                width / 2 + radius);
    }
}
