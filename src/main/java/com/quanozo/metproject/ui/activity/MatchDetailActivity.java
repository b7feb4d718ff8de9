/*
 * Shows one match: its two teams, date, league, stadium, score or join button, and below that its
 * movements, comments and the teams asking to join, with actions to post a comment, join the match
 * or accept a join request. onCreate registers for five NotificationCenter events and draws any
 * match passed in the intent, and onResume asks MatchController to load the details. Every reply
 * comes back through didReceivedNotification, which stores the data and draws it only while the
 * activity is resumed. mIsLoad marks data as stale and mIsResume guards view updates. One shared
 * progress dialog covers each request, and onDestroy removes the observers again.
 */
package com.quanozo.metproject.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quanozo.metproject.R;
import com.quanozo.metproject.controller.MatchController;
import com.quanozo.metproject.entity.Comment;
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.entity.Movement;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.entity.enums.MatchJoinType;
import com.quanozo.metproject.entity.enums.MatchType;
import com.quanozo.metproject.entity.enums.UserRole;
import com.quanozo.metproject.helper.AndroidHelper;
import com.quanozo.metproject.helper.DialogUtils;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.adapter.CommentAdapter;
import com.quanozo.metproject.ui.adapter.MovementAdapter;
import com.quanozo.metproject.ui.adapter.TeamJoinAdapter;
import com.quanozo.metproject.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Acts as its own click, notification and pull-to-refresh listener, so one instance handles button
 * taps, controller replies and swipe gestures.
 */
public class MatchDetailActivity extends BaseActivity implements View.OnClickListener,
        NotificationCenter.NotificationCenterDelegate, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Id sent with every loadMatchDetail request from onResume, refresh and reconnect; it is 0
     * when the intent has no "match_id" extra.
     */
    private long mMatchId;
    /**
     * Current match, taken first from the intent and then from each non-null load result; it stays
     * null until one of these supplies it, and the click handlers read it directly.
     */
    private Match mMatch;
    /**
     * Lists from the last load, kept so onResume can redraw them without a new request; mComments
     * is also replaced after a successful post.
     */
    private List<Comment> mComments;
    private List<Movement> mMovements;
    private List<Team> mTeams;
    /**
     * True while the data needs loading: it starts true so the first onResume requests data,
     * becomes false when a load reply arrives, and turns true again after a join request is
     * accepted.
     */
    private boolean mIsLoad = true;
    /**
     * True only between onResume and onPause; replies that arrive while it is false are stored but
     * not drawn.
     */
    private boolean mIsResume = false;

    private View mRootView;
    private View mContentView;
    private View mLoadingView;
    /**
     * The loading/content pair for the lists section is toggled apart from
     * mContentView/mLoadingView, so the match header can stay on screen while only the lists
     * reload.
     */
    private View mComMovLoading;
    private View mComMovContentView;
    private View mCommentInputLay;
    /**
     * Shown only when the load returned at least one team asking to join.
     */
    private View mTeamJoinLay;

    private SwipeRefreshLayout mContentSwipe;
    private CommentAdapter mCommentAdapter;
    private MovementAdapter mMovementAdapter;
    private TeamJoinAdapter mTeamJoinAdapter;

    private RecyclerView mCommentRv;
    private RecyclerView mMovementRv;
    private RecyclerView mTeamJoinRv;

    private ImageView mMatchChallengeIv, mMatchJoinIv, mSendBtn;
    private TextView mMatchResultTv, mMatchTime, mMatchChallengeNameTv, mMatchJoinNameTv,
            mMatchDateTimeTv, mMatchLeagueTv, mMatchStadiumName;
    private EditText mInputEt;
    private Button mJoinMatchBtn;
    /**
     * The snackbar for the currently selected joining team; only the most recently created one is
     * kept here.
     */
    private Snackbar mAcceptSnackbar;

    /**
     * One modal dialog shared by posting, joining and accepting; each reply handler and onResume
     * dismiss it and set it back to null.
     */
    private ProgressDialog mProgress;
    /**
     * Null until onCreateOptionsMenu runs, which can be after updateMatchDetail is first called
     * from onCreate, so every use checks for null.
     */
    private MenuItem mLiveItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Observers are added before any request is made so no reply is missed; each of the five
        // is removed again in onDestroy.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadMatchDetail);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.postComment);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.connectivityChange);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.acceptJoinMatch);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.joinMatch);
        // A serialized match in the intent lets the header draw at once; without it onResume shows
        // the full-screen loader until the first reply.
        mMatch = (Match) getIntent().getSerializableExtra("match");
        mMatchId = getIntent().getLongExtra("match_id", 0L);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.match_detail_lay);
        initView();

        // Only the header can be drawn now; the lists come from the first load reply.
        if (mMatch != null) {
            updateMatchDetail(mMatch);
        }
    }

    /**
     * Binds the views, creates the three adapters and sets the listeners; it must run before any
     * update method, since those use the fields set here.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar only after setSupportActionBar has been called
        // on the line above.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.match));

        mRootView = findViewById(R.id.match_detail_view);
        mContentSwipe = (SwipeRefreshLayout) findViewById(R.id.content_swipeContainer);

        mCommentRv = (RecyclerView) findViewById(R.id.match_comment_id);
        mCommentRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mCommentRv.setNestedScrollingEnabled(false);
        mCommentAdapter = new CommentAdapter();
        mCommentRv.setAdapter(mCommentAdapter);

        mMovementRv = (RecyclerView) findViewById(R.id.match_movement_list_id);
        mMovementRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mMovementRv.setNestedScrollingEnabled(false);
        mMovementAdapter = new MovementAdapter();
        mMovementRv.setAdapter(mMovementAdapter);

        mComMovLoading = findViewById(R.id.movement_comment_loading);
        mComMovContentView = findViewById(R.id.movement_comment_content_lay);

        mTeamJoinLay = findViewById(R.id.team_join_id);
        mTeamJoinRv = (RecyclerView) findViewById(R.id.match_join_tem_list_id);
        // Joining teams scroll sideways, unlike the two vertical lists above.
        mTeamJoinRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mTeamJoinAdapter = new TeamJoinAdapter();
        mTeamJoinAdapter.setOnItemClickListener(new TeamJoinAdapter.OnItemTeamJoinClickListener() {
            @Override
            public void onItemClick(int position, final Team item, boolean isSelected) {

                // Toggle selection; a selected team offers an accept action
                isSelected = !isSelected;
                // -1 clears the selection, and a full notifyDataSetChanged redraws every item so a
                // previous highlight disappears. For example, tapping the unselected team at
                // position 2 selects 2 and shows the snackbar; tapping it again sets -1 and
                // dismisses the snackbar.
                mTeamJoinAdapter.setPositionSelected(isSelected ? position : -1);
                mTeamJoinAdapter.notifyDataSetChanged();
                if (isSelected) {
                    // LENGTH_INDEFINITE keeps the offer on screen until it is dismissed or
                    // replaced. Its text names the tapped team.
                    mAcceptSnackbar = Snackbar.make(mRootView, getString(R.string.accept_join_with_team,
                            item.getName()), Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.accept, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog stays up until the acceptJoinMatch reply, or
                                    // onResume, dismisses it.
                                    mProgress = ProgressDialog.show(MatchDetailActivity.this,
                                            getString(R.string.alert_title),
                                            getString(R.string.accept_progress), true);
                                    // Sends the match id from mMatch rather than mMatchId,
                                    // together with the chosen team's id; the result returns as
                                    // the acceptJoinMatch event.
                                    MatchController.getInstance().acceptJoinMatch(mMatch.getId(), item.getId(), true);
                                }
                            }).setActionTextColor(Color.parseColor("#2baf2b"));
                    mAcceptSnackbar.show();
                } else {
                    mAcceptSnackbar.dismiss();
                }

            }
        });

        mTeamJoinRv.setAdapter(mTeamJoinAdapter);
        
        mSendBtn = (ImageView) findViewById(R.id.match_button_send_id);
        // Sending starts disabled; the watcher below enables it once the input holds real text.
        mSendBtn.setEnabled(false);
        mSendBtn.setOnClickListener(this);

        mInputEt = (EditText) findViewById(R.id.comment_input);
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming keeps input made only of spaces, such as "   ", from enabling the
                // button; onClick trims again before posting.
                if (editable.toString().trim().length() > 0) {
                    mSendBtn.setEnabled(true);
                } else {
                    mSendBtn.setEnabled(false);
                }
            }
        });
        mCommentInputLay = findViewById(R.id.match_comment_lay);

        mJoinMatchBtn = (Button) findViewById(R.id.match_join_button_id);
        mJoinMatchBtn.setOnClickListener(this);

        mMatchResultTv = (TextView) findViewById(R.id.match_tyso_id);

        mMatchChallengeIv = (ImageView) findViewById(R.id.match_team_A_icon_id);
        // Tapping either team logo opens that team's detail screen in onClick.
        mMatchChallengeIv.setOnClickListener(this);
        mMatchJoinIv = (ImageView) findViewById(R.id.match_team_B_icon_id);
        mMatchJoinIv.setOnClickListener(this);

        mMatchTime = (TextView) findViewById(R.id.match_time_id);
        mMatchChallengeNameTv = (TextView) findViewById(R.id.match_name_A_lay_id);
        mMatchJoinNameTv = (TextView) findViewById(R.id.match_name_B_lay_id);
        mMatchDateTimeTv = (TextView) findViewById(R.id.match_date_time);
        mMatchLeagueTv = (TextView) findViewById(R.id.match_league_name);
        mMatchStadiumName = (TextView) findViewById(R.id.match_stadium_name);

        mContentView = findViewById(R.id.content);
        mLoadingView = findViewById(R.id.loading);

        // A pull-down gesture calls onRefresh.
        mContentSwipe.setOnRefreshListener(this);
        mContentSwipe.setColorSchemeResources(R.color.colorAccent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A progress dialog still open from before the pause is closed here; the reply handlers
        // check for null, so a later reply does not dismiss it twice.
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }

        // Set before the branch below so a reply that arrives after this point is drawn at once.
        mIsResume = true;
        // When loading, the indicator depends on what is already known: with no match the whole
        // screen shows the loader, and with a match the header stays and only the lists section
        // shows its loader.
        if (mIsLoad) {
            if (mMatch == null) {
                mContentView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
            } else {
                mComMovLoading.setVisibility(View.VISIBLE);
                mComMovContentView.setVisibility(View.GONE);
            }

            // The reply arrives later through the loadMatchDetail branch of
            // didReceivedNotification.
            MatchController.getInstance().loadMatchDetail(mMatchId);
        } else {
            // A reply already came, possibly while paused, so the stored match and lists are
            // drawn; a null mMatch makes updateMatchDetail hide the content.
            mContentView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);

            mComMovLoading.setVisibility(View.GONE);
            mComMovContentView.setVisibility(View.VISIBLE);

            updateMatchDetail(mMatch);
            updateComMovUi(mComments, mMovements, mTeams);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // With this false, reply handlers keep updating the stored data but leave the views alone
        // until the next onResume.
        mIsResume = false;
    }

    /**
     * Fills the header from a match, or hides the content when the match is null. It reads the
     * challenge team and date of a non-null match without checks.
     */
    private void updateMatchDetail(Match match) {
        if (match != null) {
            mContentView.setVisibility(View.VISIBLE);

            // Glide shows the default drawable until the logo has loaded.
            Glide.with(this).load(match.getChallengeTeam().getLogo())
                    .placeholder(R.drawable.ic_match_default_dra).into(mMatchChallengeIv);
            mMatchChallengeNameTv.setText(match.getChallengeTeam().getName());

            // A match with no join team yet shows the default icon and a "no team" label on that
            // side.
            if (match.getJoinTeam() != null) {
                Glide.with(this).load(match.getJoinTeam().getLogo())
                        .placeholder(R.drawable.ic_match_default_dra).into(mMatchJoinIv);
                mMatchJoinNameTv.setText(match.getJoinTeam().getName());

            } else {
                mMatchJoinIv.setImageResource(R.drawable.ic_match_default_dra);
                mMatchJoinNameTv.setText(getString(R.string.match_not_team));
            }

            // One formatter is reused with two patterns in the default locale: a short numeric
            // day/month/year form, then a long form with the abbreviated weekday and month and
            // 12-hour time with an AM/PM marker.
            SimpleDateFormat dateFormat = new SimpleDateFormat();
            dateFormat.applyPattern("dd/MM/yyyy");
            mMatchTime.setText(dateFormat.format(match.getDateTime()));
            dateFormat.applyPattern("E, dd MMM yyyy hh:mm a");
            mMatchDateTimeTv.setText(dateFormat.format(match.getDateTime()));

            // League and stadium are optional; when absent, each row is hidden rather than left
            // empty.
            if (match.getLeague() != null) {
                mMatchLeagueTv.setVisibility(View.VISIBLE);
                mMatchLeagueTv.setText(match.getLeague().getName());
            } else {
                mMatchLeagueTv.setVisibility(View.GONE);
            }

            if (match.getStadium() != null) {
                mMatchStadiumName.setVisibility(View.VISIBLE);
                mMatchStadiumName.setText(match.getStadium().getName());
            } else {
                mMatchStadiumName.setVisibility(View.GONE);
            }

            // A match that has not started shows a placeholder result and may offer the join
            // button; any other type shows the score and never the button.
            if (match.getType() == MatchType.NOT_START) {
                mMatchResultTv.setText(getString(R.string.match_result_null));

                // The button stays hidden when a join team exists, when the user is not a team
                // lead, or when the user leads the challenging team. Otherwise NOT_JOIN shows an
                // enabled "join", JOINED shows a disabled "joined", and any other join type hides
                // it.
                if (match.getJoinTeam() != null) {
                    mJoinMatchBtn.setVisibility(View.GONE);
                } else if (SaveData.getInstance().getRole() == UserRole.TEAM_LEAD
                        && SaveData.getInstance().getTeamId() != match.getChallengeTeam().getId()) {
                    if (match.getJoinType().equals(MatchJoinType.NOT_JOIN)) {
                        mJoinMatchBtn.setVisibility(View.VISIBLE);
                        mJoinMatchBtn.setBackgroundResource(R.drawable.common_bg_primary_col);
                        mJoinMatchBtn.setText(R.string.join);
                        mJoinMatchBtn.setEnabled(true);
                    } else if (match.getJoinType().equals(MatchJoinType.JOINED)) {
                        mJoinMatchBtn.setVisibility(View.VISIBLE);
                        mJoinMatchBtn.setBackgroundResource(R.color.colorAccent);
                        mJoinMatchBtn.setText(R.string.joined);
                        mJoinMatchBtn.setEnabled(false);
                    } else {
                        mJoinMatchBtn.setVisibility(View.GONE);
                    }
                } else {
                    mJoinMatchBtn.setVisibility(View.GONE);
                }
            } else {
                mJoinMatchBtn.setVisibility(View.GONE);
                // The challenge team's score comes first, so scores 2 and 1 read "2 - 1".
                mMatchResultTv.setText(match.getChallengeTeamScore() + " - " + match.getJoinTeamScore());
            }

            // The live menu item is visible only for a LIVE match; before the menu exists,
            // onCreateOptionsMenu applies the same rule.
            if (mLiveItem != null) {
                if (match.getType().equals(MatchType.LIVE)) {
                    mLiveItem.setVisible(true);
                } else {
                    mLiveItem.setVisible(false);
                }
            }
        } else {
            mContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the movement and comment lists to their adapters as given, and shows the joining-teams
     * strip only when that list is non-empty.
     */
    private void updateComMovUi(List<Comment> comments, List<Movement> movements, List<Team> joinMatchTeams) {

        mMovementAdapter.setItems(movements);
        mMovementAdapter.notifyDataSetChanged();

        mCommentAdapter.setItems(comments);
        mCommentAdapter.notifyDataSetChanged();

        // A null or empty list hides the section and leaves the adapter's previous items
        // untouched.
        if (joinMatchTeams != null && joinMatchTeams.size() > 0) {
            mTeamJoinLay.setVisibility(View.VISIBLE);
            mTeamJoinAdapter.setItems(joinMatchTeams);
            mTeamJoinAdapter.notifyDataSetChanged();
        } else {
            mTeamJoinLay.setVisibility(View.GONE);
        }
    }

    /**
     * runOnUiThread moves handling onto the main thread, since every branch may touch views.
     * Argument layouts by event: loadMatchDetail is match, movements, comments, teams; postComment
     * is a success flag then comments; joinMatch, acceptJoinMatch and connectivityChange carry one
     * boolean.
     */
    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.loadMatchDetail) {
                    // Any reply ends the pull-to-refresh spinner, and clearing mIsLoad makes the
                    // next onResume draw stored data instead of loading again.
                    mContentSwipe.setRefreshing(false);
                    mIsLoad = false;

                    // The casts depend on this fixed argument order from the sender.
                    Match match = (Match) args[0];
                    mMovements = (List<Movement>) args[1];
                    mComments = (List<Comment>) args[2];
                    mTeams = (List<Team>) args[3];
                    // A null match keeps the one already held, for example the one from the
                    // intent. A match that arrives while paused is kept for onResume.
                    if (match != null) {
                        mMatch = match;
                    }

                    if (mIsResume) {
                        // Drawing here also switches both loaders off, the same as the cached path
                        // in onResume.
                        mContentView.setVisibility(View.VISIBLE);
                        mLoadingView.setVisibility(View.GONE);

                        mComMovLoading.setVisibility(View.GONE);
                        mComMovContentView.setVisibility(View.VISIBLE);

                        updateMatchDetail(mMatch);
                        updateComMovUi(mComments, mMovements, mTeams);
                    }

                } else if (id == NotificationCenter.postComment) {
                    if (mProgress != null) {
                        mProgress.dismiss();
                        mProgress = null;
                    }

                    // A failed post keeps the previous comment list.
                    boolean isSuccess = (boolean) args[0];
                    if (isSuccess) {
                        mComments = (List<Comment>) args[1];
                    }

                    // While paused, a successful post updates only the stored list, so onResume
                    // later shows it but the typed text is not cleared.
                    if (mIsResume) {
                        if (isSuccess) {
                            // Emptying the input also disables the send button through the text
                            // watcher.
                            mInputEt.setText("");
                            mCommentAdapter.setItems(mComments);
                            mCommentAdapter.notifyDataSetChanged();

                            AndroidHelper.hideKeyboard(mInputEt);
                        } else {
                            DialogUtils.showAlertDialog(MatchDetailActivity.this,
                                    getString(R.string.alert_title),
                                    getString(R.string.post_comment_failed));
                        }
                    }
                } else if (id == NotificationCenter.joinMatch) {
                    if (mProgress != null) {
                        mProgress.dismiss();
                        mProgress = null;
                    }

                    boolean isSuccess = (boolean) args[0];
                    if (isSuccess) {
                        // Updating the stored match makes a later updateMatchDetail show "joined"
                        // instead of offering the join button again.
                        mMatch.setJoinType(MatchJoinType.JOINED);

                        mJoinMatchBtn.setVisibility(View.VISIBLE);
                        mJoinMatchBtn.setBackgroundResource(R.color.colorAccent);
                        mJoinMatchBtn.setText(R.string.joined);
                        mJoinMatchBtn.setEnabled(false);
                    } else {
                        String notify = getString(R.string.join_match_failed);
                        DialogUtils.showAlertDialog(MatchDetailActivity.this,
                                getString(R.string.alert_title), notify);
                    }

                } else if (id == NotificationCenter.connectivityChange) {
                    // A reload is retried only when the screen is visible, the connection is back,
                    // and no load reply has arrived yet.
                    boolean isConnected = (boolean) args[0];

                    if (mIsResume && isConnected) {
                        if (mIsLoad) {
                            mComMovLoading.setVisibility(View.VISIBLE);
                            mComMovContentView.setVisibility(View.GONE);

                            MatchController.getInstance().loadMatchDetail(mMatchId);
                        }
                    }
                } else if (id == NotificationCenter.acceptJoinMatch) {
                    if (mProgress != null) {
                        mProgress.dismiss();
                        mProgress = null;
                    }

                    boolean isSuccess = (boolean) args[0];
                    if (isSuccess) {
                        // A successful accept marks the data stale. If resumed, the data reloads
                        // now; otherwise onResume reloads it, since mIsLoad is true.
                        mIsLoad = true;
                        if (mIsResume) {
                            mComMovLoading.setVisibility(View.VISIBLE);
                            mComMovContentView.setVisibility(View.GONE);

                            // Uses the match's own id, matching the accept request, rather than
                            // mMatchId.
                            MatchController.getInstance().loadMatchDetail(mMatch.getId());
                        }
                    } else {
                        DialogUtils.showAlertDialog(MatchDetailActivity.this,
                                getString(R.string.alert_title),
                                getString(R.string.accept_team_join_match_failed));
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // When offline, the spinner is stopped here because no reply will come to stop it.
        if (SaveData.getInstance().isInternetConnecting()) {

            MatchController.getInstance().loadMatchDetail(mMatchId);
        } else {
            mContentSwipe.setRefreshing(false);
            Toast.makeText(this, getString(R.string.notification_not_connect_internet),
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.match_button_send_id:
                // The text is trimmed again, so a comment is never sent as blank or with outer
                // spaces.
                String commentValue = mInputEt.getText().toString().trim();

                if (commentValue.length() > 0) {
                    if (SaveData.getInstance().isInternetConnecting()) {
                        // The request is sent before the dialog appears; the postComment branch
                        // closes the dialog and clears the input on success.
                        MatchController.getInstance().postComment(mMatch.getId(), commentValue);
                        mProgress = ProgressDialog.show(MatchDetailActivity.this,
                                getString(R.string.alert_title),
                                getString(R.string.post_comment_process), true);
                    } else {
                        DialogUtils.showAlertDialog(MatchDetailActivity.this, getString(R.string.alert_title),
                                getString(R.string.notification_not_connect_internet));
                    }
                }
                break;
            case R.id.match_join_button_id:
                if (SaveData.getInstance().isInternetConnecting()) {
                    // The reply is the joinMatch event, which switches the button to "joined" on
                    // success.
                    MatchController.getInstance().joinMatch(mMatch.getId());
                    mProgress = ProgressDialog.show(MatchDetailActivity.this,
                            getString(R.string.alert_title),
                            getString(R.string.join_match_process), true);
                } else {
                    DialogUtils.showAlertDialog(MatchDetailActivity.this, getString(R.string.alert_title),
                            getString(R.string.notification_not_connect_internet));
                }
                break;
            case R.id.match_team_B_icon_id:

                // An open match has no second team, so tapping its placeholder does nothing.
                if (mMatch.getJoinTeam() != null) {
                    Intent joinTeamIntent = new Intent(MatchDetailActivity.this, TeamDetailActivity.class);
                    joinTeamIntent.putExtra("team", mMatch.getJoinTeam());
                    startActivity(joinTeamIntent);
                }
                break;
            case R.id.match_team_A_icon_id:

                // The challenge team is read without a null check, as in updateMatchDetail.
                Intent challengeTeamIntent = new Intent(MatchDetailActivity.this, TeamDetailActivity.class);
                challengeTeamIntent.putExtra("team", mMatch.getChallengeTeam());
                startActivity(challengeTeamIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the live item so updateMatchDetail can toggle it later, and sets its first visibility
     * from whatever match is already known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_match_detail, menu);
        mLiveItem = menu.findItem(R.id.live);

        if (mMatch != null && mMatch.getType().equals(MatchType.LIVE)) {
            mLiveItem.setVisible(true);
        } else {
            mLiveItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow simply closes this screen.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Removes the five observers added in onCreate, so the notification center stops calling
        // into this destroyed activity.
        super.onDestroy();

        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadMatchDetail);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.postComment);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.connectivityChange);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.acceptJoinMatch);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.joinMatch);
    }
}
