/*
 * Shows one team status passed in the intent under "team_status": the author avatar, a visibility
 * label, the time, the text, a photo strip, like and comment counts, the comment list, and a field
 * for adding a comment. Likes, comment loading and comment posting are sent through
 * TeamController. Their results come back as three NotificationCenter notifications, which
 * didReceivedNotification handles on the UI thread. Two flags coordinate this: mIsLoad marks that
 * comments need fetching, and mIsResume records whether the screen is in the foreground, so a list
 * that arrives while paused is kept and shown at the next onResume.
 */
package com.quanozo.metproject.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanozo.metproject.R;
import com.quanozo.metproject.controller.TeamController;
import com.quanozo.metproject.entity.Photo;
import com.quanozo.metproject.entity.TeamStatus;
import com.quanozo.metproject.entity.TeamStatusComment;
import com.quanozo.metproject.entity.enums.PostType;
import com.quanozo.metproject.helper.AndroidHelper;
import com.quanozo.metproject.helper.DialogUtils;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.adapter.PhotoAdapter;
import com.quanozo.metproject.ui.adapter.TeamStatusCommentAdapter;
import com.quanozo.metproject.ui.base.BaseActivity;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class StatusDetailActivity extends BaseActivity implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener {
    private View mLoadingView;
    /**
     * Read from the intent before initView, which needs it for the toolbar title. Its like count
     * is updated in place when a like succeeds.
     */
    private TeamStatus mTeamStatus;
    private ImageView mSendIv;
    private EditText mInputEt;
    private ImageView mAvatarIv;
    private ImageView mMyAvatarIv;
    private ImageView mCommentIv;
    private ImageView mLikeIv;
    private TextView mNameTv;
    private TextView mPostStateTv;
    private TextView mDateTimeTv;
    private TextView mContentTv;
    private TextView mLikeNumTv;
    private TextView mCommentNumTv;
    private RecyclerView mListCommentRv;
    private RecyclerView mPhotosRv;
    /**
     * Last comment list received; onResume shows it again without refetching while mIsLoad is
     * false.
     */
    private List<TeamStatusComment> mListComment;
    /**
     * Starts true so the first onResume fetches comments; cleared when a list arrives and set
     * again after a successful post.
     */
    private boolean mIsLoad = true;
    private PhotoAdapter mPhotoAdapter;
    private TeamStatusCommentAdapter mCommentAdapter;

    /**
     * Set in onResume and cleared in onPause, so results arriving in the background only update
     * fields, not views.
     */
    private boolean mIsResume = false;
    private ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.likeStatusTeam);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.loadListStatusComment);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.postStatusComment);
        // Must run before initView and updateStatusDetail, because both dereference mTeamStatus.
        mTeamStatus = (TeamStatus) getIntent().getSerializableExtra("team_status");
        setContentView(R.layout.status_detail_lay);
        initView();
        updateStatusDetail(mTeamStatus);
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mTeamStatus.getTeam().getName());
        mMyAvatarIv = (ImageView) findViewById(R.id.status_my_avatar_id);
        mSendIv = (ImageView) findViewById(R.id.status_send_button_id);
        mSendIv.setOnClickListener(this);
        // Starts disabled because the input is empty; the watcher below toggles it.
        mSendIv.setEnabled(false);
        mInputEt = (EditText) findViewById(R.id.status_comment_input_id);
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input keeps send disabled, since "  " trims to length 0.
                if (editable.toString().trim().length() > 0) {
                    mSendIv.setEnabled(true);
                } else {
                    mSendIv.setEnabled(false);
                }
            }
        });

        mAvatarIv = (ImageView) findViewById(R.id.member_avatar);
        mLikeIv = (ImageView) findViewById(R.id.item_comment_like_id);
        mCommentIv = (ImageView) findViewById(R.id.item_comment_button_id);

        mNameTv = (TextView) findViewById(R.id.item_status_name_id);
        mPostStateTv = (TextView) findViewById(R.id.post_type);
        mDateTimeTv = (TextView) findViewById(R.id.item_status_time_id);
        mContentTv = (TextView) findViewById(R.id.item_text_content_id);
        mLikeNumTv = (TextView) findViewById(R.id.item_total_like_id);
        mCommentNumTv = (TextView) findViewById(R.id.item_total_comment_id);

        mLikeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The like request is only sent when connected; its outcome comes back as
                // likeStatusTeam.
                if (SaveData.getInstance().isInternetConnecting()) {
                    TeamController.getInstance().likeStatus(mTeamStatus.getId());
                } else {
                    DialogUtils.showAlertDialog(StatusDetailActivity.this, getString(R.string.alert_title), getString(R.string.notification_not_connect_internet));
                }
            }
        });

        mLoadingView = findViewById(R.id.loading);
        mListCommentRv = (RecyclerView) findViewById(R.id.status_comment_list);
        mListCommentRv.setNestedScrollingEnabled(false);
        mListCommentRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mCommentAdapter = new TeamStatusCommentAdapter();
        mListCommentRv.setAdapter(mCommentAdapter);

        mPhotosRv = (RecyclerView) findViewById(R.id.photos);
        mPhotosRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mPhotoAdapter = new PhotoAdapter();
        mPhotosRv.setAdapter(mPhotoAdapter);

        mPhotoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                Photo iPhotoObject = (Photo) item;
                // A photo with no server path opens nothing; only a non-empty path is passed as
                // PATH_IMAGE to ImageViewActivity.
                if (iPhotoObject != null) {
                    if (!TextUtils.isEmpty(iPhotoObject.getServerPath())) {
                        Intent intent = new Intent(StatusDetailActivity.this, ImageViewActivity.class);
                        intent.putExtra("PATH_IMAGE", iPhotoObject.getServerPath());
                        startActivity(intent);
                    }

                }
            }
        });
    }

    private void updateStatusDetail(TeamStatus status) {
        Glide.with(this).load(status.getMember().getPathAvatar()).placeholder(R.drawable.icon_customer_avatar_default)
                .bitmapTransform(new CropCircleTransformation(this)).into(mAvatarIv);
        mNameTv.setText(status.getMember().getNameMember());
        // TEAM posts get the private label and team icon; every other post type gets the public
        // label and icon.
        if (status.getPostType().equals(PostType.TEAM)) {
            mPostStateTv.setText(getString(R.string.post_state_private));
            mPostStateTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_team, 0, 0, 0);
        } else {
            mPostStateTv.setText(getString(R.string.post_state_public));
            mPostStateTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_public, 0, 0, 0);
        }
        mDateTimeTv.setText(status.getTimeStr());
        if (!TextUtils.isEmpty(status.getContent())) {
            mContentTv.setVisibility(View.VISIBLE);
            mContentTv.setText(status.getContent());
        } else {
            mContentTv.setVisibility(View.GONE);
        }
        mLikeIv.setSelected(status.isLike());
        mLikeNumTv.setText(String.valueOf(status.getNumberLike()));
        mCommentNumTv.setText(String.valueOf(status.getNumberComment()));

        // A null or empty photo list hides the strip and clears the adapter items.
        if (status.getPhoto() != null && status.getPhoto().size() > 0) {
            mPhotosRv.setVisibility(View.VISIBLE);
            mPhotoAdapter.setmItems(status.getPhoto());
            mPhotoAdapter.notifyDataSetChanged();
        } else {
            mPhotosRv.setVisibility(View.GONE);
            mPhotoAdapter.setmItems(null);
        }
    }

    private void updateCommentUi(List<TeamStatusComment> comments) {
        mCommentAdapter.setItems(comments);
        mCommentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before a fetch starts, so a list delivered later on the UI thread is drawn straight
        // away.
        mIsResume = true;
        if (mIsLoad) {
            // When offline, no fetch is made and the views are left as they are; mIsLoad stays
            // true, so the next resume tries again.
            if (SaveData.getInstance().isInternetConnecting()) {
                mLoadingView.setVisibility(View.VISIBLE);
                mListCommentRv.setVisibility(View.GONE);
                TeamController.getInstance().loadListStatusComment(mTeamStatus.getId());
            }
        } else {
            // The list is already loaded, for example when returning from ImageViewActivity, so it
            // is shown from mListComment without a new request.
            mLoadingView.setVisibility(View.GONE);
            mListCommentRv.setVisibility(View.VISIBLE);
            updateCommentUi(mListComment);
        }
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.loadListStatusComment) {
                    // Cleared even while paused, so the stored list is what onResume displays
                    // instead of refetching.
                    mIsLoad = false;
                    mListComment = (List<TeamStatusComment>) args[0];
                    if (mIsResume) {
                        mLoadingView.setVisibility(View.GONE);
                        mListCommentRv.setVisibility(View.VISIBLE);
                        updateCommentUi(mListComment);
                    }
                } else if (id == NotificationCenter.likeStatusTeam) {
                    // args[0] is the success flag and args[1] the new like count; on failure the
                    // displayed count is left unchanged.
                    boolean isSuccess = (boolean) args[0];
                    int num = (int) args[1];
                    if (isSuccess) {
                        mTeamStatus.setNumberLike(num);
                        mLikeNumTv.setText(String.valueOf(mTeamStatus.getNumberLike()));
                    }
                } else if (id == NotificationCenter.postStatusComment) {
                    // This dialog was opened in onClick just before the post request was sent.
                    mProgressDialog.dismiss();
                    boolean isSuccess = (boolean) args[0];
                    if (isSuccess) {
                        mInputEt.setText("");
                        AndroidHelper.hideKeyboard(mInputEt);
                        // Marks the comments as stale. If resumed, they are reloaded now;
                        // otherwise the next onResume fetches them.
                        mIsLoad = true;
                        if (mIsResume) {
                            TeamController.getInstance().loadListStatusComment(mTeamStatus.getId());
                        }
                    } else {
                        DialogUtils.showAlertDialog(StatusDetailActivity.this, getString(R.string.alert_title), getString(R.string.post_status_failed));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.status_send_button_id:
                // The dialog is shown before the request and stays until the postStatusComment
                // result dismisses it.
                mProgressDialog = ProgressDialog.show(this, getString(R.string.alert_title), getString(R.string.post_status_comment_progress));
                TeamController.getInstance().postStatusComment(mTeamStatus.getId(), getCommentFromUi());
                break;
        }
    }

    private TeamStatusComment getCommentFromUi() {
        TeamStatusComment comment = new TeamStatusComment();
        // Content is trimmed; the send button is enabled only for non-blank input, so this is
        // never empty when sent from the UI.
        comment.setContent(mInputEt.getText().toString().trim());
        return comment;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes exactly the three observers added in onCreate, so no result reaches this
        // activity after it is destroyed.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.likeStatusTeam);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.loadListStatusComment);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.postStatusComment);
    }
}
