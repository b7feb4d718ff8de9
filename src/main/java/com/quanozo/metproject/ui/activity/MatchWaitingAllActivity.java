/*
 * Shows all matches waiting for an opponent. MatchController loads them, and the result comes back
 * as a NotificationCenter event instead of a return value. mIsLoad marks that a fetch is needed
 * and mIsResume marks that the screen is in the foreground. onResume either starts a load, shows
 * the no-connection view, or redraws the cached mListMatch. didReceivedNotification stores
 * results, retries the load when connectivity returns, and marks the list stale after a successful
 * join acceptance or match creation. Observers added in onCreate are removed in onDestroy.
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
import com.quanozo.metproject.controller.MatchController;
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.adapter.MatchAdapter;
import com.quanozo.metproject.ui.adapter.MatchHeaderAdapter;
import com.quanozo.metproject.ui.base.BaseActivity;
import com.quanozo.metproject.ui.lib.stickheader.StickyHeadersBuilder;
import com.quanozo.metproject.ui.lib.stickheader.StickyHeadersItemDecoration;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

public class MatchWaitingAllActivity extends BaseActivity implements NotificationCenter.NotificationCenterDelegate,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * True only between onResume and onPause; results that arrive while paused are cached but not
     * drawn.
     */
    private boolean mIsResume = false;
    /**
     * Starts true so the first onResume fetches. It is cleared when a list arrives and set again
     * when an event makes the list stale.
     */
    private boolean mIsLoad = true;
    private SwipeRefreshLayout mContentSwipe;
    private SwipeRefreshLayout mEmptySwipe;
    private View mNoWifiView;
    private View mLoadingView;
    private RecyclerView mRecycleView;
    private MatchAdapter mMatchAdapter;
    private MatchHeaderAdapter mMatchHeaderAdapter;
    private List<Match> mListMatch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observers are registered before onResume can start a load, so the result event is not
        // missed.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadListWaitingMatchAll);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.connectivityChange);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.acceptJoinMatch);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.addMatch);
        setContentView(R.layout.match_waiting_all_lay);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResume = true;
        // Stale list: offline shows only the no-wifi view, online shows only the loading view and
        // requests a fetch. Otherwise the cached list is redrawn, and updateMatch picks content or
        // empty.
        if (mIsLoad) {
            if (!SaveData.getInstance().isInternetConnecting()) {
                mEmptySwipe.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mContentSwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.VISIBLE);
            } else {
                mEmptySwipe.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mContentSwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.GONE);
                MatchController.getInstance().loadListMatchWaitingJoinAll();
            }
        } else {
            mNoWifiView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            updateMatch(mListMatch);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.match_all));

        mNoWifiView = findViewById(R.id.not_wifi_id);
        mLoadingView = findViewById(R.id.loading);
        mRecycleView = findViewById(R.id.common_list_recycleview_id);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mMatchAdapter = new MatchAdapter();
        mMatchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                startMatchDetail((Match) item);
            }
        });
        mMatchHeaderAdapter = new MatchHeaderAdapter();
        StickyHeadersItemDecoration iItemDecoration = new StickyHeadersBuilder()
                .setAdapter(mMatchAdapter)
                .setRecyclerView(mRecycleView)
                .setStickyHeadersAdapter(mMatchHeaderAdapter, false)
                .build();

        mRecycleView.setAdapter(mMatchAdapter);
        mRecycleView.addItemDecoration(iItemDecoration);

        //Content Layout
        mContentSwipe = findViewById(R.id.content_swipeContainer);
        // Both swipe layouts use this activity as their refresh listener, so pulling either the
        // list or the empty view reloads.
        mContentSwipe.setColorSchemeResources(R.color.colorAccent);
        mContentSwipe.setOnRefreshListener(this);

        //Empty Layout
        mEmptySwipe = findViewById(R.id.empty_swipeContainer);
        mEmptySwipe.setColorSchemeResources(R.color.colorAccent);
        mEmptySwipe.setOnRefreshListener(this);
    }

    private void startMatchDetail(Match match) {
        Intent i = new Intent(this, MatchDetailActivity.class);
        i.putExtra("match_id", match.getId());
        i.putExtra("match", match);
        startActivity(i);
    }

    @Override
    public void onRefresh() {
        // Online, the spinner keeps turning until the loadListWaitingMatchAll event stops it.
        // Offline, both spinners stop at once and a toast explains why.
        if (SaveData.getInstance().isInternetConnecting()) {
            MatchController.getInstance().loadListMatchWaitingJoinAll();
        } else {
            mContentSwipe.setRefreshing(false);
            mEmptySwipe.setRefreshing(false);
            Toast.makeText(this, getString(R.string.notification_not_connect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateMatch(List<Match> list) {
        // A null or empty list shows the empty swipe layout instead of the list, so the user can
        // still pull to refresh.
        if (list != null && list.size() > 0) {
            mEmptySwipe.setVisibility(View.GONE);
            mContentSwipe.setVisibility(View.VISIBLE);
            mMatchHeaderAdapter.setItems(list);
            mMatchAdapter.setItems(list);
            mMatchAdapter.notifyDataSetChanged();
        } else {
            mEmptySwipe.setVisibility(View.VISIBLE);
            mContentSwipe.setVisibility(View.GONE);
        }
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // Events may be posted from any thread, so all view changes are moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.loadListWaitingMatchAll) {
                    // The list is cached and mIsLoad cleared even while paused. Example: a result
                    // that arrives in the background is stored, and the next onResume takes the
                    // else branch and draws mListMatch without fetching again.
                    mIsLoad = false;
                    mListMatch = (List<Match>) args[0];
                    mContentSwipe.setRefreshing(false);
                    mEmptySwipe.setRefreshing(false);
                    if (mIsResume) {
                        mLoadingView.setVisibility(View.GONE);
                        updateMatch(mListMatch);
                    }
                } else if (id == NotificationCenter.connectivityChange) {
                    if (mIsResume) {
                        // Reloads only when connectivity comes back while the screen is in the
                        // foreground and no list has loaded yet. A lost connection changes nothing
                        // here.
                        boolean isConnected = (boolean) args[0];
                        if (isConnected && mIsLoad) {
                            mEmptySwipe.setVisibility(View.GONE);
                            mLoadingView.setVisibility(View.VISIBLE);
                            mContentSwipe.setVisibility(View.GONE);
                            mNoWifiView.setVisibility(View.GONE);
                            MatchController.getInstance().loadListMatchWaitingJoinAll();
                        }
                    }
                } else if (id == NotificationCenter.acceptJoinMatch || id == NotificationCenter.addMatch) {
                    // A successful accept or add makes the cached list stale. If the screen is
                    // paused, only mIsLoad is set, and onResume performs the fetch.
                    boolean isSuccess = (boolean) args[0];
                    if (isSuccess) {
                        mIsLoad = true;
                        if (mIsResume) {
                            mEmptySwipe.setVisibility(View.GONE);
                            mLoadingView.setVisibility(View.VISIBLE);
                            mContentSwipe.setVisibility(View.GONE);
                            mNoWifiView.setVisibility(View.GONE);
                            MatchController.getInstance().loadListMatchWaitingJoinAll();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each removal matches an addObserver call in onCreate, so the singleton keeps no
        // reference to a destroyed activity.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadListWaitingMatchAll);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.connectivityChange);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.acceptJoinMatch);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.addMatch);
    }
}
