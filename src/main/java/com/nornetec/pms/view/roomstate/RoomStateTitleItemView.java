/*
 * Draws one header cell of the room-state table: a light background, a thin square border and
 * wrapped text centered in a square one cell wide, plus dirty and lock icons for room cells.
 * setData stores what to show and requests a redraw, and onDraw picks the date or room layout by
 * type. The paints are static, so all instances share them, and the first constructor call sets
 * their sizes from its context's density.
 */
package com.nornetec.pms.view.roomstate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.nornetec.pms.R;

public class RoomStateTitleItemView extends View {

    private String text;
    private int color = 0xff000000;
    private int type;//0：为日期；1：为房间
    private static Paint mPaint;
    private static Paint oldPaint;
    private static TextPaint textPaint;
    public int x;
    public int y;
    private int lockStatus = 0;
    private boolean isOld = false;
    private Bitmap lockBitmap, dirtyBitmap;
    /**
     * Gap around the icons: the density truncated to an integer, times 3, so a density of 2.75
     * gives 6 px.
     */
    private int bitmapPadding;

    public RoomStateTitleItemView(Context context) {
        this(context, null);
    }

    public RoomStateTitleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomStateTitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(0.7f * context.getResources().getDisplayMetrics().density);
            mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
            mPaint.setAntiAlias(true);

            oldPaint = new Paint();
            oldPaint.setStrokeWidth(1f * context.getResources().getDisplayMetrics().density);
            oldPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
            oldPaint.setAntiAlias(true);
            mPaint.setTextAlign(Paint.Align.CENTER);

            textPaint = new TextPaint();
            textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        bitmapPadding = (int)context.getResources().getDisplayMetrics().density * 3;
        // Both icons are decoded for every instance; unlike the paints, they are not shared.
        dirtyBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_room_dirty);
        lockBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_room_lock);
    }


    /**
     * lockStatus is only tested against zero, and color is applied to the text.
     */
    public void setData(int color, String text, int type, boolean isOld, int lockStatus) {
        this.color = color;
        this.text = text;
        this.type = type;
        this.isOld = isOld;
        this.lockStatus = lockStatus;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Type 0 draws date text; every other value takes the room branch with truncation and
        // icons.
        if (type == 0) {
            canvas.drawColor(0xfff1f8fc);
            mPaint.setColor(0xffc8c7cc);
            canvas.drawRect(0, 0, RoomStateControlLayout.mItemWidth, RoomStateControlLayout.mItemWidth, mPaint);

            textPaint.setColor(color);

            StaticLayout sl = new StaticLayout (text, textPaint, RoomStateControlLayout.mItemWidth - 10, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            canvas.save();
            // Moves the origin to the horizontal center and to half the text block's height above
            // the vertical center of a square mItemWidth wide, so the block sits in the middle of
            // that square.
            canvas.translate(RoomStateControlLayout.mItemWidth / 2, RoomStateControlLayout.mItemWidth / 2 - sl.getHeight() / 2);

            sl.draw(canvas);
            canvas.restore();//别忘了restore
        } else {
            canvas.drawColor(0xfff1f8fc);

            mPaint.setColor(0xffc8c7cc);
            canvas.drawRect(0, 0, RoomStateControlLayout.mItemWidth, RoomStateControlLayout.mItemWidth, mPaint);

            textPaint.setColor(color);
            StaticLayout sl = new StaticLayout (text, textPaint, RoomStateControlLayout.mItemWidth - 10, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

            // Room names longer than two lines are cut just before the end of the second line and
            // given an ellipsis: if line two ends at offset 12, the first 11 characters are kept,
            // followed by the ellipsis.
            if (sl.getLineCount() > 2) {
                int end = sl.getLineEnd(1);
                sl = new StaticLayout (text.substring(0, end - 1) + "…", textPaint, RoomStateControlLayout.mItemWidth - 10, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            }

            canvas.save();
            canvas.translate(RoomStateControlLayout.mItemWidth / 2, RoomStateControlLayout.mItemWidth / 2 - sl.getHeight() / 2);

            sl.draw(canvas);
            canvas.restore();//别忘了restore

            // A dirty room shows its icon at the top-left corner, and a locked one also gets the
            // lock icon one padding to the right of it; with 6 px padding, the lock starts at the
            // dirty icon's width plus 12.
            if (isOld) {
                canvas.drawBitmap(dirtyBitmap, bitmapPadding, bitmapPadding, mPaint);
                if (lockStatus != 0) {
                    canvas.drawBitmap(lockBitmap, dirtyBitmap.getWidth() + bitmapPadding * 2, bitmapPadding, mPaint);
                }
            } else if (lockStatus != 0) {
                canvas.drawBitmap(lockBitmap, bitmapPadding, bitmapPadding, mPaint);
            }
        }
    }
}
