/*
 * Drives the match screens, their search, detail, creation and notifications, and incoming push
 * messages through Robolectric. Setup goes through the controllers, NotificationCenter events and
 * direct ApiInterface calls: sign-ins, new team leads made by newLead, and extra matches.
 * Activities are then built from recorded intents. Lists fill asynchronously, so every check polls
 * with waitFor. row forces a RecyclerView layout so a given position has a view holder, and
 * rowWith and find then search rows for exact text.
 */
package com.quanozo.metproject;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quanozo.metproject.api.ApiClient;
import com.quanozo.metproject.api.ApiInterface;
import com.quanozo.metproject.controller.MatchController;
import com.quanozo.metproject.controller.TeamController;
import com.quanozo.metproject.controller.UserController;
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.entity.enums.UserRole;
import com.quanozo.metproject.gcm.FCMMessageHandler;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.activity.HomeActivity;
import com.quanozo.metproject.ui.activity.MatchAddMatchActivity;
import com.quanozo.metproject.ui.activity.MatchDetailActivity;
import com.quanozo.metproject.ui.activity.MatchSearchActivity;
import com.quanozo.metproject.ui.activity.MatchWaitingAllActivity;
import com.quanozo.metproject.ui.activity.NotificationActivity;
import com.quanozo.metproject.ui.activity.NotificationAdminDialogActivity;
import com.quanozo.metproject.ui.fragment.MatchFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Matches, their search, detail and creation, notifications and pushes. */
public class MatchJobsTest extends BaseJobTest {

    @Test // Waiting matches on top, the others below latest first, each match once, pull to refresh, see all.
    public void matchesTabShowsWaitingAndDatedMatchesRefreshesAndSeesAll() throws Exception {
        // A fresh lead gets its own team, so its waiting match can be found by team name below.
        newLead();
        String team = SaveData.getInstance().getTeamName();
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        // Call.execute runs the request synchronously, so the match exists before HomeActivity
        // loads.
        api.addTeamMatch(SaveData.getInstance().getTeamId(), "12/01/2030", "18:00", "Sân Mới").execute();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MatchFragment fragment = matchFragment(home);
        RecyclerView rv = fragment.getView().findViewById(R.id.match_list);
        // Position 0 is the header holding the waiting-match pager, so more than one item means
        // dated matches are listed too.
        waitFor(() -> rv.getAdapter().getItemCount() > 1);
        View header = row(rv, 0);
        ViewPager pager = header.findViewById(R.id.match_waiting_viewpager_id);
        assertTrue(pager.getAdapter().getCount() > 0);
        // Waiting matches show the literal "???" in place of the missing opponent's name.
        assertNotNull(find(pager, "???"));
        assertTrue(rv.findViewHolderForAdapterPosition(1).itemView.getTop() > header.getBottom());
        List<Match> shown = fragment.getListMatchAll();
        // getListMatchAll holds waiting and dated matches, while the adapter holds the header plus
        // dated ones. For example, 3 waiting and 5 dated give 8 - (6 - 1) = 3, the index of the
        // first dated match.
        int firstBelow = shown.size() - (rv.getAdapter().getItemCount() - 1);
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < shown.size(); i++) {
            assertTrue(ids.add(shown.get(i).getId()));
            // Every id must be unique across the list. From the second dated match on, each must
            // not be later than the one before it. The condition i <= firstBelow exempts waiting
            // matches and the first dated one.
            assertTrue(i <= firstBelow || !shown.get(i).getDateTime().after(shown.get(i - 1).getDateTime()));
        }
        int count = fragment.getListMatchAllSize();
        api.addTeamMatch(SaveData.getInstance().getTeamId(), "12/02/2030", "18:00", "Sân Mới").execute();
        // A second match is added through the API, then onRefresh is called directly. The list
        // must grow by exactly one.
        fragment.onRefresh();
        waitFor(() -> fragment.getListMatchAllSize() == count + 1);
        row(rv, 0).findViewById(R.id.see_all_id).performClick();
        MatchWaitingAllActivity all = Robolectric.buildActivity(MatchWaitingAllActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = all.findViewById(R.id.common_list_recycleview_id);
        // The see-all list must hold at least as many matches as the header pager showed.
        waitFor(() -> list.getAdapter().getItemCount() >= pager.getAdapter().getCount());
        assertNotNull(rowWith(list, team));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertEquals("???", ((TextView) row(list, i).findViewById(R.id.match_team_B_name_id)).getText().toString());
        }
    }

    @Test // Home's search lists the matches and a team name filters them.
    public void searchFiltersMatchesByTeamName() throws Exception {
        signIn("member1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until the home list has loaded before opening search, so search starts from a
        // populated state.
        waitFor(() -> matchFragment(home).getListMatchAllSize() > 0);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        MatchSearchActivity search = Robolectric.buildActivity(MatchSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = search.findViewById(R.id.match_list);
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        // Also waits for the search item to appear in the toolbar menu before using its action
        // view.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && toolbar.getMenu().findItem(R.id.action_search) != null);
        int all = list.getAdapter().getItemCount();
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("tiger", false);
        // The filtered list must be non-empty and strictly smaller than the unfiltered one. Each
        // remaining row must contain the full team name.
        waitFor(() -> list.getAdapter().getItemCount() < all && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertNotNull(find(row(list, i), "Sài Gòn Tiger"));
        }
    }

    @Test // The finished match 5 shows its score, events with the red card, and comments.
    public void finishedMatchShowsScoreEventsAndComments() throws Exception {
        signIn("member1");
        MatchDetailActivity detail = detail(5);
        assertEquals("2 - 1", ((TextView) detail.findViewById(R.id.match_tyso_id)).getText().toString());
        RecyclerView events = detail.findViewById(R.id.match_movement_list_id);
        // Finished match 5 is expected to list exactly five events.
        assertEquals(5, events.getAdapter().getItemCount());
        ImageView card = rowWith(events, "Trần Minh Bảo").findViewById(R.id.icon);
        // getCreatedFromResId shows which drawable resource the icon was loaded from, here the
        // red-card one.
        assertEquals(R.drawable.ic_movement_red_card, shadowOf(card.getDrawable()).getCreatedFromResId());
        assertNotNull(rowWith(detail.findViewById(R.id.match_comment_id), "Trận hay quá anh em ơi!"));
    }

    @Test // A detail that loads while paused shows on return; one opened by id loads when the network returns.
    public void detailShowsWhatLoadedWhilePausedAndLoadsOnReconnect() throws Exception {
        signIn("member1");
        // org.json accepts unquoted keys and single-quoted values. This stale copy shows a 0 - 0
        // score until the real detail arrives.
        Match stale = MatchController.parseMatchJson(new JSONObject("{id:5,score_A:0,score_B:0,date:'01/06/2026',hour:'18:00'}"));
        // The hold blocks the controller's queue, so the detail request started on create cannot
        // answer until the activity is paused.
        CountDownLatch hold = hold(MatchController.getInstance());
        ActivityController<MatchDetailActivity> paused = Robolectric.buildActivity(MatchDetailActivity.class,
                new Intent().putExtra("match_id", 5L).putExtra("match", stale)).create().start().resume().pause();
        // Releases the queue and waits for the loadMatchDetail event while the activity is still
        // paused.
        await(NotificationCenter.loadMatchDetail, hold::countDown);
        shadowOf(Looper.getMainLooper()).idle();
        // After resuming, the loaded score 2 - 1 must replace the stale 0 - 0.
        assertEquals("2 - 1", ((TextView) paused.resume().get().findViewById(R.id.match_tyso_id)).getText().toString());
        // This activity gets only an id and no match object. Its request is held until after the
        // network broadcast, then released.
        CountDownLatch held = hold(MatchController.getInstance());
        MatchDetailActivity byId = Robolectric.buildActivity(MatchDetailActivity.class, new Intent().putExtra("match_id", 5L)).create().start().resume().get();
        LeagueJobsTest.network(true);
        held.countDown();
        waitFor(() -> "2 - 1".equals(((TextView) byId.findViewById(R.id.match_tyso_id)).getText().toString()));
    }

    @Test // A lead joins a waiting match and comments; the challenger's lead accepts the team.
    public void leadJoinsAndCommentsThenChallengerAccepts() throws Exception {
        String challenger = newLead();
        long challengerTeam = SaveData.getInstance().getTeamId();
        // addMatch's event passes the created Match at argument index 1.
        Object[] added = await(NotificationCenter.addMatch,
                () -> MatchController.getInstance().addMatch(new GregorianCalendar(2030, 11, 1).getTime(), "18:00", "Sân Chờ"));
        long matchId = ((Match) added[1]).getId();
        // A second lead becomes the signed-in user and joins the challenger's match.
        newLead();
        String team = SaveData.getInstance().getTeamName();
        MatchDetailActivity detail = detail(matchId);
        TextView join = detail.findViewById(R.id.match_join_button_id);
        join.performClick();
        // The join button's text changing to the joined string marks the join as done.
        waitFor(() -> detail.getString(R.string.joined).equals(join.getText().toString()));
        ((EditText) detail.findViewById(R.id.comment_input)).setText("Hẹn gặp trên sân");
        detail.findViewById(R.id.match_button_send_id).performClick();
        waitFor(() -> rowWith(detail.findViewById(R.id.match_comment_id), "Hẹn gặp trên sân") != null);
        // Signs back in as the challenger and waits until SaveData holds its team before reopening
        // the match.
        UserController.getInstance().login(challenger, "123456");
        waitFor(() -> SaveData.getInstance().getTeamId() == challengerTeam);
        MatchDetailActivity own = detail(matchId);
        assertNotNull(rowWith(own.findViewById(R.id.match_comment_id), "Hẹn gặp trên sân"));
        // Clicking the joining team's row opens a dialog. Its accept button is searched for in the
        // window's whole view tree.
        rowWith(own.findViewById(R.id.match_join_tem_list_id), team).performClick();
        View decor = own.getWindow().getDecorView();
        waitFor(() -> find(decor, own.getString(R.string.accept)) != null);
        find(decor, own.getString(R.string.accept)).performClick();
        // Accepting sets that team as the match's team B.
        waitFor(() -> team.equals(((TextView) own.findViewById(R.id.match_name_B_lay_id)).getText().toString()));
    }

    @Test // Home's button opens the form; an empty date is refused, a filled form adds the match.
    public void leadAddsMatchFromHome() throws Exception {
        newLead();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View fab = home.findViewById(R.id.fab_id);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        MatchAddMatchActivity add = Robolectric.buildActivity(MatchAddMatchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Submitting the empty form must show a dialog with the date error message.
        add.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(add.getString(R.string.add_match_date_error), dialogMessage());
        add.findViewById(R.id.date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 11 appears as 12 in the dd/MM/yyyy check at the
        // end.
        date.updateDate(2030, 11, 31);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((TextView) add.findViewById(R.id.date)).length() > 0);
        add.findViewById(R.id.time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(12, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A place name made unique with nanoTime lets the match be picked out of the full list
        // afterwards.
        String place = "Sân " + System.nanoTime();
        ((TextView) add.findViewById(R.id.address)).setText(place);
        add.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // The form finishing, with the success toast, marks the match as added.
        waitFor(add::isFinishing);
        assertEquals(add.getString(R.string.add_match_success), ShadowToast.getTextOfLatestToast());
        Match found = null;
        // Keeps the last listed match whose stadium name equals the unique place.
        for (Match m : (List<Match>) await(NotificationCenter.loadListMatch, () -> MatchController.getInstance().loadListMatch())[0]) {
            found = m.getStadium() != null && place.equals(m.getStadium().getName()) ? m : found;
        }
        assertEquals(SaveData.getInstance().getTeamId(), found.getChallengeTeam().getId());
        assertEquals("31/12/2030 12:30", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(found.getDateTime()));
    }

    @Test // The bell lists the notifications; a match one opens the match, an admin one its text.
    public void bellListsNotificationsOpeningMatchOrAdminText() throws Exception {
        signIn("lead1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_notification));
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = notifications.findViewById(R.id.notification_list_lay_id);
        // At least three notifications are expected before rows are clicked.
        waitFor(() -> list.getAdapter().getItemCount() >= 3);
        rowWith(list, "Đội Sài Gòn Tiger muốn tham gia trận đấu của bạn").performClick();
        Intent match = shadowOf(notifications).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), match.getComponent().getClassName());
        // The match notification must open MatchDetailActivity for match 1.
        assertEquals(1L, match.getLongExtra("match_id", 0));
        rowWith(list, "Hệ thống bảo trì lúc 23h tối nay").performClick();
        // The admin notification opens a dialog activity that shows the notification text.
        NotificationAdminDialogActivity admin = Robolectric.buildActivity(NotificationAdminDialogActivity.class, shadowOf(notifications).getNextStartedActivity()).setup().get();
        assertEquals("Hệ thống bảo trì lúc 23h tối nay", ((TextView) admin.findViewById(R.id.noti_admin_content_id)).getText().toString());
    }

    @Test // A push posts a notification opening the match (id > 0) or the admin dialog (no id).
    public void pushMessagePostsNotificationOpeningMatchOrAdminDialog() {
        FCMMessageHandler handler = Robolectric.buildService(FCMMessageHandler.class).create().get();
        // The notification id is taken from noti_id, as getNotification(71) below shows. The id
        // key carries the match id.
        handler.onMessageReceived(push("id", "5", "noti_id", "71", "title", "Trận đấu sắp bắt đầu"));
        // A push without an id key must open the admin dialog instead of a match.
        handler.onMessageReceived(push("noti_id", "72", "title", "Bảo trì hệ thống"));
        NotificationManager manager = (NotificationManager) handler.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification matchNotification = shadowOf(manager).getNotification(71);
        assertEquals("Trận đấu sắp bắt đầu", matchNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent.
        Intent match = shadowOf(matchNotification.contentIntent).getSavedIntent();
        assertEquals(MatchDetailActivity.class.getName(), match.getComponent().getClassName());
        assertEquals(5L, match.getLongExtra("match_id", 0));
        Intent admin = shadowOf(shadowOf(manager).getNotification(72).contentIntent).getSavedIntent();
        NotificationAdminDialogActivity dialog = Robolectric.buildActivity(NotificationAdminDialogActivity.class, admin).setup().get();
        assertEquals("Bảo trì hệ thống", ((TextView) dialog.findViewById(R.id.noti_admin_content_id)).getText().toString());
    }

    /**
     * Signs up a user with a unique name, creates a team for it, and waits until SaveData shows
     * that team and the TEAM_LEAD role. Returns the user name so a test can sign in as this lead
     * again.
     */
    private static String newLead() throws Exception {
        SaveData.getInstance().setIsRegister(false);
        String name = signUpNewUser();
        waitFor(() -> name.equals(SaveData.getInstance().getUserName()));
        Team team = new Team();
        team.setName("Đội " + name);
        team.setPhoneNumber("0900000000");
        team.setAddress("Hà Nội");
        await(NotificationCenter.syncProfile, () -> TeamController.getInstance().addTeam(team));
        waitFor(() -> team.getName().equals(SaveData.getInstance().getTeamName()) && SaveData.getInstance().getRole() == UserRole.TEAM_LEAD);
        return name;
    }

    /**
     * Unlike BaseJobTest's awaitSuccess, this removes its observer once the event arrives and
     * returns the raw arguments without checking success.
     */
    private static Object[] await(int id, Runnable call) throws Exception {
        Object[][] got = new Object[1][];
        NotificationCenter.NotificationCenterDelegate delegate = (i, args) -> got[0] = args;
        center().addObserver(delegate, id);
        call.run();
        waitFor(() -> got[0] != null);
        center().removeObserver(delegate, id);
        return got[0];
    }

    private static MatchDetailActivity detail(long id) throws Exception {
        // Waits until both the main content and the events/comments section are visible, which
        // shows the detail has loaded.
        MatchDetailActivity a = Robolectric.buildActivity(MatchDetailActivity.class, new Intent().putExtra("match_id", id)).setup().get();
        waitFor(() -> a.findViewById(R.id.content).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.movement_comment_content_lay).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Returns null when HomeActivity has no MatchFragment attached.
     */
    private static MatchFragment matchFragment(HomeActivity home) {
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MatchFragment) {
                return (MatchFragment) f;
            }
        }
        return null;
    }

    /**
     * Reads arguments as key-value pairs. An odd count throws on the missing last value.
     */
    private static RemoteMessage push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage("server", data);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolls first, then forces a measure and layout at a fixed 480×2000 size, so the holder
        // for the requested position exists before it is looked up.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Scans rows in order and returns the first one containing a TextView with exactly this text,
     * or null.
     */
    private static View rowWith(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string. Partial matches
     * do not count.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
