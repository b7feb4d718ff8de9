/*
 * Lets the user search a list of matches handed over by the launching screen, narrowing the list
 * as they type. onCreate reads the list from the intent and sets up a RecyclerView whose
 * MatchAdapter rows get sticky headers drawn from MatchHeaderAdapter. onCreateOptionsMenu expands
 * the search view at once and passes every query change to a lazily built MatchFilter. The filter
 * compares the trimmed, lower-cased query with team names and hands the result to updateUi, which
 * puts the same list into both adapters. Collapsing the search view closes the screen, and tapping
 * a row opens MatchDetailActivity.
 */
package com.quanozo.metproject.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Filter;

import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.ui.adapter.MatchAdapter;
import com.quanozo.metproject.ui.adapter.MatchHeaderAdapter;
import com.quanozo.metproject.ui.base.BaseActivity;
import com.quanozo.metproject.ui.lib.stickheader.StickyHeadersBuilder;
import com.quanozo.metproject.ui.lib.stickheader.StickyHeadersItemDecoration;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MatchSearchActivity extends BaseActivity {

    private RecyclerView mMatchRv;
    private MatchAdapter mMatchAdapter;
    private MatchHeaderAdapter mMatchHeaderAdapter;
    private Filter mFilter;
    private SearchView mSearchView;
    private List<Match> mListMatch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The match list arrives as a Serializable extra under the "team_list" key and is the
        // source list that MatchFilter scans on every query.
        mListMatch = (List<Match>) getIntent().getSerializableExtra("team_list");
        setContentView(R.layout.activity_match_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mMatchRv = findViewById(R.id.match_list);
        mMatchRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mMatchAdapter = new MatchAdapter();
        mMatchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                Match match = (Match)item;
                startMatchDetail(match);
            }
        });
        mMatchHeaderAdapter = new MatchHeaderAdapter();
        // The decoration takes row positions from mMatchAdapter and header views from
        // mMatchHeaderAdapter, so both must hold the same list; updateUi keeps them in step.
        StickyHeadersItemDecoration iItemDecoration = new StickyHeadersBuilder()
                .setAdapter(mMatchAdapter)
                .setRecyclerView(mMatchRv)
                .setStickyHeadersAdapter(mMatchHeaderAdapter, false)
                .build();

        mMatchRv.setAdapter(mMatchAdapter);
        mMatchRv.addItemDecoration(iItemDecoration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the current query on resume. On first resume the menu may not exist yet, so
        // mSearchView is null and an empty query is filtered, which makes MatchFilter return the
        // whole list.
        getFilter().filter(mSearchView != null ? mSearchView.getQuery() : "");
    }

    private void startMatchDetail(Match match) {
        Intent i = new Intent(this, MatchDetailActivity.class);
        // Both the id and the whole Match are passed, so the detail screen gets the tapped match
        // without looking it up.
        i.putExtra("match_id", match.getId());
        i.putExtra("match", match);
        startActivity(i);
    }

    /**
     * Both adapters get the same list. Only mMatchAdapter is notified, because it is the adapter
     * attached to the RecyclerView.
     */
    private void updateUi(List<Match> list) {
        mMatchHeaderAdapter.setItems(list);
        mMatchAdapter.setItems(list);
        mMatchAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Expanding is allowed by returning true. Collapsing the search view finishes the
        // activity, so this screen lives only while the search is open.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                finish();
                return false;
            }
        });
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setQueryHint("T\u00ecm ki\u1ebfm");
        // Submit is consumed and does nothing, because filtering already runs on each text change.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                getFilter().filter(newText);
                return false;
            }
        });

        // Expands and focuses the search view right away so the screen opens ready for typing. The
        // expand listener above returns true, so the expansion goes ahead.
        searchItem.expandActionView();
        mSearchView.requestFocus();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds one MatchFilter on first use and reuses it. Each Filter.filter call cancels earlier
     * requests that have not run yet, so rapid typing only delivers the latest query.
     */
    private Filter getFilter() {
        if (mFilter == null) {
            mFilter = new MatchSearchActivity.MatchFilter();
        }
        return mFilter;
    }

    private class MatchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<Match> list;
            if (charSequence.toString().trim().length() > 0) {
                list = new ArrayList<>();
                String searchText = charSequence.toString().trim().toLowerCase();
                // Example: the query " Red " becomes "red" and keeps a match whose challenge team
                // is "Red Lions" or whose join team is "FC Red". A match with no join team is
                // checked only against its challenge team, and a match is added at most once
                // because of the else-if.
                for (Match match : mListMatch) {
                    if (match.getChallengeTeam().getName().toLowerCase().contains(searchText)) {
                        list.add(match);
                    } else if (match.getJoinTeam() != null && match.getJoinTeam().getName().toLowerCase().contains(searchText)) {
                        list.add(match);
                    }
                }
            } else {
                list = mListMatch;
            }

            FilterResults results = new FilterResults();
            results.values = list;
            results.count = list.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Casts the list stored in performFiltering back and redraws both adapters with it.
            List<Match> list = (List<Match>) filterResults.values;
            updateUi(list);
        }
    }
}
