/*
 * Callback receiving a clicked header's view together with its header id.
 */
package com.quanozo.metproject.ui.lib.stickheader;

import android.view.View;

public interface OnHeaderClickListener {

    void onHeaderClick(View view, long headerId);
}
