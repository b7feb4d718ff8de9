/*
 * Renders a league table in which each row shows a team's rank, logo, name, matches played, won,
 * drawn and lost, goal difference and points. Two adapter-wide settings affect every row:
 * mPositionSelected marks one row as selected, and mIsFIFA chooses between the team's FIFA points
 * and its ordinary points. onBindViewHolder passes both settings, along with the click listener,
 * into ViewHolder.bind. None of the setters notify the RecyclerView, so a change to the items, the
 * selection or the points mode appears only after the caller refreshes.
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
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

public class RankAdapter extends RecyclerView.Adapter<RankAdapter.ViewHolder> {
    private List<Team> mItems;
    /**
     * -1 matches no position, so no row is selected until setPositionSelected gives a row index.
     */
    private int mPositionSelected = -1;
    /**
     * False shows ordinary points; true shows FIFA points.
     */
    private boolean mIsFIFA = false;

    private OnItemClickListener mOnItemClickListener;

    public void setItems(List<Team> items) {
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setPositionSelected(int positionSelected) {
        mPositionSelected = positionSelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_lay, parent, false);
        return new ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Selection is compared by position, so the highlight follows the index rather than the
        // team if the list order changes.
        holder.bind(position, mItems.get(position), position == mPositionSelected, mIsFIFA, mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        final Team iItem = mItems.get(position);
        return iItem.hashCode();
    }

    public void setFIFA(boolean FIFA) {
        mIsFIFA = FIFA;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mPosition;
        private ImageView mLogo;
        private TextView mName;
        private TextView mPlayed;
        private TextView mWin;
        private TextView mDraw;
        private TextView mLost;
        private TextView mGd;
        private TextView mPoints;

        public ViewHolder(View itemView) {
            super(itemView);
            mPosition = (TextView) itemView.findViewById(R.id.rank_position);
            mLogo = (ImageView) itemView.findViewById(R.id.rank_logo);
            mName = (TextView) itemView.findViewById(R.id.rank_name);
            mPlayed = (TextView) itemView.findViewById(R.id.rank_match_num);
            mWin = (TextView) itemView.findViewById(R.id.rank_match_win_num);
            mDraw = (TextView) itemView.findViewById(R.id.rank_match_draw_num);
            mLost = (TextView) itemView.findViewById(R.id.rank_match_lost_num);
            mGd = (TextView) itemView.findViewById(R.id.rank_gd);
            mPoints = (TextView) itemView.findViewById(R.id.rank_points);
        }

        public void bind(final int position, final Team team, boolean isSeleted, boolean isFifa, final OnItemClickListener onItemClickListener) {
            // The selected state is set on every bind, true or false, so a recycled row drops a
            // highlight it had for another team.
            itemView.setSelected(isSeleted);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, team);
                    }
                }
            });
            mPosition.setText(String.valueOf(team.getPosition()));
            Glide.with(itemView.getContext()).load(team.getLogo()).placeholder(R.drawable.ic_match_default_dra).into(mLogo);
            mName.setText(team.getName());
            mPlayed.setText(String.valueOf(team.getPlayed()));
            mWin.setText(String.valueOf(team.getWin()));
            mDraw.setText(String.valueOf(team.getDrawn()));
            mLost.setText(String.valueOf(team.getLost()));
            // Positive differences get an explicit plus sign: 5 shows "+5", 0 shows "0", and -3
            // shows "-3" because the minus comes from the number itself.
            if (team.getGoalRate() > 0) {
                mGd.setText("+" + String.valueOf(team.getGoalRate()));
            } else {
                mGd.setText(String.valueOf(team.getGoalRate()));
            }

            // The same row layout serves both tables; only the source of the points column
            // changes.
            if (isFifa) {
                mPoints.setText(String.valueOf(team.getFifaPoints()));
            } else {
                mPoints.setText(String.valueOf(team.getPoints()));
            }
        }
    }
}
