/*
 * Lists upcoming matches for the team given at construction. Each row shows the other side's logo
 * and name, the stadium and, when it is known, the kick-off date and time. The adapter passes the
 * row position, the match, its own team and the click listener into ViewHolder.bind, which wires
 * the row click and picks which team to display. The listener may be set before or after the
 * items; while it is null, row taps do nothing. setItems only replaces the list reference, so the
 * caller must refresh the view.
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
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.List;

public class NextMatchAdapter extends RecyclerView.Adapter<NextMatchAdapter.ViewHolder> {
    private List<Match> mItems;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Used to decide which side of each match to show; bind reads its id, so it must not be null.
     */
    private Team mMyTeam;

    public NextMatchAdapter(Team myTeam) {
        mMyTeam = myTeam;
    }

    public void setItems(List<Match> items) {
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_next_match, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position, mItems.get(position), mMyTeam, mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        final Match iItem = mItems.get(position);
        return iItem.hashCode();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mTeamLogo;
        private TextView mTeamName;
        private TextView mStadium;
        private TextView mDateTime;

        public ViewHolder(View itemView) {
            super(itemView);
            mTeamLogo = (ImageView) itemView.findViewById(R.id.logo);
            mTeamName = (TextView) itemView.findViewById(R.id.name);
            mStadium = (TextView) itemView.findViewById(R.id.statdium);
            mDateTime = (TextView) itemView.findViewById(R.id.date_time);
        }

        public void bind(final int position, final Match item, Team myTeam, final OnItemClickListener onItemClickListener) {

            // A fresh listener is set on each bind because rows are recycled for other matches; it
            // reports the position and match given at this bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, item);
                    }
                }
            });

            Team team;
            // When the challenge team is myTeam, the join team is shown ("???" while no team has
            // joined). Otherwise the challenge team is shown, even if neither side matches myTeam.
            if (item.getChallengeTeam().getId() != myTeam.getId()) {
                team = item.getChallengeTeam();
            } else if (item.getJoinTeam() != null) {
                team = item.getJoinTeam();
            } else {
                team = new Team();
                team.setName("???");
            }

            // Glide shows the placeholder drawable in the logo view while the chosen team's logo
            // loads.
            Glide.with(itemView.getContext())
                    .load(team.getLogo())
                    .placeholder(R.drawable.ic_match_default_dra)
                    .into(mTeamLogo);

            mTeamName.setText(team.getName());
            mStadium.setText(item.getStadium().getName());
            // Matches without a date hide the date view entirely, so a recycled row does not keep
            // another match's time.
            if (item.getDateTime() != null) {
                mDateTime.setVisibility(View.VISIBLE);
                // The pattern gives an abbreviated weekday, the day, an abbreviated month, a
                // four-digit year and a 12-hour time with an AM/PM marker, formatted in the
                // device's default locale.
                SimpleDateFormat format = new SimpleDateFormat("E, dd MMM yyyy, hh:mm a");
                mDateTime.setText(format.format(item.getDateTime()));
            } else {
                mDateTime.setVisibility(View.GONE);
            }
        }
    }
}
