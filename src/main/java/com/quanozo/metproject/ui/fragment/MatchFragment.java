/*
 * Shows matches as a list with a block of waiting matches at the top and sticky headers, and
 * passes each loaded result to the host activity. onResume either starts a load through
 * MatchController or redraws the stored lists. A loadListMatch notification delivers three lists:
 * all waiting matches, the waiting matches to show, and the remaining matches. A successful
 * acceptJoinMatch or addMatch notification marks the data stale and reloads it when the screen is
 * visible. mMatchLoad links these paths: while it is true, resumes and regained connections fetch;
 * after a result arrives they redraw from the stored lists.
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
import com.quanozo.metproject.controller.MatchController;
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.activity.MatchDetailActivity;
import com.quanozo.metproject.ui.activity.MatchWaitingAllActivity;
import com.quanozo.metproject.ui.adapter.MatchHeaderWithHeaderAdapter;
import com.quanozo.metproject.ui.adapter.MatchWithHeaderAdapter;
import com.quanozo.metproject.ui.base.BaseFragment;
import com.quanozo.metproject.ui.lib.stickheader.StickyHeadersBuilder;
import com.quanozo.metproject.ui.lib.stickheader.StickyHeadersItemDecoration;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MatchFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mMatchRv;
    private MatchWithHeaderAdapter mMatchAdapter;
    private MatchHeaderWithHeaderAdapter mMatchHeaderAdapter;
    private SwipeRefreshLayout mContentSwipe, mEmptySwipe;

    /**
     * All three are set together from one loadListMatch notification; mListMatchWaiting feeds the
     * header block, mListMatch the rows, and mListMatchWaitingAll only the combined list given to
     * the host.
     */
    private List<Match> mListMatch, mListMatchWaiting, mListMatchWaitingAll;

    private View mProgressView;
    private View mNoWifiView;

    /**
     * True until a list arrives; it is also set back to true after a successful join or add, so
     * stale data is fetched again.
     */
    private boolean mMatchLoad = true;

    private MatchFragmentListener mCallback;

    /**
     * Implemented by the host activity to receive the combined list from getListMatchAll after
     * each load.
     */
    public interface MatchFragmentListener {
        void onLoadMatchList(List<Match> matches);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, the cast throws and the exception is
        // ignored; mCallback stays null and loads skip the callback.
        try {
            mCallback = (MatchFragmentListener) context;
        } catch (Exception ex) {

        }
    }

    public static MatchFragment newInstance() {
        Bundle args = new Bundle();
        MatchFragment fragment = new MatchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadListMatch);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.connectivityChange);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.acceptJoinMatch);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.addMatch);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View iView = inflater.inflate(R.layout.fragment_match, container, false);
        mProgressView = iView.findViewById(R.id.loading);
        mNoWifiView = iView.findViewById(R.id.not_wifi_id);
        mMatchRv = (RecyclerView) iView.findViewById(R.id.match_list);
        mMatchRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mMatchAdapter = new MatchWithHeaderAdapter();
        mMatchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                startMatchDetail((Match) item);
            }
        });
        // Header rows hold the waiting matches: tapping one opens its detail, and the see-all
        // action opens the screen listing all waiting matches.
        mMatchAdapter.setmOnHeaderListener(new MatchWithHeaderAdapter.OnHeaderListener() {
            @Override
            public void onItemClick(int position, Match item) {
                startMatchDetail(item);
            }

            @Override
            public void onSeeAllClick() {
                startMatchWaitingAll();
            }
        });

        mMatchHeaderAdapter = new MatchHeaderWithHeaderAdapter();

        // Header positions come from mMatchHeaderAdapter, which updateMatch fills with the same
        // two lists as the row adapter so headers stay aligned with rows.
        final StickyHeadersItemDecoration iItemDecoration = new StickyHeadersBuilder()
                .setAdapter(mMatchAdapter)
                .setRecyclerView(mMatchRv)
                .setStickyHeadersAdapter(mMatchHeaderAdapter, false)
                .build();

        mMatchRv.setAdapter(mMatchAdapter);
        mMatchRv.addItemDecoration(iItemDecoration);

        // swipe
        mContentSwipe = (SwipeRefreshLayout) iView.findViewById(R.id.content_swipeContainer);
        mContentSwipe.setOnRefreshListener(this);
        mContentSwipe.setColorSchemeResources(R.color.colorAccent);
        mEmptySwipe = (SwipeRefreshLayout) iView.findViewById(R.id.empty_swipeContainer);
        mEmptySwipe.setColorSchemeResources(R.color.colorAccent);
        mEmptySwipe.setOnRefreshListener(this);
        return iView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only while no current data is held; otherwise it redraws from the stored lists
        // without a network call.
        if (mMatchLoad) {
            if (SaveData.getInstance().isInternetConnecting()) {
                mProgressView.setVisibility(View.VISIBLE);
                mContentSwipe.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.GONE);
                MatchController.getInstance().loadListMatch();
            } else {
                mProgressView.setVisibility(View.GONE);
                mContentSwipe.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.VISIBLE);
            }
        } else {
            mProgressView.setVisibility(View.GONE);
            mNoWifiView.setVisibility(View.GONE);
            updateMatch(mListMatchWaiting, mListMatch);
        }
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The argument order is fixed: index 0 is all waiting matches, 1 the waiting
                // matches to show, and 2 the other matches.
                if (id == NotificationCenter.loadListMatch) {
                    mMatchLoad = false;
                    mListMatchWaitingAll = (List<Match>) args[0];
                    mListMatchWaiting = (List<Match>) args[1];
                    mListMatch = (List<Match>) args[2];
                    mContentSwipe.setRefreshing(false);
                    mEmptySwipe.setRefreshing(false);
                    // The lists are stored even when the fragment is not resumed, and the next
                    // onResume draws them because mMatchLoad is now false.
                    if (isResumed()) {
                        mProgressView.setVisibility(View.GONE);
                        updateMatch(mListMatchWaiting, mListMatch);
                    }
                    // The host is told about every load, even when the fragment is not resumed.
                    if (mCallback != null) {
                        mCallback.onLoadMatchList(getListMatchAll());
                    }
                } else if (id == NotificationCenter.connectivityChange) {
                    boolean isConnected = (boolean) args[0];
                    // A regained connection reloads only if the screen is visible and no list has
                    // arrived yet.
                    if (isConnected && isResumed() && mMatchLoad) {
                        mProgressView.setVisibility(View.VISIBLE);
                        mContentSwipe.setVisibility(View.GONE);
                        mEmptySwipe.setVisibility(View.GONE);
                        mNoWifiView.setVisibility(View.GONE);
                        MatchController.getInstance().loadListMatch();
                    }
                } else if (id == NotificationCenter.acceptJoinMatch || id == NotificationCenter.addMatch) {
                    boolean isSuccess = (boolean) args[0];
                    // Only a successful action marks the data stale; when the fragment is not
                    // resumed, the true flag makes the next onResume fetch.
                    if (isSuccess) {
                        mMatchLoad = true;
                        if (isResumed()) {
                            mProgressView.setVisibility(View.VISIBLE);
                            mContentSwipe.setVisibility(View.GONE);
                            mEmptySwipe.setVisibility(View.GONE);
                            mNoWifiView.setVisibility(View.GONE);
                            MatchController.getInstance().loadListMatch();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Both swipe layouts call this; when offline their spinners are stopped here, since no
        // loadListMatch notification will come to stop them.
        if (SaveData.getInstance().isInternetConnecting()) {
            MatchController.getInstance().loadListMatch();
        } else {
            mContentSwipe.setRefreshing(false);
            mEmptySwipe.setRefreshing(false);
            Toast.makeText(mActivity, getString(R.string.notification_not_connect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateMatch(List<Match> matchesWaiting, List<Match> matches) {
        // The content shows if either list has an item; for example, no waiting matches and two
        // other matches still shows the list. When both are null or empty, the empty layout shows
        // and the adapters keep their old items.
        if ((matchesWaiting != null && matchesWaiting.size() > 0) || (matches != null && matches.size() > 0)) {
            mEmptySwipe.setVisibility(View.GONE);
            mContentSwipe.setVisibility(View.VISIBLE);

            // The header adapter gets both lists in (matches, waiting) order, while the row
            // adapter takes them through two separate setters.
            mMatchHeaderAdapter.setItems(matches, matchesWaiting);

            mMatchAdapter.setItems(matches);
            mMatchAdapter.setHeaderItems(matchesWaiting);
            mMatchAdapter.notifyDataSetChanged();
        } else {
            mEmptySwipe.setVisibility(View.VISIBLE);
            mContentSwipe.setVisibility(View.GONE);
        }
    }

    private void startMatchDetail(Match match) {
        Intent i = new Intent(mActivity, MatchDetailActivity.class);
        // The id and the whole match go as separate extras under "match_id" and "match".
        i.putExtra("match_id", match.getId());
        i.putExtra("match", match);
        mActivity.startActivity(i);
    }

    /**
     * Waiting matches come first, then the others; with 3 waiting and 5 other matches it returns
     * 8. A new list is built on each call, so changing it leaves the stored lists untouched.
     */
    public List<Match> getListMatchAll() {
        List<Match> iList = new ArrayList<>();
        if (mListMatchWaitingAll != null) iList.addAll(mListMatchWaitingAll);
        if (mListMatch != null) iList.addAll(mListMatch);
        return iList;
    }

    /**
     * Gives the same count as getListMatchAll().size() without building a list; a null list counts
     * as zero.
     */
    public int getListMatchAllSize() {
        int size = 0;
        if (mListMatchWaitingAll != null) size += mListMatchWaitingAll.size();
        if (mListMatch != null) size += mListMatch.size();
        return size;
    }

    private void startMatchWaitingAll() {
        Intent i = new Intent(getActivity(), MatchWaitingAllActivity.class);
        startActivity(i);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached host is neither called nor held by this fragment.
        mCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the four observers added in onCreate, so no notification reaches this fragment
        // after it is destroyed.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadListMatch);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.connectivityChange);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.acceptJoinMatch);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.addMatch);
    }
}
