/*
 * Shows a team's members in two lists, official members and pending join requests, and lets a team
 * lead accept or deny requests. The team comes in as a serialized argument, and onResume asks
 * TeamController for both lists while mIsLoad is set. The result arrives through
 * NotificationCenter in didReceivedNotification, which caches both lists and hands them to
 * updateUi. Accepting or denying shows a progress dialog until an acceptJoinTeam notification
 * arrives, and success triggers a fresh load. Every branch sets the loading, no-connection, empty
 * and content views by hand so the right one is visible.
 */
package com.quanozo.metproject.ui.fragment;

import android.app.ProgressDialog;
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
import com.quanozo.metproject.controller.TeamController;
import com.quanozo.metproject.controller.UserController;
import com.quanozo.metproject.entity.Member;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.entity.enums.MemberTeamType;
import com.quanozo.metproject.entity.enums.UserRole;
import com.quanozo.metproject.helper.DialogUtils;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.activity.ProfileActivity;
import com.quanozo.metproject.ui.adapter.MemberAdapter;
import com.quanozo.metproject.ui.base.BaseFragment;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

public class TeamDetailMemberFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, SwipeRefreshLayout.OnRefreshListener {
    private View mMemberTypeView;
    private RecyclerView mListMemberRv;
    private MemberAdapter mMemberAdapter;
    /**
     * Official members from args[0] of the loadListMemberTeam notification; null until the first
     * load result arrives.
     */
    private List<Member> mListMember;
    /**
     * Pending join requests from args[1] of the same notification; null until the first load.
     */
    private List<Member> mListJoinMember;
    private SwipeRefreshLayout mEmptySwipe;
    private SwipeRefreshLayout mContentSwipe;
    private View mLoadingView;
    private View mNoWifiView;
    private AppCompatSpinner mMemberTypeSp;
    private ProgressDialog mProgressDialog;
    private Team mTeam;
    /**
     * True while the lists still need fetching; cleared when a load result arrives and set again
     * after a successful accept or deny, so the next resume reloads.
     */
    private boolean mIsLoad = true;

    /**
     * The team is stored under the key "team", which onCreate reads back, so both places must use
     * the same key.
     */
    public static TeamDetailMemberFragment getInstance(Team team) {
        TeamDetailMemberFragment fragment = new TeamDetailMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("team", team);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observers are registered in onCreate rather than onCreateView so results that arrive
        // while the fragment is paused are still cached; onDestroy removes all three.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadListMemberTeam);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.acceptJoinTeam);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.connectivityChange);
        // getArguments must be non-null here, so the fragment has to be built through getInstance.
        mTeam = (Team) getArguments().getSerializable("team");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.team_detail_member_lay, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mLoadingView = view.findViewById(R.id.loading);
        mNoWifiView = view.findViewById(R.id.not_wifi_id);
        mContentSwipe = (SwipeRefreshLayout) view.findViewById(R.id.content_swipeContainer);
        mEmptySwipe = (SwipeRefreshLayout) view.findViewById(R.id.empty_swipeContainer);
        mMemberTypeView = view.findViewById(R.id.member_type_lay);
        mMemberTypeSp = (AppCompatSpinner) view.findViewById(R.id.member_type);
        mMemberTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner position 0 is join requests and 1 is official members; updateUi calls
                // setSelection with the same mapping.
                if (i == 0) {//join
                    mMemberAdapter.setListItems(mListJoinMember, MemberTeamType.JOINING);
                    mMemberAdapter.notifyDataSetChanged();
                } else { //member
                    mMemberAdapter.setListItems(mListMember, MemberTeamType.OFFICIAL);
                    mMemberAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mListMemberRv = (RecyclerView) view.findViewById(R.id.team_member_list_id);
        mListMemberRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mMemberAdapter = new MemberAdapter();
        mMemberAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                startProfile((Member) item);
            }
        });
        mMemberAdapter.setMemberJoinTeamListener(new MemberAdapter.OnMemberJoinTeamListener() {
            @Override
            public void onDelegate(long requestId, boolean isAccecpt) {
                // The request is only sent when connected; its outcome comes back later as an
                // acceptJoinTeam notification, not as a return value.
                if (SaveData.getInstance().isInternetConnecting()) {
                    TeamController.getInstance().acceptJoinTeam(requestId, isAccecpt);
                    String loadingMessage;
                    if (isAccecpt) {
                        loadingMessage = getString(R.string.accept_join_team_progress);
                    } else {
                        loadingMessage = getString(R.string.deny_join_team_progress);
                    }
                    // The dialog is indeterminate and kept in a field so the acceptJoinTeam
                    // handler can dismiss it.
                    mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.alert_title),
                            loadingMessage,
                            true);
                } else {
                    DialogUtils.showAlertDialog(mActivity, getString(R.string.alert_title),
                            getString(R.string.notification_not_connect_internet));
                }
            }
        });
        mListMemberRv.setAdapter(mMemberAdapter);

        mContentSwipe.setOnRefreshListener(this);
        mEmptySwipe.setOnRefreshListener(this);
        mContentSwipe.setColorSchemeResources(R.color.colorAccent);
        mEmptySwipe.setColorSchemeResources(R.color.colorAccent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // First visit or after a successful accept/deny: show the loading view and fetch, or show
        // the no-connection view when offline.
        if (mIsLoad) {
            if (SaveData.getInstance().isInternetConnecting()) {
                mLoadingView.setVisibility(View.VISIBLE);
                mEmptySwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.GONE);
                mContentSwipe.setVisibility(View.GONE);
                TeamController.getInstance().loadListMember(mTeam.getId());
            } else {
                mLoadingView.setVisibility(View.GONE);
                mEmptySwipe.setVisibility(View.GONE);
                mNoWifiView.setVisibility(View.VISIBLE);
                mContentSwipe.setVisibility(View.GONE);
            }
        } else {
            // Data is already cached, for example when returning from ProfileActivity, so the
            // lists are redrawn without a new request.
            mLoadingView.setVisibility(View.GONE);
            mNoWifiView.setVisibility(View.GONE);
            updateUi(mListMember, mListJoinMember);
        }

    }

    @Override
    public void onRefresh() {
        // Shared by both swipe layouts; when online the refresh spinner keeps turning until the
        // loadListMemberTeam handler stops it.
        if (SaveData.getInstance().isInternetConnecting()) {
            TeamController.getInstance().loadListMember(mTeam.getId());
        } else {
            mContentSwipe.setRefreshing(false);
            mEmptySwipe.setRefreshing(false);
            Toast.makeText(mActivity, getString(R.string.notification_not_connect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // Handling is posted to the UI thread so views are only touched there, whatever thread
        // posts the notification.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.loadListMemberTeam) {
                    mContentSwipe.setRefreshing(false);
                    mEmptySwipe.setRefreshing(false);
                    mIsLoad = false;
                    mListMember = (List<Member>) args[0];
                    mListJoinMember = (List<Member>) args[1];
                    // When not resumed the lists are still stored and mIsLoad is cleared, so
                    // onResume later draws them through its cached-data branch.
                    if (isResumed()) {
                        mLoadingView.setVisibility(View.GONE);
                        updateUi(mListMember, mListJoinMember);
                    }

                } else if (id == NotificationCenter.connectivityChange) {
                    boolean isConnected = (boolean) args[0];
                    // Reconnecting only triggers a fetch if nothing has loaded yet and the
                    // fragment is on screen; a loaded list is left as is.
                    if (isConnected && isResumed() && mIsLoad) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mEmptySwipe.setVisibility(View.GONE);
                        mNoWifiView.setVisibility(View.GONE);
                        mContentSwipe.setVisibility(View.GONE);
                        TeamController.getInstance().loadListMember(mTeam.getId());
                    }
                } else if (id == NotificationCenter.acceptJoinTeam) {
                    // The dialog is cleared after dismissal so a later notification does not
                    // dismiss it again.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    // args[0] tells whether the request was an accept, args[1] whether it
                    // succeeded; the first only picks the error text.
                    boolean isAccept = (boolean) args[0];
                    boolean isSuccess = (boolean) args[1];
                    if (isSuccess) {
                        // Setting mIsLoad makes a paused fragment reload on its next onResume
                        // instead of showing the stale cached lists.
                        mIsLoad = true;
                        if (isResumed()) {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mEmptySwipe.setVisibility(View.GONE);
                            mNoWifiView.setVisibility(View.GONE);
                            mContentSwipe.setVisibility(View.GONE);
                            TeamController.getInstance().loadListMember(mTeam.getId());
                        }
                    } else {
                        String error;
                        if (isAccept) {
                            error = getString(R.string.accept_team_join_match_failed);
                        } else {
                            error = getString(R.string.deny_join_team_failed);
                        }
                        DialogUtils.showAlertDialog(mActivity, getString(R.string.alert_title), error);
                    }

                }
            }
        });
    }

    private void updateUi(List<Member> listMember, List<Member> listJoin) {
        // Content shows if either list has at least one entry; both null or empty shows the empty
        // swipe layout instead.
        if ((listMember != null && listMember.size() > 0) || listJoin != null && listJoin.size() > 0) {
            mEmptySwipe.setVisibility(View.GONE);
            mContentSwipe.setVisibility(View.VISIBLE);
            // The type spinner is visible only to a team lead viewing their own team; other users
            // still get one list, chosen by the rule below.
            if (SaveData.getInstance().getRole().equals(UserRole.TEAM_LEAD) && SaveData.getInstance().getTeamId() == mTeam.getId()) {
                mMemberTypeView.setVisibility(View.VISIBLE);
            } else {
                mMemberTypeView.setVisibility(View.GONE);
            }
            // Join requests take priority: with 3 requests and 10 members the spinner goes to 0
            // and the requests are shown; with 0 requests it goes to 1 and the 10 members are
            // shown.
            if (listJoin != null && listJoin.size() > 0) {
                mMemberTypeSp.setSelection(0);
                mMemberAdapter.setListItems(listJoin, MemberTeamType.JOINING);
                mMemberAdapter.notifyDataSetChanged();
            } else {
                mMemberTypeSp.setSelection(1);
                mMemberAdapter.setListItems(listMember, MemberTeamType.OFFICIAL);
                mMemberAdapter.notifyDataSetChanged();
            }


        } else {
            mEmptySwipe.setVisibility(View.VISIBLE);
            mContentSwipe.setVisibility(View.GONE);
        }
    }

    private void startProfile(Member member) {
        Intent intent = new Intent(mActivity, ProfileActivity.class);
        // For the signed-in user's own row the profile receives UserController's member object
        // instead of the list entry.
        if (member.getId() == SaveData.getInstance().getUserId()) {
            intent.putExtra("member", UserController.getInstance().getUserMember());
        } else {
            intent.putExtra("member", member);
        }
        startActivity(intent);
    }

    /**
     * Removes the three observers added in onCreate so notifications stop reaching this fragment
     * once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadListMemberTeam);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.connectivityChange);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.acceptJoinTeam);
    }
}
