/*
 * Supplies alphabetical section headers for a team list. Each team's header id is the code of the
 * uppercased first character of its name, and the bound header text is that same letter. Teams
 * with a null or empty name fall under a shared "#" header.
 */
package com.quanozo.metproject.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.ui.lib.stickheader.StickyHeadersAdapter;

import java.util.List;

public class TeamHeaderAdapter implements StickyHeadersAdapter<TeamHeaderAdapter.ViewHolder> {

    private List<Team> mItems;

    /**
     * Used as both the header id and the label for teams that have no usable name.
     */
    private String SPECIAL_TEXT = "#";

    public void setItem(List<Team> items) {
        mItems = items;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_header_lay, parent, false);
        return new ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Team item = mItems.get(position);
        String iName = item.getName();
        long headerId = getHeaderId(position);

        // Comparing the id with '#' lets a nameless team get the label "#" before the name's first
        // character is read.
        if (headerId == SPECIAL_TEXT.charAt(0)) {
            viewHolder.bind(SPECIAL_TEXT);
        } else {
            viewHolder.bind((String) iName.toUpperCase().subSequence(0, 1));
        }

    }

    @Override
    public long getHeaderId(int position) {
        Team team = mItems.get(position);
        String iName = team.getName();
        if (iName != null && iName.length() > 0) {
            String firstLetter = iName.substring(0, 1);
            // The id is the character's code: "arsenal" becomes 'A', so its id is 65, while "#"
            // gives 35.
            return firstLetter.toUpperCase().charAt(0);
        } else {
            return SPECIAL_TEXT.charAt(0);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mHeaderText;

        public ViewHolder(View itemView) {
            super(itemView);
            mHeaderText = (TextView) itemView.findViewById(R.id.text_header);
        }

        public void bind(String header) {
            mHeaderText.setText(header);

        }
    }
}
