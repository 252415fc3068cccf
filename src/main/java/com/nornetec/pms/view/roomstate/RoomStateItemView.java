/*
 * Draws one grid cell: a fill color, an optional bitmap inset by 10dp on each side, the text from
 * setData wrapped and centered vertically, and a thin gray border. Its size comes from static cell
 * dimensions rather than the measure specs. The text and border paints are static and are built by
 * the first instance created.
 */
package com.nornetec.pms.view.roomstate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.nornetec.pms.utils.QTools;

public class RoomStateItemView extends View {
	private static TextPaint mNamePaint;
	private int mode;
	private String showData;
	public int x;
	public int y;
	/**
	 * Also serves as a sentinel: it stays -1 until the first instance builds the shared paints.
	 */
	private static int mBarHeight=-1;
	
	private static Paint rectPaint;
	/**
	 * As an ARGB color int, -1 is 0xFFFFFFFF, which is opaque white.
	 */
	private int lightColor=-1;
	private int bgPadding;
	
	public RoomStateItemView(Context context) {
		this(context, null);
	}

	public RoomStateItemView(Context context,AttributeSet set) {
		this(context, set,0);
		// The rects are created only on this path, after the three-argument constructor has run;
		// onDraw uses them only when a bitmap has been added.
		colorEgeRect=new RectF(0, 0, 0, 0);
		bitmapRect=new Rect(0, 0, 0, 0);
		colorEgeBitmap=null;
	}
	
	public RoomStateItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bgPadding=QTools.dip2px(context, 10);
		if (mBarHeight==-1) {
			float value=context.getResources().getDisplayMetrics().density;
			// The density is truncated before doubling, so 2.75 gives 2*2 = 4 px.
			mBarHeight=(int)value*2;
			rectPaint = new Paint();
			rectPaint.setStyle(Paint.Style.STROKE);
			rectPaint.setStrokeWidth(0.5f * context.getResources().getDisplayMetrics().density);
			rectPaint.setAntiAlias(true);
			rectPaint.setColor(0xffc8c7cc);
			
			mNamePaint=new TextPaint();
			mNamePaint.setColor(0xff000000);
			mNamePaint.setAntiAlias(true);
			mNamePaint.setTextAlign(Paint.Align.CENTER);
			mNamePaint.setTextSize(QTools.dip2px(context, 16));
		}
	}
	
	public void setData(String showData,int mode){
		this.showData=showData;
		this.mode = mode;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawColor(lightColor);
		//画居中的图片
		if (colorEgeBitmap!=null && !colorEgeBitmap.isRecycled()) {
			// The destination is a square inset by bgPadding; with mItemWidth=234 and bgPadding=30
			// it spans 30..204 on both axes. The source is the whole bitmap.
			if ((colorEgeRect.right-bgPadding)!=RoomStateControlLayout.mItemWidth) {
				bitmapRect.set(0, 0, colorEgeBitmap.getWidth(), colorEgeBitmap.getHeight());
				colorEgeRect.set(bgPadding, bgPadding, RoomStateControlLayout.mItemWidth-bgPadding, RoomStateControlLayout.mItemWidth-bgPadding);
			}
			canvas.drawBitmap(colorEgeBitmap,bitmapRect,colorEgeRect,null);
		}
		
		// The wrap width leaves mBarHeight pixels spare. The canvas is then shifted so the text
		// block's middle sits at mItemWidth/2, for example 117 - 60/2 = 87 for a layout 60 px
		// tall.
		StaticLayout layout=new StaticLayout(showData, mNamePaint, RoomStateControlLayout.mItemWidth-mBarHeight, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        
		canvas.save();
		canvas.translate(RoomStateControlLayout.mItemWidth/2, RoomStateControlLayout.mItemWidth/2-layout.getHeight()/2);
		layout.draw(canvas);
		canvas.restore();
        
		canvas.drawRect(0, 0, RoomStateControlLayout.mItemWidth, RoomStateControlLayout.mItemWidth, rectPaint);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the specs and uses RoomStateLayout's static cell size.
		setMeasuredDimension(RoomStateLayout.mItemWidth, RoomStateLayout.mItemHeight);
	}
	
	/**居中显示的bitmap*/
	private Bitmap colorEgeBitmap;
	private RectF colorEgeRect;
	private Rect bitmapRect;
	
	/**
	 * Does not invalidate, so the bitmap appears on the next redraw; a recycled bitmap is skipped
	 * when drawing.
	 */
	public void addColorEge(Bitmap bitmap){
		this.colorEgeBitmap=bitmap;
	}
}
