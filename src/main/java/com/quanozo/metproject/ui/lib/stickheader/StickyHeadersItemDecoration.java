/*
 * Draws group headers for a RecyclerView, where a group is a run of consecutive items sharing a
 * header id from the StickyHeadersAdapter. Each header view is created, bound, measured and laid
 * out off-screen on first use. It is then cached by id in mHeaders until the data adapter reports
 * a change. getItemOffsets reserves header height above each group's first item, unless headers
 * overlay the items. onDrawOver paints the headers onto the canvas and keeps the top item's header
 * pinned until the next group's header pushes it up.
 */
package com.quanozo.metproject.ui.lib.stickheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Draws each header of the StickyHeadersAdapter above the first item of its header id, and keeps
 * the header of the top item pinned at the top of the list while it scrolls.
 */
public class StickyHeadersItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeadersAdapter mHeaderAdapter;
    private final RecyclerView mParent;
    private final boolean mOverlay;
    /**
     * One view per header id, filled lazily by getHeader. Items with the same id share one header
     * view, even if they fall in separate runs.
     */
    private final HashMap<Long, View> mHeaders = new HashMap<>();

    public StickyHeadersItemDecoration(StickyHeadersAdapter headerAdapter, RecyclerView.Adapter adapter,
                                       RecyclerView parent, boolean overlay) {
        mHeaderAdapter = headerAdapter;
        mParent = parent;
        mOverlay = overlay;
        // Each of the four overridden callbacks drops every cached header. The next draw then
        // rebuilds and rebinds headers from the current data and width.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mHeaders.clear();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mHeaders.clear();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mHeaders.clear();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mHeaders.clear();
            }
        });
    }

    private boolean isFirstInGroup(int position) {
        // Example: header ids 1, 1, 2, 2 make positions 0 and 2 group starts. Position 0 always
        // starts a group, so position - 1 is never read below 0.
        return position == 0 || mHeaderAdapter.getHeaderId(position) != mHeaderAdapter.getHeaderId(position - 1);
    }

    private View getHeader(int position) {
        long id = mHeaderAdapter.getHeaderId(position);
        View header = mHeaders.get(id);
        if (header == null) {
            // The header is bound with the position of whichever item first asked for this id. It
            // is never added to the view hierarchy.
            RecyclerView.ViewHolder holder = mHeaderAdapter.onCreateViewHolder(mParent);
            mHeaderAdapter.onBindViewHolder(holder, position);
            header = holder.itemView;
            // Matches the parent's content width. For example, 480 wide with 16 padding each side
            // gives 448, clamped to 0 before the parent is laid out. The height is unspecified, so
            // the header takes its natural height.
            int width = mParent.getWidth() - mParent.getPaddingLeft() - mParent.getPaddingRight();
            header.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Laid out at the origin because onDrawOver places it by translating the canvas.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            mHeaders.put(id, header);
        }
        return header;
    }

    private int getHeaderHeight(int position) {
        View header = getHeader(position);
        // A GONE header takes no room in getItemOffsets and is skipped when drawing.
        return header.getVisibility() == View.GONE ? 0 : header.getHeight();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The Rect is reused across items, so it is reset before only group starts get a top
        // offset.
        outRect.set(0, 0, 0, 0);
        // In overlay mode no room is reserved, and headers are drawn over the items.
        if (!mOverlay && position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
            outRect.top = getHeaderHeight(position);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The first visible child is always handled, since it carries the pinned header even
            // mid-group. Later children are handled only when they start a group.
            if (position == RecyclerView.NO_POSITION || (i > 0 && !isFirstInGroup(position))) {
                continue;
            }
            View header = getHeader(position);
            int height = getHeaderHeight(position);
            if (height == 0) {
                continue;
            }
            // Without overlay, the header sits in the space reserved above the child. For example,
            // child top 100 and height 40 give top 60.
            int top = child.getTop() - (mOverlay ? 0 : height);
            if (i == 0) {
                // The top item's header stays pinned, until the next group's header pushes it up.
                top = Math.max(top, 0);
                if (i + 1 < count) {
                    View next = parent.getChildAt(i + 1);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && isFirstInGroup(nextPosition)) {
                        int nextTop = next.getTop() - (mOverlay ? 0 : getHeaderHeight(nextPosition));
                        // Example: the next group's header starts at 30 and this one is 40 tall,
                        // so top = min(0, -10) = -10. The pinned header slides up by 10 as the
                        // next one arrives.
                        top = Math.min(top, nextTop - height);
                    }
                }
            }
            canvas.save();
            // The left padding offset matches the padding subtracted from the header width in
            // getHeader.
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
