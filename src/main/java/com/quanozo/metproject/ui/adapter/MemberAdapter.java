/*
 * Lists team members in a RecyclerView, each row showing a circular avatar, name and address plus
 * one of two action areas chosen by the MemberTeamType given to setListItems. For JOINING the row
 * shows deny and accept buttons that report the request id to OnMemberJoinTeamListener; for any
 * other type it shows call and message buttons, which appear only when the member has a phone
 * number. Row clicks go to the optional OnItemClickListener.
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
import com.quanozo.metproject.entity.Member;
import com.quanozo.metproject.entity.RequestJoinTeam;
import com.quanozo.metproject.entity.enums.MemberTeamType;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    private OnMemberJoinTeamListener mOnMemberJoinTeamListener;

    private List<Member> mItems;
    private MemberTeamType mType;

    public void setOnItemClickListener(OnItemClickListener pOnItemClickListener) {
        this.mOnItemClickListener = pOnItemClickListener;
    }

    public void setMemberJoinTeamListener(OnMemberJoinTeamListener pOnMemberJoinTeamListener) {
        this.mOnMemberJoinTeamListener = pOnMemberJoinTeamListener;
    }

    /**
     * The type applies to every row and must be non-null, since bind calls equals on it.
     */
    public void setListItems(List<Member> pListMember, MemberTeamType type) {
        this.mItems = pListMember;
        this.mType = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_lay, parent, false);
        return new ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(MemberAdapter.ViewHolder holder, int position) {
        Member iItem = mItems.get(position);
        holder.bind(position, iItem, mType, mOnItemClickListener, mOnMemberJoinTeamListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the member's hashCode; RecyclerView uses it only when the adapter reports
        // stable ids.
        Member iItem = mItems.get(position);
        return iItem.hashCode();
    }

    // BIND VIEWHOLDER
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        TextView mAddress;
        ImageView mAvatar;

        ImageView mCall;
        ImageView mMessage;

        View mActionView;
        View mJoinView;
        TextView mDeny;
        TextView mAccept;

        public ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.member_name_id);
            mAddress = itemView.findViewById(R.id.member_address_id);
            mAvatar = itemView.findViewById(R.id.member_logo_id);
            mCall = itemView.findViewById(R.id.member_ic_call_id);
            mMessage = itemView.findViewById(R.id.member_ic_message_id);
            mActionView = itemView.findViewById(R.id.member_action);
            mJoinView = itemView.findViewById(R.id.member_join);
            mDeny = itemView.findViewById(R.id.deny);
            mAccept = itemView.findViewById(R.id.accept);
        }

        public void bind(final int position, final Member item, MemberTeamType type, final OnItemClickListener listener, final OnMemberJoinTeamListener pOnMemberJoinTeamListener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener  != null){
                        listener.onItemClick(position, item);
                    }
                }
            });

            // The call and message buttons rest on the same non-empty phone check, and both
            // branches set visibility because a recycled row may carry the other state.
            if(!TextUtils.isEmpty(item.getPhoneNumberMember())){
                mCall.setVisibility(View.VISIBLE);
                mCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in,
                        // without placing the call.
                        itemView.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", item.getPhoneNumberMember(), null)));
                    }
                });
            }else{
                mCall.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(item.getPhoneNumberMember())){
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_VIEW with an sms: URI hands the number to a messaging app.
                        itemView.getContext().startActivity(new Intent( Intent.ACTION_VIEW, Uri.fromParts("sms", item.getPhoneNumberMember(), null)));
                    }
                });
            }else {
                mMessage.setVisibility(View.GONE);
            }

            // Deny and accept are wired on every row; the cast requires the item to be a
            // RequestJoinTeam when either is clicked, and both report its request id with accepted
            // false or true.
            mDeny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(pOnMemberJoinTeamListener != null){
                        pOnMemberJoinTeamListener.onDelegate(((RequestJoinTeam) item).getRequestId(), false);
                    }
                }
            });
            mAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(pOnMemberJoinTeamListener != null){
                        pOnMemberJoinTeamListener.onDelegate(((RequestJoinTeam) item).getRequestId(), true);
                    }
                }
            });

            // Glide shows the default avatar until the image loads and crops the result to a
            // circle.
            Glide.with(itemView.getContext())
                    .load(item.getPathAvatar())
                    .placeholder(R.drawable.icon_customer_avatar_default)
                    .bitmapTransform(new CropCircleTransformation(itemView.getContext()))
                    .into(mAvatar);
            // A name that is empty or reads null in any letter case falls back to a fixed
            // placeholder text; the address below uses the same rule.
            if(!TextUtils.isEmpty(item.getNameMember()) && !item.getNameMember().toLowerCase().equals("null")) {
                mName.setText(item.getNameMember());
            }else{
                mName.setText("Chưa cập nhật");
            }
            if(!TextUtils.isEmpty(item.getAddressMember()) && !item.getAddressMember().toLowerCase().equals("null")) {
                mAddress.setText(item.getAddressMember());
            }else{
                mAddress.setText("Chưa cập nhật");
            }

            // JOINING rows swap the call and message area for the deny and accept area; every
            // other type shows the reverse.
            if(type.equals(MemberTeamType.JOINING)){
                mActionView.setVisibility(View.GONE);
                mJoinView.setVisibility(View.VISIBLE);
            }else{
                mActionView.setVisibility(View.VISIBLE);
                mJoinView.setVisibility(View.GONE);
            }
        }
    }

    public interface OnMemberJoinTeamListener{
        /**
         * Called with the request id and true for accept or false for deny.
         */
        void onDelegate(long reqId, boolean accepted);
    }
}
