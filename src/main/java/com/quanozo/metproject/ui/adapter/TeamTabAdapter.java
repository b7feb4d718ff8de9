/*
 * Supplies a team detail pager with three pages: an info fragment, a member fragment and a rank
 * fragment, each built from the Team given to the constructor. Each page's title comes from a
 * string resource looked up through the stored Context. The adapter also keeps track of which page
 * fragments are currently instantiated, keyed by position. instantiateItem adds entries and
 * destroyItem removes them.
 */
package com.quanozo.metproject.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.ui.base.BaseFragment;
import com.quanozo.metproject.ui.fragment.TeamDetailInfoFragment;
import com.quanozo.metproject.ui.fragment.TeamDetailMemberFragment;
import com.quanozo.metproject.ui.fragment.TeamDetailRankFragment;

@SuppressWarnings({"ResourceType", "FieldCanBeLocal"})
public class TeamTabAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private Team mTeam;
    // Must match the cases in getItem and getPageTitle, which only handle positions 0, 1 and 2.
    // Any further position would get a null fragment and a null title.
    private final int FRAGMENT_COUNT = 3;

    public TeamTabAdapter(Context iContext, FragmentManager fm, Team iTeam) {
        super(fm);
        this.mContext = iContext;
        this.mTeam = iTeam;
    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 match no case, so the method returns null. getCount keeps the
        // pager inside that range.
        BaseFragment iFragment = null;
        switch (position) {
            case 0:
                iFragment = TeamDetailInfoFragment.getInstance(mTeam);
                break;
            case 1:
                iFragment = TeamDetailMemberFragment.getInstance(mTeam);
                break;
            case 2:
                iFragment = TeamDetailRankFragment.getInstance(mTeam);
                break;
        }
        return iFragment;
    }

    // Holds only live pages. FragmentStatePagerAdapter may destroy off-screen pages, and
    // destroyItem removes their entries so stale fragments are not kept.
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment it already holds instead of calling getItem, so
        // recording the result here covers both new and existing pages.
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
        CharSequence hTitle = null;
        switch (position) {
            case 0:
                hTitle = mContext.getString(R.string.common_tongquan_str);
                break;
            case 1:
                hTitle = mContext.getString(R.string.common_cauthu_str);
                break;
            case 2:
                hTitle = mContext.getString(R.string.common_xephang_str);
                break;
        }
        return hTitle;
    }
}
