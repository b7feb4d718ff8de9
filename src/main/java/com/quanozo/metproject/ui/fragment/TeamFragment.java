/*
 * Shows the team list in a RecyclerView with sticky headers, requesting it from TeamController and
 * receiving it as a NotificationCenter notification. The fragment observes the team-list and
 * connectivity notifications from onCreate until onDestroy. onResume either starts the first load
 * behind the progress view, shows the no-connection view, or redraws the stored list once it has
 * arrived. didReceivedNotification stores the list, stops both refresh spinners and redraws the
 * list only while the fragment is resumed. It also hands the list to the host activity if that
 * activity implements TeamFragmentListener.
 */
package com.quanozo.metproject.ui.fragment;

import android.content.Context;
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
import com.quanozo.metproject.ui.adapter.TeamAdapter;
import com.quanozo.metproject.ui.adapter.TeamHeaderAdapter;
import com.quanozo.metproject.ui.base.BaseFragment;
import com.quanozo.metproject.ui.lib.stickheader.StickyHeadersBuilder;
import com.quanozo.metproject.ui.lib.stickheader.StickyHeadersItemDecoration;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

public class TeamFragment extends BaseFragment
        implements NotificationCenter.NotificationCenterDelegate, SwipeRefreshLayout.OnRefreshListener {

    private View mProgressView;
    private View mNoWifiView;
    private SwipeRefreshLayout mContentSwipe, mEmptySwipe;
    private RecyclerView mTeamsRv;
    /**
     * Host activity when it implements TeamFragmentListener, otherwise null; it is cleared again
     * in onDetach.
     */
    private TeamFragmentListener mCallBack;
    private TeamAdapter mTeamAdapter;
    private TeamHeaderAdapter mTeamHeaderAdapter;
    /**
     * Last list received; null until the first load completes and returned as is by getListTeam.
     */
    private List<Team> mListTeam;
    // true until the team list has been received once
    private boolean mTeamLoad = true;

    /**
     * Implemented by the host activity to receive every team list that is loaded, including ones
     * from pull-to-refresh.
     */
    public interface TeamFragmentListener {
        void onLoadTeam(List<Team> teams);
    }

    public TeamFragment() {
    }

    public static TeamFragment newInstance() {
        Bundle args = new Bundle();
        TeamFragment fragment = new TeamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes the cast throw, and the swallowed
        // exception leaves mCallBack null so the callback is skipped.
        try {
            mCallBack = (TeamFragmentListener) context;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both observers are removed in onDestroy, so they stay registered across view recreation
        // and pause/resume.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadListTeam);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.connectivityChange);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View iView = inflater.inflate(R.layout.fragment_team, container, false);
        mProgressView = iView.findViewById(R.id.loading);
        mNoWifiView = iView.findViewById(R.id.not_wifi_id);
        mContentSwipe = (SwipeRefreshLayout) iView.findViewById(R.id.content_swipeContainer);
        mEmptySwipe = (SwipeRefreshLayout) iView.findViewById(R.id.empty_swipeContainer);
        mTeamsRv = (RecyclerView) iView.findViewById(R.id.team_list_id);
        mTeamsRv.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        mTeamAdapter = new TeamAdapter();
        mTeamsRv.setAdapter(mTeamAdapter);
        mTeamHeaderAdapter = new TeamHeaderAdapter();
        // Headers come from mTeamHeaderAdapter but are positioned against the rows of
        // mTeamAdapter, so both must be given the same list.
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
        // Both layouts share onRefresh, so pulling on the filled list or on the empty view
        // triggers the same reload.
        mContentSwipe.setOnRefreshListener(this);
        mEmptySwipe.setOnRefreshListener(this);
        mContentSwipe.setColorSchemeResources(R.color.colorAccent);
        mEmptySwipe.setColorSchemeResources(R.color.colorAccent);
        return iView;
    }

    private void startTeamDetail(Team team) {

        // The selected Team travels as the "team" extra; the detail screen must read it back under
        // that key.
        Intent i = new Intent(mActivity, TeamDetailActivity.class);
        i.putExtra("team", team);
        mActivity.startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until a list has been received, a resume requests one when online or shows the
        // no-connection view. Afterwards a resume only redraws mListTeam, with no network call.
        if (mTeamLoad) {
            if (SaveData.getInstance().isInternetConnecting()) {
                mProgressView.setVisibility(View.VISIBLE);
                mEmptySwipe.setVisibility(View.GONE);
                mContentSwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.GONE);
                // The result arrives later as a loadListTeam notification, which hides the
                // progress view.
                TeamController.getInstance().loadListTeam(1, 0);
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
    public void didReceivedNotification(final int id, final Object... args) {
        // View changes are posted to the UI thread because the notification may be delivered on
        // another thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.loadListTeam) {
                    mContentSwipe.setRefreshing(false);
                    mEmptySwipe.setRefreshing(false);
                    // The flag is set even when not resumed, so the next onResume draws this list
                    // instead of loading again.
                    mTeamLoad = false;
                    // args[0] holds the team list, which may be null or empty; updateUi then shows
                    // the empty view.
                    mListTeam = (List<Team>) args[0];
                    // While paused, only the data is stored, and onResume draws it later.
                    if (isResumed()) {
                        mProgressView.setVisibility(View.GONE);
                        updateUi(mListTeam);
                    }
                    if (mCallBack != null) {
                        mCallBack.onLoadTeam(mListTeam);
                    }
                } else if (id == NotificationCenter.connectivityChange) {
                    boolean isConnected = (boolean) args[0];
                    // The first load is retried when the connection returns, but only while
                    // visible and before any list has arrived. Later reconnects change nothing.
                    if (isConnected && isResumed() && mTeamLoad) {
                        mProgressView.setVisibility(View.VISIBLE);
                        mEmptySwipe.setVisibility(View.GONE);
                        mContentSwipe.setVisibility(View.GONE);
                        mNoWifiView.setVisibility(View.GONE);
                        TeamController.getInstance().loadListTeam(1, 0);
                    }
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // Offline, no notification will come to stop the spinners, so they are stopped here.
        if (SaveData.getInstance().isInternetConnecting()) {
            TeamController.getInstance().loadListTeam(1, 0);
        } else {
            mContentSwipe.setRefreshing(false);
            mEmptySwipe.setRefreshing(false);
            Toast.makeText(mActivity, getString(R.string.notification_not_connect_internet),
                    Toast.LENGTH_SHORT).show();
        }

    }

    private void updateUi(List<Team> teams) {
        // A null or empty list shows the empty swipe layout, which still allows pull-to-refresh.
        if (teams != null && teams.size() > 0) {
            mEmptySwipe.setVisibility(View.GONE);
            mContentSwipe.setVisibility(View.VISIBLE);
            mTeamHeaderAdapter.setItem(teams);
            mTeamAdapter.setItems(teams);
            mTeamAdapter.notifyDataSetChanged();
        } else {
            mEmptySwipe.setVisibility(View.VISIBLE);
            mContentSwipe.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null before the first list has been received.
     */
    public List<Team> getListTeam() {
        return mListTeam;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadListTeam);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.connectivityChange);
    }
}
