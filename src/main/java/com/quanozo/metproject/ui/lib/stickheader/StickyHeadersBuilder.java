package com.quanozo.metproject.ui.lib.stickheader;

import android.support.v7.widget.RecyclerView;

/**
 * Builds a StickyHeadersItemDecoration for a list and the adapter of its headers.
 */
public class StickyHeadersBuilder {

    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    private StickyHeadersAdapter mStickyHeadersAdapter;
    private boolean mOverlay;

    public StickyHeadersBuilder setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        return this;
    }

    public StickyHeadersBuilder setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        return this;
    }

    /**
     * overlay: true draws the headers over the items, false gives them room above their group.
     */
    public StickyHeadersBuilder setStickyHeadersAdapter(StickyHeadersAdapter adapter, boolean overlay) {
        mStickyHeadersAdapter = adapter;
        mOverlay = overlay;
        return this;
    }

    public StickyHeadersItemDecoration build() {
        return new StickyHeadersItemDecoration(mStickyHeadersAdapter, mAdapter, mRecyclerView, mOverlay);
    }
}
