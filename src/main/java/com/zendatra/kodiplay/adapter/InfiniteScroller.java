/*
 * Pages data into a RecyclerView: start clears the adapter and asks the subclass for the first
 * page, and later pages are requested as the user scrolls down near the end. Subclasses implement
 * both load methods and pass each result to the callback. A null result ends paging, and a page
 * shorter than resultsPerPage counts as the last. loading_ blocks a second request while one is
 * pending, and more_ records whether another page may exist. generation_ drops results from a load
 * that a newer start replaced, and an optional empty view shows searching, error or no-results
 * text.
 */
package com.zendatra.kodiplay.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.kodiplay.R;

import java.util.ArrayList;
import java.util.List;

public abstract class InfiniteScroller<Type> {
    private final int resultsPerPage_;
    private int page_ = 0;
    private final RecyclerView recyclerView_;
    private InfiniteScrollAdapter<Type> adapter_;
    private TextView emptyView_;
    private boolean more_ = false;
    private boolean loading_ = false;
    private String error_;
    /**
     * Counts the calls to start; a page that comes back after a later start is dropped.
     */
    private int generation_ = 0;

    public InfiniteScroller(RecyclerView recyclerView, TextView emptyView, InfiniteScrollAdapter<Type> adapter, int resultsPerPage) {
        recyclerView_ = recyclerView;
        emptyView_ = emptyView;
        adapter_ = adapter;
        resultsPerPage_ = resultsPerPage;

        addScrollListener();
    }

    private void addScrollListener() {
        recyclerView_.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can trigger a load.
                if (dy <= 0) {
                    return;
                }
                if(loading_) {
                    return;
                }
                if(!more_) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView_.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Prefetches once the last visible position comes within one page of the end; with
                // 10 per page, 40 items, the first visible at 25 and 6 visible, 31 >= 30 triggers
                // a load.
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount - getResultsPerPage()) {
                    loadNextPage();
                }
            }
        });
    }

    public void start() {
        // Set before the request so that scrolling cannot start a next-page load while the first
        // page is pending.
        loading_ = true;
        more_ = true;
        page_ = 1;
        error_ = null;
        adapter_.setData(new ArrayList<>());
        recyclerView_.getLayoutManager().removeAllViews();
        if(emptyView_ != null) {
            showEmptyView(true);
            emptyView_.setText(R.string.searching);
        }

        scrollTop();

        // Pre-increment makes this start's number the current one, so any callback holding an
        // older number is ignored.
        final int generation = ++generation_;
        loadInitialPage(data -> {
            if(generation == generation_) initialCallback(data);
        });
    }

    /**
     * Scrolls the RecyclerView's parent, not the list itself.
     */
    private void scrollTop() {
        ((ViewGroup)recyclerView_.getParent()).scrollTo(0, 0);
    }

    private void initialCallback(List<Type> data) {
        updateEmptyView(data);

        // A null first page shows the empty view with any error text and stops paging.
        if(data == null) {
            more_ = false;
            loading_ = false;
            return;
        } else {
            scrollTop();

            adapter_.setData(data);

            more_ = hasMore(data);
            if(more_) {
                // A full first page triggers the second page at once, without waiting for a
                // scroll; loading_ stays true through it.
                loadNextPage();
            } else {
                loading_ = false;
            }
        }
    }

    /**
     * A full page means more may follow: with 20 per page, 20 results give true and 19 give false.
     * Subclasses may override this.
     */
    protected boolean hasMore(List<Type> data) {
        return data.size() >= getResultsPerPage();
    }

    private void updateEmptyView(List<Type> data) {
        if(emptyView_ == null) {
            return;
        }

        showEmptyView(data == null || data.isEmpty());
    }

    private void showEmptyView(boolean show) {
        emptyView_.setText(getEmptyViewText());
        emptyView_.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView_.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public String getEmptyViewText() {
        if(error_ == null) {
            return recyclerView_.getContext().getString(R.string.no_results_found);
        } else {
            return error_;
        }
    }

    private void loadNextPage() {
        if(!more_) {
            loading_ = false;
            return;
        }
        loading_ = true;
        more_ = true;
        page_++;

        // No increment here: next-page loads keep the generation of their start, so only a later
        // start makes them stale.
        final int generation = generation_;
        loadNextPage(data -> {
            if(generation == generation_) nextPageCallback(data);
        });
    }

    /**
     * A null page stops paging but keeps the rows already loaded; the empty view is not touched
     * here.
     */
    private void nextPageCallback(List<Type> data) {
        loading_ = false;
        if(data == null) {
            more_ = false;
        } else {
            adapter_.appendData(data);
            more_ = hasMore(data);
        }
    }

    protected abstract void loadInitialPage(ActionCallbackInterface<List<Type>> callback);
    protected abstract void loadNextPage(ActionCallbackInterface<List<Type>> callback);

    /**
     * Returns 1 during the first load and is incremented before each next-page request, so a
     * loader reads here the number of the page to fetch.
     */
    public int getPage() {
        return page_;
    }

    public int getResultsPerPage() {
        return resultsPerPage_;
    }

    /**
     * The error shows only when the empty view is refreshed, which happens in the first-page
     * callback, so it must be set before that callback runs; start clears it.
     */
    protected void setError(String error) {
        error_ = error;
    }
}
