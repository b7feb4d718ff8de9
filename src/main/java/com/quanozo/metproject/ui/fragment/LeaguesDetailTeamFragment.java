/*
 * Shows the teams of one league in a list with sticky headers, fetching them once and keeping them
 * for later resumes. The league comes in through the fragment arguments. onResume either starts a
 * load through LeagueController or redraws the kept list. Results are handled when a
 * loadListLeagueTeam notification arrives and are applied on the UI thread. Four views take turns
 * being visible: the progress view, the no-connection view, the swipe layout holding the list, and
 * the empty swipe layout. mTeamLoad stays true until a result arrives, and it decides whether
 * resumes and regained connections start a fetch.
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
import com.quanozo.metproject.controller.LeagueController;
import com.quanozo.metproject.entity.League;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.activity.TeamDetailActivity;
import com.quanozo.metproject.ui.adapter.TeamAdapter;
import com.quanozo.metproject.ui.adapter.TeamHeaderAdapter;
import com.quanozo.metproject.ui.base.BaseFragment;
import com.quanozo.metproject.ui.lib.stickheader.StickyHeadersBuilder;
import com.quanozo.metproject.ui.lib.stickheader.StickyHeadersItemDecoration;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

public class LeaguesDetailTeamFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mTeamsRv;
    private TeamHeaderAdapter mTeamHeaderAdapter;
    private TeamAdapter mTeamAdapter;
    /**
     * Two refresh containers, one wrapping the list and one wrapping the empty state, so a pull
     * can reload from either; updateUi makes exactly one of them visible.
     */
    private SwipeRefreshLayout mContentSwipe, mEmptySwipe;
    private League mLeague;
    private View mProgressView;
    private View mNoWifiView;

    /**
     * True until the first team list arrives; while true, onResume and a regained connection start
     * a fetch instead of redrawing mListTeam.
     */
    private boolean mTeamLoad = true;
    /**
     * Last list received, kept so onResume can redraw without reloading; it is null before the
     * first result.
     */
    private List<Team> mListTeam;

    /**
     * The league is stored as a Serializable under the key "leagues", and onCreate reads it back
     * with the same key, so both sides must agree on it.
     */
    public static LeaguesDetailTeamFragment newInstance(League league) {
        Bundle args = new Bundle();
        LeaguesDetailTeamFragment fragment = new LeaguesDetailTeamFragment();
        args.putSerializable("leagues", league);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observers are registered in onCreate rather than with the view, so a result that arrives
        // while the fragment is paused is still stored; onDestroy removes these same two.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadListLeagueTeam);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.connectivityChange);
        mLeague = (League) getArguments().getSerializable("leagues");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View iView = inflater.inflate(R.layout.fragment_leagues_detail_team, container, false);
        mProgressView = iView.findViewById(R.id.loading);
        mNoWifiView = iView.findViewById(R.id.not_wifi_id);
        mContentSwipe = (SwipeRefreshLayout) iView.findViewById(R.id.content_swipeContainer);
        mEmptySwipe = (SwipeRefreshLayout) iView.findViewById(R.id.empty_swipeContainer);
        mTeamsRv = (RecyclerView) iView.findViewById(R.id.leagues_team_list_id);
        mTeamsRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mTeamAdapter = new TeamAdapter();
        mTeamsRv.setAdapter(mTeamAdapter);

        mTeamHeaderAdapter = new TeamHeaderAdapter();
        // The decoration draws headers from mTeamHeaderAdapter over the rows of mTeamAdapter, so
        // updateUi feeds both adapters the same list to keep headers in line with rows.
        final StickyHeadersItemDecoration iItemDecoration = new StickyHeadersBuilder()
                .setAdapter(mTeamAdapter)
                .setRecyclerView(mTeamsRv)
                .setStickyHeadersAdapter(mTeamHeaderAdapter, false)
                .build();
        mTeamsRv.addItemDecoration(iItemDecoration);

        mTeamAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                startTeamDetail((Team) item);
            }
        });

        mContentSwipe.setOnRefreshListener(this);
        mEmptySwipe.setOnRefreshListener(this);
        mContentSwipe.setColorSchemeResources(R.color.colorAccent);
        mEmptySwipe.setColorSchemeResources(R.color.colorAccent);
        return iView;
    }

    private void startTeamDetail(Team team) {
        Intent i = new Intent(mActivity, TeamDetailActivity.class);
        i.putExtra("team", team);
        mActivity.startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume, or a resume before any result, fetches; later resumes reuse
        // mListTeam and make no network call.
        if (mTeamLoad) {
            if (SaveData.getInstance().isInternetConnecting()) {
                mProgressView.setVisibility(View.VISIBLE);
                mEmptySwipe.setVisibility(View.GONE);
                mContentSwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.GONE);
                LeagueController.getInstance().loadListTeamLeague(mLeague.getId());
            } else {
                mProgressView.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
                mContentSwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.VISIBLE);
            }
        } else {
            mProgressView.setVisibility(View.GONE);
            mNoWifiView.setVisibility(View.GONE);
            updateUi(mListTeam);
        }
    }

    @Override
    public void onRefresh() {
        // Both swipe layouts call this; when offline their spinners are stopped here, because no
        // result notification will come to stop them.
        if (SaveData.getInstance().isInternetConnecting()) {
            LeagueController.getInstance().loadListTeamLeague(mLeague.getId());
        } else {
            mContentSwipe.setRefreshing(false);
            mEmptySwipe.setRefreshing(false);
            Toast.makeText(mActivity, getString(R.string.notification_not_connect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // Notifications may be posted from another thread, so every view change is moved onto the
        // UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.loadListLeagueTeam) {
                    // Spinners stop whichever path started the load, whether a pull or onResume.
                    mContentSwipe.setRefreshing(false);
                    mEmptySwipe.setRefreshing(false);
                    mTeamLoad = false;
                    mListTeam = (List<Team>) args[0];
                    // The list is stored even when the fragment is not resumed; the next onResume
                    // sees mTeamLoad false and draws it from mListTeam.
                    if (isResumed()) {
                        mProgressView.setVisibility(View.GONE);
                        updateUi(mListTeam);
                    }
                } else if (id == NotificationCenter.connectivityChange) {
                    boolean isConnected = (boolean) args[0];
                    // Reloads only when the screen is visible and no list has arrived yet, so
                    // regaining a connection after a successful load changes nothing.
                    if (isConnected && isResumed() && mTeamLoad) {
                        mProgressView.setVisibility(View.VISIBLE);
                        mEmptySwipe.setVisibility(View.GONE);
                        mContentSwipe.setVisibility(View.GONE);
                        mNoWifiView.setVisibility(View.GONE);
                        LeagueController.getInstance().loadListTeamLeague(mLeague.getId());
                    }
                }
            }
        });
    }

    private void updateUi(List<Team> teams) {
        // A null or empty list shows the empty swipe layout so the user can still pull to retry;
        // the adapters keep their previous items in that case.
        if (teams == null || teams.size() <= 0) {
            mEmptySwipe.setVisibility(View.VISIBLE);
            mContentSwipe.setVisibility(View.GONE);
        } else {
            mEmptySwipe.setVisibility(View.GONE);
            mContentSwipe.setVisibility(View.VISIBLE);

            mTeamHeaderAdapter.setItem(teams);
            mTeamAdapter.setItems(teams);
            mTeamAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadListLeagueTeam);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.connectivityChange);
    }
}
