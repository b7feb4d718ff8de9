/*
 * Shows the user's notifications loaded through UserController. The loaded list comes back as a
 * loadListNotification event on NotificationCenter. The same mIsLoad/mIsResume scheme decides
 * whether onResume fetches, shows the no-connection view or redraws the cached mListNotiObject.
 * Results that arrive while paused are kept for the next resume. Tapping an item opens
 * MatchDetailActivity when the item has a positive target id, and otherwise opens
 * NotificationAdminDialogActivity with the whole object. Observers added in onCreate are removed
 * in onDestroy.
 */
package com.quanozo.metproject.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.quanozo.metproject.R;
import com.quanozo.metproject.controller.UserController;
import com.quanozo.metproject.entity.NotificationObject;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.adapter.NotificationAdapter;
import com.quanozo.metproject.ui.base.BaseActivity;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

public class NotificationActivity extends BaseActivity implements NotificationCenter.NotificationCenterDelegate,
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mContentSwipe;
    private SwipeRefreshLayout mEmptySwipe;
    private View mNotWifiView;
    private View mLoadingView;
    private RecyclerView mNotificationRv;
    private NotificationAdapter mAdapter;
    /**
     * True only between onResume and onPause. A list received while paused is cached and drawn on
     * the next resume.
     */
    private boolean mIsResume = false;
    /**
     * Starts true so the first resume fetches, and is cleared once a list arrives. Nothing here
     * sets it true again, so later resumes reuse the cache until a pull to refresh.
     */
    private boolean mIsLoad = true;
    private List<NotificationObject> mListNotiObject;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before onResume can request the list, so the loadListNotification
        // event is not missed.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadListNotification);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.connectivityChange);
        setContentView(R.layout.notification_lay);
        initView();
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

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.alert_title));

        mNotWifiView = findViewById(R.id.not_wifi_id);
        mLoadingView = findViewById(R.id.loading);
        mContentSwipe = findViewById(R.id.content_swipeContainer);
        mEmptySwipe = findViewById(R.id.empty_swipeContainer);
        mAdapter = new NotificationAdapter();
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                NotificationObject noti = (NotificationObject) item;
                // A positive target id opens that match, passing only "match_id". Zero or negative
                // ids are shown in the dialog screen, which reads the Serializable "notification"
                // extra.
                if (noti.getmTargetId() > 0) {
                    Intent intent = new Intent(NotificationActivity.this, MatchDetailActivity.class);
                    intent.putExtra("match_id", noti.getmTargetId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(NotificationActivity.this, NotificationAdminDialogActivity.class);
                    intent.putExtra("notification", noti);
                    startActivity(intent);
                }
            }
        });

        mNotificationRv = findViewById(R.id.notification_list_lay_id);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mNotificationRv.setLayoutManager(manager);
        mNotificationRv.setAdapter(mAdapter);

        // Both the list and the empty view use this activity as their refresh listener, so either
        // can be pulled to reload.
        mContentSwipe.setOnRefreshListener(this);
        mEmptySwipe.setOnRefreshListener(this);

        mContentSwipe.setColorSchemeResources(R.color.colorAccent);
        mEmptySwipe.setColorSchemeResources(R.color.colorAccent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResume = true;
        // Exactly one of the loading, no-wifi, content or empty views ends up visible. When the
        // cache is used, updateUi chooses between content and empty.
        if (mIsLoad) {
            if (SaveData.getInstance().isInternetConnecting()) {
                mLoadingView.setVisibility(View.VISIBLE);
                mNotWifiView.setVisibility(View.GONE);
                mContentSwipe.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
                UserController.getInstance().loadListNotification();
            } else {
                mLoadingView.setVisibility(View.GONE);
                mNotWifiView.setVisibility(View.VISIBLE);
                mContentSwipe.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
            }
        } else {
            mLoadingView.setVisibility(View.GONE);
            mNotWifiView.setVisibility(View.GONE);
            updateUi(mListNotiObject);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops both refresh spinners, since the request may have come from either swipe
                // layout, then caches the list and clears mIsLoad before checking mIsResume.
                if (id == NotificationCenter.loadListNotification) {
                    mContentSwipe.setRefreshing(false);
                    mEmptySwipe.setRefreshing(false);
                    mIsLoad = false;
                    mListNotiObject = (List<NotificationObject>) args[0];
                    if (mIsResume) {
                        mLoadingView.setVisibility(View.GONE);
                        updateUi(mListNotiObject);
                    }
                } else if (id == NotificationCenter.connectivityChange) {
                    boolean isConnected = (boolean) args[0];
                    // A reload starts only when the connection returns, the screen is in the
                    // foreground and nothing has loaded yet.
                    if (isConnected && mIsResume && mIsLoad) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mNotWifiView.setVisibility(View.GONE);
                        mContentSwipe.setVisibility(View.GONE);
                        mEmptySwipe.setVisibility(View.GONE);
                        UserController.getInstance().loadListNotification();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Online, the spinner stops when the loadListNotification event arrives. Offline, both
        // spinners stop at once and a toast is shown.
        if (SaveData.getInstance().isInternetConnecting()) {
            UserController.getInstance().loadListNotification();
        } else {
            mContentSwipe.setRefreshing(false);
            mEmptySwipe.setRefreshing(false);
            Toast.makeText(this, getString(R.string.notification_not_connect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    public void updateUi(List<NotificationObject> list) {
        // A null or empty list shows the empty swipe layout, so the user can still pull to
        // refresh.
        if (list != null && list.size() > 0) {
            mContentSwipe.setVisibility(View.VISIBLE);
            mEmptySwipe.setVisibility(View.GONE);
            mAdapter.setList(list);
            mAdapter.notifyDataSetChanged();
        } else {
            mContentSwipe.setVisibility(View.GONE);
            mEmptySwipe.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the two addObserver calls in onCreate.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadListNotification);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.connectivityChange);
    }
}
