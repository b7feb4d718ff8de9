/*
 * Gives a header id for each item position, and creates and binds the header view holders shown
 * for those positions.
 */
package com.quanozo.metproject.ui.lib.stickheader;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeadersAdapter<HeaderViewHolder extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    HeaderViewHolder onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(HeaderViewHolder viewholder, int position);
}
