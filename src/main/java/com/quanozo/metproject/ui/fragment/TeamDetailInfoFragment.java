/*
 * Displays one team's points and win, draw and loss record, its upcoming matches and a feed of
 * team statuses. The team's lead can post new statuses, and likes can be sent from the feed. The
 * team passed in the arguments is drawn at once; onResume then asks TeamController for fresh team
 * details and for the status list. Those results return through NotificationCenter notifications
 * handled in didReceivedNotification. Two flags track whether each load still has to succeed, so a
 * resume, a reconnect or a successful post knows which requests to repeat, and a host activity
 * implementing Delegate is told when a fresher Team arrives.
 */
package com.quanozo.metproject.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quanozo.metproject.R;
import com.quanozo.metproject.controller.TeamController;
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.entity.PostStatus;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.entity.TeamStatus;
import com.quanozo.metproject.entity.enums.UserRole;
import com.quanozo.metproject.helper.AndroidHelper;
import com.quanozo.metproject.helper.DialogUtils;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.activity.MatchDetailActivity;
import com.quanozo.metproject.ui.activity.StatusDetailActivity;
import com.quanozo.metproject.ui.activity.StatusPhotoActivity;
import com.quanozo.metproject.ui.adapter.NextMatchAdapter;
import com.quanozo.metproject.ui.adapter.PostStatusAdapter;
import com.quanozo.metproject.ui.adapter.TeamStatusAdapter;
import com.quanozo.metproject.ui.base.BaseFragment;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class TeamDetailInfoFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
    private ImageView mAvatarIv, mSendIv;
    private Team mTeam;
    private List<Match> mListNextMatch;
    private NextMatchAdapter mNextMatchAdapter;
    private View mNextMatchLay, mInputLay;
    private RecyclerView mNextMatchRv, mStatusRv;
    private List<TeamStatus> mListStatus;
    private TextView mPointTv, mWinTv, mDrawTv, mLostTv;
    private EditText mInputEt;
    private ProgressDialog mProgressDialog;
    /**
     * Host activity seen as a Delegate; null when the host does not implement it or after
     * onDetach.
     */
    private Delegate mDelegate;
    /**
     * True until a loadTeamInfoDetail notification arrives. While it is true, onResume and
     * reconnects request the team details again instead of drawing cached values.
     */
    private boolean mLoadTeamInfoDetail = true;
    private TeamStatusAdapter mStatusAdapter;
    /**
     * Same role for the status feed; a successful post sets it back to true so the feed is fetched
     * again.
     */
    private boolean mLoadStatus = true;
    private SwipeRefreshLayout mContentSwipe;
    private PostStatusAdapter mPostStatusAdapter;
    private AppCompatSpinner mPostStatusSp;

    public static TeamDetailInfoFragment getInstance(Team team) {
        TeamDetailInfoFragment fragment = new TeamDetailInfoFragment();
        Bundle args = new Bundle();
        // onCreate reads the team back under the same "team" key.
        args.putSerializable("team", team);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement Delegate throws ClassCastException here. The
            // exception is swallowed and mDelegate stays null, which the only call site checks.
            mDelegate = (Delegate) context;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so results that arrive while paused still update the cached
        // fields; onDestroy removes all five.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadTeamInfoDetail);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadListStatusTeam);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.postStatusTeam);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.connectivityChange);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.likeStatusTeam);
        mTeam = (Team) getArguments().getSerializable("team");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View iView = inflater.inflate(R.layout.team_detail_info_lay, container, false);
        initView(iView);
        // Draws the argument team's figures immediately, so the counters are filled before the
        // detail request returns.
        updateUi(mTeam);
        return iView;
    }


    private void initView(View iView) {
        mContentSwipe = (SwipeRefreshLayout) iView.findViewById(R.id.content_swipeContainer);
        mContentSwipe.setColorSchemeResources(R.color.colorAccent);
        mContentSwipe.setOnRefreshListener(this);
        mPointTv = (TextView) iView.findViewById(R.id.points);
        mWinTv = (TextView) iView.findViewById(R.id.win);
        mDrawTv = (TextView) iView.findViewById(R.id.draw);
        mLostTv = (TextView) iView.findViewById(R.id.lost);
        mNextMatchLay = iView.findViewById(R.id.next_match_lay);
        mNextMatchRv = (RecyclerView) iView.findViewById(R.id.next_match_list);
        mNextMatchRv.setNestedScrollingEnabled(false);
        mNextMatchRv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mNextMatchAdapter = new NextMatchAdapter(mTeam);
        mNextMatchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                startMatchDetail((Match) item);
            }
        });
        mNextMatchRv.setAdapter(mNextMatchAdapter);
        mStatusRv = (RecyclerView) iView.findViewById(R.id.list_comment);
        mStatusRv.setNestedScrollingEnabled(false);
        mStatusRv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mStatusAdapter = new TeamStatusAdapter();
        mStatusRv.setAdapter(mStatusAdapter);
        mStatusAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                startStatusDetailActivity((TeamStatus) item);
            }
        });
        mStatusAdapter.setOnLikeClickListener(new TeamStatusAdapter.onItemLikeListener() {
            @Override
            public void onLikeClick(int position, boolean isLike, TeamStatus item) {
                // The like request is sent only when online. The new count arrives later through
                // the likeStatusTeam notification, which updates the adapter by status id.
                if(SaveData.getInstance().isInternetConnecting()){
                    TeamController.getInstance().likeStatus(item.getId());
                }else {
                    DialogUtils.showAlertDialog(mActivity, getString(R.string.alert_title), getString(R.string.notification_not_connect_internet));
                }
            }
        });

        mInputLay = iView.findViewById(R.id.status_input_lay);
        mInputEt = (EditText) iView.findViewById(R.id.status_input);
        mAvatarIv = (ImageView) iView.findViewById(R.id.status_avatar);
        mSendIv = (ImageView) iView.findViewById(R.id.status_send);
        mPostStatusSp = (AppCompatSpinner) iView.findViewById(R.id.post_type);
        mSendIv.setOnClickListener(this);
        // The activated state makes the send icon a mode switch: onClick posts the text when it is
        // activated and opens the photo screen when it is not.
        mSendIv.setActivated(false);
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input counts as empty: "  " trims to length 0, leaves the icon
                // inactive, and a tap then opens the photo screen instead of posting.
                if (editable.toString().trim().length() > 0) {
                    mSendIv.setActivated(true);
                } else {
                    mSendIv.setActivated(false);
                }
            }
        });
        mPostStatusAdapter = new PostStatusAdapter(mActivity);
        // The post types come from TeamController; getStatusFromUi reads whichever one is selected
        // in this spinner.
        mPostStatusAdapter.setItem(TeamController.getInstance().getListPostState());
        mPostStatusSp.setAdapter(mPostStatusAdapter);
    }

    private void updateUi(Team team) {
        mPointTv.setText(String.valueOf(team.getPoints()));
        mWinTv.setText(String.valueOf(team.getWin()));
        mDrawTv.setText(String.valueOf(team.getDrawn()));
        mLostTv.setText(String.valueOf(team.getLost()));
        // The input row is shown only when the viewed team is the signed-in user's team and that
        // user's role is TEAM_LEAD. Everyone else sees the feed read-only.
        if (team.getId() == SaveData.getInstance().getTeamId() && SaveData.getInstance().getRole().equals(UserRole.TEAM_LEAD)) {
            mInputLay.setVisibility(View.VISIBLE);
            Glide.with(this).load(SaveData.getInstance().getAvatar())
                    .placeholder(R.drawable.icon_customer_avatar_default)
                    .bitmapTransform(new CropCircleTransformation(mActivity)).into(mAvatarIv);
        } else {
            mInputLay.setVisibility(View.GONE);
        }
    }

    private void updateListNextMatchUi(List<Match> listNextMatch) {
        // A null or empty list hides the whole next-match section.
        if (listNextMatch != null && listNextMatch.size() > 0) {
            mNextMatchLay.setVisibility(View.VISIBLE);
            mNextMatchAdapter.setItems(this.mListNextMatch);
            mNextMatchAdapter.notifyDataSetChanged();
        } else {
            mNextMatchLay.setVisibility(View.GONE);
        }
    }

    private void updateListCommentUi(List<TeamStatus> comments) {
        // An empty feed hides only the list; updateUi controls the input row separately.
        if (comments != null && comments.size() > 0) {
            mStatusRv.setVisibility(View.VISIBLE);
            mStatusAdapter.setItems(comments);
            mStatusAdapter.notifyDataSetChanged();
        } else {
            mStatusRv.setVisibility(View.GONE);
        }
    }

    private void startMatchDetail(Match match) {
        Intent i = new Intent(mActivity, MatchDetailActivity.class);
        // Both the id and the whole Match are passed, under "match_id" and "match".
        i.putExtra("match_id", match.getId());
        i.putExtra("match", match);
        mActivity.startActivity(i);
    }

    private TeamStatus getStatusFromUi() {
        TeamStatus status = new TeamStatus();
        // The content is sent as typed, without the trim that is used to enable the send icon.
        status.setContent(mInputEt.getText().toString());
        PostStatus postStatus = (PostStatus) mPostStatusAdapter.getItem(mPostStatusSp.getSelectedItemPosition());
        status.setPostType(postStatus.getType());
        return status;
    }

    private void startStatusDetailActivity(TeamStatus status) {
        Intent i = new Intent(mActivity, StatusDetailActivity.class);
        i.putExtra("team_status", status);
        mActivity.startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The two data sets are handled independently, so one may be redrawn from cache while the
        // other is still requested. Offline, nothing is requested here; the connectivityChange
        // handler retries once the network returns.
        if (mLoadTeamInfoDetail) {
            if (SaveData.getInstance().isInternetConnecting()) {
                TeamController.getInstance().loadTeamInfoDetail(mTeam.getId());
            }
        } else {
            updateUi(this.mTeam);
            updateListNextMatchUi(mListNextMatch);
        }
        if (mLoadStatus) {
            if (SaveData.getInstance().isInternetConnecting()) {
                TeamController.getInstance().loadListStatus(mTeam.getId());
            }
        } else {
            updateListCommentUi(mListStatus);
        }
    }

    @Override
    public void onRefresh() {
        if (SaveData.getInstance().isInternetConnecting()) {
            // Both requests are sent again even if already loaded; the spinner stops only when the
            // status-list notification arrives.
            TeamController.getInstance().loadTeamInfoDetail(mTeam.getId());
            TeamController.getInstance().loadListStatus(mTeam.getId());
        } else {
            mContentSwipe.setRefreshing(false);
            Toast.makeText(mActivity, getString(R.string.notification_not_connect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void didReceivedNotification(final int id, final Object... args) {
        // Notifications may come from any thread, and every branch touches views or fields used by
        // them, so handling runs on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.loadTeamInfoDetail) {
                    mLoadTeamInfoDetail = false;
                    // args[0] holds the upcoming matches and args[1] the refreshed Team, which may
                    // be null. The match list is kept either way, while a null team leaves the
                    // previous one in place.
                    mListNextMatch = (List<Match>) args[0];
                    Team team = (Team) args[1];
                    if (team != null) {
                        mTeam = team;
                        // The delegate is told even while paused, so the host can update its own
                        // views.
                        if (mDelegate != null)
                            mDelegate.onLoadTeamDetail(mTeam);
                    }
                    if (isResumed()) {
                        updateListNextMatchUi(mListNextMatch);
                        updateUi(mTeam);
                    }
                } else if (id == NotificationCenter.connectivityChange) {
                    boolean isConnected = (boolean) args[0];
                    if (isConnected && isResumed()) {
                        // A reconnect repeats only the loads that have not yet succeeded.
                        if (mLoadTeamInfoDetail)
                            TeamController.getInstance().loadTeamInfoDetail(mTeam.getId());
                        if (mLoadStatus)
                            TeamController.getInstance().loadListStatus(mTeam.getId());
                    }
                } else if (id == NotificationCenter.loadListStatusTeam) {
                    // Stops the pull-to-refresh spinner started by onRefresh.
                    mContentSwipe.setRefreshing(false);
                    mLoadStatus = false;
                    mListStatus = (List<TeamStatus>) args[0];
                    if (isResumed()) {
                        updateListCommentUi(mListStatus);
                    }
                } else if (id == NotificationCenter.postStatusTeam) {
                    // The dialog is dismissed before the result is checked, so it closes on both
                    // success and failure.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    boolean isSuccess = (boolean) args[0];
                    if (isSuccess) {
                        // Clearing the text fires afterTextChanged, which deactivates the send
                        // icon again.
                        mInputEt.setText("");
                        AndroidHelper.hideKeyboard(mInputEt);
                        // Marks the feed stale. If the fragment is paused, the next onResume
                        // fetches it; otherwise it is fetched now.
                        mLoadStatus = true;
                        if (isResumed()) {
                            TeamController.getInstance().loadListStatus(mTeam.getId());
                        }
                    } else {
                        DialogUtils.showAlertDialog(mActivity, getString(R.string.alert_title), getString(R.string.post_status_failed));
                    }
                }else if(id== NotificationCenter.likeStatusTeam){
                    // args[0] is the success flag, args[1] the new like count and args[2] the
                    // status id; on failure the list is left unchanged.
                    boolean isSuccess = (boolean) args[0];
                    long statusId = (long) args[2];
                    int num = (int) args[1];
                    if(isSuccess){
                        mStatusAdapter.updateLike(statusId, num);
                    }
                }
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.status_send: {
                // Activated means there is non-blank text, so the text is posted behind a progress
                // dialog that the postStatusTeam notification dismisses. Otherwise the photo
                // status screen opens for this team.
                if (mSendIv.isActivated()) {
                    mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.alert_title), getString(R.string.post_status_progress));
                    TeamController.getInstance().postStatus(getStatusFromUi());
                } else {
                    Intent i = new Intent(mActivity, StatusPhotoActivity.class);
                    i.putExtra("team", mTeam);
                    startActivity(i);
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadTeamInfoDetail);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadListStatusTeam);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.postStatusTeam);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.connectivityChange);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.likeStatusTeam);
        // A dialog still showing when the fragment is destroyed is dismissed so it is not left on
        // screen.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that later team-detail notifications do not call into a host this fragment
        // has left.
        mDelegate = null;
    }

    /**
     * Implemented by the host activity to receive each non-null Team carried by a
     * loadTeamInfoDetail notification.
     */
    public interface Delegate {
        void onLoadTeamDetail(Team team);
    }
}
