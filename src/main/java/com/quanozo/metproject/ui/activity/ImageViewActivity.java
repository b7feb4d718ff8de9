package com.quanozo.metproject.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quanozo.metproject.R;
import com.quanozo.metproject.ui.base.BaseActivity;

/**
 * Xem mot anh (duong dan trong extra "PATH_IMAGE") toan man hinh.
 */
public class ImageViewActivity extends BaseActivity {
    public static final String KEY_PATH_IMAGE = "PATH_IMAGE";

    private ImageView mPhotoIv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view_lay);
        initView();
        String path = getIntent().getStringExtra(KEY_PATH_IMAGE);
        Glide.with(this).load(path).fitCenter().into(mPhotoIv);
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.image_view_title));
        mPhotoIv = (ImageView) findViewById(R.id.image_view_photo_id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
