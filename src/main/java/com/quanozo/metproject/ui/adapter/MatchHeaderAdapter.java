/*
 * Supplies date headers for a match list through the StickyHeadersAdapter contract. getHeaderId
 * turns each match's date-time into a key, and onBindViewHolder prints that match's date as
 * dd/MM/yyyy in an inflated header row. setItems only stores the list reference, which must be set
 * before any call that indexes it.
 */
package com.quanozo.metproject.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.helper.Utils;
import com.quanozo.metproject.ui.lib.stickheader.StickyHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MatchHeaderAdapter implements StickyHeadersAdapter<MatchHeaderAdapter.ViewHolder> {
    private List<Match> mItems;

    public void setItems(List<Match> items) {
        this.mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_header_lay, parent, false);
        return new ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(mItems.get(position));
    }

    @Override
    public long getHeaderId(int position) {
        // The key is the calendar's millis after Utils.calendarClearTime has run on it, so two
        // matches whose calendars end up equal after that call, such as 09:00 and 18:00 on one day
        // if it drops the time, give one key.
        Match match = mItems.get(position);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(match.getDateTime());
        Utils.calendarClearTime(calendar);
        return calendar.getTimeInMillis();
    }

    // BIND VIEWHOLDER
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mDateTv;

        public ViewHolder(View itemView) {
            super(itemView);
            mDateTv = itemView.findViewById(R.id.date_id);
        }

        public void bind(Match item) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            mDateTv.setText(formatter.format(item.getDateTime()));
        }
    }

}
