/*
 * Builds one tab per adapter page inside a horizontal LinearLayout held by this scroll view, and
 * keeps a coloured line under the current tab. Its own PageListener records the pager's position,
 * drag fraction and scroll state, scrolls the strip so the current tab stays near the left edge,
 * redraws the line and then forwards each event to the delegate listener. setViewPager must come
 * after the pager has an adapter. After a change in page count, notifyDataSetChanged rebuilds the
 * tabs, while justDataChange rebinds them in place.
 */
package com.nornetec.pms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetec.pms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip for a ViewPager: one tab per page with an indicator line under the current tab.
 * Tabs are the adapter's own views when it implements SelfTabProvider, else TextViews with
 * getPageTitle. Page changes reach the listener given to setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Implemented by a pager adapter that supplies its own tab views.
     */
    public interface SelfTabProvider {
        /** The tab view of position; convertView is this tab's previous view or null. */
        View getTabItemView(int position, View convertView);

        /** Called when position becomes the current tab; tabsContainer's children are the tabs. */
        void tabSelect(int position, ViewGroup tabsContainer);
    }

    /**
     * One instance for the strip's whole life, so setViewPager can detach it from a previous
     * pager.
     */
    private final PageListener pageListener = new PageListener();
    /**
     * May be null; it receives each page event after the strip has updated itself.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;

    /**
     * The scroll view's only child; child index i is always the tab for page i, which click
     * handling, drawing and scrolling rely on.
     */
    private final LinearLayout tabsContainer;
    /**
     * Null until setViewPager; both rebuild methods return early while it is null.
     */
    private ViewPager pager;

    /**
     * Adapter count at the last full rebuild; zero makes drawing, scrolling and selection do
     * nothing.
     */
    private int tabCount;
    /**
     * Tab the indicator starts from; during a drag it is the left of the two pages on screen.
     */
    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPosition's tab to the next one; onDraw
     * interpolates with it.
     */
    private float currentPositionOffset = 0f;
    /**
     * Last state reported by the pager; onPageSelected checks it to tell a tap jump from a drag.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Last value passed to scrollTo, kept so repeated identical scrolls are skipped.
     */
    private int lastScrollX = 0;

    /**
     * Uses the selected text colour, so the line matches the selected tab's text.
     */
    private final Paint indicatorPaint;
    private final int indicatorHeight;
    /**
     * Distance kept between the strip's left edge and the current tab, except for the first tab at
     * rest.
     */
    private final int scrollOffset;
    private final int tabTextColor;
    private final int selectedTabTextColor;

    /**
     * When true, tabs get weight 1 and split any spare width.
     */
    private boolean shouldExpand = false;
    /**
     * Controls both the smooth scroll on a tab click and whether the indicator follows the drag.
     */
    private boolean needAnim = true;
    /**
     * Not final because setTabPaddingLeftRight can change it after construction.
     */
    private int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fill-viewport stretches the container to at least the strip's width, which the expand
     * weights need; will-not-draw is cleared so onDraw runs for the indicator.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Sizes are converted once here, at the density current when the view is built.
        indicatorHeight = dp(2);
        scrollOffset = dp(52);
        tabPadding = dp(10);
        tabTextColor = getResources().getColor(R.color.theme_color_3);
        selectedTabTextColor = getResources().getColor(R.color.theme_color_6);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(selectedTabTextColor);
    }

    /**
     * Converts dp to px and truncates, e.g. 2 dp at density 1.5 gives 3 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Binds the strip to pager (whose adapter must be set) and builds the tabs. */
    public void setViewPager(ViewPager pager) {
        // Checked first because notifyDataSetChanged reads the adapter's count and titles.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Without this, scrolling the old pager would still move this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Receives the pager's page events through the strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** Tabs wrap their content and share out the strip's spare width, if any. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Only already-built tabs need new params; tabs added later get them from tabLayoutParams.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setLayoutParams(tabLayoutParams());
        }
        requestLayout();
    }

    /** Left and right padding of every tab, in px. */
    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // Top and bottom padding are kept as each tab already has them.
            tab.setPadding(tabPadding, tab.getPaddingTop(), tabPadding, tab.getPaddingBottom());
        }
    }

    /** false: the indicator jumps to the selected tab instead of following the page scroll. */
    public void setNeedAnim(boolean needAnim) {
        this.needAnim = needAnim;
    }

    /** Rebuilds the tabs from the adapter, reusing the current tab views as convert views. */
    public void notifyDataSetChanged() {
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        // Old tabs are collected before removeAllViews so each can be offered again as convertView
        // for the same index; any beyond the new count are dropped.
        List<View> oldTabs = new ArrayList<>();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            oldTabs.add(tabsContainer.getChildAt(i));
        }
        tabsContainer.removeAllViews();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            View old = i < oldTabs.size() ? oldTabs.get(i) : null;
            View tab;
            if (adapter instanceof SelfTabProvider) {
                tab = ((SelfTabProvider) adapter).getTabItemView(i, old);
            } else {
                tab = textTab(i, old);
            }
            addTab(i, tab);
        }
        // Clamps to the last tab, e.g. 5 tabs with current item 7 gives 4; with no tabs it is at
        // most 0, and onDraw's checks skip drawing.
        currentPosition = Math.min(pager.getCurrentItem(), Math.max(tabCount - 1, 0));
        currentPositionOffset = 0f;
        updateSelection(pager.getCurrentItem());

        // Tab getLeft values are not reliable before layout, so the initial scroll waits for the
        // next global layout and then removes itself so it runs once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (pager != null) {
                    // Re-read at layout time because the page may have changed since the rebuild.
                    currentPosition = pager.getCurrentItem();
                    scrollToChild(currentPosition, 0);
                    invalidate();
                }
            }
        });
        invalidate();
    }

    /** Re-binds the existing tab views to the adapter's data without rebuilding them. */
    public void justDataChange() {
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        // Different page counts cannot be matched one-to-one, so this falls back to a full
        // rebuild.
        if (adapter.getCount() != tabsContainer.getChildCount()) {
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View old = tabsContainer.getChildAt(i);
            View tab;
            if (adapter instanceof SelfTabProvider) {
                tab = ((SelfTabProvider) adapter).getTabItemView(i, old);
            } else {
                tab = textTab(i, old);
            }
            // A provider may return a new view instead of rebinding; it replaces the old one at
            // the same index, and addTab sets its click listener, padding and params.
            if (tab != old) {
                tabsContainer.removeViewAt(i);
                addTab(i, tab);
            }
        }
        invalidate();
    }

    private TextView textTab(int position, View convertView) {
        TextView tab;
        // A reused TextView only gets new text; its gravity, single-line mode and size were set
        // when it was created.
        if (convertView instanceof TextView) {
            tab = (TextView) convertView;
        } else {
            tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        CharSequence title = pager.getAdapter().getPageTitle(position);
        // A null title gives an empty tab instead of reusing the old text.
        tab.setText(title == null ? "" : title);
        return tab;
    }

    private void addTab(final int position, View tab) {
        // addView rejects a view that already has a parent, so a view the provider returns while
        // attached elsewhere is detached first.
        if (tab.getParent() instanceof ViewGroup) {
            ((ViewGroup) tab.getParent()).removeView(tab);
        }
        tab.setFocusable(true);
        // The click listener captures position when the tab is added; a rebuild or swap replaces
        // the listener.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position, needAnim);
            }
        });
        tab.setPadding(tabPadding, tab.getPaddingTop(), tabPadding, tab.getPaddingBottom());
        // Inserted at its page index so child order keeps matching page order.
        tabsContainer.addView(tab, position, tabLayoutParams());
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        if (shouldExpand) {
            // With WRAP_CONTENT width and weight 1, each tab keeps its content width and the
            // container's leftover width is divided equally among the tabs.
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Colours the text tabs, or lets the provider style its tabs. */
    private void updateSelection(int position) {
        // Also avoids calling the provider when there are no tabs.
        if (tabCount == 0) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        // A provider styles its own tabs, so the text colouring below is skipped.
        if (adapter instanceof SelfTabProvider) {
            ((SelfTabProvider) adapter).tabSelect(position, tabsContainer);
            return;
        }
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == position ? selectedTabTextColor : tabTextColor);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        // Guards against a position from the pager that no longer has a tab.
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        // Target is the tab's left edge plus the drag distance in pixels.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Only the first tab at rest sits flush left; otherwise scrollOffset of space stays to its
        // left, e.g. a tab at 300 px with an offset of 78 px gives 222.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        // Skips scrollTo when the position has not changed.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returns when nothing could be drawn, and in the layout editor.
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // between two tabs while the page is dragged
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        int height = getHeight();
        // The line is indicatorHeight pixels tall along the strip's bottom edge.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    /**
     * Updates the strip first, then forwards each event to the delegate if one is set.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The tab-count check covers events that arrive while the adapter holds more pages
            // than the strip has tabs.
            if (needAnim && position < tabsContainer.getChildCount()) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                // Converts the page fraction into pixels of the current tab's width, so the strip
                // scrolls in step with the drag.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            // At rest the indicator snaps to the pager's item and drops any leftover fraction from
            // the drag.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                scrollToChild(currentPosition, 0);
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // without animation, or with no drag under way, the indicator moves at once
            if (!needAnim || scrollState == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = position;
                currentPositionOffset = 0f;
                scrollToChild(position, 0);
                invalidate();
            }
            // Runs for every selection, animated or not, so text colours always follow the
            // selected page.
            updateSelection(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
