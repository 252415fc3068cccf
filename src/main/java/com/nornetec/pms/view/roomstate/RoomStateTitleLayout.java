/*
 * Lays out a one-row or one-column strip of fixed-size header cells taken from a RoomStateAdapter,
 * and recycles them as the strip scrolls. initView creates up to the maximum visible count of cell
 * views, gives each absolute bounds and a tag holding its index. onMeasure sizes the children and
 * the strip from cell sizes and limits shared as static fields of RoomStateControlLayout, and
 * onLayout reapplies the stored bounds. calculateItemView moves cells from one edge of the index
 * window to the other and rebinds them through the adapter. Orientation and mode together decide
 * whether cells are date views or room-name views.
 */
package com.nornetec.pms.view.roomstate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RoomStateTitleLayout extends BaseStatusViewGroup {
	private RoomStateAdapter adapter;
	/**
	 * Last measured size; -1 until the first onMeasure, so the first pass always counts as a size
	 * change.
	 */
	private int width = -1, height = -1;
	/**
	 * Set whenever cells must be rebuilt; initView clears it only after a successful build.
	 */
	private boolean hasDataChanged = true;
	private View[] itemViews;

	private int orientation;
	/**
	 * Index window of the cells currently bound: left/right for columns, top/bottom for rows,
	 * reset by initView and moved by calculateItemView.
	 */
	private int left, right, top, bottom;
	/**
	 * 1 means date cells in a horizontal strip and room-name cells in a vertical one; any other
	 * value swaps them.
	 */
	private int mode;

	public RoomStateTitleLayout(Context context) {
		super(context);
	}

	public RoomStateTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoomStateTitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RoomStateTitleLayout(Context context, int orientation) {
		this(context);
		this.orientation = orientation;
		// The other constructors leave orientation and mode at 0, which gives a horizontal strip
		// of room-name cells.
		this.mode = 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		// A new size invalidates the cells and drops the array, so the check below can rebuild
		// them.
		if (viewHeight != height || viewWidth != width) {
			hasDataChanged = true;
			itemViews = null;
		}

		// Builds cells only when there is an adapter, something to show for this orientation and
		// no cells yet; initView also needs mVerticalMax above zero.
		if (adapter != null && hasDataChanged
				&& RoomStateControlLayout.mVerticalMax != -1
				&& ((adapter.getHorizontalCount() > 0 && orientation == 0)
                    || (adapter.getVerticalCount() > 0 && orientation == 1))
				&& (itemViews == null || itemViews.length == 0)) {
			initView();
		}
		int childHeightSpec = MeasureSpec.makeMeasureSpec(RoomStateControlLayout.mItemHeight,
				MeasureSpec.EXACTLY);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(RoomStateControlLayout.mItemWidth,
				MeasureSpec.EXACTLY);
		measureChildren(childWidthSpec, childHeightSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		// The strip is one cell thick and one cell shorter than the available length, e.g. width
		// 1080 with 120-wide cells measures 960 by one cell height.
		if (orientation == 0) {
			setMeasuredDimension(width - RoomStateControlLayout.mItemWidth, RoomStateControlLayout.mItemHeight);
		} else {
			setMeasuredDimension(RoomStateControlLayout.mItemWidth, height - RoomStateControlLayout.mItemHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children keep the bounds set in initView or calculateItemView rather than bounds derived
		// from l, t, r, b; both branches reapply the same rectangle.
		if (adapter != null && itemViews != null) {
			int num = itemViews.length;
			for (int i = 0; i < num; i++) {
				if (orientation == 0) {
					itemViews[i].layout(itemViews[i].getLeft(),
							itemViews[i].getTop(), itemViews[i].getRight(),
							itemViews[i].getBottom());
				} else {
					itemViews[i].layout(itemViews[i].getLeft(),
							itemViews[i].getTop(), itemViews[i].getRight(),
							itemViews[i].getBottom());
				}
			}
		}
	}

	public void setAdapter(RoomStateAdapter adapter) {
		this.adapter = adapter;
		// If mVerticalMax is not yet above zero nothing is built here, and onMeasure builds the
		// cells later.
		initView();
	}

	private boolean initView() {
		if (adapter != null && hasDataChanged
				&& RoomStateControlLayout.mVerticalMax > 0) {
			// Old children are removed first so that repeated builds don't stack views.
			removeAllViews();
			if (orientation == 0) {
				// At most mHorizontalMax cells, fewer when the adapter has fewer columns; each
				// adapter call gets null as its recycled view because the array is fresh.
				itemViews = new View[Math.min(adapter.getHorizontalCount(), RoomStateControlLayout.mHorizontalMax)];
				int num = itemViews.length;
				for (int i = 0; i < num; i++) {
					if (mode == 1) {
						itemViews[i] = adapter.getDateView(itemViews[i], this, i);
					} else {
						itemViews[i] = adapter.getRoomNameView(itemViews[i], this, i);
					}
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(RoomStateControlLayout.mItemWidth,
							RoomStateControlLayout.mItemHeight);
					addView(itemViews[i], params);
					// The tag records the cell's column under the view's own id; calculateItemView
					// reads it back with the same key to find the cell holding a given index.
					ViewTag tag = new ViewTag();
					tag.x = i;
					itemViews[i].setTag(itemViews[i].getId(), tag);
					// Cell i spans i*w to (i+1)*w, e.g. with 120-wide cells cell 2 covers 240 to
					// 360.
					itemViews[i].setLeft(RoomStateControlLayout.mItemWidth * i);
					itemViews[i].setTop(0);
					itemViews[i].setRight((i + 1) * RoomStateControlLayout.mItemWidth);
					itemViews[i].setBottom(RoomStateControlLayout.mItemHeight);
				}
			} else {
				itemViews = new View[Math.min(adapter.getVerticalCount(), RoomStateControlLayout.mVerticalMax)];
				int num = itemViews.length;
				for (int i = 0; i < num; i++) {
					if (mode == 1) {
						itemViews[i] = adapter.getRoomNameView(itemViews[i], this, i);
					} else {
						itemViews[i] = adapter.getDateView(itemViews[i], this, i);
					}
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(RoomStateControlLayout.mItemWidth,
							RoomStateControlLayout.mItemHeight);
					addView(itemViews[i], params);
					ViewTag tag = new ViewTag();
					tag.y = i;
					itemViews[i].setTag(itemViews[i].getId(), tag);
					itemViews[i].setLeft(0);
					itemViews[i].setTop(RoomStateControlLayout.mItemHeight * i);
					itemViews[i].setRight(RoomStateControlLayout.mItemWidth);
					itemViews[i].setBottom((i + 1) * RoomStateControlLayout.mItemHeight);
				}
			}
			left = 0;
			top = 0;
			// The window assumes the full maximum count of cells, even when the adapter supplied
			// fewer.
			right = RoomStateControlLayout.mHorizontalMax - 1;
			bottom = RoomStateControlLayout.mVerticalMax - 1;
			hasDataChanged = false;
			return true;
		}
		return false;
	}

	// Recycles the item views that scrolled out on one side and relays them out on the other side.
	public void calculateItemView(int scrollX, int scrollY) {
		// Expects an adapter to be set; the guard reads RoomStateLayout's cell size while the
		// arithmetic below divides by RoomStateControlLayout's.
		if (RoomStateLayout.mItemHeight == 0 || RoomStateLayout.mItemWidth == 0){
			return;
		}

		// With 120-wide cells, width 1080 and scrollX 250: newLeft = floor(250/120) = 2 and
		// newRight = (1080+250-120)/120 = 10, capped at the last column.
		int newLeft = (int) Math.floor((double) scrollX
				/ RoomStateControlLayout.mItemWidth);
		int newTop = (int) Math.floor((double) scrollY
				/ RoomStateControlLayout.mItemHeight);
		int newRight = Math.min((RoomStateControlLayout.width + scrollX - RoomStateControlLayout.mItemWidth)
				/ RoomStateControlLayout.mItemWidth, adapter.getHorizontalCount() - 1);
		int newBottom = Math.min((RoomStateControlLayout.height + scrollY - RoomStateControlLayout.mItemHeight)
				/ RoomStateControlLayout.mItemHeight, adapter.getVerticalCount() - 1);

		if (orientation == 0) {
			// Scrolling back: cells from the right edge move to newly exposed columns on the left.
			// E.g. left 5, right 13, newLeft 3 gives index 2; the cell at 13 goes to column 4, the
			// one at 12 to column 3, and the window becomes 3 to 11.
			if (newLeft != left && newLeft < left) {
				int index = left - newLeft;
				for (int i = 0; i < index; i++) {
					for (int x = 0; x < itemViews.length; x++) {
						ViewTag hotTag = (ViewTag) itemViews[x]
								.getTag(itemViews[x].getId());
						if (hotTag.x == this.right - i) {
							itemViews[x].layout((index - i - 1 + newLeft)
									* RoomStateControlLayout.mItemWidth, 0,
									(newLeft + index - i)
											* RoomStateControlLayout.mItemWidth, RoomStateControlLayout.mItemHeight);
							hotTag.x = index - i - 1 + newLeft;
							if (mode == 1) {
								// The adapter gets the existing view to rebind for its new index
								// instead of creating one.
								adapter.getDateView(itemViews[x], this, index - i - 1 + newLeft);
							} else {
								adapter.getRoomNameView(itemViews[x], this, index - i - 1 + newLeft);
							}
						}
					}
				}
				left = newLeft;
				right = right - index;
				// Every branch ends with scrollTo so the strip's content follows the given
				// offsets.
				scrollTo(scrollX, scrollY);
			} else if (right != newRight && newRight > right
					&& newRight < adapter.getHorizontalCount()) {
				// Scrolling forward: cells from the left edge move past right. E.g. left 2, right
				// 10, newRight 12: cells at 2 and 3 go to 11 and 12, and the window becomes 4 to
				// 12.
				int index = newRight - right;
				for (int i = 0; i < index; i++) {
					for (int x = 0; x < itemViews.length; x++) {
						ViewTag hotTag = (ViewTag) itemViews[x]
								.getTag(itemViews[x].getId());
						if (hotTag.x == this.left + i) {
							itemViews[x].layout((newRight - index + i + 1)
									* RoomStateControlLayout.mItemWidth, 0,
									(newRight - index + i + 2)
											* RoomStateControlLayout.mItemWidth, RoomStateControlLayout.mItemHeight);
							hotTag.x = newRight - index + i + 1;

							if (mode == 1) {
								adapter.getDateView(itemViews[x], this, newRight - index
										+ i + 1);
							} else {
								adapter.getRoomNameView(itemViews[x], this, newRight
										- index + i + 1);
							}
						}
					}
				}
				left = left + index;
				right = newRight;
				scrollTo(scrollX, scrollY);
			} else
				scrollTo(scrollX, scrollY);
		} else {
			// Mirrors the horizontal logic on rows, using top/bottom, the cell height and the
			// tag's y.
			if (top != newTop && newTop < top) {
				int index = top - newTop;
				for (int i = 0; i < index; i++) {
					for (int y = 0; y < itemViews.length; y++) {
						ViewTag hotTag = (ViewTag) itemViews[y]
								.getTag(itemViews[y].getId());
						if (hotTag.y == this.bottom - i) {
							itemViews[y].layout(0, (newTop + index - i - 1)
									* RoomStateControlLayout.mItemHeight, RoomStateControlLayout.mItemWidth,
									(newTop + index - i)
											* RoomStateControlLayout.mItemHeight);
							hotTag.y = newTop + index - i - 1;

							if (mode == 1) {
								adapter.getRoomNameView(itemViews[y], this, newTop + index - i - 1);
							} else {
								adapter.getDateView(itemViews[y], this, newTop + index
										- i - 1);
							}
						}
					}
				}
				top = newTop;
				bottom = this.bottom - index;
				scrollTo(scrollX, scrollY);
			} else if (bottom != newBottom && newBottom > bottom
					&& newBottom < adapter.getVerticalCount()) {
				int index = newBottom - bottom;
				for (int i = 0; i < index; i++) {
					for (int y = 0; y < itemViews.length; y++) {
						ViewTag hotTag = (ViewTag) itemViews[y]
								.getTag(itemViews[y].getId());
						if (hotTag.y == this.top + i) {
							itemViews[y].layout(0, (newBottom - index + i + 1)
									* RoomStateControlLayout.mItemHeight, RoomStateControlLayout.mItemWidth,
									(newBottom - index + i + 2)
											* RoomStateControlLayout.mItemHeight);
							hotTag.y = newBottom - index + i + 1;

							if (mode == 1) {
								adapter.getRoomNameView(itemViews[y], this, newBottom
										- index + i + 1);
							} else {
								adapter.getDateView(itemViews[y], this, newBottom
										- index + i + 1);
							}
						}
					}
				}
				top = top + index;
				bottom = newBottom;
				scrollTo(scrollX, scrollY);
			} else
				scrollTo(scrollX, scrollY);
		}
	}

	/**
	 * Index carried as a view tag: x is the column in a horizontal strip, y the row in a vertical
	 * one.
	 */
	private class ViewTag {
		int x, y;
	}

	/**
	 * Doesn't rebuild; the new mode applies to cells built or rebound afterwards.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Forces a full rebuild now, then requests a redraw.
	 */
	public void adapterDataChanged() {
		hasDataChanged = true;
		initView();
		invalidate();
	}

	@Override
	public void configChanged() {
		super.configChanged();
		// Only marks the cells stale; since itemViews stays set, onMeasure rebuilds only after a
		// size change clears it, unless setAdapter or adapterDataChanged builds directly.
		hasDataChanged = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
}
