/*
 * Shows ranking tables, one per series chosen in a spinner, and keeps them loaded across pauses
 * and network changes. A load can start from onResume, from a connectivity change or from a
 * pull-to-refresh, and each of these calls RankController.loadRank. The result comes back later
 * through the loadRank notification, which caches the series list and the per-series team map in
 * fields. Drawing happens only while the fragment is resumed; otherwise the cached data is drawn
 * on the next onResume. The loading, no-connection, content and empty views are toggled so that
 * one of them is visible at a time.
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
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.quanozo.metproject.R;
import com.quanozo.metproject.controller.RankController;
import com.quanozo.metproject.entity.Serie;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.activity.TeamDetailActivity;
import com.quanozo.metproject.ui.adapter.RankAdapter;
import com.quanozo.metproject.ui.adapter.SerieAdapter;
import com.quanozo.metproject.ui.base.BaseFragment;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.HashMap;
import java.util.List;

public class RankFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, SwipeRefreshLayout.OnRefreshListener{

    //region variable
    private View mNoWifiView, mLoadingView;
    private RecyclerView mRankingRv;
    private RankAdapter mRankingAdapter;
    /**
     * Teams per series, keyed by the id of the Serie the spinner returns; each loadRank
     * notification replaces the whole map.
     */
    private HashMap<Long, List<Team>> mRank;
    private List<Serie> mSeries;
    /**
     * Stays true until the first loadRank notification arrives. While it is true, onResume and
     * connectivity changes start a load; after that, onResume only redraws the cached data.
     */
    private boolean mIsLoad = true;
    private SwipeRefreshLayout mContentSwipe, mEmptySwipe;
    private Spinner mRankTypeSp;
    private SerieAdapter mSerieAdapter;
    //endregion

    public static RankFragment newInstance() {
        Bundle args = new Bundle();
        RankFragment fragment = new RankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observers are registered here rather than in onResume, so results that arrive while
        // paused are still cached; onDestroy removes both.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadRank);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.connectivityChange);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View iView = inflater.inflate(R.layout.fragment_ranking, container, false);
        mLoadingView = iView.findViewById(R.id.loading);
        mNoWifiView = iView.findViewById(R.id.not_wifi_id);
        mContentSwipe = (SwipeRefreshLayout) iView.findViewById(R.id.content_swipeContainer);
        mEmptySwipe = (SwipeRefreshLayout) iView.findViewById(R.id.empty_swipeContainer);
        mRankingRv = (RecyclerView) iView.findViewById(R.id.ranking_list_id);
        mRankTypeSp = (Spinner) iView.findViewById(R.id.rank_type);
        mRankTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Switching series only redraws the team list from the cached map and sends no new
                // request.
                Serie serie = (Serie) mSerieAdapter.getItem(position);
                updateRankUi(mRank.get(serie.getId()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mSerieAdapter = new SerieAdapter(mActivity);
        mRankTypeSp.setAdapter(mSerieAdapter);
        mRankingRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRankingAdapter = new RankAdapter();
        mRankingAdapter.setFIFA(true);
        mRankingAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                startTeamDetail((Team) item);
            }
        });
        mRankingRv.setAdapter(mRankingAdapter);
        // Both swipe containers share this fragment as listener, so pulling either the content or
        // the empty state reloads the same data.
        mContentSwipe.setOnRefreshListener(this);
        mEmptySwipe.setOnRefreshListener(this);
        mContentSwipe.setColorSchemeResources(R.color.colorAccent);
        mEmptySwipe.setColorSchemeResources(R.color.colorAccent);
        return iView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, a first resume while online shows only the loading view and requests data.
        // While offline it shows only the no-connection view and waits for a connectivityChange
        // notification to retry.
        if (mIsLoad) {
            if (SaveData.getInstance().isInternetConnecting()) {
                mLoadingView.setVisibility(View.VISIBLE);
                mContentSwipe.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.GONE);
                RankController.getInstance().loadRank();
            } else {
                mLoadingView.setVisibility(View.GONE);
                mContentSwipe.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.VISIBLE);
            }
        } else {
            mLoadingView.setVisibility(View.GONE);
            mNoWifiView.setVisibility(View.GONE);
            // updateUi decides which of the two swipe containers shows, based on the cached
            // series.
            updateUi(mSeries, mRank);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // Notifications may be posted from any thread, and every branch touches views, so all
        // handling is moved onto the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.loadRank) {
                    // Stops whichever spinner a pull-to-refresh started.
                    mContentSwipe.setRefreshing(false);
                    mEmptySwipe.setRefreshing(false);
                    mIsLoad = false;
                    mSeries = (List<Serie>) args[0];
                    mRank = (HashMap<Long, List<Team>>) args[1];
                    // While paused, the data stays in the fields, and onResume draws it because
                    // mIsLoad is now false.
                    if (isResumed()) {
                        mLoadingView.setVisibility(View.GONE);
                        updateUi(mSeries, mRank);
                    }
                } else if (id == NotificationCenter.connectivityChange) {
                    boolean isConneted = (boolean) args[0];
                    // Retries only a load that has never succeeded; once data exists, a reconnect
                    // does not refresh it.
                    if (isConneted && isResumed() && mIsLoad) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mContentSwipe.setVisibility(View.GONE);
                        mEmptySwipe.setVisibility(View.GONE);
                        mNoWifiView.setVisibility(View.GONE);
                        RankController.getInstance().loadRank();
                    }
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // Online, the spinner keeps turning until the loadRank notification clears it; offline, it
        // is stopped at once and a toast is shown.
        if (SaveData.getInstance().isInternetConnecting()) {
            RankController.getInstance().loadRank();
        } else {
            mContentSwipe.setRefreshing(false);
            mEmptySwipe.setRefreshing(false);
            Toast.makeText(mActivity, getString(R.string.notification_not_connect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateUi(List<Serie> series, HashMap<Long, List<Team>> rank) {
        // A null or empty series list shows the empty container, which still accepts
        // pull-to-refresh.
        if (series != null && series.size() > 0) {
            mEmptySwipe.setVisibility(View.GONE);
            mContentSwipe.setVisibility(View.VISIBLE);
            mSerieAdapter.setItem(series);
            mSerieAdapter.notifyDataSetChanged();
            int typeIndex = mRankTypeSp.getSelectedItemPosition();
            // getSelectedItemPosition returns -1 while nothing is selected, such as on the first
            // fill. Clamping to 0 shows the first series in that case, and when a refresh brings
            // fewer series than the old position.
            Serie serie = (Serie) mSerieAdapter.getItem(typeIndex < 0 || typeIndex >= series.size() ? 0 : typeIndex);
            updateRankUi(rank.get(serie.getId()));
        } else {
            mEmptySwipe.setVisibility(View.VISIBLE);
            mContentSwipe.setVisibility(View.GONE);
        }
    }
    private void updateRankUi(List<Team> list){
        mRankingAdapter.setItems(list);
        mRankingAdapter.notifyDataSetChanged();
    }

    private void startTeamDetail(Team team) {
        Intent i = new Intent(mActivity, TeamDetailActivity.class);
        // Team is Serializable (TeamDetailInfoFragment stores it with putSerializable), so it
        // travels whole as an extra under "team".
        i.putExtra("team", team);
        mActivity.startActivity(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadRank);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.connectivityChange);
    }
}
