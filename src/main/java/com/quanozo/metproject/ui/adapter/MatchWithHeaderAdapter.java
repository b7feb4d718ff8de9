/*
 * Drives a RecyclerView of matches that may start with one header row holding a swipeable pager of
 * waiting matches. The header row exists only while setHeaderItems holds a non-empty list; it then
 * takes position 0 and each match row shifts down by one, a mapping that getItemCount, getItemId,
 * getItemViewType and getItem each repeat. Match rows show both teams, a time or score and a live
 * marker, and forward clicks to OnItemClickListener; the header forwards page clicks and its
 * see-all action to OnHeaderListener. Both list setters only store references, so the caller
 * notifies the adapter after changing them.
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
import com.quanozo.metproject.ui.view.WrapContentHeightViewPager;

import java.text.SimpleDateFormat;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class MatchWithHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM = 0;
    private static final int HEADER = 1;

    private List<Match> mItems;
    private List<Match> mHeaderItems;
    private OnItemClickListener mOnItemClickListener;
    private OnHeaderListener mOnHeaderListener;

    public MatchWithHeaderAdapter() {
        // Stable ids let the RecyclerView keep views tied to items across notifyDataSetChanged;
        // getItemId supplies them from Match.hashCode, with 0 for the header.
        setHasStableIds(true);
    }

    public void setItems(List<Match> items) {
        this.mItems = items;
    }

    public void setHeaderItems(List<Match> pHeaderItems){
        this.mHeaderItems = pHeaderItems;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setmOnHeaderListener(OnHeaderListener onHeaderListener) {
        this.mOnHeaderListener = onHeaderListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than ITEM builds the header layout and its pager holder.
        if(viewType == ITEM){
            View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_lay, parent, false);
            holder = new ViewHolder(iItemView);
        }else{
            View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match_top_lay, parent, false);
            holder = new HeaderViewHoler(iItemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the position, so the cast matches the holder built for
        // that type as long as the header state has not changed in between.
        if(getItemViewType(position) == ITEM) {
            ((ViewHolder) holder).bind(position, getItem(position), mOnItemClickListener);
        }else{
            ((HeaderViewHoler) holder).bind(mHeaderItems, mOnHeaderListener);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (mItems != null) {
            count = mItems.size();
        }
        // One extra row for the header: 5 matches plus a non-empty header list gives 6.
        if(isExistsHeader()) count++;
        return count;
    }

    @Override
    public long getItemId(int position) {
        long id;
        if(isExistsHeader()){
            // Row ids use the shifted index, so position 1 takes the hash of mItems.get(0); the
            // header row keeps id 0.
            if(position > 0 ){
                Match iItem = mItems.get(position - 1);
                id = iItem.hashCode();
            }else{
                id = 0;
            }
        }else{
            Match iItem = mItems.get(position);
            id = iItem.hashCode();
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only while header items exist.
        return (position == 0 && isExistsHeader()) ? HEADER : ITEM;
    }

    public boolean isExistsHeader() {
        return (mHeaderItems != null && mHeaderItems.size() > 0);
    }

    public Match getItem(int position) {
        // Returns null for the header row, so callers check the view type before using the result.
        return isExistsHeader() ? (position > 0 ? mItems.get(position - 1) : null) : mItems.get(position);
    }

    // Bind ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTeamATv;
        private ImageView mTeamAIc;
        private TextView mTimeOrScoreTv;
        private TextView mTeamBtv;
        private ImageView mTeamBIc;
        private ImageView mIsLive;

        public ViewHolder(View itemView) {
            super(itemView);
            mTeamATv = itemView.findViewById(R.id.match_team_A_name_id);
            mTeamAIc = itemView.findViewById(R.id.match_team_A_ic_id);
            mTimeOrScoreTv = itemView.findViewById(R.id.match_time_score_id);
            mTeamBtv = itemView.findViewById(R.id.match_team_B_name_id);
            mTeamBIc = itemView.findViewById(R.id.match_team_B_ic_id);
            mIsLive = itemView.findViewById(R.id.live);

        }

        /**
         * Each branch sets text, image and visibility both ways because the holder may be recycled
         * from another match.
         */
        public void bind(final int position, final Match item, final OnItemClickListener onItemClickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemClickListener != null){
                        // position is the one captured at bind time, header offset included.
                        onItemClickListener.onItemClick(position, item);
                    }
                }
            });

            // team A
            mTeamATv.setText(item.getChallengeTeam().getName());
            Glide.with(itemView.getContext())
                    .load(item.getChallengeTeam().getLogo())
                    .placeholder(R.drawable.ic_match_default_dra)
                    .into(mTeamAIc);

            // time or score
            if(item.getType().equals(MatchType.NOT_START)){
                // A match not yet started shows its kick-off time; any other type shows the
                // challenger's score first, e.g. scores 2 and 1 give 2 - 1, and only LIVE turns
                // the live marker on.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                // The initial pattern is replaced at once, so the text is a 12-hour time with an
                // AM/PM marker.
                formatter.applyPattern("hh:mm a");
                mTimeOrScoreTv.setText(formatter.format(item.getDateTime()));
                mIsLive.setVisibility(View.GONE);
            }else{
                if(item.getType().equals(MatchType.LIVE)){
                    mIsLive.setVisibility(View.VISIBLE);
                }else {
                    mIsLive.setVisibility(View.GONE);
                }
                mTimeOrScoreTv.setText( item.getChallengeTeamScore() + " - " + item.getJoinTeamScore());
            }

            // team B
            if(item.getJoinTeam() != null){
                mTeamBtv.setText(item.getJoinTeam().getName());
                Glide.with(itemView.getContext())
                        .load(item.getJoinTeam().getLogo())
                        .placeholder(R.drawable.ic_match_default_dra)
                        .into(mTeamBIc);
            }else {
                // With no joining team the second slot shows a fixed ??? label and the default
                // icon.
                mTeamBtv.setText("???");
                mTeamBIc.setImageResource(R.drawable.ic_match_default_dra);
            }
        }
    }

    private static class HeaderViewHoler extends RecyclerView.ViewHolder{
        private WrapContentHeightViewPager mViewPage;
        private MatchWaitingAdapter mMatchWaitingAdapter;
        private TextView mSeeAllTv;
        private CircleIndicator indicator;

        /**
         * The pager adapter and indicator are wired once per holder; registering the indicator's
         * observer lets its dots follow later notifyDataSetChanged calls.
         */
        public HeaderViewHoler(View itemView) {
            super(itemView);
            mViewPage = itemView.findViewById(R.id.match_waiting_viewpager_id);
            indicator = itemView.findViewById(R.id.indicator);
            mMatchWaitingAdapter = new MatchWaitingAdapter(itemView.getContext());
            mViewPage.setAdapter(mMatchWaitingAdapter);
            indicator.setViewPager(mViewPage);
            mMatchWaitingAdapter.registerDataSetObserver(indicator.getDataSetObserver());
            mSeeAllTv = itemView.findViewById(R.id.see_all_id);

        }

        /**
         * The list is set before notifyDataSetChanged so rebuilt pages read the new matches;
         * listeners are re-created on each bind to capture the current OnHeaderListener.
         */
        public void bind(final List<Match> listMatchWaiting, final OnHeaderListener pOnHeaderListener) {
            if(listMatchWaiting != null && listMatchWaiting.size() > 0) {
                itemView.setVisibility(View.VISIBLE);
                mMatchWaitingAdapter.setListMatch(listMatchWaiting);
                mMatchWaitingAdapter.notifyDataSetChanged();
                mMatchWaitingAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Object item) {
                        if(pOnHeaderListener != null){
                            // The cast holds because MatchWaitingAdapter passes the Match from its
                            // own list.
                            pOnHeaderListener.onItemClick(position, (Match) item);
                        }
                    }
                });

                mSeeAllTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(pOnHeaderListener != null){
                            pOnHeaderListener.onSeeAllClick();
                        }
                    }
                });
            }else{
                // Hides the row when given an empty list, although getItemViewType makes a header
                // only while that list is non-empty.
                itemView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Receives the header's clicks: a waiting-match page with its pager position, or the see-all
     * action.
     */
    public interface OnHeaderListener {
        void onItemClick(int position, Match match);

        void onSeeAllClick();
    }
}
