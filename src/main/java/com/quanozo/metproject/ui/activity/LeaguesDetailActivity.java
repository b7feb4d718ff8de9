/*
 * Shows one league passed in through the launching intent under the "leagues" key. The screen has
 * a collapsing header with the poster, name, date range and place, and a tab strip bound to a view
 * pager whose pages come from LeaguesTabAdapter, built with the same league. onCreate reads the
 * league before it inflates the layout and wires the views, because the adapter built in initView
 * and the header filled in updateUi both depend on it. A page-change listener keeps mCurrentTab in
 * step with the selected page by matching the pager position against each Tab code.
 */
package com.quanozo.metproject.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.League;
import com.quanozo.metproject.ui.adapter.LeaguesTabAdapter;
import com.quanozo.metproject.ui.base.BaseActivity;

import java.text.SimpleDateFormat;

public class LeaguesDetailActivity extends BaseActivity {
    private ImageView mCoverIv;
    private TextView mNameTv, mDateTv, mAddress;
    private League mLeague;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Starts at RANK because the pager opens on position 0, which is RANK's code.
     */
    private Tab mCurrentTab = Tab.RANK;

    private LeaguesTabAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView runs, since the tab adapter is constructed with this league object.
        mLeague = (League) getIntent().getSerializableExtra("leagues");
        setContentView(R.layout.leagues_detail_lay);
        initView();
        updateUi(mLeague);
    }

    private void initView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.leagues_title));
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The collapsing layout's own title is turned off so only the action bar title set above
        // is drawn.
        collapsingToolbarLayout.setTitleEnabled(false);
        mCoverIv = (ImageView) findViewById(R.id.league_cover);
        mNameTv = (TextView) findViewById(R.id.league_name);
        mDateTv = (TextView) findViewById(R.id.leagues_detail_time_id);
        mAddress = (TextView) findViewById(R.id.leagues_detail_location_id);
        mViewPager = (ViewPager) findViewById(R.id.leagues_detail_viewpager);
        // With a limit of 3 and three tabs, every page stays alive once it has been created, so
        // switching tabs does not rebuild fragments.
        mViewPager.setOffscreenPageLimit(3);
        mAdapter = new LeaguesTabAdapter(this, getSupportFragmentManager(), mLeague);
        mViewPager.setAdapter(mAdapter);
        mTabLayout = (TabLayout) findViewById(R.id.leagues_detail_tabs);
        // Builds the tabs from the adapter's pages and keeps tab selection and pager position in
        // sync both ways.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A position that matches no Tab code leaves mCurrentTab unchanged.
                if (position == Tab.RANK.mCode) {
                    mCurrentTab = Tab.RANK;
                } else if (position == Tab.ROUND.mCode) {
                    mCurrentTab = Tab.ROUND;
                } else if (position == Tab.TEAM.mCode) {
                    mCurrentTab = Tab.TEAM;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void updateUi(League league) {
        Glide.with(this).load(league.getPoster()).into(mCoverIv);
        mNameTv.setText(league.getName());
        // Both dates are required; if either is null the date line is hidden rather than showing
        // half a range. Otherwise it reads as "dd/MM/yyyy - dd/MM/yyyy".
        if (league.getStartDate() != null && league.getEndDate() != null) {
            mDateTv.setVisibility(View.VISIBLE);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String startDate = simpleDateFormat.format(league.getStartDate());
            String endDate = simpleDateFormat.format(league.getEndDate());
            String strDate = startDate + " - " + endDate;
            mDateTv.setText(strDate);
        } else {
            mDateTv.setVisibility(View.GONE);
        }
        mAddress.setText(league.getPlace());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow simply closes this screen, returning to whichever activity launched
                // it.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * The page listener compares these codes with pager positions, so each code has to equal the
     * index of its page in LeaguesTabAdapter.
     */
    public enum Tab {
        RANK(0), ROUND(1), TEAM(2);
        public int mCode;

        Tab(int code) {
            mCode = code;
        }
    }
}
