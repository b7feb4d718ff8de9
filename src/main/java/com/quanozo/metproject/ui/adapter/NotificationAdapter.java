/*
 * Binds a list of notifications, each shown as content text and a date, and reports a tap on a row
 * to an optional listener with that row's position and item. The list comes in through setList,
 * which keeps the reference without notifying; while it is null the adapter reports zero rows.
 */
package com.quanozo.metproject.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.NotificationObject;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private List<NotificationObject> mList;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setList(List<NotificationObject> pList) {
        mList = pList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_lay, parent, false);
        return new ViewHolder(iItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position, mList.get(position), mOnItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode; RecyclerView uses it only when stable ids are enabled,
        // and this adapter does not enable them.
        final NotificationObject iItem = mList.get(position);
        return iItem.hashCode();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mContentNoti;
        private TextView mDateNoti;

        public ViewHolder(View itemView) {
            super(itemView);
            mContentNoti = (TextView) itemView.findViewById(R.id.noti_content_id);
            mDateNoti = (TextView) itemView.findViewById(R.id.noti_date_id);
        }

        public void bind(final int position, final NotificationObject item, final OnItemClickListener onItemClickListener) {
            // The listener is reset on each bind because the row view is recycled; the captured
            // position is the one from this bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, item);
                    }
                }
            });

            //Content
            if (!TextUtils.isEmpty(item.getmContentNoti())) {
                mContentNoti.setText(item.getmContentNoti());
            } else {
                mContentNoti.setText("");
            }

            //Date
            mDateNoti.setText(item.getmDateStr());

        }
    }
}
