/*
 * Lists League entities in a RecyclerView, one card per league with a Glide-loaded banner, the
 * league name, an optional date range and its place. The host passes the list with setItems and a
 * shared OnItemClickListener with setOnItemClickListener. onBindViewHolder hands both, with the
 * position, to the ViewHolder, which rewires the row click and refills every view on each bind.
 * Ids come from each League's hashCode.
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
import com.quanozo.metproject.entity.League;
import com.quanozo.metproject.helper.AndroidHelper;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.List;

public class LeagueAdapter extends RecyclerView.Adapter<LeagueAdapter.ViewHolder> {

    /**
     * Called with the row position and the bound League when a row is tapped; it may be null, in
     * which case taps do nothing.
     */
    private OnItemClickListener mOnItemClickListener;
    private List<League> mItems;

    public void setItems(List<League> items){
        // Only the reference is stored. The caller must notify the adapter for a new list to
        // appear, and a null list shows zero rows.
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public LeagueAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leagues_lay, parent, false);
        return new LeagueAdapter.ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(LeagueAdapter.ViewHolder holder, int position) {
        // mItems is non-null here, because getItemCount returns 0 while it is null and
        // RecyclerView binds only positions below the count.
        holder.bind(mItems.get(position), position, mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        League iItem = mItems.get(position);
        // The int hashCode is widened to long, so leagues with equal hash codes share an id.
        return iItem.hashCode();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mBanner;
        private TextView mName, mTime, mAddress;

        public ViewHolder(View itemView) {
            super(itemView);

            mBanner = (ImageView) itemView.findViewById(R.id.leagues_banner_id);
            mName = (TextView) itemView.findViewById(R.id.leagues_name_id);
            mTime = (TextView) itemView.findViewById(R.id.leagues_time_id);
            mAddress = (TextView) itemView.findViewById(R.id.leagues_location_id);
        }

        public void bind(final League item, final int position, final OnItemClickListener onItemClickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, item);
                    }
                }
            });

            // The banner is requested at the screen width from AndroidHelper.displaySize by the
            // league_image_height_size dimension in pixels, then center-cropped, so it fills that
            // box without distortion. The default league background shows until the load finishes.
            // displaySize must be non-null before the first bind.
            Glide.with(itemView.getContext()).load(item.getPoster()).placeholder(R.drawable.backgroud_league_default)
                    .override(AndroidHelper.displaySize.x,itemView.getResources().getDimensionPixelSize(R.dimen.league_image_height_size))
                    .centerCrop()
                    .into(mBanner);

            mName.setText(item.getName());
            // The date line is shown only when both start and end dates exist; otherwise it is
            // GONE so no empty line takes space. Setting it VISIBLE again matters because the
            // holder may be recycled from a league whose line was hidden.
            if (item.getStartDate() != null && item.getEndDate() != null) {
                mTime.setVisibility(View.VISIBLE);
                // Formats each date as dd/MM/yyyy in the device's default time zone and locale,
                // and joins the two with " - ".
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                String time = formatter.format(item.getStartDate()) + " - " + formatter.format(item.getEndDate());
                mTime.setText(time);
            } else {
                mTime.setVisibility(View.GONE);
            }
            mAddress.setText(item.getPlace());

        }

    }
}
