/*
 * Callback for a list item click, given the item's position and its object.
 */
package com.quanozo.metproject.ui.listener;

public interface OnItemClickListener {
    void onItemClick(int position, Object item);
}
