package com.dradato.ui.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page through onLoadMore when the list is scrolled to within VISIBLE_THRESHOLD
 * rows of its end. getTotalItemCount() then gives the number of rows already loaded, which the
 * callers send as the next offset. After a request it waits until the row count grows before it
 * asks again, so an empty last page ends the paging; a new listener starts over.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    // The first page is loaded by the screen itself, so the listener starts as if waiting for it.
    private boolean loading = true;
    private int previousTotal = 0;
    private int totalItemCount = 0;
    private int currentPage = 1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        totalItemCount = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        if (totalItemCount < previousTotal) {
            // The list was cleared, e.g. by a refresh that loads its own first page: wait for it.
            previousTotal = totalItemCount;
            loading = true;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && lastVisible + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    /**
     * Number of rows in the list when the last scroll event came.
     */
    public int getTotalItemCount() {
        return totalItemCount;
    }

    public abstract void onLoadMore(int page);
}
