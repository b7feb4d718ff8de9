package com.quanozo.metproject.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanozo.metproject.R;
import com.quanozo.metproject.controller.TeamController;
import com.quanozo.metproject.controller.UserController;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.helper.Constants;
import com.quanozo.metproject.helper.DialogUtils;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.adapter.TeamTabAdapter;
import com.quanozo.metproject.ui.base.BaseActivity;
import com.quanozo.metproject.ui.fragment.TeamDetailInfoFragment;

/**
 * Chi tiet mot doi bong (extra "team"): dau trang voi anh bia, logo, ten, dia chi va ba tab tong
 * quan, cau thu, xep hang. Nguoi da dang nhap ma chua co doi co the xin vao doi nay.
 */
public class TeamDetailActivity extends BaseActivity implements View.OnClickListener,
        NotificationCenter.NotificationCenterDelegate, TeamDetailInfoFragment.Delegate {
    private Team mTeam;
    private ImageView mCoverIv, mLogoIv;
    private TextView mNameTv, mAddressTv;
    private Button mJoinBtn;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TeamTabAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Ket qua checkJoinTeam/requestJoinTeam khong mang id doi, nen chi nhan ket qua khi chinh man
     * hinh nay da gui yeu cau (man hinh khac cung loai co the dang mo ben duoi).
     */
    private boolean mIsCheckingJoin = false;
    private boolean mIsRequestingJoin = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.checkJoinTeam);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.requestJoinTeam);
        mTeam = (Team) getIntent().getSerializableExtra(Constants.KEY_TEAM);
        setContentView(R.layout.team_detail_lay);
        initView();
        updateUi(mTeam);
        checkJoinTeam();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.common_team_str));
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);
        mCoverIv = (ImageView) findViewById(R.id.team_detail_cover_id);
        mLogoIv = (ImageView) findViewById(R.id.team_detail_logo_id);
        mNameTv = (TextView) findViewById(R.id.team_detail_name_id);
        mAddressTv = (TextView) findViewById(R.id.team_detail_address_id);
        mJoinBtn = (Button) findViewById(R.id.team_detail_join_id);
        mJoinBtn.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.team_detail_viewpager);
        // Giu ca 3 trang, chuyen tab khong tao lai fragment.
        mViewPager.setOffscreenPageLimit(2);
        mAdapter = new TeamTabAdapter(this, getSupportFragmentManager(), mTeam);
        mViewPager.setAdapter(mAdapter);
        mTabLayout = (TabLayout) findViewById(R.id.team_detail_tabs);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void updateUi(Team team) {
        Glide.with(this).load(team.getCover()).placeholder(R.drawable.backgroud_league_default).centerCrop().into(mCoverIv);
        Glide.with(this).load(team.getLogo()).placeholder(R.drawable.ic_match_default_dra).into(mLogoIv);
        mNameTv.setText(team.getName());
        mAddressTv.setText(team.getAddress());
    }

    /**
     * Chi hoi server khi nguoi dung da dang nhap va chua co doi; nut xin vao doi an cho den khi co
     * ket qua.
     */
    private void checkJoinTeam() {
        if (!SaveData.getInstance().isRegister() || UserController.getInstance().isMyTeamExists()) {
            return;
        }
        if (!SaveData.getInstance().isInternetConnecting()) {
            DialogUtils.showAlertDialog(this, getString(R.string.alert_title), getString(R.string.notification_not_connect_internet));
            return;
        }
        mIsCheckingJoin = true;
        TeamController.getInstance().checkIsJoinTeam(mTeam.getId());
    }

    private void showJoinSent() {
        mJoinBtn.setVisibility(View.VISIBLE);
        mJoinBtn.setText(getString(R.string.team_detail_join_sent));
        mJoinBtn.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.team_detail_join_id:
                if (!SaveData.getInstance().isInternetConnecting()) {
                    DialogUtils.showAlertDialog(this, getString(R.string.alert_title), getString(R.string.notification_not_connect_internet));
                    break;
                }
                mIsRequestingJoin = true;
                TeamController.getInstance().requestJoinTeam(mTeam.getId());
                mProgressDialog = ProgressDialog.show(this, getString(R.string.alert_title), getString(R.string.team_detail_join_progress), true);
                break;
        }
    }

    @Override
    public void onLoadTeamDetail(Team team) {
        // Chi cap nhat dau trang khi dung doi dang xem.
        if (team != null && team.getId() == mTeam.getId()) {
            mTeam = team;
            updateUi(mTeam);
        }
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == NotificationCenter.checkJoinTeam) {
                    if (!mIsCheckingJoin) {
                        return;
                    }
                    mIsCheckingJoin = false;
                    // null: chua biet -> an; false: chua xin -> hien nut; true: da xin -> nut mo.
                    Boolean isJoin = (Boolean) args[0];
                    if (isJoin == null) {
                        mJoinBtn.setVisibility(View.GONE);
                    } else if (isJoin) {
                        showJoinSent();
                    } else {
                        mJoinBtn.setVisibility(View.VISIBLE);
                        mJoinBtn.setText(getString(R.string.team_detail_join));
                        mJoinBtn.setEnabled(true);
                    }
                } else if (id == NotificationCenter.requestJoinTeam) {
                    if (!mIsRequestingJoin) {
                        return;
                    }
                    mIsRequestingJoin = false;
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    boolean isSuccess = (boolean) args[0];
                    if (isSuccess) {
                        showJoinSent();
                    } else {
                        String error = (String) args[1];
                        if (TextUtils.isEmpty(error)) {
                            error = getString(R.string.team_detail_join_failed);
                        }
                        DialogUtils.showAlertDialog(TeamDetailActivity.this, getString(R.string.alert_title), error);
                    }
                }
            }
        });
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
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.checkJoinTeam);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.requestJoinTeam);
    }
}
