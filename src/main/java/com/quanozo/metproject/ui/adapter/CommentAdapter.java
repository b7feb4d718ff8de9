/*
 * Shows Comment entities in a RecyclerView. Each row is inflated from item_comment_lay, and the
 * ViewHolder fills it with a circular Glide-loaded avatar, the member's name, a time string and
 * the comment text. The host supplies data with setItems and a click listener with
 * setOnItemClickListener. Both are read only when rows are bound, so they should be set before the
 * list is shown, or the adapter notified afterwards. Item ids come from each Comment's hashCode.
 */
package com.quanozo.metproject.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.Comment;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private CommentAdapter.OnItemClickListener mOnItemClickListener;
    /**
     * Held by reference as passed in; a null list is treated as empty by getItemCount.
     */
    private List<Comment> mItems;

    public CommentAdapter() {
    }

    public void setOnItemClickListener(CommentAdapter.OnItemClickListener pOnItemClickListener) {
        this.mOnItemClickListener = pOnItemClickListener;
    }

    public void setItems(List<Comment> pListComment) {
        // Replaces the list reference only and sends no notify call, so the caller must notify the
        // adapter for visible rows to change.
        this.mItems = pListComment;
    }

    @Override
    public CommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_lay, parent, false);
        return new CommentAdapter.ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(CommentAdapter.ViewHolder holder, int position) {
        Comment iItem = mItems.get(position);
        // The listener is passed on every bind, so a recycled holder picks up the current listener
        // together with its new position and item.
        holder.bind(position, iItem, mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list has been set, so RecyclerView binds nothing and mItems.get is
        // never reached with a null list.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        Comment iItem = mItems.get(position);
        // The int hashCode is widened to long; two comments with equal hash codes get the same id.
        return iItem.hashCode();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Comment pComment);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mAvatar;
        TextView mName , mTime ,mContent;

        public ViewHolder(View itemView) {
            super(itemView);

            mAvatar = (ImageView) itemView.findViewById(R.id.comment_avatar_id);
            mName = (TextView) itemView.findViewById(R.id.comment_name_id);
            mTime = (TextView) itemView.findViewById(R.id.comment_address_id);
            mContent = (TextView) itemView.findViewById(R.id.comment_content_id);
        }

        /**
         * Re-runs on every bind, so the click handler, avatar request and texts all reflect the
         * item now shown rather than the one the recycled view held before.
         */
        public void bind(final int position, final Comment item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {

                    }
                }
            });

            // The avatar_thumb_size dimension is read in pixels and truncated to int, then used
            // for both override sides, so Glide decodes a square bitmap, center-crops it and clips
            // it to a circle. The default avatar drawable shows until the load completes.
            // item.getMember() is dereferenced here and below, so it must not be null.
            int size = (int) itemView.getContext().getResources().getDimension(R.dimen.avatar_thumb_size);
            Glide.with(itemView.getContext()).load(item.getMember().getPathAvatar())
                    .placeholder(R.drawable.icon_customer_avatar_default)
                    .override(size, size)
                    .centerCrop()
                    .bitmapTransform(new CropCircleTransformation(itemView.getContext()))
                    .into(mAvatar);
            mName.setText(item.getMember().getNameMember());
            mTime.setText(item.getTimeString());
            mContent.setText(item.getContentComment());

        }
    }
}
