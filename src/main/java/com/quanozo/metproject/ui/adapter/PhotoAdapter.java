package com.quanozo.metproject.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.Photo;
import com.quanozo.metproject.helper.AndroidHelper;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

/**
 * A row of photo thumbnails: the local file when the photo has one, else the server thumbnail.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
    private List<Photo> mItems;
    private OnItemClickListener mOnItemClickListener;

    public void setmItems(List<Photo> items) {
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        int size = AndroidHelper.dpToPx(80);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.rightMargin = AndroidHelper.dpToPx(4);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Photo item = mItems.get(position);
        String path = !TextUtils.isEmpty(item.getLocalPath()) ? item.getLocalPath() : item.getServerThumbPath();
        Glide.with(holder.itemView.getContext()).load(path).placeholder(R.drawable.ic_match_default_dra)
                .centerCrop().into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
