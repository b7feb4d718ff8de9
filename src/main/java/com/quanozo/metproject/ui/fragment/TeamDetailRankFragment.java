/*
 * Shows a ranking list of teams for a given team, loaded through TeamController.loadRankForTeam
 * and delivered by a loadListRankForTeam notification. The notification carries the list and an
 * index that the adapter receives as the selected position and the list scrolls to. Like the
 * member screen, it fetches while mIsLoad is set, caches the result, and redraws from the cache on
 * later resumes. A connectivity notification retries the load while nothing has loaded yet.
 * Tapping a row opens TeamDetailActivity for that team.
 */
package com.quanozo.metproject.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quanozo.metproject.R;
import com.quanozo.metproject.controller.TeamController;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.activity.TeamDetailActivity;
import com.quanozo.metproject.ui.adapter.RankAdapter;
import com.quanozo.metproject.ui.base.BaseFragment;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

public class TeamDetailRankFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRankRv;
    private RankAdapter mAdapter;
    private SwipeRefreshLayout mEmptySwipe;
    private SwipeRefreshLayout mContentSwipe;
    private Team mTeam;
    private View mLoadingView;
    private List<Team> mRanks;
    /**
     * Holds -1 until the first load result replaces it with args[1].
     */
    private int mPositionSelected = -1;
    private View mNoWifiView;
    /**
     * True until a rank result arrives; while set, onResume and regained connectivity trigger a
     * fetch.
     */
    private boolean mIsLoad = true;

    public static TeamDetailRankFragment getInstance(Team team) {
        TeamDetailRankFragment fragment = new TeamDetailRankFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("team", team);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadListRankForTeam);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.connectivityChange);
        // Reads the team back under the "team" key that getInstance wrote.
        mTeam = (Team) getArguments().getSerializable("team");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.team_detail_rank, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mNoWifiView = view.findViewById(R.id.not_wifi_id);
        mLoadingView = view.findViewById(R.id.loading);
        mContentSwipe = (SwipeRefreshLayout) view.findViewById(R.id.content_swipeContainer);
        mEmptySwipe = (SwipeRefreshLayout) view.findViewById(R.id.empty_swipeContainer);
        mRankRv = (RecyclerView) view.findViewById(R.id.ranking_list_id);
        mRankRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new RankAdapter();
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                startTeamDetail((Team) item);
            }
        });
        mRankRv.setAdapter(mAdapter);

        mContentSwipe.setOnRefreshListener(this);
        mEmptySwipe.setOnRefreshListener(this);
        mContentSwipe.setColorSchemeResources(R.color.colorAccent);
        mEmptySwipe.setColorSchemeResources(R.color.colorAccent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // First visit: fetch with the loading view shown, or show the no-connection view when
        // offline.
        if (mIsLoad) {
            if (SaveData.getInstance().isInternetConnecting()) {
                mContentSwipe.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mNoWifiView.setVisibility(View.GONE);
                TeamController.getInstance().loadRankForTeam(mTeam.getId());
            } else {
                mContentSwipe.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.VISIBLE);
            }
        } else {
            mLoadingView.setVisibility(View.GONE);
            mNoWifiView.setVisibility(View.GONE);
            // The cached list is redrawn, but unlike the notification path the list is not
            // scrolled to the selected position.
            updateUi(mRanks, mPositionSelected);
        }

    }

    @Override
    public void onRefresh() {
        if (SaveData.getInstance().isInternetConnecting()) {
            TeamController.getInstance().loadRankForTeam(mTeam.getId());
        } else {
            mContentSwipe.setRefreshing(false);
            mEmptySwipe.setRefreshing(false);
            Toast.makeText(mActivity, getString(R.string.notification_not_connect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // Posted to the UI thread so views are only changed there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.loadListRankForTeam) {
                    mContentSwipe.setRefreshing(false);
                    mEmptySwipe.setRefreshing(false);
                    mIsLoad = false;
                    mRanks = (List<Team>) args[0];
                    // The cast unboxes args[1], so the notification must carry a non-null Integer.
                    mPositionSelected = (int) args[1];
                    if (isResumed()) {
                        mLoadingView.setVisibility(View.GONE);
                        updateUi(mRanks, mPositionSelected);
                        // Scrolling comes after updateUi so the adapter already holds the items; a
                        // position of 7 brings the eighth row into view.
                        mRankRv.getLayoutManager().scrollToPosition(mPositionSelected);
                    }
                } else if (id == NotificationCenter.connectivityChange) {
                    boolean isConnected = (boolean) args[0];
                    // Reloads only if data is still missing and the fragment is on screen.
                    if (isConnected && isResumed() && mIsLoad) {
                        mContentSwipe.setVisibility(View.GONE);
                        mEmptySwipe.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        mNoWifiView.setVisibility(View.GONE);
                        TeamController.getInstance().loadRankForTeam(mTeam.getId());
                    }
                }
            }
        });
    }

    private void updateUi(List<Team> listRank, int position) {
        // A null or empty list shows the empty swipe layout.
        if (listRank != null && listRank.size() > 0) {
            mContentSwipe.setVisibility(View.VISIBLE);
            mEmptySwipe.setVisibility(View.GONE);
            // The selected position is set before the items and the notify call, so the rebind
            // uses the new position.
            mAdapter.setPositionSelected(position);
            mAdapter.setItems(listRank);
            mAdapter.notifyDataSetChanged();
        } else {
            mContentSwipe.setVisibility(View.GONE);
            mEmptySwipe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a new detail screen for the tapped team, passing it under the same "team" extra key.
     */
    private void startTeamDetail(Team team) {
        Intent intent = new Intent(mActivity, TeamDetailActivity.class);
        intent.putExtra("team", team);
        mActivity.startActivity(intent);
    }

    /**
     * Removes both observers registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadListRankForTeam);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.connectivityChange);
    }
}
