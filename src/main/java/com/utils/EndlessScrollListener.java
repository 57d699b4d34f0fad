/*
 * Compares the adapter's item count across scroll callbacks to decide when to ask for the next
 * page. A rise in the count ends the pending load, and a drop resets paging to page 1. Coming
 * within visibleThreshold of the end calls onLoadMore once, and it can't fire again until the
 * count rises. Subclasses fetch and append the requested page.
 */
package com.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number when the list is scrolled near its end.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // How many items below the last visible one may remain before the next page is asked for
    private int visibleThreshold = 5;
    /**
     * Starts at 1 because the first page is taken as already loaded, so the first trigger asks for
     * page 2.
     */
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    /**
     * Starts true so that the first batch of items is waited for before anything can trigger.
     */
    private boolean loading = true;
    private final LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // The threshold is scaled by the column count; with 3 spans it becomes 15 items.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // A smaller count means the list was cleared or replaced. With 0 items, loading stays true
        // until new items arrive.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // For example, with 20 items, threshold 5 and the last visible position at 15, 15 + 5 > 20
        // is false. At position 16, 21 > 20 asks for the next page.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            // loading is set after the call, so further scrolls can't ask for the same page again
            // before its items arrive.
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
