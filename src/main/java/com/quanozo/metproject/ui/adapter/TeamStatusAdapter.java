/*
 * Binds a list of TeamStatus posts into a RecyclerView, one row per post showing the author's
 * avatar and name, a team or public label, the time, optional text, like and comment counts, and
 * an optional sideways strip of photos. The owner supplies the list and the two listeners.
 * onBindViewHolder then hands each item and both listeners to ViewHolder.bind, which wires row
 * taps, like taps and photo taps. Tapping a photo opens ImageViewActivity with that photo's server
 * path. undoLike and updateLike change the like count of the post with a given id inside the
 * shared list and refresh only that row.
 */
package com.quanozo.metproject.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.Photo;
import com.quanozo.metproject.entity.TeamStatus;
import com.quanozo.metproject.entity.enums.PostType;
import com.quanozo.metproject.ui.activity.ImageViewActivity;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class TeamStatusAdapter extends RecyclerView.Adapter<TeamStatusAdapter.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    private onItemLikeListener mOnLikeClickListener;
    /**
     * Held by reference: setItems stores the caller's list, and undoLike and updateLike change the
     * TeamStatus objects inside that same list.
     */
    private List<TeamStatus> mItems;

    /**
     * Only swaps the reference and sends no notify call, so the caller has to notify the adapter
     * before the RecyclerView shows the new list.
     */
    public void setItems(List<TeamStatus> iItems) {
        mItems = iItems;
    }

    public void setOnItemClickListener(OnItemClickListener iOnItemClickListener) {
        mOnItemClickListener = iOnItemClickListener;
    }

    /**
     * Both listeners are read again on each bind, so a listener set after rows are bound reaches
     * those rows only once they are rebound.
     */
    public void setOnLikeClickListener(onItemLikeListener iOnLikeClickListener) {
        mOnLikeClickListener = iOnLikeClickListener;
    }



    @Override
    public TeamStatusAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Inflate the custom layout
        View iItemView = LayoutInflater.from(context).inflate(R.layout.item_status_lay, parent, false);
        // Return a new holder instance
        return new TeamStatusAdapter.ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(TeamStatusAdapter.ViewHolder holder, int position) {
        // The current listener fields are passed on every bind because holders are recycled across
        // positions, and bind registers new click handlers for each item.
        holder.bind(position, mItems.get(position), mOnItemClickListener, mOnLikeClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound, and mItems.get is never reached, until
        // setItems supplies a list.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's hashCode, so two rows whose TeamStatus objects hash alike get
        // the same id.
        return mItems.get(position).hashCode();
    }

    /**
     * Looks up the row's views once when the holder is created, so bind only fills in values. The
     * photo adapter, by contrast, is rebuilt on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mNameTv;
        private TextView mPostStateTv;
        private TextView mContentTv;
        private TextView mDateTimeTv;
        private TextView mLikeNumTv;
        private TextView mCommentNumTv;
        private ImageView mAvatarIv;
        private RecyclerView mPhotosRv;
        private ImageView mLikeIv;
        private ImageView mCommentIv;
        /**
         * Created anew in bind for a post that has photos and set to null for a post without them,
         * so it always belongs to the post bound last.
         */
        private PhotoAdapter mPhotoAdapter;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatarIv = (ImageView) itemView.findViewById(R.id.member_avatar);
            mLikeIv = (ImageView) itemView.findViewById(R.id.item_comment_like_id);
            mCommentIv = (ImageView) itemView.findViewById(R.id.item_comment_button_id);
            mNameTv = (TextView) itemView.findViewById(R.id.item_status_name_id);
            mPostStateTv = (TextView) itemView.findViewById(R.id.post_type);
            mDateTimeTv = (TextView) itemView.findViewById(R.id.item_status_time_id);
            mContentTv = (TextView) itemView.findViewById(R.id.item_text_content_id);
            mLikeNumTv = (TextView) itemView.findViewById(R.id.item_total_like_id);
            mCommentNumTv = (TextView) itemView.findViewById(R.id.item_total_comment_id);
            mPhotosRv = (RecyclerView) itemView.findViewById(R.id.photos);
            // Photos scroll sideways inside the vertical list. The layout manager is set once here
            // because every later bind reuses the same RecyclerView.
            mPhotosRv.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }

        /**
         * Each conditional view is set on both branches (visible or gone, team or public) because
         * a recycled holder may still show the previous post's values. The click handlers capture
         * position and item as they were at bind time.
         */
        public void bind(final int position, final TeamStatus item, final OnItemClickListener onItemClickListener, final onItemLikeListener onItemLikeClick) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, item);
                    }
                }
            });
            // set avatar
            Glide.with(itemView.getContext())
                    .load(item.getMember().getPathAvatar())
                    .placeholder(R.drawable.icon_customer_avatar_default)
                    .bitmapTransform(new CropCircleTransformation(itemView.getContext()))
                    .into(mAvatarIv);
            // set name
            mNameTv.setText(item.getMember().getNameMember());
            //set ic type post (private vs public)
            if (item.getPostType().equals(PostType.TEAM)) {
                // A TEAM post gets the private string and the team icon, and any other type gets
                // the public ones. getPostType must not return null, since equals is called on it.
                mPostStateTv.setText(itemView.getContext().getString(R.string.post_state_private));
                // Puts the icon on the left, and the zeros clear the top, right and bottom
                // drawables.
                mPostStateTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_team, 0, 0, 0);
            } else {
                mPostStateTv.setText(itemView.getContext().getString(R.string.post_state_public));
                mPostStateTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_public, 0, 0, 0);
            }
            // set time
            mDateTimeTv.setText(item.getTimeStr());
            // set content
            if (!TextUtils.isEmpty(item.getContent())) {
                // Null or empty content hides the text view with GONE, so the row leaves no blank
                // gap.
                mContentTv.setVisibility(View.VISIBLE);
                mContentTv.setText(item.getContent());
            } else {
                mContentTv.setVisibility(View.GONE);
            }
            // set state like
            mLikeIv.setSelected(item.isLike());
            // set number like
            mLikeNumTv.setText(String.valueOf(item.getNumberLike()));
            // set number comment
            mCommentNumTv.setText(String.valueOf(item.getNumberComment()));
            // set click like
            mLikeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemLikeClick != null) {
                        // Passes true for isLike on every tap. The listener can read the post's
                        // current liked state from item.isLike().
                        onItemLikeClick.onLikeClick(position, true, item);
                    }
                }
            });
            // set images
            if (item.getPhoto() != null && item.getPhoto().size() > 0) {
                // The strip is shown only when there is at least one photo. A null list and an
                // empty list both take the else branch and hide it.
                mPhotosRv.setVisibility(View.VISIBLE);
                // A fresh adapter on each bind keeps one post's photos from showing in a recycled
                // row that now holds another post.
                mPhotoAdapter = new PhotoAdapter();
                mPhotosRv.setAdapter(mPhotoAdapter);
                mPhotoAdapter.setmItems(item.getPhoto());
                mPhotoAdapter.notifyDataSetChanged();
                // Set click
                mPhotoAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Object item) {
                        // These position and item parameters shadow bind's and refer to the tapped
                        // photo. A photo that is null or has an empty server path is ignored, so
                        // no viewer opens.
                        Photo iPhotoObject = (Photo) item;
                        if (iPhotoObject != null && !TextUtils.isEmpty(iPhotoObject.getServerPath())) {
                            Intent intent = new Intent(itemView.getContext(), ImageViewActivity.class);
                            intent.putExtra("PATH_IMAGE", iPhotoObject.getServerPath());
                            itemView.getContext().startActivity(intent);
                        }
                    }
                });
            } else {
                mPhotosRv.setVisibility(View.GONE);
                mPhotoAdapter = null;
            }
        }
    }

    /**
     * Callback for like taps, given the row position, the isLike flag and the post. It is set
     * through setOnLikeClickListener.
     */
    public interface onItemLikeListener {
        void onLikeClick(int position, boolean isLike, TeamStatus item);
    }

    /**
     * Finds the first post with a matching id, lowers its like count by one and redraws only that
     * row; for example, 5 likes become 4. The loop stops at the first match, does nothing for a
     * null list or an unknown id, and leaves isLike unchanged.
     */
    public void undoLike(long iIdStatus) {
        if (mItems != null) {
            int sizeList = mItems.size();
            TeamStatus iTeamStatus;
            for (int i = 0; i < sizeList; i++) {
                iTeamStatus = mItems.get(i);
                if (iTeamStatus.getId() == iIdStatus) {
                    iTeamStatus.setNumberLike(iTeamStatus.getNumberLike() - 1);
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Same search as undoLike, but it sets the count to the given value instead of subtracting
     * one. For example, a value of 7 replaces whatever count the row showed, and isLike stays as
     * it was.
     */
    public void updateLike(long iIdStatus, int iSoLuotLike) {
        if (mItems != null) {
            int sizeList = mItems.size();
            TeamStatus iTeamStatus;
            for (int i = 0; i < sizeList; i++) {
                iTeamStatus = mItems.get(i);
                if (iTeamStatus.getId() == iIdStatus) {
                    iTeamStatus.setNumberLike(iSoLuotLike);
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }
}
