/*
 * Unit checks for the pieces the screen tests lean on. Most tests build JSON in org.json's lenient
 * syntax (unquoted keys, single-quoted strings), pass it to a controller's static parser and
 * assert the entity's fields, enum values and dates. The others drive NotificationCenter through
 * the center() accessor inherited from BaseJobTest, set and clear the role in the SaveData
 * singleton, sort parsed matches with MatchComparator, and resize PNG files written to temp files.
 * The tests share no state of their own, and the SaveData test ends with the stored role cleared.
 */
package com.quanozo.metproject;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.quanozo.metproject.comparator.MatchComparator;
import com.quanozo.metproject.controller.LeagueController;
import com.quanozo.metproject.controller.MatchController;
import com.quanozo.metproject.controller.TeamController;
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.entity.Member;
import com.quanozo.metproject.entity.Round;
import com.quanozo.metproject.entity.TeamStatus;
import com.quanozo.metproject.entity.enums.MatchJoinType;
import com.quanozo.metproject.entity.enums.MatchType;
import com.quanozo.metproject.entity.enums.UserRole;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.helper.Utils;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the jobs rest on: parsers, the notification bus, stored role, match order, resizing. */
public class RulesTest extends BaseJobTest {

    @Test
    public void matchTypeJoinTypeAndTeamBFollowTheJson() throws Exception {
        // With no scores and no isLive key, the match is expected to be NOT_START with join type
        // NONE and no join team. date and hour are combined, so '05/03/2020' and '07:30' read back
        // as 05/03/2020 07:30 in the day-first pattern.
        Match notStarted = MatchController.parseMatchJson(new JSONObject("{id:1,team_A_Id:2,date:'05/03/2020',hour:'07:30'}"));
        assertEquals(MatchType.NOT_START, notStarted.getType());
        assertEquals(MatchJoinType.NONE, notStarted.getJoinType());
        assertNull(notStarted.getJoinTeam());
        assertEquals("05/03/2020 07:30", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(notStarted.getDateTime()));
        // Scores plus isLive:true give LIVE, and isJoin:0 maps to NOT_JOIN. team_B_Id on its own
        // is enough to build a join team, here with id 5.
        Match live = MatchController.parseMatchJson(new JSONObject("{score_A:0,score_B:1,isLive:true,isJoin:0,team_B_Id:5}"));
        assertEquals(MatchType.LIVE, live.getType());
        assertEquals(MatchJoinType.NOT_JOIN, live.getJoinType());
        assertEquals(5, live.getJoinTeam().getId());
        // Scores without isLive give FINNISH, so the live flag, not the presence of scores,
        // separates the two played states. isJoin:1 maps to JOINED.
        Match finished = MatchController.parseMatchJson(new JSONObject("{score_A:2,score_B:1,isJoin:1}"));
        assertEquals(MatchType.FINNISH, finished.getType());
        assertEquals(MatchJoinType.JOINED, finished.getJoinType());
    }

    @Test
    public void statusKeepsOnlyPhotosWithLinkAndThumb() throws Exception {
        // Of the three photos, only the first has both a non-empty photo_Link and a non-empty
        // photo_Thumb, so exactly one is kept. The expected thumb path is the teamapp_base_url
        // string followed by 'm/a_t.jpg', which is the stored path without its leading slash. The
        // 'Team' public type maps to the constant TEAM.
        TeamStatus status = TeamController.parseStatusJson(new JSONObject("{id:3,user:{id:1},team:{id:2},status_PublicType:'Team',"
                + "photos:[{photo_Link:'/m/a.jpg',photo_Thumb:'/m/a_t.jpg'},{photo_Link:'/m/b.jpg',photo_Thumb:''},{photo_Thumb:'/m/c.jpg'}]}"));
        assertEquals(1, status.getPhoto().size());
        assertEquals(ApplicationLoader.applicationContext.getString(R.string.teamapp_base_url) + "m/a_t.jpg", status.getPhoto().get(0).getServerThumbPath());
        assertEquals("TEAM", status.getPostType().name());
    }

    @Test
    public void memberRoleAndTeamFollowTheJson() throws Exception {
        // With no role key, the member's role defaults to USER.
        assertEquals(UserRole.USER, TeamController.parseMemberJson(new JSONObject("{id:1}")).getRole());
        // 'TeamLead' maps to TEAM_LEAD, matchNum and scoreNum feed getPlayed and getScore, and the
        // nested team keeps id 4.
        Member lead = TeamController.parseMemberJson(new JSONObject("{role:'TeamLead',team:{id:4,team_Name:'A'},matchNum:8,scoreNum:6}"));
        assertEquals(UserRole.TEAM_LEAD, lead.getRole());
        assertEquals(8, lead.getPlayed());
        assertEquals(6, lead.getScore());
        assertEquals(4, lead.getTeam().getId());
        // An unrecognised role string leaves the role null instead of falling back to USER. A
        // nested team with id 0 is treated as no team at all.
        Member odd = TeamController.parseMemberJson(new JSONObject("{role:'admin',team:{id:0}}"));
        assertNull(odd.getRole());
        assertNull(odd.getTeam());
    }

    @Test
    public void roundDatesParseOrStayUnset() throws Exception {
        // startDate in day/month/year form parses. endDate written as '2021-02-08' is expected to
        // leave the end date null rather than fail the whole parse.
        Round round = LeagueController.parseRound(new JSONObject("{idLeagueRound:7,startDate:'01/02/2021',endDate:'2021-02-08'}"));
        assertEquals(7, round.getId());
        assertEquals("01/02/2021", new SimpleDateFormat("dd/MM/yyyy").format(round.getStartDate()));
        assertNull(round.getEndDate());
    }

    @Test
    public void observersChangedDuringABroadcastApplyAfterIt() {
        final List<String> calls = new ArrayList<>();
        final NotificationCenter.NotificationCenterDelegate late = (id, args) -> calls.add("late");
        final NotificationCenter.NotificationCenterDelegate late2 = (id, args) -> calls.add("late2");
        NotificationCenter.NotificationCenterDelegate once = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                calls.add("once");
                // Removes itself during the broadcast. The expected list below shows that once2,
                // still registered at this point, is called in the same pass anyway.
                center().removeObserver(this, id);
                center().addObserver(late, id);
                center().addObserver(late2, id);
            }
        };
        NotificationCenter.NotificationCenterDelegate once2 = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                calls.add("once2");
                center().removeObserver(this, id);
            }
        };
        center().addObserver(once, NotificationCenter.login);
        center().addObserver(once2, NotificationCenter.login);
        // First post: once and once2 run and both unregister, and once registers late and late2.
        // The two observers added mid-broadcast are not called in this pass.
        center().postNotificationName(NotificationCenter.login);
        // Second post: only late and late2 remain, and they are called in the order they were
        // added.
        center().postNotificationName(NotificationCenter.login);
        assertEquals(Arrays.asList("once", "once2", "late", "late2"), calls);
    }

    @Test
    public void storedRoleReadsBackUntilCleared() {
        SaveData.getInstance().setRole(UserRole.TEAM_LEAD);
        // SaveData is a process-wide singleton, so the role set just above is read back through a
        // fresh getInstance() call.
        assertEquals(UserRole.TEAM_LEAD, SaveData.getInstance().getRole());
        SaveData.getInstance().clear();
        // After clear(), the role reads back as null, not as a default such as USER.
        assertNull(SaveData.getInstance().getRole());
    }

    @Test
    public void matchesSortLatestFirst() throws Exception {
        List<Match> matches = new ArrayList<>();
        // The dates are inserted out of order (1st, 3rd, 2nd of January 2021, day-first) so the
        // sort has to move elements.
        for (String date : new String[]{"01/01/2021", "03/01/2021", "02/01/2021"}) {
            matches.add(MatchController.parseMatchJson(new JSONObject("{date:'" + date + "',hour:'10:00'}")));
        }
        // MatchComparator puts the latest date first: after sorting, index 0 holds 03/01 and index
        // 2 holds 01/01.
        Collections.sort(matches, new MatchComparator());
        assertEquals("03/01/2021", new SimpleDateFormat("dd/MM/yyyy").format(matches.get(0).getDateTime()));
        assertEquals("01/01/2021", new SimpleDateFormat("dd/MM/yyyy").format(matches.get(2).getDateTime()));
    }

    @Test
    public void resizeShrinksOnlyLargerImages() throws Exception {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        String large = writePng(400, 200), small = writePng(100, 50);
        // A 400x200 image fitted into a 180x180 box keeps its 2:1 aspect ratio. Width becomes 180
        // and height becomes 200*180/400 = 90.
        Bitmap resized = BitmapFactory.decodeFile(Utils.resizeImage(large, 180, 180, Bitmap.CompressFormat.PNG));
        assertEquals(180, resized.getWidth());
        assertEquals(90, resized.getHeight());
        // An image already within the bounds (100x50) is expected to come back as the very same
        // path, not a new file.
        assertEquals(small, Utils.resizeImage(small, 180, 180, Bitmap.CompressFormat.PNG));
    }

    /**
     * Writes a blank ARGB PNG of the given size to a new temp file and returns its path. Nothing
     * deletes the file afterwards.
     */
    private static String writePng(int width, int height) throws Exception {
        File file = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
