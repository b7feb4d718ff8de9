/*
 * Renders match rows in a RecyclerView. Each row shows the challenge team's name and logo, plus
 * the join team's name and logo or a placeholder when there is none. A middle field shows the
 * kick-off time for a match not yet started and the score otherwise, with a live marker shown only
 * for live matches. The host supplies the list and a shared click listener, and stable ids come
 * from Match hash codes. Rows are recycled, so bind sets the content and visibility of every view
 * on each call and nothing from the previous match remains.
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
import com.quanozo.metproject.entity.enums.MatchType;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.List;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.ViewHolder> {

    private List<Match> mItems;
    private OnItemClickListener mOnItemClickListener;

    public MatchAdapter() {
        // Declared in the constructor, before any observer can be registered, which RecyclerView
        // requires for setHasStableIds.
        setHasStableIds(true);
    }

    public void setItems(List<Match> items) {
        // Only the reference is kept. A null list gives zero rows, and the caller must notify the
        // adapter after replacing it.
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_lay, parent, false);
        return new ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position, mItems.get(position), mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        Match iItem = mItems.get(position);
        return iItem.hashCode();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTeamATv, mTimeOrScoreTv, mTeamBtv;
        private ImageView mTeamAIc, mTeamBIc , mIsLive;

        public ViewHolder(View itemView) {
            super(itemView);
            mTeamATv = (TextView) itemView.findViewById(R.id.match_team_A_name_id);
            mTeamAIc = (ImageView) itemView.findViewById(R.id.match_team_A_ic_id);
            mTimeOrScoreTv = (TextView) itemView.findViewById(R.id.match_time_score_id);
            mTeamBtv = (TextView) itemView.findViewById(R.id.match_team_B_name_id);
            mTeamBIc = (ImageView) itemView.findViewById(R.id.match_team_B_ic_id);
            mIsLive = (ImageView) itemView.findViewById(R.id.live);
        }

        public void bind(final int position, final Match item, final OnItemClickListener onItemClickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, item);
                    }
                }
            });

            mTeamATv.setText(item.getChallengeTeam().getName());

            // The placeholder shows until the logo loads. Loading into the same view replaces any
            // Glide request left from the row's previous item.
            Glide.with(itemView.getContext()).load(item.getChallengeTeam().getLogo())
                    .placeholder(R.drawable.ic_match_default_dra)
                    .into(mTeamAIc);


            // Compared by calling equals on the result, so getType must not return null.
            if (item.getType().equals(MatchType.NOT_START)) {
                // The date pattern is replaced at once by applyPattern, so only the 12-hour time
                // is shown; a 19:30 start reads 07:30 PM in an English locale.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                formatter.applyPattern("hh:mm a");
                mTimeOrScoreTv.setText(formatter.format(item.getDateTime()));
                // Both this and the branches below set the live marker's visibility, because a
                // recycled row may come from a live match.
                mIsLive.setVisibility(View.GONE);
            } else {
                if (item.getType().equals(MatchType.LIVE))
                    mIsLive.setVisibility(View.VISIBLE);
                else
                    mIsLive.setVisibility(View.GONE);
                // Every type other than NOT_START, LIVE included, shows the challenge score, a
                // dash and the join score; scores 2 and 1 give "2 - 1".
                mTimeOrScoreTv.setText(item.getChallengeTeamScore() + " - " + item.getJoinTeamScore());
            }

            // The join team may be absent. In that case the name shows "???" and the icon is set
            // directly to the default drawable, which also replaces any logo the recycled row
            // still held.
            if (item.getJoinTeam() != null) {
                mTeamBtv.setText(item.getJoinTeam().getName());

                Glide.with(itemView.getContext()).load(item.getJoinTeam().getLogo())
                        .placeholder(R.drawable.ic_match_default_dra)
                        .into(mTeamBIc);

            } else {

                mTeamBtv.setText("???");
                mTeamBIc.setImageResource(R.drawable.ic_match_default_dra);

            }

        }
    }
}
