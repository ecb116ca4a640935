/*
 * Draws a centered row of page dots for a ViewPager and keeps it current. setViewPager attaches
 * listeners to the pager; watchAdapter follows its adapter, so a page change only redraws while a
 * change in page count also re-measures. The listeners are kept in fields so that the same
 * instances can later be removed.
 */
package com.dradato.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dradato.R;

/**
 * Draws one dot per page of a ViewPager, the current page's dot in the selected colour. Follows
 * page changes and changes of the adapter's page count.
 */
public class DotsIndicator extends View {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 8 dp as pixels, so dots keep their size across screen densities.
     */
    private final float dotSize;
    private final float dotSpacing;
    private ViewPager viewPager;
    private PagerAdapter adapter;

    /**
     * The row's width depends on the page count, so a data change needs a new layout as well as a
     * redraw.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    /**
     * Only the highlighted dot changes on a page change, so a redraw is enough.
     */
    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    /**
     * When the pager gets a new adapter, the observer moves from the old adapter to the new one.
     */
    private final ViewPager.OnAdapterChangeListener adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            watchAdapter(newAdapter);
        }
    };

    public DotsIndicator(Context context) {
        this(context, null);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        dotSize = 8 * density;
        dotSpacing = 6 * density;
        normalPaint.setColor(ContextCompat.getColor(context, R.color.slider_dot_normal));
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.slider_dot_selected));
    }

    /**
     * The pager must not be null. Listeners on an earlier pager are removed first, so an old pager
     * cannot keep redrawing this view.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageChangeListener);
        pager.addOnAdapterChangeListener(adapterChangeListener);
        watchAdapter(pager.getAdapter());
    }

    /**
     * Unregistering first keeps the observer on one adapter only; a null adapter leaves zero dots.
     */
    private void watchAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // With no adapter the count is 0, which measures to padding only and draws nothing.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Worked example at density 2: dots of 16 px with 12 px gaps, so 3 pages are 3×16 + 2×12 =
        // 72 px plus padding. max(0, …) keeps zero pages from giving a negative gap.
        int width = (int) (count * dotSize + Math.max(0, count - 1) * dotSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotSize + getPaddingTop() + getPaddingBottom();
        // resolveSize fits the wanted size within the parent's limits.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // Returning early also keeps the (count - 1) below from going negative.
        if (count == 0) {
            return;
        }
        // Without a pager the first dot is highlighted.
        int current = viewPager == null ? 0 : viewPager.getCurrentItem();
        float rowWidth = count * dotSize + (count - 1) * dotSpacing;
        // Centers the row and starts at the first dot's center: in a 200 px view a 72 px row puts
        // centers at 72, 100 and 128.
        float x = (getWidth() - rowWidth) / 2f + dotSize / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The radius is half the dot size, and i == current chooses the selected colour.
            canvas.drawCircle(x, y, dotSize / 2f, i == current ? selectedPaint : normalPaint);
            x += dotSize + dotSpacing;
        }
    }
}
