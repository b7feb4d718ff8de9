/*
 * Backs the four-tab home pager. getItem maps a position to a new Match, Team, League or Rank
 * fragment by comparing it with each HomeActivity.Tab's mTypeCode, and getPageTitle builds an
 * icon-only title for the same position. FragmentStatePagerAdapter creates, saves and destroys
 * pages as they scroll in and out. The adapter therefore keeps the pages currently attached in a
 * SparseArray, filled in instantiateItem and cleared in destroyItem, so getFragment can return the
 * live fragment for a tab. A position matching no tab code yields null from both getItem and
 * getPageTitle.
 */
package com.quanozo.metproject.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.quanozo.metproject.R;
import com.quanozo.metproject.ui.activity.HomeActivity;
import com.quanozo.metproject.ui.base.BaseFragment;
import com.quanozo.metproject.ui.fragment.LeagueFragment;
import com.quanozo.metproject.ui.fragment.MatchFragment;
import com.quanozo.metproject.ui.fragment.RankFragment;
import com.quanozo.metproject.ui.fragment.TeamFragment;

public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * getCount returns this fixed value, so the pager asks only for positions 0 to 3. Each of them
     * needs a matching Tab type code, or getItem returns null for it.
     */
    private final int FRAGMENT_COUNT = 4;
    private Context mContext;
    /**
     * Holds only pages that are currently instantiated, keyed by position: added in
     * instantiateItem and removed in destroyItem.
     */
    private SparseArray<BaseFragment> registeredFragments = new SparseArray<BaseFragment>();

    public HomeFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }

    @Override
    public Fragment getItem(int position) {

        // The first Tab, in the order MATCH, TEAM, LEAGUE, RANKING, whose mTypeCode equals
        // position decides the fragment; if none matches, null is returned.
        return position == HomeActivity.Tab.MATCH.mTypeCode ? MatchFragment.newInstance() :
                position == HomeActivity.Tab.TEAM.mTypeCode ? TeamFragment.newInstance() :
                        position == HomeActivity.Tab.LEAGUE.mTypeCode ? LeagueFragment.newInstance() :
                                position == HomeActivity.Tab.RANKING.mTypeCode ? RankFragment.newInstance() :
                                        null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The parent either returns the fragment it already holds for this position or calls
        // getItem for a new one. The cast requires every page from getItem to be a BaseFragment,
        // otherwise it throws ClassCastException.
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // From here on, getFragment returns null for this position until the page is instantiated
        // again.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    // Tab titles are icons only: a single space carrying an image span
    @Override
    public CharSequence getPageTitle(int position) {
        // Stays null, and null is returned, for a position that matches no tab.
        SpannableString sb = null;
        if (position == HomeActivity.Tab.MATCH.mTypeCode) {
            Drawable image = ContextCompat.getDrawable(mContext, R.drawable.ic_match);
            // An ImageSpan draws its drawable within the bounds set on it, and a fresh drawable's
            // bounds are empty, so they are set to the intrinsic size first.
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            sb = new SpannableString(" ");
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            // The span covers index 0 to 1, exactly the one space, and SPAN_EXCLUSIVE_EXCLUSIVE
            // keeps it from growing if text is inserted at either edge.
            sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (position == HomeActivity.Tab.TEAM.mTypeCode) {
            Drawable image = ContextCompat.getDrawable(mContext, R.drawable.ic_team);
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            sb = new SpannableString(" ");
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (position == HomeActivity.Tab.LEAGUE.mTypeCode) {
            Drawable image = ContextCompat.getDrawable(mContext, R.drawable.ic_league);
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            sb = new SpannableString(" ");
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (position == HomeActivity.Tab.RANKING.mTypeCode) {
            Drawable image = ContextCompat.getDrawable(mContext, R.drawable.ic_ranking);
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            sb = new SpannableString(" ");
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sb;
    }

    /**
     * Returns the attached fragment for a position, or null if the pager has not instantiated it
     * yet or has already destroyed it.
     */
    public BaseFragment getFragment(int position) {
        return registeredFragments.get(position);
    }
}
