/*
 * Pages through a list of matches in a ViewPager, building each page from a freshly inflated
 * layout that shows the date and stadium, the challenging team, the kick-off time, and the joining
 * team or a placeholder. The page view itself is the key object returned by instantiateItem,
 * matched in isViewFromObject and removed in destroyItem. Clicks on a page go to the optional
 * OnItemClickListener with the page position and its match. setListMatch only stores the
 * reference, so the pager sees new data after notifyDataSetChanged.
 */
package com.quanozo.metproject.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.List;

public class MatchWaitingAdapter extends PagerAdapter {

    private Context mContext;
    private List<Match> mListMatch;
    private OnItemClickListener mOnItemClickListener;
    public MatchWaitingAdapter(Context context) {
        this.mContext = context;
    }

    public void setListMatch(List<Match> pListMatch) {
        this.mListMatch = pListMatch;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager can be attached before any data is set.
        return mListMatch != null ? mListMatch.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View iView = View.inflate(container.getContext(), R.layout.item_match_waiting_lay, null);
        initView(iView, position);
        container.addView(iView);
        return iView;
    }

    private void initView(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener != null){
                    // The match is read from mListMatch when the click happens, not when the page
                    // was built.
                    mOnItemClickListener.onItemClick(position, mListMatch.get(position));
                }
            }
        });

        Match match = mListMatch.get(position);

        TextView dateStadiumTv = view.findViewById(R.id.match_time_stadium_id);
        TextView teamATv = view.findViewById(R.id.match_team_A_name_id);
        ImageView teamAIc = view.findViewById(R.id.match_team_A_ic_id);
        TextView timeTv = view.findViewById(R.id.match_time_id);
        TextView teamBTv = view.findViewById(R.id.match_team_B_name_id);
        ImageView teamBIc = view.findViewById(R.id.match_team_B_ic_id);

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        // Date and stadium share one line joined by a spaced hyphen; getStadium() must be non-null
        // here.
        String dateStadium = formatter.format(match.getDateTime()) + " - " + match.getStadium().getName();

        dateStadiumTv.setText(dateStadium);
        teamATv.setText(match.getChallengeTeam().getName());
        Glide.with(mContext)
                .load(match.getChallengeTeam().getLogo())
                .placeholder(R.drawable.ic_match_default_dra)
                .into(teamAIc);

        // The same formatter is switched to a 12-hour clock with an AM/PM marker, so 14:30 shows
        // as 02:30 followed by the locale's PM marker.
        formatter.applyPattern("hh:mm a");
        timeTv.setText(formatter.format(match.getDateTime()));
        if(match.getJoinTeam() != null) {
            teamBTv.setText(match.getJoinTeam().getName());
            Glide.with(mContext)
                    .load(match.getJoinTeam().getLogo())
                    .placeholder(R.drawable.ic_match_default_dra)
                    .into(teamBIc);
        }else{
            teamBTv.setText("???");
            teamBIc.setImageResource(R.drawable.ic_match_default_dra);
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so replaced list contents show even on pages already built.
        return POSITION_NONE;
    }
}
