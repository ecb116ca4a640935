/*
 * Turns ViewPager scroll callbacks into a simpler abstract callback that reports the page being
 * left and the neighbour being scrolled toward. currentPage is set by onPageSelected and corrected
 * during scrolling. lastPage holds the position from the previous scroll callback.
 */
package com.dradato.utils;

import android.support.v4.view.ViewPager;

/**
 * Provide page change conditions
 */
public abstract class OnPageChangeListenerHelper implements ViewPager.OnPageChangeListener {
    private int lastPage, currentPage;

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int page = this.currentPage;
        int scrollToPos = -1;
        if ((position != page && positionOffset == 0f) || (this.currentPage < position)) {
            resetPosition(page);
            this.currentPage = position;
            page = position;
        }
        // A jump of more than one page resets currentPage to lastPage.
        if (Math.abs(this.currentPage - position) > 1) {
            resetPosition(page);
            this.currentPage = this.lastPage;
        }
        // With 5 pages and currentPage 2, position 2 reports (2, 3) and position 1 (swiping back)
        // reports (1, 2). On the last page scrollToPos stays -1.
        if (this.currentPage == position && (this.currentPage + 1) < getPageCount()) {
            scrollToPos = this.currentPage + 1;
        } else if (this.currentPage > position) {
            scrollToPos = page;
            page = this.currentPage - 1;
        }
        onPageScrolled(page, scrollToPos, positionOffset);
        this.lastPage = position;
    }

    @Override
    public final void onPageScrollStateChanged(int state) { /* NA */ }

    @Override
    public final void onPageSelected(int position) {
        this.currentPage = position;
    }

    abstract void resetPosition(int page);

    abstract int getPageCount();

    abstract void onPageScrolled(int position, int nextPosition, float positionOffset);
}
