/*
 * Adapts a list of Serie entities for a Spinner, showing each one's name in both the closed view
 * and the dropdown. The list is supplied later through setItem. Until then, getCount reports zero,
 * so the spinner can be attached before data arrives. Both views go through bindText, which reuses
 * a recycled view when one is given.
 */
package com.quanozo.metproject.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanozo.metproject.entity.Serie;

import java.util.List;

/**
 * Spinner adapter listing series (or league tables) by name.
 */
public class SerieAdapter extends BaseAdapter {
    private Context mContext;
    private List<Serie> mItems;

    public SerieAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list reference as is. Rows only change once the spinner asks for its
     * views again.
     */
    public void setItem(List<Serie> items) {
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
        // Uses the entity's own id, so the spinner's selected item id is the Serie id rather than
        // the position.
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner and the dropdown use different framework layouts. Both carry
        // android.R.id.text1, so one binder serves both.
        return bindText(android.R.layout.simple_spinner_item, convertView, parent, mItems.get(position).getName());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindText(android.R.layout.simple_spinner_dropdown_item, convertView, parent, mItems.get(position).getName());
    }

    /**
     * Inflates only when no recycled view is passed, without attaching to the parent. It then
     * overwrites the text, so a reused view never keeps a previous name.
     */
    private View bindText(int layout, View convertView, ViewGroup parent, String text) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }
}
