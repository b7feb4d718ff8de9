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
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.helper.Constants;
import com.quanozo.metproject.ui.adapter.TeamAdapter;
import com.quanozo.metproject.ui.base.BaseActivity;
import com.quanozo.metproject.ui.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tim doi bong trong danh sach do tab Doi bong cua Home truyen sang (extra "team_list"), loc theo
 * ten moi khi noi dung tim kiem thay doi.
 */
public class TeamSearchActivity extends BaseActivity {

    private RecyclerView mTeamRv;
    private TeamAdapter mTeamAdapter;
    private Filter mFilter;
    private SearchView mSearchView;
    private List<Team> mListTeam;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListTeam = (List<Team>) getIntent().getSerializableExtra(Constants.KEY_TEAM_LIST);
        // Tab Doi bong co the chua tai xong danh sach.
        if (mListTeam == null) {
            mListTeam = new ArrayList<>();
        }
        setContentView(R.layout.team_search_lay);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTeamRv = (RecyclerView) findViewById(R.id.team_search_list_id);
        mTeamRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mTeamAdapter = new TeamAdapter();
        mTeamAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                startTeamDetail((Team) item);
            }
        });
        mTeamRv.setAdapter(mTeamAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loc lai theo noi dung dang tim khi quay lai; truoc khi co menu thi hien ca danh sach.
        getFilter().filter(mSearchView != null ? mSearchView.getQuery() : "");
    }

    private void startTeamDetail(Team team) {
        Intent i = new Intent(this, TeamDetailActivity.class);
        i.putExtra(Constants.KEY_TEAM, team);
        startActivity(i);
    }

    private void updateUi(List<Team> list) {
        mTeamAdapter.setItems(list);
        mTeamAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Thu o tim kiem lai thi dong man hinh.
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
        mSearchView.setQueryHint(getString(R.string.team_search_hint));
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

        // Mo san o tim kiem de go ngay.
        searchItem.expandActionView();
        mSearchView.requestFocus();
        return super.onCreateOptionsMenu(menu);
    }

    private Filter getFilter() {
        if (mFilter == null) {
            mFilter = new TeamFilter();
        }
        return mFilter;
    }

    private class TeamFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<Team> list;
            // Chuoi rong hoac chi co khoang trang: hien ca danh sach.
            if (charSequence.toString().trim().length() > 0) {
                list = new ArrayList<>();
                String searchText = charSequence.toString().trim().toLowerCase();
                // Khong phan biet hoa thuong, ten doi chua chuoi tim kiem.
                for (Team team : mListTeam) {
                    if (team.getName() != null && team.getName().toLowerCase().contains(searchText)) {
                        list.add(team);
                    }
                }
            } else {
                list = mListTeam;
            }

            FilterResults results = new FilterResults();
            results.values = list;
            results.count = list.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            updateUi((List<Team>) filterResults.values);
        }
    }
}
