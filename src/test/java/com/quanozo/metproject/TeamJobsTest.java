/*
 * End-to-end team scenarios under Robolectric. Each test signs in or signs up through BaseJobTest,
 * builds its activities through start() so that closeAll() can destroy them afterwards, and waits
 * for UI changes or NotificationCenter posts with waitFor and await. Fragments inside view pagers
 * are reached with page(). RecyclerViews are forced into a 480x3000 layout by rows(), so row() and
 * texts() can match rows by the text of a child view. Robolectric only records started intents, so
 * each next screen is read from the recorded intent and launched by hand.
 */
package com.quanozo.metproject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.quanozo.metproject.controller.TeamController;
import com.quanozo.metproject.controller.UserController;
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.entity.enums.UserRole;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.activity.HomeActivity;
import com.quanozo.metproject.ui.activity.ImageViewActivity;
import com.quanozo.metproject.ui.activity.StatusDetailActivity;
import com.quanozo.metproject.ui.activity.StatusPhotoActivity;
import com.quanozo.metproject.ui.activity.TeamDetailActivity;
import com.quanozo.metproject.ui.activity.TeamSearchActivity;
import com.quanozo.metproject.ui.activity.TeamUpdateActivity;
import com.quanozo.metproject.ui.fragment.TeamDetailInfoFragment;
import com.quanozo.metproject.ui.fragment.TeamDetailMemberFragment;
import com.quanozo.metproject.ui.fragment.TeamDetailRankFragment;
import com.quanozo.metproject.ui.fragment.TeamFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teams, their feed and statuses. */
public class TeamJobsTest extends BaseJobTest {

    /**
     * Every controller built by start(). It is static, so it outlives a test instance, and only
     * closeAll() empties it.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The account signUpNewUser returned inside newTeam, that is, the creator of the most recent
     * team. userAsksToJoinAndLeadAccepts signs back in with it.
     */
    private String lead;

    @Test
    public void teamsTabCallsTextsAndSearches() throws Exception {
        // Home's teams tab lists teams, calls and texts one, and searches them.
        signIn("lead1");
        HomeActivity home = start(HomeActivity.class, null);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(HomeActivity.Tab.TEAM.mTypeCode);
        // page() drains the looper first, so the fragment for the tab just selected has been
        // created before its view is read.
        RecyclerView list = page(home, TeamFragment.class).getView().findViewById(R.id.team_list_id);
        // The list fills asynchronously, and row() returns null until the row is bound, hence the
        // wait before taking it.
        waitFor(() -> row(list, R.id.team_name_id, "FC Sấm Sét") != null);
        View team = row(list, R.id.team_name_id, "FC Sấm Sét");
        team.findViewById(R.id.team_ic_call_id).performClick();
        // ACTION_DIAL with a tel: URI opens the dialer with the team's number filled in; it does
        // not place the call.
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0241000001", call.getDataString());
        team.findViewById(R.id.team_ic_message_id).performClick();
        assertEquals("sms:0241000001", shadowOf(home).getNextStartedActivity().getDataString());
        // Calls the options handler directly, with a RoboMenuItem that carries only the
        // action_search id.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Intent searchIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(TeamSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        TeamSearchActivity search = start(TeamSearchActivity.class, searchIntent);
        RecyclerView found = search.findViewById(R.id.team_search_list_id);
        // Waits for at least four teams, so the filter below starts from a loaded list that it
        // then has to narrow to exactly one.
        waitFor(() -> found.getAdapter().getItemCount() >= 4);
        // With submit false, the list is expected to filter as the text changes. The lowercase
        // query matching 'FC Sấm Sét' shows that the filter ignores case.
        find(search.findViewById(R.id.toolbar), SearchView.class).setQuery("sấm sét", false);
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        assertEquals("[FC Sấm Sét]", texts(found, R.id.team_name_id).toString());
    }

    @Test
    public void userAsksToJoinAndLeadAccepts() throws Exception {
        // Team detail's three pages; a user without a team asks to join, the lead accepts.
        Team team = newTeam();
        // Clears the lead's session, so the next account is created fresh and has no team.
        signOut();
        String joiner = signUpNewUser();
        // The asker has no team, so the join button is expected to appear. It only becomes visible
        // after the screen has loaded, hence the wait.
        TeamDetailActivity asker = open(team);
        assertEquals(team.getName(), ((TextView) asker.findViewById(R.id.team_detail_name_id)).getText().toString());
        assertEquals(3, ((ViewPager) asker.findViewById(R.id.team_detail_viewpager)).getAdapter().getCount());
        Button join = asker.findViewById(R.id.team_detail_join_id);
        waitFor(() -> join.getVisibility() == View.VISIBLE);
        assertEquals("Xin vào đội", join.getText().toString());
        join.performClick();
        // Once the request is sent, the button's text changes and it is disabled, so no second
        // request can be sent from it.
        waitFor(() -> "Đã gửi yêu cầu".equals(join.getText().toString()));
        assertFalse(join.isEnabled());

        // Destroys the asker's screens and empties opened before the session is switched to the
        // lead.
        closeAll();
        signOut();
        signIn(lead);
        TeamDetailActivity detail = open(team);
        RecyclerView ranks = page(detail, TeamDetailRankFragment.class).getView().findViewById(R.id.ranking_list_id);
        waitFor(() -> row(ranks, R.id.rank_name, team.getName()) != null);
        ((ViewPager) detail.findViewById(R.id.team_detail_viewpager)).setCurrentItem(1);
        // Selecting page 1 and letting page() idle the looper gives the member fragment its view
        // before its list is read.
        RecyclerView members = page(detail, TeamDetailMemberFragment.class).getView().findViewById(R.id.team_member_list_id);
        waitFor(() -> row(members, R.id.member_name_id, joiner) != null);
        // Accepts the joiner's pending request from their row on the lead's member list.
        row(members, R.id.member_name_id, joiner).findViewById(R.id.accept).performClick();
        // After acceptance, the list is expected to hold both the lead and the joiner, and the
        // joiner's row no longer shows its member_join control.
        waitFor(() -> texts(members, R.id.member_name_id).contains(lead));
        assertTrue(texts(members, R.id.member_name_id).contains(joiner));
        assertEquals(View.GONE, row(members, R.id.member_name_id, joiner).findViewById(R.id.member_join).getVisibility());
    }

    @Test
    public void leadPostsTeamOnlyStatusAndLikesIt() throws Exception {
        // The lead posts a team-only text status on the info page; a like raises the count.
        Team team = newTeam();
        // The info page holds both the status composer and the team's feed.
        TeamDetailInfoFragment info = page(open(team), TeamDetailInfoFragment.class);
        ((EditText) info.getView().findViewById(R.id.status_input)).setText("Tối nay tập lúc 19h");
        ((Spinner) info.getView().findViewById(R.id.post_type)).setSelection(1);
        // Spinner position 1 is the team-only audience, whose label is checked on the posted row
        // below. With text in the input, send posts directly; compare leadPostsStatusWithPhoto,
        // where an empty input opens the photo screen instead.
        info.getView().findViewById(R.id.status_send).performClick();
        RecyclerView feed = info.getView().findViewById(R.id.list_comment);
        waitFor(() -> row(feed, R.id.item_text_content_id, "Tối nay tập lúc 19h") != null);
        View status = row(feed, R.id.item_text_content_id, "Tối nay tập lúc 19h");
        assertEquals("Chỉ trong đội", ((TextView) status.findViewById(R.id.post_type)).getText().toString());
        // A fresh status starts at 0 likes, so one click should make it 1.
        assertEquals("0", ((TextView) status.findViewById(R.id.item_total_like_id)).getText().toString());
        status.findViewById(R.id.item_comment_like_id).performClick();
        // The row is looked up again inside the wait, because the list may rebind and replace the
        // view taken before the click.
        waitFor(() -> "1".equals(((TextView) row(feed, R.id.item_text_content_id, "Tối nay tập lúc 19h")
                .findViewById(R.id.item_total_like_id)).getText().toString()));
    }

    @Test
    public void leadPostsStatusWithPhoto() throws Exception {
        // StatusPhotoActivity uploads a picked photo and posts it; the team's feed shows it.
        Team team = newTeam();
        TeamDetailActivity detail = open(team);
        TeamDetailInfoFragment info = page(detail, TeamDetailInfoFragment.class);
        // With the input empty, send opens StatusPhotoActivity instead of posting.
        info.getView().findViewById(R.id.status_send).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(StatusPhotoActivity.class.getName(), next.getComponent().getClassName());
        StatusPhotoActivity photo = start(StatusPhotoActivity.class, next);
        photo.findViewById(R.id.status_photo_add_id).performClick();
        // The add button starts a GET_CONTENT picker for a result, and the test answers that
        // request itself below.
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A 40x30 PNG is written with ImageIO into the app's files directory, and its file URI is
        // returned as the picked data, in the shape a picker result takes.
        File png = new File(photo.getFilesDir(), "pick.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        RecyclerView photos = photo.findViewById(R.id.status_photo_list_id);
        waitFor(() -> photos.getAdapter().getItemCount() == 1);
        // The thumbnail is expected to end up as a TransitionDrawable whose second layer is a
        // GlideBitmapDrawable, which shows that Glide decoded the picked file.
        waitFor(() -> ((ImageView) rows(photos).get(0)).getDrawable() instanceof TransitionDrawable);
        TransitionDrawable picked = (TransitionDrawable) ((ImageView) rows(photos).get(0)).getDrawable();
        assertTrue(picked.getDrawable(1).getCurrent() instanceof GlideBitmapDrawable);
        ((EditText) photo.findViewById(R.id.status_photo_content_id)).setText("Ảnh buổi tập");
        // Done uploads the photo and posts the status. The screen's finishing is the signal waited
        // for before the feed is checked.
        photo.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        waitFor(photo::isFinishing);
        // The info fragment from before the photo screen is reused, and its feed is expected to
        // show the new status without the detail being reopened.
        RecyclerView feed = info.getView().findViewById(R.id.list_comment);
        waitFor(() -> row(feed, R.id.item_text_content_id, "Ảnh buổi tập") != null);
        RecyclerView shown = row(feed, R.id.item_text_content_id, "Ảnh buổi tập").findViewById(R.id.photos);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(1, shown.getAdapter().getItemCount());
        // The intent is read from the detail activity, because that is where the tap on the feed
        // photo's row records ImageViewActivity's start.
        rows(shown).get(0).performClick();
        ImageView image = start(ImageViewActivity.class, shadowOf(detail).getNextStartedActivity()).findViewById(R.id.image_view_photo_id);
        // The image loads asynchronously, and the test only requires that some drawable gets set.
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void statusDetailCommentsLikesAndOpensPhoto() throws Exception {
        // A status from the feed opens its detail: comments, a new comment, a like, a photo.
        signUpNewUser();
        // Team 1 is built by hand with just an id and a name. The detail screen is expected to
        // load the rest, including a feed that already holds the status used below.
        Team team = new Team();
        team.setId(1);
        team.setName("FC Sấm Sét");
        TeamDetailActivity detail = open(team);
        RecyclerView feed = page(detail, TeamDetailInfoFragment.class).getView().findViewById(R.id.list_comment);
        String text = "Chúc mừng chiến thắng 2-1 trước Sài Gòn Tiger!";
        waitFor(() -> row(feed, R.id.item_text_content_id, text) != null);
        row(feed, R.id.item_text_content_id, text).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        StatusDetailActivity status = start(StatusDetailActivity.class, next);
        RecyclerView comments = status.findViewById(R.id.status_comment_list);
        // The status is expected to arrive with an existing comment before a new one is added.
        waitFor(() -> row(comments, R.id.comment_content_id, "Quá đỉnh!") != null);
        ((EditText) status.findViewById(R.id.status_comment_input_id)).setText("Đá hay lắm!");
        status.findViewById(R.id.status_send_button_id).performClick();
        waitFor(() -> row(comments, R.id.comment_content_id, "Đá hay lắm!") != null);
        TextView likes = status.findViewById(R.id.item_total_like_id);
        // The count is read first because the status may already have likes, so the expectation is
        // relative: exactly one more.
        int before = Integer.parseInt(likes.getText().toString());
        status.findViewById(R.id.item_comment_like_id).performClick();
        waitFor(() -> likes.getText().toString().equals(String.valueOf(before + 1)));
        // The status's first photo opens ImageViewActivity. The full image path travels in the
        // PATH_IMAGE extra and ends in media/s1.jpg.
        rows(status.findViewById(R.id.photos)).get(0).performClick();
        Intent image = shadowOf(status).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("PATH_IMAGE").endsWith("media/s1.jpg"));
    }

    @Test
    public void drawerCreatesTeam() throws Exception {
        // Drawer -> TeamUpdateActivity; an empty name is refused, a named team is created.
        signUpNewUser();
        HomeActivity home = start(HomeActivity.class, null);
        // The drawer's team entry opens TeamUpdateActivity for a freshly signed-up user who has no
        // team.
        home.findViewById(R.id.sliding_team_id).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TeamUpdateActivity.class.getName(), next.getComponent().getClassName());
        TeamUpdateActivity update = start(TeamUpdateActivity.class, next);
        // Done with an empty name shows an alert instead of saving, and the latest dialog holds
        // that alert's message.
        update.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Vui lòng nhập tên đội.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // nanoTime makes the name unique, so the contains() check below cannot pass on a team left
        // behind by an earlier run.
        String name = "Đội " + System.nanoTime();
        ((EditText) update.findViewById(R.id.team_update_name_id)).setText(name);
        ((EditText) update.findViewById(R.id.team_update_phone_id)).setText("0909000111");
        update.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // On success, the screen finishes and starts TeamDetailActivity with the created Team in
        // the 'team' extra.
        waitFor(update::isFinishing);
        Intent created = shadowOf(update).getNextStartedActivity();
        assertEquals(TeamDetailActivity.class.getName(), created.getComponent().getClassName());
        assertEquals(name, ((Team) created.getSerializableExtra("team")).getName());
        List<String> names = new ArrayList<>();
        // Reloads the team list through the controller and reads it from the first argument of the
        // loadListTeam post. The new name must be in it.
        for (Team t : (List<Team>) await(NotificationCenter.loadListTeam, () -> TeamController.getInstance().loadListTeam(1, 0))[0]) {
            names.add(t.getName());
        }
        assertTrue(names.contains(name));
    }

    @Test
    public void nextMatchesOfTeam() throws Exception {
        // loadListNextMatch posts the team's unplayed matches.
        List<Long> ids = new ArrayList<>();
        // Team 1's upcoming matches are read from the first argument of the loadListNextMatchTeam
        // post.
        for (Match m : (List<Match>) await(NotificationCenter.loadListNextMatchTeam, () -> TeamController.getInstance().loadListNextMatch(1))[0]) {
            ids.add(m.getId());
        }
        // Match ids 1, 3 and 8 are expected among the upcoming ones, and 5 and 6 must be absent.
        // The ids list doubles as the failure message.
        assertTrue(ids.toString(), ids.contains(1L) && ids.contains(3L) && ids.contains(8L));
        assertFalse(ids.contains(5L) || ids.contains(6L));
    }

    /**
     * Signs up a fresh user, remembers them in lead, and creates a uniquely named team. It then
     * waits until the session reports a team and the TEAM_LEAD role, and returns the team as
     * UserController now holds it, rather than the local object that only has a name.
     */
    private Team newTeam() throws Exception {
        lead = signUpNewUser();
        Team team = new Team();
        team.setName("Đội " + System.nanoTime());
        // The profile sync that follows the new team writes the role; a sign-out before it ends would be undone.
        await(NotificationCenter.syncProfile, () -> TeamController.getInstance().addTeam(team));
        waitFor(() -> UserController.getInstance().isMyTeamExists() && UserRole.TEAM_LEAD.equals(SaveData.getInstance().getRole()));
        return UserController.getInstance().getTeam();
    }

    /**
     * Ends the session by clearing every key in the shared preferences file of this name. commit()
     * writes synchronously, so the clear is done before the next step reads those preferences.
     */
    private static void signOut() {
        RuntimeEnvironment.getApplication().getSharedPreferences("bds.vn-coder.com", 0).edit().clear().commit();
    }

    /**
     * Builds the activity and runs it through setup (create, start, resume, visible), records its
     * controller for closeAll(), and returns it. With a null intent, Robolectric builds a default
     * one for the class.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Runs after every test, so no activity from one test is still alive in the next.
     */
    @After
    public void closeScreens() {
        closeAll();
    }

    /**
     * Pauses, stops and destroys each recorded activity in the order they were started, then
     * empties the list. A test also calls it mid-way, before switching accounts.
     */
    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /**
     * Opens team detail with the Team passed as the serializable 'team' extra.
     */
    private static TeamDetailActivity open(Team team) {
        return start(TeamDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeamDetailActivity.class).putExtra("team", team));
    }

    /**
     * Registers a temporary observer for the notification id, runs call, waits for a post of that
     * id and returns its arguments. The observer is added before call runs, so a post made during
     * the call is not missed. The one-element array lets the lambda hand the result out, and the
     * observer is removed once the result is in.
     */
    private static Object[] await(int id, Runnable call) throws Exception {
        Object[][] got = new Object[1][];
        NotificationCenter.NotificationCenterDelegate observer = (i, args) -> got[0] = args;
        center().addObserver(observer, id);
        call.run();
        waitFor(() -> got[0] != null);
        center().removeObserver(observer, id);
        return got[0];
    }

    /**
     * Drains the main looper so pending fragment transactions run, then returns the first added
     * fragment of the class. The test fails if there is none.
     */
    static <T extends Fragment> T page(FragmentActivity activity, Class<T> cls) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Depth-first search that checks root itself first, then each child in order. Returns the
     * first view that is an instance of cls, or null.
     */
    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Forces an exact 480x3000 measure and layout, so the RecyclerView binds and attaches rows
     * without a window. Only the rows that fit in those 3000 pixels are returned, in child order.
     */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Collects the text of the view with that id in each laid-out row. Every row is expected to
     * contain a TextView with that id.
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Returns the first laid-out row whose view with that id shows exactly the given text, or
     * null. Callers poll it inside waitFor until the list has loaded.
     */
    static View row(RecyclerView list, int id, String text) {
        for (View row : rows(list)) {
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
