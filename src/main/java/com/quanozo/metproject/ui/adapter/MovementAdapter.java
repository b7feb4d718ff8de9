/*
 * Shows a match's movements (cards and goals) as a list, putting each row in a left or right
 * layout according to the movement's destination. getItemViewType returns 0 for LEFT and 1 for
 * anything else, and onCreateViewHolder inflates the layout that matches that code, so the two
 * methods must agree on the numbers. The ViewHolder fills the icon, description and minute from
 * one Movement. setItems only swaps the list reference and signals no change, so the caller must
 * refresh the RecyclerView afterwards.
 */
package com.quanozo.metproject.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.Movement;
import com.quanozo.metproject.entity.enums.MovementDestination;

import java.util.List;

public class MovementAdapter extends RecyclerView.Adapter<MovementAdapter.ViewHolder> {
    /**
     * Null until setItems is called; getItemCount then reports zero rows.
     */
    private List<Movement> mItems;

    public void setItems(List<Movement> items) {
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iItemView;
        // 0 is the code getItemViewType gives LEFT movements; any other code gets the right-hand
        // layout.
        if (viewType == 0) {
            iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movement_left, parent, false);
        } else {
            iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movement_right, parent, false);
        }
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

    @Override
    public int getItemViewType(int position) {
        Movement movement = mItems.get(position);
        return movement.getDestination() == MovementDestination.LEFT ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        final Movement iItem = mItems.get(position);
        return iItem.hashCode();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIcon;
        private TextView mMinute;
        private TextView mDescription;


        public ViewHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mMinute = (TextView) itemView.findViewById(R.id.minute);
            mDescription = (TextView) itemView.findViewById(R.id.description);
        }

        public void bind(Movement item) {
            // Each of the three handled types sets its own icon; the description holds the
            // member's name, with the score added for a goal.
            switch (item.getType()) {
                case RED_CARD:
                    mIcon.setImageResource(R.drawable.ic_movement_red_card);
                    mDescription.setText(item.getMember().getNameMember());
                    break;
                case YELLOW_CARD:
                    mIcon.setImageResource(R.drawable.ic_movement_yellow_card);
                    mDescription.setText(item.getMember().getNameMember());
                    break;
                case SCORE:
                    mIcon.setImageResource(R.drawable.ic_movement_score);
                    // For a goal where the challenge score is 2 and the join score is 1, this
                    // reads "Name (2 - 1)".
                    mDescription.setText(item.getMember().getNameMember() + " (" + item.getChallengeTeamScore()
                            + " - " + item.getJoinTeamScore() + ")");
                    break;
            }

            // A minute of 45 is shown as 45'.
            mMinute.setText(String.valueOf(item.getMinute()) + "'");
        }
    }
}
