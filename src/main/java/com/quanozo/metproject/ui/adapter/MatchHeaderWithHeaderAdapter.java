/*
 * Gives date headers for a match list whose first row may be a separate header block. When
 * setItems gets a non-empty header list, position 0 is reserved and every later position maps to
 * the match one index before it. getHeaderId gives position 0 the key 0 and the view holder hides
 * that row, while every other row gets a day key and a dd/MM/yyyy label.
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

public class MatchHeaderWithHeaderAdapter implements StickyHeadersAdapter<MatchHeaderWithHeaderAdapter.ViewHolder>{

    private List<Match> mItems;
    private List<Match> mHeaderItems;
    public void setItems(List<Match> items, List<Match> headerItems) {
        this.mItems = items;
        this.mHeaderItems = headerItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_header_lay, parent, false);
        return new ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position, getItem(position), isExistsHeader());
    }

    @Override
    public long getHeaderId(int position) {
        // With a header block, position 0 has no match (getItem returns null there), so it gets
        // the fixed key 0 instead of a date key.
        if(position == 0 && isExistsHeader()){
            return 0;
        }
        Match match = getItem(position);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(match.getDateTime());
        Utils.calendarClearTime(calendar);
        return calendar.getTimeInMillis();
    }

    public boolean isExistsHeader(){
        return mHeaderItems != null && mHeaderItems.size() > 0;
    }
    private Match getItem(int position){
        // Shifts positions by one when a header exists: position 3 reads mItems.get(2) and
        // position 0 yields null; without one, positions map directly.
        return isExistsHeader() ? (position > 0 ? mItems.get(position - 1): null) : mItems.get(position);
    }

    // BIND VIEWHOLDER
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mDateTv;

        public ViewHolder(View itemView) {
            super(itemView);
            mDateTv = itemView.findViewById(R.id.date_id);
        }

        public void bind(int position, Match item, boolean exisHeader) {
            // Visibility is set in both branches because a recycled header view may have been
            // hidden at position 0; the else branch never sees the null item of position 0.
            if(position == 0 && exisHeader){
                itemView.setVisibility(View.GONE);
            }else{
                itemView.setVisibility(View.VISIBLE);
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                mDateTv.setText(formatter.format(item.getDateTime()));
            }
        }
    }
}
