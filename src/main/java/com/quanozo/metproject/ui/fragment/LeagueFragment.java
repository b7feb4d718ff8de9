/*
 * Shows the list of leagues in a RecyclerView and opens LeaguesDetailActivity when one is tapped.
 * LeagueController starts each load, and the result comes back as a NotificationCenter event,
 * which this fragment observes from onCreate until onDestroy. A loading view, an offline view, a
 * content swipe layout and an empty swipe layout are switched on and off to show the current
 * state. mIsLoad stays true until the first list arrives: until then onResume and connectivity
 * events start a load, and afterwards onResume only redraws the stored list.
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
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.activity.LeaguesDetailActivity;
import com.quanozo.metproject.ui.adapter.LeagueAdapter;
import com.quanozo.metproject.ui.base.BaseFragment;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

public class LeagueFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, SwipeRefreshLayout.OnRefreshListener{
    private RecyclerView mLeaguesRv;
    private LeagueAdapter mLeaguesAdapter;
    private View mLoadingView;
    private View mNoWifi;
    /**
     * Becomes false when the first loadListLeague result arrives. It decides whether onResume
     * fetches again or reuses mLeagues.
     */
    private boolean mIsLoad = true;
    /**
     * The last list delivered by the notification. It can be stored while the fragment is paused
     * and is shown on the next onResume.
     */
    private List<League> mLeagues;
    private SwipeRefreshLayout mContentSwipe;
    /**
     * The list and the empty state each sit in their own swipe layout, so pull-to-refresh works in
     * both. Both use this fragment as their refresh listener.
     */
    private SwipeRefreshLayout mEmptySwipe;
    public static LeagueFragment newInstance() {
        
        Bundle args = new Bundle();
        
        LeagueFragment fragment = new LeagueFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the view exists, so a result that arrives while the
        // fragment is paused is still stored.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadListLeague);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.connectivityChange);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View iView = inflater.inflate(R.layout.fragment_league, container, false);
        mLoadingView = iView.findViewById(R.id.loading);
        mNoWifi = iView.findViewById(R.id.not_wifi_id);
        mContentSwipe = (SwipeRefreshLayout) iView.findViewById(R.id.content_swipeContainer);
        mEmptySwipe = (SwipeRefreshLayout) iView.findViewById(R.id.empty_swipeContainer);
        mLeaguesRv = (RecyclerView) iView.findViewById(R.id.list_league_id);
        mLeaguesRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mLeaguesAdapter = new LeagueAdapter();
        mLeaguesRv.setAdapter(mLeaguesAdapter);
    
        mLeaguesAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // The adapter hands over its item as an Object and it is cast to League here, so
                // the adapter's items must be League objects.
                startLeaguesDetail((League) item);
            }
        });
        
        mContentSwipe.setOnRefreshListener(this);
        mEmptySwipe.setOnRefreshListener(this);
        
        mContentSwipe.setColorSchemeResources(R.color.colorAccent);
        mEmptySwipe.setColorSchemeResources(R.color.colorAccent);
        
        return iView;
    }
    
    /**
     * Chuyển sang màn hinh chi tiết
     *
     * @param iLeague
     */
    private void startLeaguesDetail(League iLeague) {
        Intent i = new Intent(mActivity, LeaguesDetailActivity.class);
        // putExtra accepts a League here only because League is Serializable or Parcelable, and it
        // travels under the key leagues.
        i.putExtra("leagues", iLeague);
        mActivity.startActivity(i);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Before any list has arrived, the fragment loads when online and shows the offline view
        // otherwise. After that it shows the stored list without loading again.
        if (mIsLoad) {
            if (SaveData.getInstance().isInternetConnecting()) {
                mLoadingView.setVisibility(View.VISIBLE);
                mEmptySwipe.setVisibility(View.GONE);
                mContentSwipe.setVisibility(View.GONE);
                mNoWifi.setVisibility(View.GONE);
                
                LeagueController.getInstance().loadListLeague(1, 0);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
                mContentSwipe.setVisibility(View.GONE);
                mNoWifi.setVisibility(View.VISIBLE);
            }
        } else {
            mLoadingView.setVisibility(View.GONE);
            mNoWifi.setVisibility(View.GONE);
            
            // updateUi treats a null or empty list as empty and shows the empty swipe layout.
            updateUi(mLeagues);
        }
    }
    
    @Override
    public void onRefresh() {
        // A pull-to-refresh loads again even after the first load. Both spinners stop when the
        // loadListLeague notification comes back.
        if (SaveData.getInstance().isInternetConnecting()) {
            LeagueController.getInstance().loadListLeague(1, 0);
        } else {
            // When offline, both spinners are stopped here because no load was started that could
            // stop them later.
            mContentSwipe.setRefreshing(false);
            mEmptySwipe.setRefreshing(false);
            Toast.makeText(mActivity, getString(R.string.notification_not_connect_internet), Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // All handling is moved onto the UI thread with runOnUiThread because every branch touches
        // views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.loadListLeague) {
                    mContentSwipe.setRefreshing(false);
                    mEmptySwipe.setRefreshing(false);
    
                    mIsLoad = false;
                    // args[0] is cast to the League list. It is kept even when the fragment is not
                    // resumed, and because mIsLoad is now false, the next onResume shows it.
                    mLeagues = (List<League>) args[0];
                    if (isResumed()) {
                        mLoadingView.setVisibility(View.GONE);
                        updateUi(mLeagues);
                    }
                } else if (id == NotificationCenter.connectivityChange) {
                    // args[0] is cast to the connected flag.
                    boolean isConnected = (boolean) args[0];
                    
                    // Reloads only when the connection is back, the fragment is resumed and no
                    // list has loaded yet. Once a list has arrived, reconnecting does not fetch
                    // again.
                    if (isConnected && isResumed() && mIsLoad) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mEmptySwipe.setVisibility(View.GONE);
                        mContentSwipe.setVisibility(View.GONE);
                        mNoWifi.setVisibility(View.GONE);
                        
                        LeagueController.getInstance().loadListLeague(1, 0);
                    }
                }
            }
        });
    }
    
    private void updateUi(List<League> leagues) {
        // A null list and a zero-size list both show the empty layout, which still offers
        // pull-to-refresh.
        if (leagues != null && leagues.size() > 0) {
            mContentSwipe.setVisibility(View.VISIBLE);
            mEmptySwipe.setVisibility(View.GONE);
            mLeaguesAdapter.setItems(leagues);
            // A full dataset notification redraws every row for the new list.
            mLeaguesAdapter.notifyDataSetChanged();
        } else {
            mContentSwipe.setVisibility(View.GONE);
            mEmptySwipe.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same two observers that onCreate added, so NotificationCenter stops
        // delivering events to this fragment once it is destroyed.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadListLeague);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.connectivityChange);
    }
}
