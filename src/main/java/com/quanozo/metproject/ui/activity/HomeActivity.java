/*
 * Main screen, made of a navigation drawer showing the stored user's name, team and avatar, and a
 * TabLayout-driven ViewPager with four pages (match, team, league, ranking). mCurrentTab is
 * updated by the page listener and drives three things: whether the add-match button shows,
 * whether the search menu item shows, and which search screen opens. The activity observes
 * NotificationCenter logout and updateProfile events from onCreate to onDestroy, and each event is
 * handled on the UI thread. Logout runs as a confirm dialog, then a progress dialog, then
 * UserController.logout(); a logout notification follows, and on success it schedules an app
 * relaunch and kills the process.
 */
package com.quanozo.metproject.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanozo.metproject.ApplicationLoader;
import com.quanozo.metproject.R;
import com.quanozo.metproject.comparator.MatchComparator;
import com.quanozo.metproject.controller.UserController;
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.entity.enums.UserRole;
import com.quanozo.metproject.helper.DialogUtils;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.adapter.HomeFragmentPagerAdapter;
import com.quanozo.metproject.ui.base.BaseActivity;
import com.quanozo.metproject.ui.base.BaseViewPager;
import com.quanozo.metproject.ui.fragment.MatchFragment;
import com.quanozo.metproject.ui.fragment.TeamFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class HomeActivity extends BaseActivity implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate, MatchFragment.MatchFragmentListener, TeamFragment.TeamFragmentListener {

    /**
     * Bundle key for the selected tab position, written in onSaveInstanceState and read in
     * onRestoreInstanceState.
     */
    public static String POSITION = "POSITION";
    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    private TextView mSlidingTeam;
    private ImageView mSlidingAvatar;

    private TextView mSlidingName;
    private TextView mSlidingTeamName;
    private TextView mProfileButton;
    private TextView mAboutButton;

    private FloatingActionButton mFAB;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private TextView mLogout;
    private ProgressDialog mProgressDialog;
    private BaseViewPager mViewPager;
    private TabLayout mTabLayout;
    private HomeFragmentPagerAdapter mAdapter;
    /**
     * Starts as MATCH because page 0 is shown before any page-selection callback arrives.
     */
    private Tab mCurrentTab = Tab.MATCH;
    /**
     * Stays null until onCreateOptionsMenu runs, and updateSearchItem does nothing while it is
     * null.
     */
    private MenuItem mSearchItem;
    private View mSlidingDividerTeam;
    /**
     * True only between onResume and onPause. Profile updates that arrive while the activity is in
     * the background are skipped, because onResume repaints the drawer anyway.
     */
    private boolean mIsResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These registrations are balanced by the two removals in onDestroy.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.logout);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateProfile);

        setContentView(R.layout.activity_home);
        // This must follow setContentView, since it looks up the drawer views in the inflated
        // layout.
        initView();
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before the getSupportActionBar calls below, which would otherwise get no
        // action bar.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.actionbar_title_dra);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mFAB = (FloatingActionButton) findViewById(R.id.fab_id);
        mFAB.setOnClickListener(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation icon to the drawer. Its state is synced in onPostCreate
        // and onConfigurationChanged.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mLogout = (TextView) findViewById(R.id.sliding_signout_id);
        mLogout.setOnClickListener(this);

        mViewPager = (BaseViewPager) findViewById(R.id.viewpager);
        // A limit of 4 per side, with only four pages, keeps every page attached when tabs switch.
        mViewPager.setOffscreenPageLimit(4);
        mAdapter = new HomeFragmentPagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Treats ViewPager positions as equal to the Tab codes 0–3.
                if (position == Tab.MATCH.mTypeCode) {
                    mCurrentTab = Tab.MATCH;
                    // Same rule as updateUi: the add-match button shows only for a TEAM_LEAD on
                    // the match tab.
                    if (mCurrentTab.equals(Tab.MATCH) &&
                            SaveData.getInstance().getRole().equals(UserRole.TEAM_LEAD)) {
                        mFAB.show();
                    } else {
                        mFAB.setVisibility(View.GONE);
                    }
                    updateSearchItem();
                } else if (position == Tab.TEAM.mTypeCode) {
                    mCurrentTab = Tab.TEAM;
                    mFAB.setVisibility(View.GONE);
                    updateSearchItem();
                } else if (position == Tab.LEAGUE.mTypeCode) {
                    mCurrentTab = Tab.LEAGUE;
                    mFAB.setVisibility(View.GONE);
                    updateSearchItem();
                } else if (position == Tab.RANKING.mTypeCode) {
                    mCurrentTab = Tab.RANKING;
                    mFAB.setVisibility(View.GONE);
                    updateSearchItem();
                }

                // Expands the app bar, with animation, on every page switch.
                mAppBarLayout.setExpanded(true, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // Called after the adapter is set, so the tabs are built from the adapter's pages.
        mTabLayout.setupWithViewPager(mViewPager);

        UserController.getInstance().syncProfile();

        // The stored FCM token is sent only when it is non-empty and SaveData reports it has not
        // yet been updated on the server.
        if (!SaveData.getInstance().isUpdateTokenServer() && !TextUtils.isEmpty(SaveData.getInstance().getFCMToken())) {
            UserController.getInstance().updateToken(SaveData.getInstance().getFCMToken());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResume = true;
        // Repaints the drawer on each resume, so profile or team changes made while another
        // activity was in front are shown.
        updateUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;
    }

    private void initView() {
        mSlidingTeam = (TextView) findViewById(R.id.sliding_team_id);
        mSlidingTeam.setOnClickListener(this);
        mSlidingDividerTeam = findViewById(R.id.sliding_team_divider_id);
        mSlidingAvatar = (ImageView) findViewById(R.id.sliding_avatar_id);
        mSlidingName = (TextView) findViewById(R.id.sliding_name_id);
        mSlidingTeamName = (TextView) findViewById(R.id.sliding_team_name_id);
        mProfileButton = (TextView) findViewById(R.id.sliding_profile_id);
        mAboutButton = (TextView) findViewById(R.id.sliding_info_id);
        mAboutButton.setOnClickListener(this);
        mProfileButton.setOnClickListener(this);
    }

    /**
     * Empty name or team falls back to placeholder strings. The avatar is loaded only for a
     * non-empty URL; otherwise the ImageView keeps its current drawable. Button visibility is then
     * recomputed for the current tab.
     */
    private void updateUi() {
        String name = SaveData.getInstance().getName();
        if (!TextUtils.isEmpty(name)) {
            mSlidingName.setText(name);
        } else {
            mSlidingName.setText(getResources().getString(R.string.no_name_str));
        }

        String team = SaveData.getInstance().getTeamName();
        if (!TextUtils.isEmpty(team)) {
            mSlidingTeamName.setText(team);
        } else {
            mSlidingTeamName.setText(getResources().getString(R.string.no_team_str));
        }

        String avatar = SaveData.getInstance().getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            // Center-crops the avatar and then cuts it to a circle. The default drawable shows
            // while loading.
            Glide.with(this)
                    .load(avatar)
                    .centerCrop()
                    .placeholder(R.drawable.sliding_avatar_default_dra)
                    .bitmapTransform(new CropCircleTransformation(this))
                    .into(mSlidingAvatar);
        }

        if (mCurrentTab.equals(Tab.MATCH) &&
                SaveData.getInstance().getRole().equals(UserRole.TEAM_LEAD)) {
            mFAB.show();
        } else {
            mFAB.setVisibility(View.GONE);
        }
    }

    //button search show - hide
    private void updateSearchItem() {
        // The search item is visible on MATCH always, on TEAM only when that fragment holds at
        // least one team, and hidden on every other tab. This is called on page change, on menu
        // creation and when the team list loads.
        if (mSearchItem != null) {
            if (mCurrentTab.equals(Tab.MATCH)){
                mSearchItem.setVisible(true);
            } else if (mCurrentTab.equals(Tab.TEAM)){
                TeamFragment teamFragment = (TeamFragment) mAdapter.getFragment(Tab.TEAM.mTypeCode);
                if (teamFragment != null
                        && teamFragment.getListTeam() != null
                        && teamFragment.getListTeam().size() > 0) {
                    mSearchItem.setVisible(true);
                } else {
                    mSearchItem.setVisible(false);
                }
            } else {
                mSearchItem.setVisible(false);
            }
        }
    }

    @Override
    public void onLoadMatchList(List<Match> allMatchList) {

    }

    @Override
    public void onLoadTeam(List<Team> listTeam) {
        // The team list may arrive after the TEAM tab is already selected, so visibility is
        // rechecked here.
        updateSearchItem();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_id : {
                startActivity(MatchAddMatchActivity.class);
                break;
            }
            case R.id.sliding_profile_id : {
                Intent intent = new Intent(this, ProfileActivity.class);
                // The profile screen receives the current member under the "member" key.
                intent.putExtra("member", UserController.getInstance().getUserMember());
                startActivity(intent);
                break;
            }
            case R.id.sliding_team_id : {
                // With an existing team the drawer entry opens its details under the "team" key;
                // without one it opens the team-update screen.
                if (UserController.getInstance().isMyTeamExists()) {
                    Intent intent = new Intent(this, TeamDetailActivity.class);
                    intent.putExtra("team", UserController.getInstance().getTeam());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, TeamUpdateActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.sliding_info_id : {
                startActivity(AboutActivity.class);
                break;
            }
            case R.id.sliding_signout_id : {
                // Logout is offered only while SaveData reports a connection; offline, only an
                // alert is shown.
                if (SaveData.getInstance().isInternetConnecting()) {
                    DialogUtils.showConfirmDialog(this
                            , getString(R.string.alert_title)
                            , getString(R.string.logout_confirm)
                            , ""
                            , ""
                            , null, new DialogUtils.onClickYesListener() {
                        @Override
                        public void OnClickYes() {
                            // Stored so didReceivedNotification can dismiss it once the logout
                            // result arrives.
                            mProgressDialog = ProgressDialog.show(HomeActivity.this, getString(R.string.alert_title), getString(R.string.logout_progcess), true);
                            UserController.getInstance().logout();
                        }
                    });
                } else {
                    DialogUtils.showAlertDialog(this, getString(R.string.alert_title), getString(R.string.notification_not_connect_internet));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shortcut that starts an activity by class with no extras.
     */
    private void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(id == NotificationCenter.logout) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    boolean success = (Boolean) args[0];
                    if (success) {
                        // Relaunch: an RTC alarm fires the launcher intent 500 ms from now, and
                        // then this process is killed, so the app restarts from its launch
                        // activity with fresh state.
                        Intent mStartActivity = HomeActivity.this.getPackageManager().getLaunchIntentForPackage(ApplicationLoader.applicationContext.getPackageName());
                        AlarmManager alm = (AlarmManager) HomeActivity.this.getSystemService(Context.ALARM_SERVICE);
                        alm.set(AlarmManager.RTC, System.currentTimeMillis() + 500, PendingIntent.getActivity(ApplicationLoader.applicationContext, 0, mStartActivity, 0));
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        String error = (String) args[1];
                        // A null or empty server error is replaced with the generic logout error
                        // text.
                        if (TextUtils.isEmpty(error)) {
                            error = getString(R.string.logout_error);
                        }
                        DialogUtils.showAlertDialog(HomeActivity.this, getString(R.string.alert_title), error);
                    }
                } else if (id == NotificationCenter.updateProfile) {
                    boolean success = (Boolean) args[0];
                    // Repaints only while resumed; otherwise the next onResume repaints.
                    if (success && mIsResume) {
                        updateUi();
                    }
                }
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity state is restored, so the drawer icon matches whether the drawer
        // is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_lay, menu);
        mSearchItem = menu.findItem(R.id.action_search);
        // Applies the visibility for whichever tab is already current when the menu first appears.
        updateSearchItem();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search : {
                if (mCurrentTab.equals(Tab.MATCH)){
                    MatchFragment mMatchFragment = (MatchFragment) mAdapter.getFragment(Tab.MATCH.mTypeCode);
                    if (mMatchFragment != null) {
                        Intent intent = new Intent(this, MatchSearchActivity.class);
                        List<Match> listMatch = mMatchFragment.getListMatchAll();
                        // Sorts the list returned by the fragment in place with MatchComparator
                        // before handing it over, under the "team_list" key.
                        Collections.sort(listMatch, new MatchComparator());
                        // The cast requires the returned list to be an ArrayList, which goes into
                        // the Intent as a Serializable extra; any other List type throws here.
                        intent.putExtra("team_list", (ArrayList) listMatch);
                        startActivity(intent);
                    }
                } else {
                    if (mCurrentTab.equals(Tab.TEAM)){
                        TeamFragment teamFragment = (TeamFragment) mAdapter.getFragment(Tab.TEAM.mTypeCode);
                        if (teamFragment != null) {
                            Intent intent = new Intent(this, TeamSearchActivity.class);
                            // Same cast requirement; the team list is passed under the same
                            // "team_list" key.
                            intent.putExtra("team_list", (ArrayList) teamFragment.getListTeam());
                            startActivity(intent);
                        }
                    }
                }
                break;
            }
            case R.id.action_notification : {
                Intent intent = new Intent(this, NotificationActivity.class);
                startActivity(intent);
                break;
            }
        }

        // Every item, including search and notification, is still offered to the drawer toggle,
        // which consumes the navigation-icon press.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each code is the ViewPager position of that page.
     */
    public enum Tab {
        MATCH(0),
        TEAM(1),
        LEAGUE(2),
        RANKING(3);

        public int mTypeCode;

        private Tab(int typeCode) {
            mTypeCode = typeCode;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the TabLayout's selected position so the same page can be shown after recreation.
        outState.putInt(POSITION, mTabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // setCurrentItem fires onPageSelected when the position changes, which updates
        // mCurrentTab, the add-match button and the search item.
        mViewPager.setCurrentItem(savedInstanceState.getInt(POSITION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both observers added in onCreate, so no events reach this destroyed
        // activity.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.logout);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateProfile);
    }
}
