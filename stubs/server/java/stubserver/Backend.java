// Stand-in for the app's backend, for tests and local runs: in-memory state and every endpoint.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are kept as JSONObjects in one map per table, keyed by id, and seeded from seed.json.
 * Links between rows are ids (teamId, teamA, statusId, ...). Every call runs under this object's
 * lock, so calls see each other's changes in order.
 */
final class Backend {
    private static final String NO_USER = "Không tìm thấy người dùng";
    private static final String NO_TEAM = "Không tìm thấy đội bóng";
    private static final String NO_MATCH = "Không tìm thấy trận đấu";
    private static final String NO_STATUS = "Không tìm thấy bài viết";
    private static final String NO_LEAGUE = "Không tìm thấy giải đấu";
    private static final String HAS_TEAM = "Bạn đã có đội bóng";

    private final File mediaDir;
    private long fileSeq;
    private Map<Long, JSONObject> users;
    private Map<Long, JSONObject> series;
    private Map<Long, JSONObject> teams;
    private Map<Long, JSONObject> joinRequests;
    private Map<Long, JSONObject> leagues;
    private Map<Long, JSONObject> leagueTables;
    private Map<Long, JSONObject> leagueRounds;
    private Map<Long, JSONObject> matches;
    private Map<Long, JSONObject> matchComments;
    private Map<Long, JSONObject> statuses;
    private Map<Long, JSONObject> statusComments;
    private Map<Long, JSONObject> notifications;

    Backend(File seedFile, File mediaDir) {
        this.mediaDir = mediaDir;
        try {
            JSONObject seed = new JSONObject();
            if (seedFile.isFile()) {
                seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
            } else {
                System.err.println("Stub server: no " + seedFile.getAbsolutePath() + ", starting empty");
            }
            users = table(seed, "users");
            series = table(seed, "series");
            teams = table(seed, "teams");
            joinRequests = table(seed, "joinTeamRequests");
            leagues = table(seed, "leagues");
            leagueTables = table(seed, "leagueTables");
            leagueRounds = table(seed, "leagueRounds");
            matches = table(seed, "matches");
            matchComments = table(seed, "matchComments");
            statuses = table(seed, "statuses");
            statusComments = table(seed, "statusComments");
            notifications = table(seed, "notifications");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + seedFile, e);
        }
    }

    /** Answers the endpoint called name, or null when there is no such endpoint. */
    synchronized JSONObject call(String name, Req r) throws JSONException, IOException {
        switch (name) {
            case "Register": return register(r);
            case "Login": return login(r);
            case "LoginFacebook": return loginFacebook(r);
            case "Logout": return logout(r);
            case "UpdateToken": return updateToken(r);
            case "getProfileInfo": return getProfileInfo(r);
            case "updateProfileInfo": return updateProfileInfo(r);
            case "updateTeamProfile": return updateTeamProfile(r);
            case "listTeam": return ok(page(teamViews(teams.values()), r));
            case "teamDetail": return teamDetail(r);
            case "teamDetail_listMemberTeam": return listMemberTeam(r);
            case "teamDetail_listNextMatches": return listNextMatches(r);
            case "listRankForTeam": return listRankForTeam(r);
            case "checkJoinTeam": return checkJoinTeam(r);
            case "requestJoinTeam": return requestJoinTeam(r);
            case "listJoinTeamRequest": return listJoinTeamRequest(r);
            case "acceptJoinTeam": return acceptJoinTeam(r);
            case "postTeamStatus": return postTeamStatus(r);
            case "teamDetail_listStatuses": return listStatuses(r);
            case "likeTeamStatus": return likeTeamStatus(r);
            case "getTeamStatusDetail_Comments": return listStatusComments(r);
            case "addTeamStatusComment": return addStatusComment(r);
            case "uploadImage": return uploadImage(r);
            case "ListMatch": return ok(page(matchViews(latestFirst(false)), r));
            case "ListMatchWatingJoin": return ok(page(matchViews(latestFirst(true)), r));
            case "matchDetail": return matchDetail(r);
            case "matchDetailComments": return matchDetailComments(r);
            case "addMatchComment": return addMatchComment(r);
            case "addTeamMatch": return addTeamMatch(r);
            case "requestJoinMatch": return requestJoinMatch(r);
            case "getlistTeamWaitingAccept": return listTeamWaitingAccept(r);
            case "acceptJoinMatch": return acceptJoinMatch(r);
            case "listLeague": return listLeague(r);
            case "listLeagueTable": return listLeagueTable(r);
            case "listRankForLeague": return listRankForLeague(r);
            case "listLeagueRound": return listLeagueRound(r);
            case "listLeagueRoundMatches": return listLeagueRoundMatches(r);
            case "listLeagueTeam": return listLeagueTeam(r);
            case "listSerie": return listSerie();
            case "listRankBySerie": return listRankBySerie(r);
            case "listNotifications": return listNotifications(r);
            case "TestPush_Google": return testPush(r);
            default: return null;
        }
    }

    // ---- Users ----

    private JSONObject register(Req r) throws JSONException {
        String username = r.str("username").trim();
        if (username.isEmpty() || r.str("password").isEmpty()) {
            return fail("Vui lòng nhập tên đăng nhập và mật khẩu");
        }
        if (userByName(username) != null) {
            return fail("Tên đăng nhập đã tồn tại");
        }
        JSONObject u = insert(users, new JSONObject().put("username", username).put("password", r.str("password"))
                .put("name", username).put("email", r.str("email")).put("role", "User"));
        return signIn(u, r);
    }

    private JSONObject login(Req r) throws JSONException {
        JSONObject u = userByName(r.str("username").trim());
        if (u == null || !u.optString("password").equals(r.str("password"))) {
            return fail("Sai tên đăng nhập hoặc mật khẩu");
        }
        return signIn(u, r);
    }

    private JSONObject loginFacebook(Req r) throws JSONException {
        String token = r.str("token");
        if (token.isEmpty()) {
            return fail("Thiếu mã đăng nhập Facebook");
        }
        for (JSONObject u : users.values()) {
            if (token.equals(u.optString("fbToken"))) {
                return signIn(u, r);
            }
        }
        JSONObject u = insert(users, new JSONObject().put("fbToken", token).put("name", "Người dùng Facebook")
                .put("role", "User"));
        u.put("username", "facebook_" + u.getLong("id"));
        return signIn(u, r);
    }

    private JSONObject signIn(JSONObject u, Req r) throws JSONException {
        u.put("token", UUID.randomUUID().toString());
        if (!r.str("deviceID").isEmpty()) {
            bindDevice(u, r.str("deviceID"));
        }
        return ok(user(u, true));
    }

    /** A device belongs to the user who last signed in or sent its id from it. */
    private void bindDevice(JSONObject u, String device) throws JSONException {
        for (JSONObject other : users.values()) {
            if (device.equals(other.optString("deviceID"))) {
                other.remove("deviceID");
            }
        }
        u.put("deviceID", device);
    }

    private JSONObject logout(Req r) throws JSONException {
        JSONObject u = users.get(r.num("idUser"));
        if (u == null) {
            return fail(NO_USER);
        }
        u.remove("deviceID");
        u.remove("token");
        return ok(true);
    }

    private JSONObject updateToken(Req r) throws JSONException {
        JSONObject u = users.get(r.num("idUser"));
        if (u == null) {
            return fail(NO_USER);
        }
        if (r.str("deviceID").isEmpty()) {
            return fail("Thiếu mã thiết bị");
        }
        bindDevice(u, r.str("deviceID"));
        return ok(true);
    }

    private JSONObject getProfileInfo(Req r) throws JSONException {
        JSONObject u = users.get(r.num("idUser"));
        return u == null ? fail(NO_USER) : ok(user(u, false));
    }

    private JSONObject updateProfileInfo(Req r) throws JSONException, IOException {
        JSONObject u = users.get(r.num("Id"));
        if (u == null) {
            return fail(NO_USER);
        }
        String avatar = null;
        if (!r.str("uploadAvatar").isEmpty()) {
            avatar = saveBase64(r.str("uploadAvatar"), "avatar", ".png");
            if (avatar == null) {
                return fail("Ảnh đại diện không hợp lệ");
            }
            u.put("avatar", avatar);
        }
        String[][] fields = {{"User_Profile_Name", "name"}, {"User_Profile_Phone", "phone"},
            {"User_Profile_Email", "email"}, {"User_Profile_Address", "address"}};
        for (String[] field : fields) {
            if (r.params.containsKey(field[0])) {
                u.put(field[1], r.str(field[0]));
            }
        }
        return ok(user(u, true));
    }

    // ---- Teams ----

    private JSONObject updateTeamProfile(Req r) throws JSONException, IOException {
        JSONObject u = users.get(r.num("User_Id"));
        String name = r.str("Team_Name").trim();
        if (u == null) {
            return fail(NO_USER);
        }
        if (teams.containsKey(u.optLong("teamId"))) {
            return fail(HAS_TEAM);
        }
        if (name.isEmpty()) {
            return fail("Tên đội không được để trống");
        }
        for (JSONObject t : teams.values()) {
            if (t.optString("team_Name").equalsIgnoreCase(name)) {
                return fail("Tên đội đã tồn tại");
            }
        }
        JSONObject t = new JSONObject().put("team_Name", name).put("phone", r.str("Phone"))
                .put("address", r.str("Address")).put("serieId", series.isEmpty() ? 0L : Collections.max(series.keySet()).longValue());
        String[][] images = {{"uploadAvatar", "avatar", ".png"}, {"uploadCover", "cover", ".jpg"}};
        for (String[] image : images) {
            if (!r.str(image[0]).isEmpty()) {
                String path = saveBase64(r.str(image[0]), "team_" + image[1], image[2]);
                if (path == null) {
                    return fail("Ảnh của đội không hợp lệ");
                }
                t.put(image[1], path);
            }
        }
        insert(teams, t);
        u.put("teamId", t.getLong("id")).put("role", "TeamLead");
        dropJoinRequests(u.getLong("id"));
        return ok(team(t));
    }

    private JSONObject teamDetail(Req r) throws JSONException {
        JSONObject t = teams.get(r.num("id"));
        return t == null ? fail(NO_TEAM) : ok(team(t));
    }

    private JSONObject listMemberTeam(Req r) throws JSONException {
        long teamId = r.num("id");
        if (!teams.containsKey(teamId)) {
            return fail(NO_TEAM);
        }
        JSONArray out = new JSONArray();
        for (JSONObject u : where(users, "teamId", teamId)) {
            out.put(user(u, false));
        }
        return ok(out);
    }

    private JSONObject listNextMatches(Req r) throws JSONException {
        long teamId = r.num("id");
        if (!teams.containsKey(teamId)) {
            return fail(NO_TEAM);
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : matches.values()) {
            if (!played(m) && (m.optLong("teamA") == teamId || m.optLong("teamB") == teamId)) {
                out.put(match(m));
            }
        }
        return ok(out);
    }

    private JSONObject listRankForTeam(Req r) throws JSONException {
        JSONObject t = teams.get(r.num("idTeam"));
        return t == null ? fail(NO_TEAM) : ok(page(ranked(where(teams, "serieId", t.optLong("serieId"))), r));
    }

    private JSONObject checkJoinTeam(Req r) throws JSONException {
        JSONObject u = users.get(r.num("idUser"));
        long teamId = r.num("idTeam");
        if (u == null) {
            return fail(NO_USER);
        }
        return ok(u.optLong("teamId") == teamId || joinRequest(teamId, u.getLong("id")) != null);
    }

    private JSONObject requestJoinTeam(Req r) throws JSONException {
        JSONObject u = users.get(r.num("idUser"));
        JSONObject t = teams.get(r.num("idTeam"));
        if (u == null || t == null) {
            return fail(u == null ? NO_USER : NO_TEAM);
        }
        if (teams.containsKey(u.optLong("teamId"))) {
            return fail(HAS_TEAM);
        }
        if (joinRequest(t.getLong("id"), u.getLong("id")) != null) {
            return fail("Bạn đã gửi yêu cầu tham gia đội này");
        }
        insert(joinRequests, new JSONObject().put("teamId", t.getLong("id")).put("userId", u.getLong("id")));
        notifyLeads(t.getLong("id"), u.optString("name") + " muốn tham gia đội " + t.optString("team_Name"), 2, 0);
        return ok(true);
    }

    private JSONObject listJoinTeamRequest(Req r) throws JSONException {
        long teamId = r.num("idTeam");
        if (!teams.containsKey(teamId)) {
            return fail(NO_TEAM);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject q : where(joinRequests, "teamId", teamId)) {
            JSONObject u = users.get(q.optLong("userId"));
            if (u != null) {
                out.add(new JSONObject().put("id", q.getLong("id")).put("user", user(u, false)));
            }
        }
        return ok(page(out, r));
    }

    private JSONObject acceptJoinTeam(Req r) throws JSONException {
        JSONObject q = joinRequests.remove(r.num("id"));
        if (q == null) {
            return fail("Không tìm thấy yêu cầu tham gia đội");
        }
        JSONObject u = users.get(q.optLong("userId"));
        JSONObject t = teams.get(q.optLong("teamId"));
        if (u == null || t == null) {
            return fail(u == null ? NO_USER : NO_TEAM);
        }
        if (r.bool("isAccept")) {
            if (teams.containsKey(u.optLong("teamId"))) {
                return fail("Người chơi đã có đội bóng");
            }
            u.put("teamId", t.getLong("id"));
            dropJoinRequests(u.getLong("id"));
            notify(u.getLong("id"), "Đội " + t.optString("team_Name") + " đã chấp nhận bạn vào đội", 2, 0);
        } else {
            notify(u.getLong("id"), "Đội " + t.optString("team_Name") + " đã từ chối yêu cầu của bạn", 2, 0);
        }
        return ok(true);
    }

    // ---- Team statuses ----

    private JSONObject postTeamStatus(Req r) throws JSONException {
        JSONObject u = users.get(r.num("User_Id"));
        if (u == null) {
            return fail(NO_USER);
        }
        if (!teams.containsKey(u.optLong("teamId"))) {
            return fail("Bạn chưa có đội bóng");
        }
        List<String> links = r.list("Status_Photos[]");
        List<String> thumbs = r.list("Status_Thumbs[]");
        JSONArray photos = new JSONArray();
        for (int i = 0; i < links.size(); i++) {
            if (!links.get(i).isEmpty()) {
                String thumb = i < thumbs.size() && !thumbs.get(i).isEmpty() ? thumbs.get(i) : links.get(i);
                photos.put(new JSONObject().put("photo_Link", links.get(i)).put("photo_Thumb", thumb));
            }
        }
        if (r.str("Status_Content").trim().isEmpty() && photos.length() == 0) {
            return fail("Bài viết không có nội dung");
        }
        JSONObject s = insert(statuses, new JSONObject().put("userId", u.getLong("id")).put("teamId", u.getLong("teamId"))
                .put("type", r.num("Status_PublicType") == 2 ? 2 : 1).put("content", r.str("Status_Content"))
                .put("date", now()).put("likes", 0).put("photos", photos));
        return ok(status(s));
    }

    private JSONObject listStatuses(Req r) throws JSONException {
        long teamId = r.num("id");
        if (!teams.containsKey(teamId)) {
            return fail(NO_TEAM);
        }
        JSONObject viewer = users.get(r.num("idUser"));
        boolean isMember = viewer != null && viewer.optLong("teamId") == teamId;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : where(statuses, "teamId", teamId)) {
            if (isMember || s.optInt("type") != 2) {
                out.add(0, status(s));
            }
        }
        return ok(page(out, r));
    }

    private JSONObject likeTeamStatus(Req r) throws JSONException {
        JSONObject s = statuses.get(r.num("Team_Status_Id"));
        if (s == null) {
            return fail(NO_STATUS);
        }
        s.put("likes", s.optInt("likes") + 1);
        return ok(s.getInt("likes"));
    }

    private JSONObject listStatusComments(Req r) throws JSONException {
        long statusId = r.num("id");
        if (!statuses.containsKey(statusId)) {
            return fail(NO_STATUS);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : where(statusComments, "statusId", statusId)) {
            out.add(statusComment(c));
        }
        return ok(page(out, r));
    }

    private JSONObject addStatusComment(Req r) throws JSONException {
        JSONObject s = statuses.get(r.num("Team_Status_Id"));
        JSONObject u = users.get(r.num("User_Id"));
        if (s == null || u == null) {
            return fail(s == null ? NO_STATUS : NO_USER);
        }
        if (r.str("Comment_Text").trim().isEmpty()) {
            return fail("Nội dung bình luận trống");
        }
        JSONObject c = insert(statusComments, new JSONObject().put("statusId", s.getLong("id"))
                .put("userId", u.getLong("id")).put("text", r.str("Comment_Text")).put("date", now()));
        return ok(statusComment(c));
    }

    private JSONObject uploadImage(Req r) throws JSONException, IOException {
        Req.Upload upload = r.files.get("picture");
        if (upload == null) {
            return fail("Thiếu tệp ảnh (picture)");
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(upload.bytes));
        if (image == null) {
            return fail("Tệp tải lên không phải là ảnh");
        }
        String ext = upload.fileName.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
        String name = fileName("photo");
        Files.write(mediaFile(name + (ext.isEmpty() ? ".jpg" : ext)).toPath(), upload.bytes);
        int width = Math.min(200, image.getWidth());
        int height = Math.max(1, image.getHeight() * width / image.getWidth());
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, Color.WHITE, null);
        g.dispose();
        ImageIO.write(thumb, "jpg", mediaFile(name + "_thumb.jpg"));
        return ok(new JSONArray().put(new JSONObject().put("photo_Link", "/media/" + name + (ext.isEmpty() ? ".jpg" : ext))
                .put("photo_Thumb", "/media/" + name + "_thumb.jpg")));
    }

    // ---- Matches ----

    private JSONObject matchDetail(Req r) throws JSONException {
        JSONObject m = matches.get(r.num("id"));
        if (m == null) {
            return fail(NO_MATCH);
        }
        JSONObject viewer = users.get(r.num("idUser"));
        long teamId = viewer == null ? 0 : viewer.optLong("teamId");
        int isJoin = 0;
        if (!teams.containsKey(teamId) || teamId == m.optLong("teamA")) {
            isJoin = -1;
        } else if (teamId == m.optLong("teamB") || contains(waiting(m), teamId)) {
            isJoin = 1;
        }
        JSONArray events = m.optJSONArray("events");
        return ok(match(m).put("events", events == null ? new JSONArray() : events).put("isJoin", isJoin));
    }

    private JSONObject matchDetailComments(Req r) throws JSONException {
        long matchId = r.num("id");
        if (!matches.containsKey(matchId)) {
            return fail(NO_MATCH);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : where(matchComments, "matchId", matchId)) {
            out.add(matchComment(c));
        }
        return ok(page(out, r));
    }

    private JSONObject addMatchComment(Req r) throws JSONException {
        JSONObject m = matches.get(r.num("idMatch"));
        JSONObject u = users.get(r.num("idPlayer"));
        if (m == null || u == null) {
            return fail(m == null ? NO_MATCH : NO_USER);
        }
        if (r.str("commentText").trim().isEmpty()) {
            return fail("Nội dung bình luận trống");
        }
        JSONObject c = insert(matchComments, new JSONObject().put("matchId", m.getLong("id"))
                .put("userId", u.getLong("id")).put("text", r.str("commentText")).put("date", now()));
        return ok(matchComment(c));
    }

    private JSONObject addTeamMatch(Req r) throws JSONException {
        JSONObject t = teams.get(r.num("Team_Id"));
        if (t == null) {
            return fail(NO_TEAM);
        }
        String date = reformat(r.str("Date").trim(), "MM/dd/yyyy", "dd/MM/yyyy");
        String hour = reformat(r.str("Hour").trim(), "H:mm", "HH:mm");
        if (date == null) {
            return fail("Ngày thi đấu không hợp lệ");
        }
        if (hour == null) {
            return fail("Giờ thi đấu không hợp lệ");
        }
        if (r.str("Place").trim().isEmpty()) {
            return fail("Vui lòng nhập sân thi đấu");
        }
        JSONObject m = insert(matches, new JSONObject().put("teamA", t.getLong("id")).put("date", date)
                .put("hour", hour).put("place", r.str("Place").trim()).put("waiting", new JSONArray()));
        return ok(match(m));
    }

    private JSONObject requestJoinMatch(Req r) throws JSONException {
        JSONObject m = matches.get(r.num("idMatch"));
        JSONObject u = users.get(r.num("idUser"));
        if (m == null || u == null) {
            return fail(m == null ? NO_MATCH : NO_USER);
        }
        JSONObject t = teams.get(u.optLong("teamId"));
        if (t == null) {
            return fail("Bạn chưa có đội bóng");
        }
        long teamId = t.getLong("id");
        if (teamId == m.optLong("teamA")) {
            return fail("Không thể tham gia trận đấu của đội mình");
        }
        if (teams.containsKey(m.optLong("teamB")) || played(m)) {
            return fail("Trận đấu đã có đối thủ");
        }
        if (contains(waiting(m), teamId)) {
            return fail("Đội của bạn đã gửi yêu cầu tham gia trận này");
        }
        waiting(m).put(teamId);
        notifyLeads(m.optLong("teamA"), "Đội " + t.optString("team_Name") + " muốn tham gia trận đấu của bạn",
                1, m.getLong("id"));
        return ok(true);
    }

    private JSONObject listTeamWaitingAccept(Req r) throws JSONException {
        JSONObject m = matches.get(r.num("idMatch"));
        if (m == null) {
            return fail(NO_MATCH);
        }
        List<JSONObject> out = new ArrayList<>();
        JSONArray waiting = waiting(m);
        for (int i = 0; i < waiting.length(); i++) {
            JSONObject t = teams.get(waiting.optLong(i));
            if (t != null) {
                out.add(team(t));
            }
        }
        return ok(page(out, r));
    }

    private JSONObject acceptJoinMatch(Req r) throws JSONException {
        JSONObject m = matches.get(r.num("idMatch"));
        long teamId = r.num("idTeam");
        if (m == null) {
            return fail(NO_MATCH);
        }
        JSONArray waiting = waiting(m);
        if (!contains(waiting, teamId)) {
            return fail("Đội này không có trong danh sách chờ");
        }
        JSONObject challenger = teams.get(m.optLong("teamA"));
        String by = "Đội " + (challenger == null ? "" : challenger.optString("team_Name"));
        if (r.bool("isAccept")) {
            m.put("teamB", teamId).put("waiting", new JSONArray());
            notifyLeads(teamId, by + " đã đồng ý thi đấu với đội bạn", 1, m.getLong("id"));
        } else {
            for (int i = waiting.length() - 1; i >= 0; i--) {
                if (waiting.optLong(i) == teamId) {
                    waiting.remove(i);
                }
            }
            notifyLeads(teamId, by + " đã từ chối yêu cầu tham gia trận đấu", 1, m.getLong("id"));
        }
        return ok(true);
    }

    // ---- Leagues, series, notifications ----

    private JSONObject listLeague(Req r) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : leagues.values()) {
            out.add(copy(l, "id", "name", "cover", "start_Date", "end_Date", "place", "address"));
        }
        return ok(page(out, r));
    }

    private JSONObject listLeagueTable(Req r) throws JSONException {
        long leagueId = r.num("idLeague");
        if (!leagues.containsKey(leagueId)) {
            return fail(NO_LEAGUE);
        }
        JSONArray out = new JSONArray();
        for (JSONObject t : where(leagueTables, "leagueId", leagueId)) {
            out.put(new JSONObject().put("idLeagueTable", t.getLong("id")).put("nameTable", t.optString("name")));
        }
        return ok(out);
    }

    private JSONObject listRankForLeague(Req r) throws JSONException {
        JSONObject table = leagueTables.get(r.num("idLeagueTable"));
        return table == null ? fail("Không tìm thấy bảng đấu") : ok(ranked(teamsOf(table)));
    }

    private JSONObject listLeagueRound(Req r) throws JSONException {
        long leagueId = r.num("idLeague");
        if (!leagues.containsKey(leagueId)) {
            return fail(NO_LEAGUE);
        }
        JSONArray out = new JSONArray();
        for (JSONObject round : where(leagueRounds, "leagueId", leagueId)) {
            out.put(new JSONObject().put("idLeagueRound", round.getLong("id"))
                    .put("nameLeagueRound", round.optString("name")).put("startDate", round.optString("startDate"))
                    .put("endDate", round.optString("endDate")));
        }
        return ok(out);
    }

    private JSONObject listLeagueRoundMatches(Req r) throws JSONException {
        long roundId = r.num("idLeagueRound");
        if (!leagueRounds.containsKey(roundId)) {
            return fail("Không tìm thấy vòng đấu");
        }
        return ok(matchViews(where(matches, "roundId", roundId)));
    }

    private JSONObject listLeagueTeam(Req r) throws JSONException {
        JSONObject league = leagues.get(r.num("idLeague"));
        return league == null ? fail(NO_LEAGUE) : ok(teamViews(teamsOf(league)));
    }

    private JSONObject listSerie() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : series.values()) {
            out.put(new JSONObject().put("idSerie", s.getLong("id")).put("nameSerie", s.optString("name")));
        }
        return ok(out);
    }

    private JSONObject listRankBySerie(Req r) throws JSONException {
        long serieId = r.num("idSerie");
        return series.containsKey(serieId) ? ok(page(ranked(where(teams, "serieId", serieId)), r)) : fail("Không tìm thấy hạng đấu");
    }

    private JSONObject listNotifications(Req r) throws JSONException {
        long userId = r.num("idUser");
        if (!users.containsKey(userId)) {
            return fail(NO_USER);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : where(notifications, "userId", userId)) {
            out.add(0, copy(n, "id", "title", "type", "date", "target_Id"));
        }
        return ok(page(out, r));
    }

    /** The device ids a test push was sent to, oldest first (StubServer.pushedDevices reads it). */
    final List<String> pushedDevices = Collections.synchronizedList(new ArrayList<String>());

    private JSONObject testPush(Req r) throws JSONException {
        String device = r.str("deviceID");
        for (JSONObject u : users.values()) {
            if (!device.isEmpty() && device.equals(u.optString("deviceID"))) {
                pushedDevices.add(device);
                return ok(true);
            }
        }
        return fail("Thiết bị chưa được đăng ký");
    }

    // ---- Views: the JSON forms the app's parsers read ----

    private JSONObject user(JSONObject u, boolean withToken) throws JSONException {
        JSONObject j = copy(u, "id", "username", "name", "email", "avatar", "phone", "address")
                .put("role", u.optString("role", "User")).put("matchNum", u.optInt("matchNum"))
                .put("scoreNum", u.optInt("scoreNum"));
        JSONObject t = teams.get(u.optLong("teamId"));
        if (t != null) {
            j.put("team", team(t));
        }
        return withToken ? j.put("token", u.optString("token")) : j;
    }

    private JSONObject team(JSONObject t) throws JSONException {
        int win = t.optInt("scoresWin");
        int draw = t.optInt("scoresDraw");
        int lose = t.optInt("scoresLose");
        JSONObject serie = series.get(t.optLong("serieId"));
        return copy(t, "id", "team_Name", "phone", "address", "avatar", "cover")
                .put("team_Avatar", t.optString("avatar")).put("numberMatch", win + draw + lose)
                .put("scoresSum", points(t)).put("scoresWin", win).put("scoresDraw", draw).put("scoresLose", lose)
                .put("scoresRate", t.optInt("scoresRate")).put("scoresSumFIFA", t.optDouble("scoresSumFIFA", 0))
                .put("team_Serie", serie == null ? "" : serie.optString("name"));
    }

    private JSONObject match(JSONObject m) throws JSONException {
        JSONObject j = new JSONObject().put("id", m.getLong("id"));
        String[] sides = {"A", "B"};
        for (String side : sides) {
            JSONObject t = teams.get(m.optLong("team" + side));
            if (t != null) {
                j.put("team_" + side + "_Id", t.getLong("id")).put("team_" + side + "_Name", t.optString("team_Name"))
                        .put("team_" + side + "_Avatar", t.optString("avatar"));
            }
        }
        JSONObject round = leagueRounds.get(m.optLong("roundId"));
        JSONObject league = round == null ? null : leagues.get(round.optLong("leagueId"));
        return j.put("date", m.optString("date")).put("hour", m.optString("hour")).put("place", m.optString("place"))
                .put("score_A", m.optInt("score_A", -1)).put("score_B", m.optInt("score_B", -1))
                .put("isLive", m.optBoolean("isLive")).put("match_League_Name", league == null ? "" : league.optString("name"));
    }

    private JSONObject status(JSONObject s) throws JSONException {
        JSONObject u = users.get(s.optLong("userId"));
        JSONObject t = teams.get(s.optLong("teamId"));
        JSONArray photos = s.optJSONArray("photos");
        return new JSONObject().put("id", s.getLong("id")).put("user", u == null ? new JSONObject() : user(u, false))
                .put("team", t == null ? new JSONObject() : team(t))
                .put("status_PublicType", s.optInt("type") == 2 ? "Team" : "Public")
                .put("status_Content", s.optString("content")).put("status_Date", s.optString("date"))
                .put("likes", s.optInt("likes")).put("comments_Count", where(statusComments, "statusId", s.getLong("id")).size())
                .put("photos", photos == null ? new JSONArray() : photos);
    }

    private JSONObject statusComment(JSONObject c) throws JSONException {
        JSONObject u = users.get(c.optLong("userId"));
        return new JSONObject().put("id", c.getLong("id")).put("user", u == null ? new JSONObject() : user(u, false))
                .put("comment_Text", c.optString("text")).put("comment_Date", c.optString("date"));
    }

    private JSONObject matchComment(JSONObject c) throws JSONException {
        JSONObject u = users.get(c.optLong("userId"));
        return new JSONObject().put("id", c.getLong("id")).put("member_Id", c.optLong("userId"))
                .put("member_Name", u == null ? "" : u.optString("name")).put("member_Avatar", u == null ? "" : u.optString("avatar"))
                .put("comment_Date", c.optString("date")).put("comment_Text", c.optString("text"));
    }

    private List<JSONObject> teamViews(Collection<JSONObject> rows) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : rows) {
            out.add(team(t));
        }
        return out;
    }

    /** The rows as the match views the app reads. */
    private List<JSONObject> matchViews(Collection<JSONObject> rows) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : rows) {
            out.add(match(m));
        }
        return out;
    }

    /** The matches still waiting for an opponent, or with waiting false all the others, latest first. */
    private List<JSONObject> latestFirst(boolean waiting) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : matches.values()) {
            if (waiting == (!teams.containsKey(m.optLong("teamB")) && !played(m))) {
                out.add(m);
            }
        }
        out.sort((a, b) -> startOf(b).compareTo(startOf(a)));
        return out;
    }

    /** A match's date and hour as "yyyyMMddHHmm", which sorts as the time does. */
    private static String startOf(JSONObject match) {
        return reformat(match.optString("date") + match.optString("hour"), "dd/MM/yyyyHH:mm", "yyyyMMddHHmm");
    }

    /** Team views ordered by points, then goal difference, then id. */
    private List<JSONObject> ranked(List<JSONObject> rows) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> {
            if (points(a) != points(b)) {
                return points(b) - points(a);
            }
            if (a.optInt("scoresRate") != b.optInt("scoresRate")) {
                return b.optInt("scoresRate") - a.optInt("scoresRate");
            }
            return Long.compare(a.optLong("id"), b.optLong("id"));
        });
        return teamViews(sorted);
    }

    // ---- Helpers ----

    private static JSONObject ok(Object data) throws JSONException {
        if (data instanceof List) {
            data = new JSONArray((List<?>) data);
        }
        return new JSONObject().put("success", true).put("data", data == null ? JSONObject.NULL : data).put("error", "");
    }

    private static JSONObject fail(String error) throws JSONException {
        return new JSONObject().put("success", false).put("data", JSONObject.NULL).put("error", error);
    }

    /** The page of rows asked for: pageIndex is 1-based, and a pageSize of 0 or less means all. */
    private static List<JSONObject> page(List<JSONObject> rows, Req r) {
        long size = r.num("pageSize");
        if (size <= 0) {
            return rows;
        }
        long from = (Math.max(1, r.num("pageIndex")) - 1) * size;
        return rows.subList((int) Math.min(from, rows.size()), (int) Math.min(from + size, rows.size()));
    }

    private static Map<Long, JSONObject> table(JSONObject seed, String name) throws JSONException {
        Map<Long, JSONObject> rows = new LinkedHashMap<>();
        JSONArray array = seed.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            rows.put(array.getJSONObject(i).getLong("id"), array.getJSONObject(i));
        }
        return rows;
    }

    /** Adds row to the table under the next free id. */
    private static JSONObject insert(Map<Long, JSONObject> rows, JSONObject row) throws JSONException {
        long id = rows.isEmpty() ? 1 : Collections.max(rows.keySet()) + 1;
        rows.put(id, row.put("id", id));
        return row;
    }

    private static List<JSONObject> where(Map<Long, JSONObject> rows, String key, long value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows.values()) {
            if (row.optLong(key) == value) {
                out.add(row);
            }
        }
        return out;
    }

    private static JSONObject copy(JSONObject row, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, row.has(key) ? row.get(key) : "");
        }
        return out;
    }

    private static boolean contains(JSONArray array, long value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optLong(i) == value) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray waiting(JSONObject match) throws JSONException {
        if (match.optJSONArray("waiting") == null) {
            match.put("waiting", new JSONArray());
        }
        return match.getJSONArray("waiting");
    }

    private static boolean played(JSONObject match) {
        return match.optInt("score_A", -1) >= 0;
    }

    private static int points(JSONObject team) {
        return 3 * team.optInt("scoresWin") + team.optInt("scoresDraw");
    }

    private List<JSONObject> teamsOf(JSONObject row) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = row.optJSONArray("teams");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (teams.containsKey(ids.optLong(i))) {
                out.add(teams.get(ids.optLong(i)));
            }
        }
        return out;
    }

    private JSONObject userByName(String username) {
        for (JSONObject u : users.values()) {
            if (u.optString("username").equalsIgnoreCase(username)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject joinRequest(long teamId, long userId) {
        for (JSONObject q : where(joinRequests, "userId", userId)) {
            if (q.optLong("teamId") == teamId) {
                return q;
            }
        }
        return null;
    }

    private void dropJoinRequests(long userId) {
        joinRequests.values().removeIf(q -> q.optLong("userId") == userId);
    }

    private void notify(long userId, String title, int type, long targetId) throws JSONException {
        insert(notifications, new JSONObject().put("userId", userId).put("title", title).put("type", type)
                .put("date", now()).put("target_Id", targetId));
    }

    private void notifyLeads(long teamId, String title, int type, long targetId) throws JSONException {
        for (JSONObject u : where(users, "teamId", teamId)) {
            if ("TeamLead".equals(u.optString("role"))) {
                notify(u.getLong("id"), title, type, targetId);
            }
        }
    }

    private static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
    }

    /** text read strictly with the pattern from, written with the pattern to; null if unreadable. */
    private static String reformat(String text, String from, String to) {
        SimpleDateFormat in = new SimpleDateFormat(from);
        in.setLenient(false);
        try {
            return text.matches("[\\d/:]+") ? new SimpleDateFormat(to).format(in.parse(text)) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    /** Stores a base64 image under the media dir and answers its path "media/<file>", or null. */
    private String saveBase64(String base64, String prefix, String ext) throws IOException {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) {
            return null;
        }
        String name = fileName(prefix) + ext;
        Files.write(mediaFile(name).toPath(), bytes);
        return "media/" + name;
    }

    private String fileName(String prefix) {
        return prefix + "_" + System.currentTimeMillis() + "_" + (++fileSeq);
    }

    private File mediaFile(String name) throws IOException {
        Files.createDirectories(mediaDir.toPath());
        return new File(mediaDir, name);
    }
}
