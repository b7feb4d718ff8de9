/*
 * Shows a league standings table in a RecyclerView, one Team per row with its position, name,
 * games played, goal rate and points. The host sets the list with setItems and a shared
 * OnItemClickListener. Each bind passes the row position and Team to the ViewHolder, which rewires
 * the click and rewrites all five text views. Item ids are the Team hash codes.
 */
package com.quanozo.metproject.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

public class LeaguesRankAdapter extends RecyclerView.Adapter<LeaguesRankAdapter.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    /**
     * Stored by reference; a null list counts as zero rows in getItemCount.
     */
    private List<Team> mItems;

    public LeaguesRankAdapter() {
    }

    public void setOnItemClickListener(OnItemClickListener pOnItemClickListener) {
        this.mOnItemClickListener = pOnItemClickListener;
    }

    public void setItems(List<Team> pListTeam) {
        // No notify call is made here, so the caller refreshes the adapter after swapping lists.
        this.mItems = pListTeam;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leagues_rank_lay, parent, false);
        return new ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Team iItem = mItems.get(position);
        holder.bind(position, iItem, mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        Team iItem = mItems.get(position);
        // The int hashCode is widened to long; teams with equal hashes get equal ids.
        return iItem.hashCode();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mPosition;
        TextView mName;
        TextView mTran;
        TextView mHS;
        TextView mDiem;

        public ViewHolder(View itemView) {
            super(itemView);

            mPosition = (TextView) itemView.findViewById(R.id.item_leagues_id);
            mName = (TextView) itemView.findViewById(R.id.item_leagues_name_id);
            mTran = (TextView) itemView.findViewById(R.id.item_leagues_tran_id);
            mHS = (TextView) itemView.findViewById(R.id.item_leagues_hs_id);
            mDiem = (TextView) itemView.findViewById(R.id.item_leagues_diem_id);


        }

        /**
         * Called for every bind, so the click handler always carries this row's position and Team,
         * not those of the item the recycled view showed before.
         */
        public void bind(final int position, final Team item, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position, item);
                    }
                }
            });
            // Each number is turned into a string before setText, because passing an int to
            // setText is taken as a string resource id and fails to resolve. String.valueOf for
            // the goal rate prints the default text form of whatever type getGoalRate returns.
            mPosition.setText(Long.toString(item.getPosition()));
            mName.setText(item.getName());
            mTran.setText(Integer.toString(item.getPlayed()));
            mHS.setText(String.valueOf(item.getGoalRate()));
            mDiem.setText(Integer.toString(item.getPoints()));

        }
    }
}
