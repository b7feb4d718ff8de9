/*
 * Runs the league, ranking and offline screens through Robolectric, against the server BaseJobTest
 * starts before each test. Each test signs in, opens HomeActivity on a tab or starts a detail
 * activity directly. It then polls with waitFor, because lists fill asynchronously from the
 * controllers. Row and text lookups reuse helpers from TeamJobsTest. network() changes the
 * shadowed connectivity state and broadcasts it, and MatchJobsTest reuses it too. After every
 * test, the opened screens are closed through TeamJobsTest.closeAll.
 */
package com.quanozo.metproject;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanozo.metproject.entity.League;
import com.quanozo.metproject.ui.activity.HomeActivity;
import com.quanozo.metproject.ui.activity.LeaguesDetailActivity;
import com.quanozo.metproject.ui.fragment.LeagueFragment;
import com.quanozo.metproject.ui.fragment.LeaguesDetailRankFragment;
import com.quanozo.metproject.ui.fragment.LeaguesDetailRoundFragment;
import com.quanozo.metproject.ui.fragment.LeaguesDetailTeamFragment;
import com.quanozo.metproject.ui.fragment.RankFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;

import static com.quanozo.metproject.TeamJobsTest.page;
import static com.quanozo.metproject.TeamJobsTest.row;
import static com.quanozo.metproject.TeamJobsTest.start;
import static com.quanozo.metproject.TeamJobsTest.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leagues, rankings, and lists that wait for the network. */
public class LeagueJobsTest extends BaseJobTest {

    /**
     * League name expected in the server's data. Tests locate the league row by this exact text.
     */
    private static final String LEAGUE = "Giải Phủi Hà Nội Mùa Hè";

    @After
    public void closeScreens() {
        TeamJobsTest.closeAll();
    }

    @Test
    public void leaguesTabOpensTablesRoundsAndTeams() throws Exception {
        // Leagues tab -> LeaguesDetailActivity: ranks per table, matches per round, teams.
        HomeActivity home = home(HomeActivity.Tab.LEAGUE);
        RecyclerView leagues = page(home, LeagueFragment.class).getView().findViewById(R.id.list_league_id);
        // The league list loads asynchronously, so the test waits for the row before clicking it.
        waitFor(() -> row(leagues, R.id.leagues_name_id, LEAGUE) != null);
        row(leagues, R.id.leagues_name_id, LEAGUE).performClick();
        // The click only records an intent on the shadow activity. The test reads it back and
        // starts the detail activity from it.
        LeaguesDetailActivity detail = start(LeaguesDetailActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals(LEAGUE, ((TextView) detail.findViewById(R.id.league_name)).getText().toString());
        View ranks = page(detail, LeaguesDetailRankFragment.class).getView();
        RecyclerView table = ranks.findViewById(R.id.leagues_list_id);
        // The first table's team names are expected in exactly this order. The points on the next
        // line are checked in the same order.
        waitFor(() -> texts(table, R.id.item_leagues_name_id).equals(asList("FC Sấm Sét", "Hà Nội Xanh")));
        assertEquals(asList("17", "13"), texts(table, R.id.item_leagues_diem_id));
        // Choosing the second table reloads the same RecyclerView. The wait below proves the list
        // switched to that table's teams.
        select(ranks.findViewById(R.id.leagues_rank_spinner_id), 1, "Bảng B");
        waitFor(() -> texts(table, R.id.item_leagues_name_id).equals(asList("Sài Gòn Tiger", "Đà Nẵng Biển")));
        View rounds = page(detail, LeaguesDetailRoundFragment.class).getView();
        RecyclerView matches = rounds.findViewById(R.id.leagues_team_round_id);
        waitFor(() -> texts(matches, R.id.match_team_A_name_id).equals(asList("FC Sấm Sét", "Sài Gòn Tiger")));
        // Scores are read in the same row order as the team A names above.
        assertEquals(asList("3 - 0", "1 - 2"), texts(matches, R.id.match_time_score_id));
        select(rounds.findViewById(R.id.leagues_round_spinner_id), 1, "Vòng 2");
        // The second round is expected to hold a single match.
        waitFor(() -> texts(matches, R.id.match_team_B_name_id).equals(asList("Sài Gòn Tiger")));
        RecyclerView teams = page(detail, LeaguesDetailTeamFragment.class).getView().findViewById(R.id.leagues_team_list_id);
        // containsAll is used because the teams page's order is not asserted.
        waitFor(() -> texts(teams, R.id.team_name_id).containsAll(asList("FC Sấm Sét", "Hà Nội Xanh", "Sài Gòn Tiger", "Đà Nẵng Biển")));
    }

    @Test
    public void rankingTabShowsEachSeriesByPoints() throws Exception {
        // Ranking tab: the series spinner and each series' teams, best first.
        View rank = page(home(HomeActivity.Tab.RANKING), RankFragment.class).getView();
        RecyclerView list = rank.findViewById(R.id.ranking_list_id);
        waitFor(() -> texts(list, R.id.rank_name).equals(asList("FC Sấm Sét", "Hà Nội Xanh")));
        // Position 0 is selected by default, so the first series' label is expected before any
        // selection.
        assertEquals("Hạng Nhất", ((TextView) ((Spinner) rank.findViewById(R.id.rank_type)).getSelectedView()).getText().toString());
        select(rank.findViewById(R.id.rank_type), 1, "Hạng Nhì");
        // Waits until the second series has loaded, then checks the order of its first two teams.
        waitFor(() -> texts(list, R.id.rank_name).indexOf("Đà Nẵng Biển") == 1);
        assertEquals("Sài Gòn Tiger", texts(list, R.id.rank_name).get(0));
        List<String> points = texts(list, R.id.rank_points);
        // Each adjacent pair must be non-increasing. For example, 17 then 13 passes, and 13 then
        // 17 fails with the whole list in the message.
        for (int i = 1; i < points.size(); i++) {
            assertTrue(points.toString(), Float.parseFloat(points.get(i - 1)) >= Float.parseFloat(points.get(i)));
        }
    }

    @Test
    public void leaguesLoadWhenNetworkReturns() throws Exception {
        // Offline the leagues tab shows the no-network view; the network's return loads it.
        network(false);
        View leagues = page(home(HomeActivity.Tab.LEAGUE), LeagueFragment.class).getView();
        assertEquals(View.VISIBLE, leagues.findViewById(R.id.not_wifi_id).getVisibility());
        network(true);
        // network(true) broadcasts the change. The league row appearing proves the fragment
        // reloaded on reconnect.
        waitFor(() -> row(leagues.findViewById(R.id.list_league_id), R.id.leagues_name_id, LEAGUE) != null);
        assertEquals(View.GONE, leagues.findViewById(R.id.not_wifi_id).getVisibility());
    }

    @Test
    public void emptyRoundsPageRefreshesWhenPulled() throws Exception {
        // A league with no rounds shows the empty page, and pulling it down asks again.
        signIn("user1");
        // The league is built locally with id 99 and passed in the intent. The test expects its
        // rounds page to show the empty state.
        League league = new League();
        league.setId(99);
        league.setName("Giải Mới");
        LeaguesDetailActivity detail = start(LeaguesDetailActivity.class, new Intent().putExtra("leagues", league));
        SwipeRefreshLayout empty = page(detail, LeaguesDetailRoundFragment.class).getView().findViewById(R.id.empty_swipeContainer);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // SwipeRefreshLayout keeps its listener in the private field mListener. The test reads it
        // by reflection and calls onRefresh directly, because a pull gesture is not simulated.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, so the wait below proves the fragment itself turned the spinner
        // off after its reload.
        empty.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(empty)).onRefresh();
        waitFor(() -> !empty.isRefreshing());
    }

    private static HomeActivity home(HomeActivity.Tab tab) throws Exception {
        signIn("user1");
        HomeActivity home = start(HomeActivity.class, null);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(tab.mTypeCode);
        return home;
    }

    private static void select(Spinner spinner, int position, String text) {
        spinner.setSelection(position);
        // Idles the main looper so the spinner's selection callback runs before the selected view
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ((TextView) spinner.getSelectedView()).getText().toString());
    }

    static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a wifi NetworkInfo whose state and connected flag both follow the argument.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
        // Broadcasting connectivity change lets registered receivers react. Idling the looper
        // delivers it before returning.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
