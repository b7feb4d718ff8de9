/*
 * Shows one league's ranking: a spinner of series above a list of the teams in the chosen serie.
 * The league comes from the fragment arguments. onCreate subscribes to the table-loaded and
 * connectivity notifications, and onDestroy unsubscribes from them. onResume, pull-to-refresh and
 * a regained connection each ask LeagueController to load the table. The result comes back through
 * didReceivedNotification, which stores the series list and the serie-to-teams map in fields;
 * updateUi fills both adapters from them, and later spinner changes switch the team list without
 * loading again.
 */
package com.quanozo.metproject.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quanozo.metproject.R;
import com.quanozo.metproject.controller.LeagueController;
import com.quanozo.metproject.entity.League;
import com.quanozo.metproject.entity.Serie;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.activity.TeamDetailActivity;
import com.quanozo.metproject.ui.adapter.LeaguesRankAdapter;
import com.quanozo.metproject.ui.adapter.SerieAdapter;
import com.quanozo.metproject.ui.base.BaseFragment;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.HashMap;
import java.util.List;

/**
 * Four views share the screen: the loading view, the no-connection view, a swipe layout around the
 * team list and a second swipe layout for the empty state; each branch below chooses which of them
 * are visible.
 */
public class LeaguesDetailRankFragment extends BaseFragment
        implements NotificationCenter.NotificationCenterDelegate, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRecyclerView;
    private AppCompatSpinner mRankSpinner;
    private View mNoWifiView;
    private View mLoadingView;
    private SwipeRefreshLayout mContentSwipe;
    private SwipeRefreshLayout mEmptySwipe;
    private SerieAdapter mSerieAdapter;
    private LeaguesRankAdapter mRankAdapter;

    private League mLeague;
    /**
     * Stays true until the first table notification arrives; while true, resuming starts a network
     * load, and afterwards resuming redraws from mListTable and mRanks instead.
     */
    private boolean mIsLoad = true;
    /**
     * Keyed by serie id, filled from the second notification argument and read whenever the
     * spinner selection changes or the UI is redrawn.
     */
    private HashMap<Long, List<Team>> mRanks;
    private List<Serie> mListTable;

    /**
     * The league is stored under the "leagues" key that onCreate reads back, so it stays available
     * through the arguments when the framework recreates the fragment.
     */
    public static LeaguesDetailRankFragment getInstance(League league) {
        LeaguesDetailRankFragment fragment = new LeaguesDetailRankFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("leagues", league);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onResume, so load results still reach the fragment
        // while it is paused; didReceivedNotification keeps them and only draws when resumed.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadListLeagueTable);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.connectivityChange);
        mLeague = (League) this.getArguments().getSerializable("leagues");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View iView = inflater.inflate(R.layout.leagues_detail_rank_lay, container, false);
        initView(iView);
        return iView;
    }

    private void initView(View iView) {
        mNoWifiView = iView.findViewById(R.id.not_wifi_id);
        mLoadingView = iView.findViewById(R.id.loading);
        mContentSwipe = (SwipeRefreshLayout) iView.findViewById(R.id.content_swipeContainer);
        mEmptySwipe = (SwipeRefreshLayout) iView.findViewById(R.id.empty_swipeContainer);
        mRankSpinner = (AppCompatSpinner) iView.findViewById(R.id.leagues_rank_spinner_id);
        mSerieAdapter = new SerieAdapter(mActivity);
        mRankSpinner.setAdapter(mSerieAdapter);
        mRankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Teams are looked up by the selected serie's id in the cached map, so changing
                // the selection never triggers a new load.
                Serie serie = (Serie) mSerieAdapter.getItem(position);
                updateRankUi(mRanks.get(serie.getId()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mRecyclerView = (RecyclerView) iView.findViewById(R.id.leagues_list_id);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRankAdapter = new LeaguesRankAdapter();
        mRankAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                startTeamDetail((Team) item);
            }
        });
        mRecyclerView.setAdapter(mRankAdapter);
        // Both swipe layouts share this fragment as listener, so pulling on the list or on the
        // empty view starts the same reload.
        mContentSwipe.setOnRefreshListener(this);
        mEmptySwipe.setOnRefreshListener(this);
        mContentSwipe.setColorSchemeResources(R.color.colorAccent);
        mEmptySwipe.setColorSchemeResources(R.color.colorAccent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offline, nothing is requested here; the connectivityChange notification starts the load
        // later if the fragment is still resumed and has no data.
        if (mIsLoad) {
            if (SaveData.getInstance().isInternetConnecting()) {
                mContentSwipe.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                LeagueController.getInstance().loadListTable(mLeague.getId());
            } else {
                mContentSwipe.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            mNoWifiView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            // This also covers data that arrived while paused, which was stored but not drawn, and
            // views rebuilt by onCreateView with fresh, empty adapters.
            updateUi(mListTable, mRanks);
        }

    }

    @Override
    public void onRefresh() {
        if (SaveData.getInstance().isInternetConnecting())
            LeagueController.getInstance().loadListTable(mLeague.getId());
        else {
            // Offline, the refresh spinner started by the pull gesture is stopped at once on both
            // layouts, because no load result will come to stop it.
            mContentSwipe.setRefreshing(false);
            mEmptySwipe.setRefreshing(false);
            Toast.makeText(mActivity, getString(R.string.notification_not_connect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // Work is posted through runOnUiThread so the view changes happen on the UI thread,
        // whichever thread sends the notification.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.loadListLeagueTable) {
                    mContentSwipe.setRefreshing(false);
                    mEmptySwipe.setRefreshing(false);
                    // Set before the isResumed check, so data received while paused is kept and
                    // onResume draws it rather than loading again.
                    mIsLoad = false;
                    // The casts expect args[0] to be the list of series and args[1] the map from
                    // serie id to its teams.
                    mListTable = (List<Serie>) args[0];
                    mRanks = (HashMap<Long, List<Team>>) args[1];
                    if (isResumed()) {
                        mLoadingView.setVisibility(View.GONE);
                        updateUi(mListTable, mRanks);
                    }
                } else if (id == NotificationCenter.connectivityChange) {
                    boolean isConnected = (boolean) args[0];
                    // A reconnect only reloads when the fragment is visible and still has no data,
                    // so a table already shown is not replaced by the loading view.
                    if (isConnected && isResumed() && mIsLoad) {
                        mContentSwipe.setVisibility(View.GONE);
                        mEmptySwipe.setVisibility(View.GONE);
                        mNoWifiView.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        LeagueController.getInstance().loadListTable(mLeague.getId());
                    }
                }
            }
        });
    }

    private void updateUi(List<Serie> listTable, HashMap<Long, List<Team>> ranks) {
        // A null or empty series list shows the empty swipe layout instead, which can still be
        // pulled to retry.
        if (listTable != null && listTable.size() > 0) {
            mContentSwipe.setVisibility(View.VISIBLE);
            mEmptySwipe.setVisibility(View.GONE);
            mSerieAdapter.setItem(listTable);
            mSerieAdapter.notifyDataSetChanged();

            int typeIndex = mRankSpinner.getSelectedItemPosition();
            // getSelectedItemPosition returns -1 when nothing is selected, so the first serie is
            // used then, as it is when a refresh brings fewer series than the old position. The
            // teams are read from the mRanks field, which both callers pass as ranks.
            Serie serie = (Serie) mSerieAdapter.getItem(typeIndex < 0 || typeIndex >= listTable.size() ? 0 : typeIndex);
            updateRankUi(mRanks.get(serie.getId()));
        } else {
            mContentSwipe.setVisibility(View.GONE);
            mEmptySwipe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the adapter the new team list and redraws the whole list; the spinner listener and
     * updateUi both end here.
     */
    private void updateRankUi(List<Team> list) {
        mRankAdapter.setItems(list);
        mRankAdapter.notifyDataSetChanged();
    }

    private void startTeamDetail(Team team) {
        Intent i = new Intent(mActivity, TeamDetailActivity.class);
        i.putExtra("team", team);
        mActivity.startActivity(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadListLeagueTable);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.connectivityChange);
    }
}
