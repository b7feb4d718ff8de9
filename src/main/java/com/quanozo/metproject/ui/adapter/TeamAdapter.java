/*
 * Lists teams with their logo, name and address, and gives each row call and message buttons that
 * open the dialer or a messaging app for the team's number. A row tap goes to an optional listener
 * with the position and team; the buttons start activities directly from the row's context. Stable
 * ids are enabled, so RecyclerView keys rows by getItemId, which here is the team's hashCode.
 * setItems replaces the list reference without notifying, so the caller must refresh the view.
 */
package com.quanozo.metproject.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

public class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.ViewHolder> {
    private List<Team> mItems;
    private OnItemClickListener mOnItemClickListener;

    public TeamAdapter() {
        // RecyclerView rejects this call once the adapter has observers, so it is made in the
        // constructor before the adapter can be attached.
        setHasStableIds(true);
    }

    public void setItems(List<Team> items) {
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_lay, parent, false);
        return new ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mItems.get(position), position, mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the team's hashCode, so a team keeps the same row id only as long as its
        // hashCode stays the same.
        final Team iItem = mItems.get(position);
        return iItem.hashCode();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mLogo;
        private ImageView mCall;
        private ImageView mMessage;
        private TextView mName;
        private TextView mAddress;

        public ViewHolder(View itemView) {
            super(itemView);
            mLogo = (ImageView) itemView.findViewById(R.id.team_logo_id);
            mCall = (ImageView) itemView.findViewById(R.id.team_ic_call_id);
            mMessage = (ImageView) itemView.findViewById(R.id.team_ic_message_id);
            mName = (TextView) itemView.findViewById(R.id.team_name_id);
            mAddress = (TextView) itemView.findViewById(R.id.team_address_id);
        }

        public void bind(final Team item, final int position, final OnItemClickListener onItemClickListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, item);
                    }
                }
            });

            Glide.with(itemView.getContext()).load(item.getLogo()).placeholder(R.drawable.ic_match_default_dra).into(mLogo);

            // Both buttons depend on the same check. A team with a null or empty phone number
            // hides both buttons; otherwise both are shown and their listeners are rebuilt for
            // this team.
            if (!TextUtils.isEmpty(item.getPhoneNumber())) {
                mCall.setVisibility(View.VISIBLE);
                mCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in
                        // but does not place the call, so no call permission is needed.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", item.getPhoneNumber(), null));
                        itemView.getContext().startActivity(callIntent);
                    }
                });
            } else {
                // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
                mCall.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getPhoneNumber())) {
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_VIEW with an sms: URI opens a messaging app addressed to the
                        // team's number.
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", item.getPhoneNumber(), null));
                        itemView.getContext().startActivity(smsIntent);
                    }
                });
            } else {
                mMessage.setVisibility(View.GONE);
            }

            mName.setText(item.getName());
            mAddress.setText(item.getAddress());
        }
    }
}
