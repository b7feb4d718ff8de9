/*
 * Shows one league's matches round by round: a spinner of rounds above a list whose matches are
 * grouped under sticky headers. The league comes from the fragment arguments. onCreate subscribes
 * to the round-loaded and connectivity notifications, and onDestroy removes both subscriptions.
 * onResume, pull-to-refresh and a regained connection ask LeagueController for the rounds;
 * didReceivedNotification stores the round list and the round-to-matches map, and updateUi fills
 * the spinner and the match list from them. Tapping a match opens MatchDetailActivity.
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
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.entity.Round;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.activity.MatchDetailActivity;
import com.quanozo.metproject.ui.adapter.MatchAdapter;
import com.quanozo.metproject.ui.adapter.MatchHeaderAdapter;
import com.quanozo.metproject.ui.adapter.RoundAdapter;
import com.quanozo.metproject.ui.base.BaseFragment;
import com.quanozo.metproject.ui.lib.stickheader.StickyHeadersBuilder;
import com.quanozo.metproject.ui.lib.stickheader.StickyHeadersItemDecoration;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.HashMap;
import java.util.List;

/**
 * The loading view, the no-connection view and two swipe layouts (matches, empty state) share the
 * screen, and each branch below picks which are visible.
 */
public class LeaguesDetailRoundFragment extends BaseFragment
        implements NotificationCenter.NotificationCenterDelegate, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRecyclerView;
    private AppCompatSpinner mSpinner;
    private View mNoWifiView;
    private View mLoadingView;
    private SwipeRefreshLayout mContentSwipe;
    private SwipeRefreshLayout mEmptySwipe;
    private RoundAdapter mRoundAdapter;
    private MatchAdapter mMatchAdapter;
    private MatchHeaderAdapter mMatchHeaderAdapter;

    private League mLeague;
    /**
     * True until the first round notification arrives; it decides whether resuming fetches from
     * the network or redraws mRounds and mMatchRounds.
     */
    private boolean mIsLoad = true;
    /**
     * Keyed by round id and read on every spinner change or redraw, so switching rounds needs no
     * request.
     */
    private HashMap<Long, List<Match>> mMatchRounds;
    private List<Round> mRounds;

    /**
     * The league goes into the arguments under "leagues", the key onCreate reads, so a recreated
     * fragment still finds it.
     */
    public static LeaguesDetailRoundFragment getInstance(League league) {
        LeaguesDetailRoundFragment fragment = new LeaguesDetailRoundFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("leagues", league);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing here, not in onResume, lets results delivered while paused be stored and
        // drawn on the next resume.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadListLeagueRound);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.connectivityChange);
        mLeague = (League) this.getArguments().getSerializable("leagues");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View iView = inflater.inflate(R.layout.leagues_detail_round_lay, container, false);
        initView(iView);
        return iView;
    }

    private void initView(View iView) {
        mNoWifiView = iView.findViewById(R.id.not_wifi_id);
        mLoadingView = iView.findViewById(R.id.loading);
        mContentSwipe = (SwipeRefreshLayout) iView.findViewById(R.id.content_swipeContainer);
        mEmptySwipe = (SwipeRefreshLayout) iView.findViewById(R.id.empty_swipeContainer);
        mSpinner = (AppCompatSpinner) iView.findViewById(R.id.leagues_round_spinner_id);
        mRoundAdapter = new RoundAdapter(mActivity);
        mSpinner.setAdapter(mRoundAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is turned into a round id, and that id selects the cached
                // matches to show.
                Round round = (Round) mRoundAdapter.getItem(position);
                updateMatchUi(mMatchRounds.get(round.getId()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mRecyclerView = (RecyclerView) iView.findViewById(R.id.leagues_team_round_id);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mMatchAdapter = new MatchAdapter();
        mMatchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                startMatchDetail((Match) item);
            }
        });
        // This header adapter receives the same match list as mMatchAdapter in updateMatchUi, so
        // the headers the decoration draws belong to the rows beneath them.
        mMatchHeaderAdapter = new MatchHeaderAdapter();
        // The decoration is tied to mMatchAdapter and mRecyclerView through the builder, so both
        // have to exist before this call.
        StickyHeadersItemDecoration iItemDecoration = new StickyHeadersBuilder()
                .setAdapter(mMatchAdapter).setRecyclerView(mRecyclerView).setStickyHeadersAdapter(mMatchHeaderAdapter, false).build();
        mRecyclerView.setAdapter(mMatchAdapter);
        mRecyclerView.addItemDecoration(iItemDecoration);

        // One listener serves both swipe layouts, so a pull on the match list or on the empty view
        // runs the same reload.
        mContentSwipe.setOnRefreshListener(this);
        mEmptySwipe.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a connection no request is made; a later connectivityChange notification starts
        // the load if the fragment is resumed and still empty.
        if (mIsLoad) {
            if (SaveData.getInstance().isInternetConnecting()) {
                mContentSwipe.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                LeagueController.getInstance().loadListRoundLeague(mLeague.getId());
            } else {
                mContentSwipe.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            mNoWifiView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            // The cached rounds are redrawn because they may have arrived while paused, or the
            // views may have been rebuilt with empty adapters.
            updateUi(mRounds, mMatchRounds);
        }

    }

    @Override
    public void onRefresh() {
        if (SaveData.getInstance().isInternetConnecting())
            LeagueController.getInstance().loadListRoundLeague(mLeague.getId());
        else {
            // With no request sent, nothing would stop the pull spinner, so both layouts stop it
            // here before the toast appears.
            mContentSwipe.setRefreshing(false);
            mEmptySwipe.setRefreshing(false);
            Toast.makeText(mActivity, getString(R.string.notification_not_connect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // All view work goes through runOnUiThread, whichever thread sends the notification.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.loadListLeagueRound) {
                    mContentSwipe.setRefreshing(false);
                    mEmptySwipe.setRefreshing(false);
                    // Cleared even when not resumed, so a later onResume draws the stored rounds
                    // instead of fetching again.
                    mIsLoad = false;
                    // The casts expect the round list first and the map from round id to matches
                    // second.
                    mRounds = (List<Round>) args[0];
                    mMatchRounds = (HashMap<Long, List<Match>>) args[1];
                    if (isResumed()) {
                        mLoadingView.setVisibility(View.GONE);
                        updateUi(mRounds, mMatchRounds);
                    }
                } else if (id == NotificationCenter.connectivityChange) {
                    boolean isConnected = (boolean) args[0];
                    // Only a fragment that is visible and has never loaded reloads on reconnect;
                    // loaded rounds stay on screen.
                    if (isConnected && isResumed() && mIsLoad) {
                        mContentSwipe.setVisibility(View.GONE);
                        mEmptySwipe.setVisibility(View.GONE);
                        mNoWifiView.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        LeagueController.getInstance().loadListRoundLeague(mLeague.getId());
                    }
                }
            }
        });
    }

    private void updateUi(List<Round> rounds, HashMap<Long, List<Match>> matchRounds) {
        // A null or empty round list switches to the empty swipe layout, where a pull can retry
        // the load.
        if (rounds != null && rounds.size() > 0) {
            mContentSwipe.setVisibility(View.VISIBLE);
            mEmptySwipe.setVisibility(View.GONE);
            mRoundAdapter.setItem(rounds);
            mRoundAdapter.notifyDataSetChanged();

            int typeIndex = mSpinner.getSelectedItemPosition();
            // getSelectedItemPosition returns -1 when nothing is selected, so the first round is
            // shown then, as it is when a refresh brings fewer rounds than the old position. The
            // matches come from the mMatchRounds field, which both callers pass as matchRounds.
            Round round = (Round) mRoundAdapter.getItem(typeIndex < 0 || typeIndex >= rounds.size() ? 0 : typeIndex);
            updateMatchUi(mMatchRounds.get(round.getId()));
        } else {
            mContentSwipe.setVisibility(View.GONE);
            mEmptySwipe.setVisibility(View.VISIBLE);
        }
    }

    private void updateMatchUi(List<Match> matches) {
        // The header adapter gets the new list before notifyDataSetChanged, so the relayout that
        // call starts already finds headers for the new matches.
        mMatchHeaderAdapter.setItems(matches);
        mMatchAdapter.setItems(matches);
        mMatchAdapter.notifyDataSetChanged();
    }

    private void startMatchDetail(Match match) {
        Intent i = new Intent(mActivity, MatchDetailActivity.class);
        // The id travels as its own extra under "match_id" besides the whole match under "match".
        i.putExtra("match_id", match.getId());
        i.putExtra("match", match);
        mActivity.startActivity(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadListLeagueRound);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.connectivityChange);
    }
}
