/*
 * Draws a line chart on a fixed grid of 6 columns by 5 rows: a smooth curve through the data
 * values (each a fraction of the chart height), a shaded area beneath it, axis labels and a title.
 * onMeasure sets the size and calls initData for the layout coordinates. The public setData stores
 * the lists and either builds the paths at once or defers them through the handler until the view
 * has a width. The private setData builds both paths and animates a white curtain that uncovers
 * the plot from left to right; onDraw only reads these shared fields.
 */
package com.nornetec.pms.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.nornetec.pms.utils.QTools;

import java.util.ArrayList;

/**
 * 折线图View
 */
public class ChartView extends View {

    /**
     * width stays 0 until the first onMeasure; setData and the handler use 0 to mean the view is
     * not laid out yet.
     */
    private int width;
    private int height;

    private Path shapePath;
    private Path chartPath;

    // 画笔
    private Paint datePaint;    //日期
    private Paint shapePaint;   //阴影
    private Paint linePaint;    //线
    private Paint titlePaint;   //标题
    private Paint chartPaint;   //线条图
    private Paint bgPaint;      //背景分栏
    private Paint textPaint;    //坐标刻度
    private Paint frontPaint;   //起始帘(动画)

    private FrontRect frontRect;    //起始帘(动画)

    /**
     * pointBegin is the bottom-left origin of the axes and pointEnd the top-right corner; y grows
     * downward, so pointEndY is less than pointBeginY. itemWidth is one of 6 columns and
     * itemHeight one of 5 rows of chartHeight.
     */
    private float pointBeginX, pointBeginY;
    private float pointEndX, pointEndY;
    private float itemWidth, itemHeight;
    /**
     * chartHeight is 90% of the vertical axis span, so a data value of 1 rises 0.9 of the way from
     * the x axis to pointEndY.
     */
    private float chartHeight;

    private int titlePadding;   // 标题padding

    // 横纵轴数据
    private String[] dates = {"12-24", "12-25", "12-26", "12-27", "12-28", "12-29", "12-30"};
    private ArrayList<String> xList;
    private ArrayList<String> yList;
    private ArrayList<Float> dataList;
    /**
     * Character count of the last y label; initData widens the left margin by 0.7% of the width
     * for each character.
     */
    private int yDataLenght = 3; //y轴数据的最大位数
    private String title = "";  //标题

    /**
     * Keeps public int edges and a Rect together; onDraw draws only the Rect, so edge changes show
     * once setL or resetData rebuilds it.
     */
    private class FrontRect {
        private Rect rect;
        public int right;
        public int top;
        public int left;
        public int bottom;

        public FrontRect(int l, int t, int r, int b) {
            right = r;
            top = t;
            left = l;
            bottom = b;
            rect = new Rect(l, t, r, b);
        }

        public void resetData(int l, int t, int r, int b) {
            right = r;
            top = t;
            left = l;
            bottom = b;
            rect.set(l, t, r, b);
        }

        /**
         * Moves only the left edge, keeping the stored top, right and bottom; the reveal animation
         * calls this to shrink the curtain toward the right.
         */
        public void setL(int l) {
            left = l;
            rect.set(l, top, right, bottom);
        }

        public int getL() {
            return left;
        }

        public Rect getRect() {
            return rect;
        }
    }

    /**
     * Builds the paths 100 ms after setData if onMeasure has set a non-zero width by then.
     * Without a width every derived coordinate would be 0, and onMeasure builds them once it has
     * one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (width != 0) {
                setData();
            }
        }
    };

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化画笔
     */
    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Renders the view through a software layer instead of hardware acceleration.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 画笔设置
        datePaint = new Paint();
        datePaint.setAntiAlias(true);
        datePaint.setTextSize(QTools.dip2px(context, 12));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(QTools.dip2px(context, 1));
        linePaint.setColor(0xFF86B5C3);

        shapePaint = new Paint();
        shapePaint.setAntiAlias(true);
        shapePaint.setStrokeWidth(QTools.dip2px(context, 2));
        shapePaint.setColor(0x3300BEEE);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(QTools.dip2px(context, 14));
        titlePaint.setColor(0xFF333333);
        // Half the 14dp title text size. The title baseline sits this far above pointEndY, i.e.
        // just above the top of the plot.
        titlePadding = QTools.dip2px(context, 14) / 2;

        chartPaint = new Paint();
        chartPaint.setAntiAlias(true);
        chartPaint.setStrokeWidth(QTools.dip2px(context, 2));

        chartPaint.setColor(0xFF00BEEE);
        chartPaint.setStyle(Paint.Style.STROKE);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(QTools.dip2px(context, 1));
        bgPaint.setColor(0xFFF9FBFC);

        frontPaint = new Paint();
        frontPaint.setColor(Color.WHITE);
        frontPaint.setAntiAlias(true);

        dataList = new ArrayList<>();
        xList = new ArrayList<>();
        yList = new ArrayList<>();

        shapePath = new Path();
        chartPath = new Path();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(QTools.dip2px(context, 12));
        textPaint.setColor(0xFF666666);

        // The curtain starts with zero size, so nothing is covered until initData sizes it.
        frontRect = new FrontRect(0, 0, 0, 0);
    }

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: grid, fill, curve, axes and labels come first. The curtain is then drawn
        // over the plot area (y axis to right edge, top to x axis) to hide what is not yet
        // revealed. The title is drawn last so it stays above the curtain. Labels lie left of or
        // below that area and stay visible.
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);

        //画中间的分栏
        for (int i = 0; i < 5; i++) {
            // Five horizontal lines, 1 to 5 rows above the x axis; the fifth is at pointBeginY -
            // chartHeight, slightly below pointEndY.
            canvas.drawLine(pointBeginX, pointBeginY - itemHeight * (i + 1), pointEndX, pointBeginY - itemHeight * (i + 1), bgPaint);
        }

        // Six vertical lines at the column boundaries; the sixth falls at pointBeginX + 6 *
        // itemWidth, which equals pointEndX.
        for (int i = 0; i < 6; i++) {
            canvas.drawLine(pointBeginX + (i + 1) * itemWidth, pointBeginY, pointBeginX + (i + 1) * itemWidth, pointEndY, bgPaint);
        }

        // 画阴影
        canvas.drawPath(shapePath, shapePaint);

        // 绘制贝塞尔曲线
        canvas.drawPath(chartPath, chartPaint);

        // 画坐标轴
        canvas.drawLine(pointBeginX, pointBeginY, pointBeginX, pointEndY, linePaint);
        canvas.drawLine(pointBeginX, pointBeginY, pointEndX, pointBeginY, linePaint);

        Path testPath = new Path();
        testPath.reset();
        testPath.moveTo(100, 100);
        testPath.cubicTo(300, 50, 600, 400, 800, 250);
        testPath.lineTo(10000, 300);

        // 画X轴标记
        int xNum = xList.size();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(QTools.dip2px(getContext(), 12));

        // Labels are centred on the column boundaries, starting at the y axis, midway between the
        // x axis and the bottom of the view. The last label is shifted 10px left.
        for (int i = 0; i < xNum; i++) {
            if (i == xNum - 1) {
                canvas.drawText(xList.get(i),
                        pointBeginX + itemWidth * i - 10,
                        (pointBeginY + height) / 2,
                        textPaint);
            } else {
                canvas.drawText(xList.get(i),
                        pointBeginX + itemWidth * i,
                        (pointBeginY + height) / 2,
                        textPaint);
            }
        }

        // Y轴标记
        textPaint.setTextSize(QTools.dip2px(getContext(), 10));
        // At most 6 y labels. Label i is right-aligned 8px left of the axis at i rows above it, so
        // label 0 sits level with the x axis.
        int yNum = Math.min(6, yList.size());
        textPaint.setTextAlign(Paint.Align.RIGHT);

        for (int i = 0; i < yNum; i++) {
            canvas.drawText(yList.get(i), pointBeginX - 8, pointBeginY - i * itemHeight, textPaint);
        }

        // 绘制前帘
        canvas.drawRect(frontRect.getRect(), frontPaint);

        // 画标题
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // The title starts halfway across the left margin.
        canvas.drawText(title, pointBeginX / 2, pointEndY - titlePadding, titlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height ignores its spec and is always 0.456 times the given width; a width of 1000
        // gives a height of 456.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A pass at the same width keeps the paths and the curtain as they are.
        boolean resized = width != MeasureSpec.getSize(widthMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = (int) (width * .456f); //默认值345/756
        setMeasuredDimension(width, height);

        if (resized) {
            initData();
            // Data already set are built again for the new width, unless the handler is about to.
            if (!dataList.isEmpty() && !handler.hasMessages(0)) {
                setData();
            }
        }
    }


    /**
     * 初始化相关比例
     */
    private void initData() {
        // Example with width 1000, height 456 and yDataLenght 3: pointBeginX = 1000 * 0.101 = 101,
        // pointBeginY ≈ 382.1, pointEndX = 953.7, pointEndY ≈ 87.6, itemWidth ≈ 142.1, chartHeight
        // ≈ 265.1 and itemHeight ≈ 53.0.
        pointBeginX = width * (0.08f + yDataLenght * 0.007f);
        pointBeginY = height * 0.838f;
        pointEndX = width * 0.9537f;
        pointEndY = height * 0.192f;

        itemWidth = (pointEndX - pointBeginX) / 6;
        chartHeight = (pointBeginY - pointEndY) * 0.9f;
        itemHeight = chartHeight / 5;

        // Sizes the curtain to the whole plot area: from the y axis to the right edge, and from
        // the top of the view to the x axis.
        frontRect.resetData((int) pointBeginX, 0, width, (int) pointBeginY);
    }

    /**
     * 数据填充
     * @param datas 折线数据(占图表高度的比例)
     * @param x x轴数据
     * @param y y轴数据
     * @param title 标题
     */
    public void setData(ArrayList<Float> datas, ArrayList<String> x, ArrayList<String> y, String title) {
        // Stores the given list references as they are. The title and labels are drawn from these
        // fields on the next onDraw.
        this.title = title;
        xList = x;
        yList = y;
        dataList = datas;

        // Before the first measure, the build is deferred 100 ms to the handler. If the view is
        // still unmeasured then, onMeasure builds once it gets a width.
        if (width == 0) {   // 判断是否加载完view
            handler.sendEmptyMessageDelayed(0, 100);
        } else {
            setData();
        }
    }

    /**
     * dataList must hold at least one value, because its first element is read unconditionally to
     * start both paths.
     */
    private void setData() {
        // 根据Y轴最后一项数据的长度重新计算左侧占位
        int yNum = yList.size();
        if (yNum > 0) {
            String itemY = yList.get(yNum - 1);
            itemY = "" + itemY;
            // The label length moves the y axis; for example "100" gives 3 and "1000" gives 4,
            // which shifts pointBeginX right by 0.7% of the width. initData also resets the
            // curtain.
            yDataLenght = itemY.length();
            initData();
        }

        shapePath.reset();
        shapePath.moveTo(pointBeginX, pointBeginY - dataList.get(0) * chartHeight);
        chartPath.reset();
        chartPath.moveTo(pointBeginX, pointBeginY - dataList.get(0) * chartHeight);

        // Each segment from point i to i+1 is a cubic whose two control points both sit at the
        // column midpoint, at the heights of point i and point i+1. This gives a flat tangent at
        // every data point. Points are one column apart, so 7 values span the 6 columns exactly.
        int num = dataList.size() - 1;
        for (int i = 0; i < num; i++) {
            shapePath.cubicTo(pointBeginX + itemWidth * i + itemWidth / 2,             //控制点1坐标
                    pointBeginY - dataList.get(i) * chartHeight,   //控制点1坐标
                    pointBeginX + itemWidth * i + itemWidth / 2,   // 控制点2坐标
                    pointBeginY - dataList.get(i + 1) * chartHeight,//控制点2坐标
                    pointBeginX + itemWidth * (i + 1),              //结束点坐标
                    pointBeginY - dataList.get(i + 1) * chartHeight //结束点坐标
            );

            chartPath.cubicTo(pointBeginX + itemWidth * i + itemWidth / 2,             //控制点1坐标
                    pointBeginY - dataList.get(i) * chartHeight,   //控制点1坐标
                    pointBeginX + itemWidth * i + itemWidth / 2,   // 控制点2坐标
                    pointBeginY - dataList.get(i + 1) * chartHeight,//控制点2坐标
                    pointBeginX + itemWidth * (i + 1),              //结束点坐标
                    pointBeginY - dataList.get(i + 1) * chartHeight //结束点坐标
            );
        }

        // 闭合
        shapePath.lineTo(pointBeginX + itemWidth * num, pointBeginY);
        shapePath.lineTo(pointBeginX, pointBeginY);
        shapePath.lineTo(pointBeginX, width * 0.3f);

        invalidate();

        // 开启缩帘动画
        frontRect.left = (int) pointBeginX;
        frontRect.right = width;

        ValueAnimator animator = ValueAnimator.ofInt(frontRect.left, frontRect.right);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                frontRect.setL(value);
                invalidate();
            }
        });
        animator.setDuration(1500);
        animator.start();
    }
}
