package com.quanozo.metproject.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanozo.metproject.entity.PostStatus;

import java.util.List;

/**
 * Spinner adapter for the post type of a status (public or team only), each with its icon.
 */
public class PostStatusAdapter extends BaseAdapter {
    private Context mContext;
    private List<PostStatus> mItems;

    public PostStatusAdapter(Context context) {
        mContext = context;
    }

    public void setItem(List<PostStatus> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_item, convertView, parent, mItems.get(position));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_dropdown_item, convertView, parent, mItems.get(position));
    }

    private View bind(int layout, View convertView, ViewGroup parent, PostStatus item) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(item.getName());
        textView.setCompoundDrawablesWithIntrinsicBounds(item.getLogo(), 0, 0, 0);
        return convertView;
    }
}
