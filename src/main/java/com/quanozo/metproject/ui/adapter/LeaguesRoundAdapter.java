/*
 * Lists the matches of a league round in a RecyclerView, each row showing the match date, kick-off
 * time, the two team names and the score. It owns its own ArrayList: setListItems copies the
 * caller's matches into it, and removeItem deletes one entry and notifies the RecyclerView. It
 * declares stable ids taken from Match hash codes and defines its own click interface typed to
 * Match.
 */
package com.quanozo.metproject.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.Match;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LeaguesRoundAdapter extends RecyclerView.Adapter<LeaguesRoundAdapter.ViewHolder> {

    private LeaguesRoundAdapter.OnItemClickListener mOnItemClickListener;
    private Context mContext;
    /**
     * Never null and owned by the adapter, so getItemCount needs no null check and later changes
     * to the caller's list do not reach it.
     */
    private List<Match> mItems = new ArrayList<>();

    public LeaguesRoundAdapter(Context pContext) {

        this.mContext = pContext;
        // Tells RecyclerView that getItemId identifies an item across data changes. This must
        // happen before any observer is registered, hence in the constructor.
        setHasStableIds(true);

    }

    public void setOnItemClickListener(LeaguesRoundAdapter.OnItemClickListener pOnItemClickListener) {
        this.mOnItemClickListener = pOnItemClickListener;
    }

    public void setListItems(List<Match> pListMatch) {
        // Clears first, so a null or empty input leaves an empty list rather than the previous
        // matches. Like the other setters it sends no notify, so the caller must.
        mItems.clear();
        if (pListMatch != null && pListMatch.size() > 0) {
            mItems.addAll(pListMatch);
        }

    }

    @Override
    public LeaguesRoundAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leagues_round_lay, parent, false);
        return new LeaguesRoundAdapter.ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(LeaguesRoundAdapter.ViewHolder holder, int position) {
        Match iItem = mItems.get(position);
        holder.bind(position, iItem, mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        Match iItem = mItems.get(position);
        // These hash codes serve as the stable ids declared in the constructor; two matches with
        // the same hash code get the same id.
        return iItem.hashCode();
    }

    public void removeItem(int position) {
        // position must lie in 0 to size-1, or remove throws IndexOutOfBoundsException.
        // notifyItemRemoved animates the removal. notifyItemRangeChanged then rebinds rows from
        // position on, refreshing the position each row captured in its click listener. With 5
        // items and removeItem(1), 4 remain and the range call starts at 1 with count 4.
        mItems.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mItems.size());
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Match pMatch);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mGio;
        TextView mNgay;
        TextView mTyso;
        TextView mTrandau;


        public ViewHolder(View itemView) {
            super(itemView);

            mGio = (TextView) itemView.findViewById(R.id.item_round_time_id);
            mNgay = (TextView) itemView.findViewById(R.id.item_round_day_id);
            mTyso = (TextView) itemView.findViewById(R.id.item_round_tyso_id);
            mTrandau = (TextView) itemView.findViewById(R.id.item_round_team_id);

        }

        public void bind(final int position, final Match item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position, item);
                    }
                }
            });

            // One formatter serves both fields: it writes the date as dd/MM/yyyy, then
            // applyPattern switches it to a 12-hour hh:mm a clock. A 14:05 kick-off therefore
            // shows as 02:05 PM in an English locale. getDateTime must not be null.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            mNgay.setText(formatter.format(item.getDateTime()));
            formatter.applyPattern("hh:mm a");
            mGio.setText(formatter.format(item.getDateTime()));
            // Both teams are dereferenced, so neither may be null. The scores are joined by string
            // concatenation around " - ".
            mTrandau.setText(item.getChallengeTeam().getName() + " - " + item.getJoinTeam().getName());
            mTyso.setText(item.getChallengeTeamScore() + " - " + item.getJoinTeamScore());

        }
    }
}
