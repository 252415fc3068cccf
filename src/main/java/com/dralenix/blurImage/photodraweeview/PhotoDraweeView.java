/*
 * Adds pinch, double-tap, drag and fling zoom to a Fresco drawee by drawing its content through
 * one shared Matrix. Touch events go to a ScaleGestureDetector and a GestureDetector, whose
 * callbacks change the matrix. After each change, checkBounds shifts the matrix so the image fills
 * or centres in the view, using the fit-center rect set by update, and records which horizontal
 * edge is showing. onDrag reads that edge to hand the gesture back to the parent. update and size
 * changes reset the matrix, so update should follow each new image.
 */
package com.dralenix.blurImage.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A SimpleDraweeView whose image can be pinched, double-tapped (1x, 1.75x, 3x) and dragged
 * while zoomed. The zoom is a Matrix applied when drawing. While the image is not zoomed, or a
 * drag reaches its left/right edge, the parent (e.g. a ViewPager) may take the gesture.
 */
public class PhotoDraweeView extends SimpleDraweeView implements OnScaleDragGestureListener {

    /**
     * MIN_SCALE is the resting zoom. A pinch may go down to half of it, and ending the pinch or
     * lifting the finger springs back to it.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Which horizontal edge of the zoomed image touches a side of the view; set by checkBounds and
     * read by onDrag.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OverScroller scroller;

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private OnScaleChangeListener scaleChangeListener;

    private boolean zoomable = true;
    /**
     * -1 until update is called; until then, getDisplayRect treats the whole padded view as the
     * image.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    private int scrollEdge = EDGE_BOTH;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new OverScroller(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Skips a broken factor so that NaN or infinity never enters the matrix.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                PhotoDraweeView.this.onScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                PhotoDraweeView.this.onScaleEnd();
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Movement during a pinch is left to the scale gesture. onScroll's distances point
                // opposite to the finger, hence the sign flip.
                if (!scaleDetector.isInProgress()) {
                    onDrag(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!scaleDetector.isInProgress() && e2 != null) {
                    PhotoDraweeView.this.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onSingleTap(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Cycles 1x to 1.75x to 3x and back to 1x. For example, a pinched scale of 2.2
                // goes to 3, and 3.1 goes back to 1.
                float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                setScale(target, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        this.scaleChangeListener = listener;
    }

    /** false turns the gestures off and shows the image unzoomed. */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        // Turning zoom off also drops any current zoom and stops a fling.
        if (!zoomable) {
            resetMatrix();
        }
    }

    /** Size of the loaded image, so its on-screen bounds (fit-center) are known; resets the zoom. */
    public void update(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        resetMatrix();
    }

    public float getScale() {
        float[] values = new float[9];
        // Only equal x and y factors are ever applied to the matrix, so the x scale is the zoom.
        drawMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms to scale around the focus point (view coordinates). */
    public void setScale(float scale, float focusX, float focusY) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        // Relative factor from the current zoom: going from 1.75 to 3 gives about 1.714, so
        // postScale lands on the target scale.
        float factor = scale / getScale();
        drawMatrix.postScale(factor, factor, focusX, focusY);
        checkBounds();
        invalidate();
        if (scaleChangeListener != null) {
            // Listeners get the relative factor, not the new absolute scale.
            scaleChangeListener.onScaleChange(factor, focusX, focusY);
        }
    }

    private void resetMatrix() {
        // Stops a running fling, whose runnable would otherwise keep moving the reset matrix.
        scroller.forceFinished(true);
        drawMatrix.reset();
        checkBounds();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // The matrix is applied to the canvas before the drawee draws, so zoom and pan need no
        // change to the drawable.
        canvas.concat(drawMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit-center rect depends on the view size, so any zoom is dropped on resize.
        resetMatrix();
    }

    @Override
    protected void onDetachedFromWindow() {
        scroller.forceFinished(true);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomable) {
            // Without zoom, taps and clicks behave as on a plain drawee.
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            if (parent != null) {
                // The view claims the gesture on touch down; onDrag gives it back at an edge.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // A pinch released below 1x springs back, centred on the view.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
            setScale(MIN_SCALE, getWidth() / 2f, getHeight() / 2f);
        }
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        drawMatrix.postTranslate(dx, dy);
        checkBounds();
        invalidate();
        ViewParent parent = getParent();
        // While a pinch is running, the parent is kept out.
        if (parent == null || scaleDetector.isInProgress()) {
            return;
        }
        // at the edge the drag goes on as a page swipe
        if (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx >= 1f) || (scrollEdge == EDGE_RIGHT && dx <= -1f)) {
            // The parent may intercept, for example a ViewPager turning the page, in three cases:
            // the image is no wider than the view, the left edge shows and the drag moves right by
            // at least 1 px, or the right edge shows and the drag moves left.
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Limits on how far the image may still move. With the rect at left -200 and right 1880 in
        // a 1080-wide view, minX is -800 and maxX is 200.
        int minX = (int) Math.min(0, viewWidth - rect.right);
        int maxX = (int) Math.max(0, -rect.left);
        int minY = (int) Math.min(0, viewHeight - rect.bottom);
        int maxY = (int) Math.max(0, -rect.top);
        // There is nothing to fling when the image fits in both directions.
        if (minX == maxX && minY == maxY) {
            return;
        }
        // scroller position counts the distance the image may still move
        scroller.fling(0, 0, (int) velocityX, (int) velocityY, minX, maxX, minY, maxY);
        // Each fling starts a fresh runnable whose last position is 0, matching the scroller's
        // start.
        postOnAnimation(new FlingRunnable());
    }

    @Override
    public void onScale(float scaleFactor, float fx, float fy) {
        float scale = getScale();
        // Zooming in is allowed only below 3x and zooming out only above 0.5x, so a single pinch
        // step can overshoot either limit slightly. onScaleEnd corrects the low side.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2f || scaleFactor > 1f)) {
            drawMatrix.postScale(scaleFactor, scaleFactor, fx, fy);
            checkBounds();
            invalidate();
            if (scaleChangeListener != null) {
                scaleChangeListener.onScaleChange(scaleFactor, fx, fy);
            }
        }
    }

    @Override
    public void onScaleEnd() {
        if (getScale() < MIN_SCALE) {
            setScale(MIN_SCALE, getWidth() / 2f, getHeight() / 2f);
        }
    }

    private boolean onSingleTap(float x, float y) {
        RectF rect = getDisplayRect();
        if (photoTapListener != null && rect.contains(x, y)) {
            // The tap position as a fraction of the shown image: 0 at its left or top, 1 at its
            // right or bottom.
            photoTapListener.onPhotoTap(this, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
            return true;
        }
        if (viewTapListener != null) {
            viewTapListener.onViewTap(this, x, y);
            return true;
        }
        // With no tap listener set, a single tap acts as a click.
        return performClick();
    }

    /** Image bounds on screen: the fit-center rect of the image, mapped by the zoom matrix. */
    private RectF getDisplayRect() {
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float width = viewWidth;
        float height = viewHeight;
        if (imageWidth > 0 && imageHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            // Fit-center example: a 1080x1920 view and a 2000x1000 image give fit 0.54, so the
            // rect is 1080x540 at top 690.
            float fit = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
            width = imageWidth * fit;
            height = imageHeight * fit;
        }
        float left = getPaddingLeft() + (viewWidth - width) / 2f;
        float top = getPaddingTop() + (viewHeight - height) / 2f;
        displayRect.set(left, top, left + width, top + height);
        // Returns the shared displayRect field, which the next call overwrites.
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Keeps the image filling the view where it is larger, and centred where it is smaller. */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        float height = rect.height();
        float width = rect.width();
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        float deltaX = 0;
        float deltaY = 0;

        if (height <= viewHeight) {
            // A shorter image is centred; a taller one is pulled so no gap shows at its top or
            // bottom.
            deltaY = (viewHeight - height) / 2f - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        if (width <= viewWidth) {
            // Horizontally the same rule applies. The branch also records the edge state: both
            // edges inside the view, only the left one showing, only the right one, or neither.
            deltaX = (viewWidth - width) / 2f - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left >= 0) {
            deltaX = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right <= viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }
        drawMatrix.postTranslate(deltaX, deltaY);
    }

    private class FlingRunnable implements Runnable {
        private int lastX = 0;
        private int lastY = 0;

        @Override
        public void run() {
            // Ends once the scroller has finished or was stopped by forceFinished.
            if (!scroller.computeScrollOffset()) {
                return;
            }
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            // Only the change since the last frame is applied, because the scroller reports a
            // total offset from 0.
            drawMatrix.postTranslate(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
            // checkBounds keeps the image in bounds even if the view or the matrix changed during
            // the fling.
            checkBounds();
            invalidate();
            postOnAnimation(this);
        }
    }
}
