/*
 * Backs the three-tab pager on a league's detail screen. Position 0 uses
 * LeaguesDetailRankFragment, 1 LeaguesDetailRoundFragment and 2 LeaguesDetailTeamFragment, each
 * created for the League passed to the constructor, with titles from string resources in the same
 * order. As the state pager creates and destroys pages, instantiateItem and destroyItem keep
 * registeredFragments in step with the pages currently attached.
 */
package com.quanozo.metproject.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.League;
import com.quanozo.metproject.ui.base.BaseFragment;
import com.quanozo.metproject.ui.fragment.LeaguesDetailRankFragment;
import com.quanozo.metproject.ui.fragment.LeaguesDetailRoundFragment;
import com.quanozo.metproject.ui.fragment.LeaguesDetailTeamFragment;

public class LeaguesTabAdapter extends FragmentStatePagerAdapter {

    private final int FRAGMENT_COUNT = 3;
    private Context mContext;
    /**
     * Keyed by position, filled in instantiateItem and emptied in destroyItem, so it only ever
     * holds attached pages.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    /**
     * The same League is handed to every page the pager creates, including pages re-created after
     * being destroyed.
     */
    private League mLeague;

    public LeaguesTabAdapter(Context context, FragmentManager fm, League pLeague) {
        super(fm);
        this.mContext = context;
        this.mLeague = pLeague;
    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 return null; getCount keeps the pager within that range.
        BaseFragment iFragment = null;
        switch (position) {
            case 0:
                iFragment = LeaguesDetailRankFragment.getInstance(mLeague);
                break;
            case 1:
                iFragment = LeaguesDetailRoundFragment.getInstance(mLeague);
                break;
            case 2:
                iFragment = LeaguesDetailTeamFragment.newInstance(mLeague);
                break;
        }
        return iFragment;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The parent returns the fragment it already holds for the position, or one from getItem,
        // and it is recorded while attached.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null for any position other than 0, 1 or 2, matching getItem's cases.
        String iResult = null;
        switch (position) {
            case 0:
                iResult = mContext.getString(R.string.common_xephang_str);
                break;
            case 1:
                iResult = mContext.getString(R.string.common_round_str);
                break;
            case 2:
                iResult = mContext.getString(R.string.common_team_str);
                break;
        }
        return iResult;
    }

}
