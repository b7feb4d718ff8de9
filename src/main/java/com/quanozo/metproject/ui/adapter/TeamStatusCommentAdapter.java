/*
 * Lists comments on a team status, using the same row layout as match comments. onBindViewHolder
 * passes each TeamStatusComment to its ViewHolder. The holder looks its views up once and fills
 * them in bind: avatar and name from the comment's member, then the time string and the content. A
 * null list counts as empty, so the adapter can be attached before setItems.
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
import com.quanozo.metproject.entity.TeamStatusComment;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Comments of a team status, shown like the match comments (item_comment_lay).
 */
public class TeamStatusCommentAdapter extends RecyclerView.Adapter<TeamStatusCommentAdapter.ViewHolder> {
    private List<TeamStatusComment> mItems;

    public void setItems(List<TeamStatusComment> items) {
        // Stores the reference only. The caller must refresh the RecyclerView for new items to
        // show.
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_lay, parent, false);
        return new ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mAvatar;
        private TextView mName, mTime, mContent;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.comment_avatar_id);
            mName = itemView.findViewById(R.id.comment_name_id);
            // The time string is shown in the view whose id is comment_address_id in the shared
            // comment layout.
            mTime = itemView.findViewById(R.id.comment_address_id);
            mContent = itemView.findViewById(R.id.comment_content_id);
        }

        public void bind(TeamStatusComment item) {
            // The avatar shows a default placeholder while loading, is center-cropped, then
            // cropped to a circle. Avatar and name both read getMember(), so every comment needs a
            // member.
            Glide.with(itemView.getContext()).load(item.getMember().getPathAvatar())
                    .placeholder(R.drawable.icon_customer_avatar_default)
                    .centerCrop()
                    .bitmapTransform(new CropCircleTransformation(itemView.getContext()))
                    .into(mAvatar);
            mName.setText(item.getMember().getNameMember());
            // getTimeStr is shown as is, with no formatting here.
            mTime.setText(item.getTimeStr());
            mContent.setText(item.getContent());
        }
    }
}
