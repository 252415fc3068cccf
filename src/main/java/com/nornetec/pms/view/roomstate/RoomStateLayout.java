/*
 * Builds and recycles a fixed grid of cell views for the scrollable body of the room-state table.
 * initData asks the adapter for up to mHorizontalMax by mVerticalMax views. It tags each view with
 * the data column and row it shows and places it at that column and row times the cell size. As
 * the body scrolls, calculateItemView moves the views that left the window to the opposite edge,
 * retags them and has the adapter refill them, so the number of views never changes. onMeasure
 * derives the cell size from the width and triggers a rebuild when the size or the data has
 * changed.
 */
package com.nornetec.pms.view.roomstate;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RoomStateLayout extends BaseStatusViewGroup {
    /**
     * Cell size in pixels. It is static, so every instance shares the values last set by any
     * onMeasure; it is zero before then, which makes calculateItemView return early.
     */
    public static int mItemWidth;
    public static int mItemHeight;
    private Context mContext;
    /**
     * Size of the cell area: the measured size less one cell for the header row and column,
     * written in onMeasure.
     */
    private int height;
    private int width;

    RoomStateControlLayout.RoomStateClickListener itemClickListener;

    private RoomStateAdapter adapter;
    /**
     * Set whenever the grid must be rebuilt; initData only rebuilds while it is true and clears it
     * afterwards.
     */
    private boolean dataChanged = true;
    private int mode;

    /**
     * Child views indexed [column][row] by the slot they were created in; after recycling, a
     * view's slot no longer matches the cell it shows, which its ItemTag records.
     */
    private View[][] childViews;
    /**
     * Row-major slot number for each [column][row] entry, filled in initData as row * tCol +
     * column; with 7 columns, column 2 row 3 gets 23.
     */
    private int[][] mPositionMstrix;


    public RoomStateLayout(Context context) {
        this(context, null);
    }

    public RoomStateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;

        mode = 1;
    }


    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
        }
    }

    /**
     * Forces a rebuild from the adapter even when the size did not change, then redraws.
     */
    public void adapterDataChanged() {
        dataChanged = true;
        initData();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Builds the grid now if the adapter was set before attachment and the control layout
        // already knows its maxima; otherwise initData does nothing.
        initData();
    }

    public void setAdapter(RoomStateAdapter adapter) {
        this.adapter = adapter;

        // A new adapter always forces a full rebuild.
        dataChanged = true;

        initData();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(0xff33b5e5);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int temHeight = MeasureSpec.getSize(heightMeasureSpec);
        int temWidth = MeasureSpec.getSize(widthMeasureSpec);

        // A size change discards the grid so it is rebuilt with the new cell size.
        if (temHeight != height || temWidth != width) {
            dataChanged = true;
            childViews = null;
        }


        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);

        // Landscape fits ten cells across and portrait fits six: a 1080 px portrait width gives
        // 180 px cells, and a 1920 px landscape width gives 192 px.
        if (width > height) {
            mItemHeight = width / 10;
        } else {
            mItemHeight = width / 6;
        }

        // The cell width follows from the height, scaled by RoomStateControlLayout.whScale.
        mItemWidth = (int) (mItemHeight * RoomStateControlLayout.whScale);


        // The top row and the left column are left for the headers, so one cell is taken off each
        // dimension before it becomes the measured size.
        height = height - mItemHeight;//减去top部分
        width = width - mItemWidth;//减去left部分

        // Rebuilds here only if the control layout has set its maxima, the adapter has rows, the
        // data is marked changed and no grid exists.
        if(RoomStateControlLayout.mVerticalMax != -1 && adapter != null && adapter.getVerticalCount() > 0 && dataChanged && (childViews == null || childViews.length == 0)) {
            initData();
        }

        // Each child is measured to exactly one cell of the control layout's size.
        int heightSpec = MeasureSpec.makeMeasureSpec(RoomStateControlLayout.mItemHeight, MeasureSpec.EXACTLY);
        int widthSpec = MeasureSpec.makeMeasureSpec(RoomStateControlLayout.mItemWidth, MeasureSpec.EXACTLY);

        measureChildren(widthSpec, heightSpec);

        setMeasuredDimension(width, height);

        measureChildren(widthMeasureSpec, heightMeasureSpec);



        // initData returns at once unless dataChanged is still set, so this call does nothing
        // after a rebuild above.
        initData();
    }

    /**
     * Takes the body's scroll offset in pixels and works out the first and last visible column and
     * row. It recycles views across at most one edge per call, checking left, then top, then
     * right, then bottom. Every path ends with scrollTo(x, y).
     */
    public void calculateItemView(int x, int y) {
        if (mItemHeight == 0 || mItemWidth == 0) {
            return;
        }

        int mLeft = (int) Math.floor((double) x / RoomStateControlLayout.mItemWidth);
        int mTop = (int) Math.floor((double) y / RoomStateControlLayout.mItemHeight);
        // The last visible column is the one holding the viewport's right edge less the header
        // width, capped at the adapter's last column; mBottom is found the same way.
        int mRight = Math.min((x + RoomStateControlLayout.width - RoomStateControlLayout.mItemWidth) / RoomStateControlLayout.mItemWidth, adapter.getHorizontalCount() - 1);
        int mBottom = Math.min((y + RoomStateControlLayout.height - RoomStateControlLayout.mItemHeight) / RoomStateControlLayout.mItemHeight, adapter.getVerticalCount() - 1);


        // Scrolling left: n columns appear on the left, so the n rightmost columns move there.
        // With left 5, right 12 and mLeft 3, n is 2: column 12 becomes column 4, column 11 becomes
        // column 3, and the window ends at 3 to 10.
        if (mLeft != this.left && mLeft < this.left) {//从左侧取点
            int n = this.left - mLeft;

            int l = childViews.length;
            int m = childViews[0].length;

            for (int k=0;k<n;k++) {
                for (int i = 0; i < l; i++) {
                    for (int j = 0; j < m; j++) {
                        ItemTag itemTag = (ItemTag) childViews[i][j].getTag(childViews[i][j].getId());

                        if (itemTag.x == right - k) {
                            childViews[i][j].layout((n - k - 1 + mLeft) * mItemWidth, itemTag.y * mItemHeight, (mLeft + n - k) * mItemWidth, (itemTag.y + 1) * mItemHeight);

                            itemTag.x = n - k - 1 + mLeft;
                            childViews[i][j].setTag(childViews[i][j].getId(), itemTag);

                            // Passes the existing view so the adapter can fill it for its new
                            // cell; the returned view is not kept.
                            adapter.getView(childViews[i][j], this, n - k - 1 + mLeft, itemTag.y);
                        }
                    }
                }
            }

            this.left = mLeft;
            this.right -= n;
            scrollTo(x, y);
        } else if (mTop != this.top && mTop < this.top) {
            int n = this.top - mTop;

            int l = childViews.length;
            int m = childViews[0].length;

            for (int k=0;k<n;k++) {
                for (int i = 0; i < l; i++) {
                    for (int j = 0; j < m; j++) {
                        ItemTag itemTag = (ItemTag) childViews[i][j].getTag(childViews[i][j].getId());

                        if (itemTag.y == bottom - k) {
                            childViews[i][j].layout(itemTag.x * mItemWidth, (mTop + n - k - 1) * mItemHeight, (itemTag.x + 1) * mItemWidth, (mTop + n -k) * mItemHeight);
                            itemTag.y = n - k - 1 + mTop;
                            childViews[i][j].setTag(childViews[i][j].getId(), itemTag);

                            adapter.getView(childViews[i][j], this, itemTag.x, n - k - 1 + mTop);
                        }
                    }
                }
            }

            this.top = mTop;
            this.bottom -= n;

            scrollTo(x, y);
        } else if (mRight != this.right && mRight > this.right && mRight < adapter.getHorizontalCount()) {//从右侧取点
            int l = mRight - right;
            int m = childViews.length;
            int n = childViews[0].length;

            for (int k=0;k<l;k++) {
                for (int i = 0; i < m; i++) {
                    for (int j = 0; j < n; j++) {
                        ItemTag itemTag = (ItemTag) childViews[i][j].getTag(childViews[i][j].getId());

                        if (itemTag.x == left + k) {
                            childViews[i][j].layout((mRight - l + k + 1) * mItemWidth, itemTag.y * mItemHeight, (mRight - l + k + 2) * mItemWidth, (itemTag.y + 1) * mItemHeight);

                            itemTag.x = mRight - l + k + 1;
                            childViews[i][j].setTag(childViews[i][j].getId(), itemTag);
                            adapter.getView(childViews[i][j], this, mRight - l + k + 1, itemTag.y);
                        }
                    }
                }
            }
            this.left += l;
            this.right = mRight;
            scrollTo(x, y);
        } else if (mBottom != this.bottom && mBottom > this.bottom && mBottom < adapter.getVerticalCount()) {
            int l = mBottom - bottom;
            int m = childViews.length;
            int n = childViews[0].length;

            for (int k=0;k<l;k++) {
                for (int i = 0; i < m; i++) {
                    for (int j = 0; j < n; j++) {
                        ItemTag itemTag = (ItemTag) childViews[i][j].getTag(childViews[i][j].getId());
                        if (itemTag.y == top + k) {
                            childViews[i][j].layout(itemTag.x * mItemWidth, (mBottom - l + k + 1) * mItemHeight, (itemTag.x + 1) * mItemWidth, (mBottom - l + k + 2) * mItemHeight);
                            itemTag.y = mBottom - l + k + 1;
                            childViews[i][j].setTag(childViews[i][j].getId(), itemTag);

                            adapter.getView(childViews[i][j], this, itemTag.x, mBottom - l + k + 1);
                        }
                    }
                }
            }

            this.top += l;
            this.bottom = mBottom;

            scrollTo(x, y);
        } else {
            scrollTo(x, y);
        }

    }


    /**
     * Inclusive column and row index range of the cells the children currently show; initData
     * resets it and calculateItemView shifts it.
     */
    private int left, top, right, bottom;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children keep the bounds set in initData and calculateItemView; this pass only reapplies
        // them.
        if (RoomStateControlLayout.mVerticalMax != -1 && adapter != null && b > 0) {
            int verNum = childViews.length;

            for (int i = 0;i < verNum;i++) {
                int horNum = childViews[0].length;

                for (int j = 0;j < horNum;j++) {
                    childViews[i][j].layout(childViews[i][j].getLeft(), childViews[i][j].getTop(), childViews[i][j].getRight(), childViews[i][j].getBottom());
                }
            }
        }
    }

    /**
     * Rebuilds the grid only when the control layout has set mVerticalMax, an adapter exists and
     * dataChanged is set; it returns whether it did.
     */
    private boolean initData() {
        boolean success = false;

        if (RoomStateControlLayout.mVerticalMax != -1 && adapter != null && dataChanged) {
            this.removeAllViews();

            // The grid is capped by both the adapter's data size and the control layout's maximum
            // visible cells.
            int tRow = Math.min(adapter.getVerticalCount(), RoomStateControlLayout.mVerticalMax);
            int tCol = Math.min(adapter.getHorizontalCount(), RoomStateControlLayout.mHorizontalMax);

            childViews = new View[tCol][tRow];
            mPositionMstrix = new int[tCol][tRow];

            for (int columnIndex = 0; columnIndex < tCol; columnIndex++) {
                for (int rowIndex = 0; rowIndex < tRow; rowIndex++) {
                    childViews[columnIndex][rowIndex] = adapter.getView(childViews[columnIndex][rowIndex], this, columnIndex, rowIndex);

                    ItemTag itemTag = new ItemTag();
                    itemTag.x = columnIndex;
                    itemTag.y = rowIndex;

                    // The tag is stored under the child's own id, the same key the click listener
                    // and calculateItemView use to read it back.
                    childViews[columnIndex][rowIndex].setTag(childViews[columnIndex][rowIndex].getId(), itemTag);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(RoomStateControlLayout.mItemWidth, RoomStateControlLayout.mItemHeight);
                    addView(childViews[columnIndex][rowIndex], layoutParams);

                    mPositionMstrix[columnIndex][rowIndex] = rowIndex * tCol + columnIndex;

                    // Bounds are set directly, so the cells are placed before any layout pass;
                    // onLayout only reapplies them.
                    childViews[columnIndex][rowIndex].setLeft(columnIndex * mItemWidth);
                    childViews[columnIndex][rowIndex].setTop(rowIndex * mItemHeight);
                    childViews[columnIndex][rowIndex].setRight((columnIndex + 1) * mItemWidth);
                    childViews[columnIndex][rowIndex].setBottom((rowIndex + 1) * mItemHeight);

                    childViews[columnIndex][rowIndex].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the tag at click time, so after recycling the listener reports
                            // the cell the view now shows, not its original slot.
                            ItemTag itemTag = (ItemTag) v.getTag(v.getId());

                            if (itemClickListener != null) {
                                itemClickListener.onClick(itemTag.x, itemTag.y, 1);
                            }
                        }
                    });
                }
            }

            // The window starts at the top-left cell and spans the control layout's maximum
            // counts.
            left = 0;
            top = 0;
            right = RoomStateControlLayout.mHorizontalMax - 1;
            bottom = RoomStateControlLayout.mVerticalMax - 1;

            dataChanged = false;
            invalidate();
            success = true;
        }

        return success;
    }

    public void setRoomStateClickListener(RoomStateControlLayout.RoomStateClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The data column x and row y that a child currently displays.
     */
    private class ItemTag {
        int x;
        int y;

    }

    @Override
    public void configChanged() {
        super.configChanged();

        // Marks the grid stale so the next initData call rebuilds it; nothing is rebuilt here.
        this.dataChanged = true;
    }
}
