/*
 * Shows teams as rows with a circular logo and a name, and tracks at most one selected row by
 * position. Selection lives only in mPositionSelected and is applied to each row's selected state
 * when it is bound. A click reports the position, the team and whether that row was selected at
 * its last bind. The listener is expected to call setPositionSelected, and changes appear only
 * when rows are bound again. Loading a new list with setItems clears the selection.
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
import com.quanozo.metproject.entity.Team;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Teams waiting to join a match; at most one is selected (setPositionSelected, -1 for none).
 */
public class TeamJoinAdapter extends RecyclerView.Adapter<TeamJoinAdapter.ViewHolder> {
    private List<Team> mItems;
    /**
     * -1 means no selection, since adapter positions start at 0 and no row can match it.
     */
    private int mPositionSelected = -1;
    private OnItemTeamJoinClickListener mOnItemClickListener;

    public interface OnItemTeamJoinClickListener {
        void onItemClick(int position, Team item, boolean isSelected);
    }

    public void setItems(List<Team> items) {
        mItems = items;
        // Cleared because an old index would point at an unrelated team in the new list.
        mPositionSelected = -1;
    }

    /**
     * Only stores the index. Rows show the change when onBindViewHolder runs for them again.
     */
    public void setPositionSelected(int positionSelected) {
        mPositionSelected = positionSelected;
    }

    public void setOnItemClickListener(OnItemTeamJoinClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_join_lay, parent, false);
        return new ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Team item = mItems.get(position);
        // Captured at bind time and passed to the click callback, so it reflects the selection
        // when this row was last bound.
        final boolean isSelected = position == mPositionSelected;
        holder.itemView.setSelected(isSelected);
        holder.mName.setText(item.getName());
        // Shows the placeholder drawable until the logo loads, then draws the logo cropped to a
        // circle.
        Glide.with(holder.itemView.getContext()).load(item.getLogo()).placeholder(R.drawable.ic_match_default_dra)
                .bitmapTransform(new CropCircleTransformation(holder.itemView.getContext())).into(holder.mLogo);
        // Set on every bind, replacing the listener a recycled holder kept from its previous team.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, item, isSelected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setItems.
        return mItems != null ? mItems.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mLogo;
        private TextView mName;

        public ViewHolder(View itemView) {
            super(itemView);
            mLogo = itemView.findViewById(R.id.team_logo_id);
            mName = itemView.findViewById(R.id.team_name_id);
        }
    }
}
