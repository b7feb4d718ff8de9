/*
 * Wraps the team-related server API used by the app. Each request method posts a runnable to a
 * named DispatchQueue. The runnable makes a blocking Retrofit call, parses the JSON reply and
 * reports the outcome through NotificationCenter rather than returning a value. Every reply is
 * checked for a success flag, then read for data and sometimes an error string. The static parsers
 * turn server JSON into Team, Member, TeamStatus and TeamStatusComment objects and put the base
 * URL from resources in front of relative image paths. The stored user id and role are read from
 * SaveData when each request runs.
 */
package com.quanozo.metproject.controller;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quanozo.metproject.ApplicationLoader;
import com.quanozo.metproject.R;
import com.quanozo.metproject.api.ApiClient;
import com.quanozo.metproject.api.ApiInterface;
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.entity.Member;
import com.quanozo.metproject.entity.Photo;
import com.quanozo.metproject.entity.PostStatus;
import com.quanozo.metproject.entity.RequestJoinTeam;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.entity.TeamStatus;
import com.quanozo.metproject.entity.TeamStatusComment;
import com.quanozo.metproject.entity.enums.PostType;
import com.quanozo.metproject.entity.enums.UserRole;
import com.quanozo.metproject.helper.DispatchQueue;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.helper.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One shared instance holds the queue and the Retrofit service proxy, and every request method
 * reuses both of them.
 */
public class TeamController {
    /**
     * volatile so that a thread reading a non-null mInstance in getInstance sees a fully
     * constructed object under double-checked locking.
     */
    private static volatile TeamController mInstance = null;
    /**
     * Receives every request runnable. Results leave it only through NotificationCenter posts made
     * at the end of each runnable.
     */
    private DispatchQueue mQueue = null;
    /**
     * Retrofit proxy built once in the constructor from ApiClient's client. Each method creates a
     * new Call from it, because a Retrofit Call can be executed only once.
     */
    private ApiInterface mApiService = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private TeamController() {
        mQueue = new DispatchQueue("TeamController");
        mApiService = ApiClient.getClient().create(ApiInterface.class);
    }

    /**
     * Uses double-checked locking. The unsynchronized read skips the lock once the instance
     * exists. The second read inside the lock stops two threads that both saw null from each
     * creating an instance. The local inst keeps the fast path to a single volatile read.
     */
    public static TeamController getInstance() {
        TeamController inst = mInstance;
        if (inst == null) {
            synchronized (TeamController.class) {
                inst = mInstance;
                if (inst == null) {
                    mInstance = inst = new TeamController();
                }
            }
        }
        return inst;
    }

    /**
     * Missing keys fall back to 0 or the empty string, so an empty JSON object gives a Team with
     * id 0 and a blank name. Logo and cover are set only for a non-empty path; otherwise they keep
     * the Team defaults. For example, an avatar "x.png" becomes the teamapp_base_url string
     * followed by "x.png".
     */
    public static Team parseTeamJson(JSONObject teamJson) {
        Team team = new Team();
        team.setId(teamJson.optLong("id", 0));
        team.setName(teamJson.optString("team_Name", ""));
        team.setPhoneNumber(teamJson.optString("phone", ""));
        team.setAddress(teamJson.optString("address", ""));
        team.setPlayed(teamJson.optInt("numberMatch", 0));
        team.setPoints(teamJson.optInt("scoresSum", 0));
        team.setWin(teamJson.optInt("scoresWin", 0));
        team.setDrawn(teamJson.optInt("scoresDraw", 0));
        team.setLost(teamJson.optInt("scoresLose", 0));
        String path = teamJson.optString("avatar", "");
        if (!TextUtils.isEmpty(path)) {
            path = ApplicationLoader.applicationContext.getString(R.string.teamapp_base_url) + path;
            team.setLogo(path);
        }
        path = teamJson.optString("cover", "");
        if (!TextUtils.isEmpty(path)) {
            path = ApplicationLoader.applicationContext.getString(R.string.teamapp_base_url) + path;
            team.setCover(path);
        }
        team.setGoalRate(teamJson.optInt("scoresRate", 0));
        // scoresSumFIFA is read as a double and narrowed to float, so fractional points are kept
        // but with float precision.
        team.setFifaPoints((float) teamJson.optDouble("scoresSumFIFA", 0));
        team.setSerie(teamJson.optString("team_Serie", ""));
        return team;
    }

    /**
     * Also used for the user objects nested in statuses, comments and profile detail. A missing
     * role defaults to "User". Role strings map to UserRole by exact, case-sensitive match, so any
     * other value, such as "admin", leaves the role at Member's default.
     */
    public static Member parseMemberJson(JSONObject memberJson) {
        Member member = new Member();
        member.setId(memberJson.optLong("id", 0));
        member.setUserName(memberJson.optString("username", ""));
        member.setNameMember(memberJson.optString("name", ""));
        member.setEmailMember(memberJson.optString("email", ""));
        String path = memberJson.optString("avatar", "");
        if (!TextUtils.isEmpty(path)) {
            path = ApplicationLoader.applicationContext.getString(R.string.teamapp_base_url) + path;
            member.setPathAvatar(path);
        }
        member.setPhoneNumberMember(memberJson.optString("phone", ""));
        member.setAddressMember(memberJson.optString("address", ""));
        String roleStr = memberJson.optString("role", "User");
        if (roleStr.equals("User")) {
            member.setRole(UserRole.USER);
        }
        else if (roleStr.equals("Mod")) {
            member.setRole(UserRole.MOD);
        }
        else if (roleStr.equals("TeamLead")) {
            member.setRole(UserRole.TEAM_LEAD);
        }
        else if (roleStr.equals("Admin")) {
            member.setRole(UserRole.ADMIN);
        }

        // A nested team is attached only when it is present and has a positive id, so a team id of
        // 0 means no team is set. Only the id, name and logo are filled, not the stats that
        // parseTeamJson reads.
        JSONObject teamJson = memberJson.optJSONObject("team");
        if (teamJson != null) {
            long teamId = teamJson.optLong("id", 0);
            if (teamId > 0) {
                Team team = new Team();
                team.setId(teamId);
                team.setName(teamJson.optString("team_Name", ""));
                // optString without a default returns the empty string for a missing key, so the
                // isEmpty check covers both an absent and a blank avatar.
                path = teamJson.optString("team_Avatar");
                if (!TextUtils.isEmpty(path)) {
                    path = ApplicationLoader.applicationContext.getString(R.string.teamapp_base_url) + path;
                    team.setLogo(path);
                }
                member.setTeam(team);
            }
        }

        member.setScore(memberJson.optInt("scoreNum", 0));
        member.setPlayed(memberJson.optInt("matchNum", 0));
        return member;
    }

    /**
     * Builds a status with its author from parseMemberJson and a reduced Team that holds only id,
     * name and logo. The user, team and photos keys are used without null checks, so the reply has
     * to contain all three.
     */
    public static TeamStatus parseStatusJson(JSONObject statusJson) {
        TeamStatus teamStatus = new TeamStatus();
        teamStatus.setId(statusJson.optLong("id", 0));
        JSONObject user = statusJson.optJSONObject("user");
        Member member = parseMemberJson(user);
        teamStatus.setMember(member);
        JSONObject teamJson = statusJson.optJSONObject("team");
        Team team = new Team();
        team.setId(teamJson.optLong("id", 0));
        team.setName(teamJson.optString("team_Name", ""));
        // As in parseTeamJson, a non-empty avatar path gets the base URL in front.
        String logo = teamJson.optString("team_Avatar", "");
        team.setLogo(TextUtils.isEmpty(logo) ? logo : ApplicationLoader.applicationContext.getString(R.string.teamapp_base_url) + logo);
        teamStatus.setTeam(team);
        // The post type defaults to PUBLIC, and only the exact string "Team" selects TEAM, so an
        // unknown or missing value is treated as public.
        PostType type = PostType.PUBLIC;
        String typeStr = statusJson.optString("status_PublicType", "");
        if (typeStr.equals("Team")) {
            type = PostType.TEAM;
        }
        teamStatus.setPostType(type);
        teamStatus.setContent(statusJson.optString("status_Content", ""));
        // The date is kept as the raw server string and is not parsed here.
        teamStatus.setTimeStr(statusJson.optString("status_Date", ""));
        teamStatus.setNumberLike(statusJson.optInt("likes", 0));
        teamStatus.setNumberComment(statusJson.optInt("comments_Count", 0));
        // A photo is kept only when both its link and its thumb are non-empty, so the resulting
        // list can be shorter than the JSON array.
        List<Photo> list = new ArrayList<>();
        JSONArray photoJsons = statusJson.optJSONArray("photos");
        int l = photoJsons.length();
        for (int i = 0; i < l; i ++) {
            JSONObject photoJson = photoJsons.optJSONObject(i);
            String link = photoJson.optString("photo_Link", "");
            String thumb = photoJson.optString("photo_Thumb", "");
            if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(thumb)) {
                Photo photo = new Photo();
                // substring(1) drops the first character of the server path before the base URL is
                // put in front, unlike the avatar paths above. For a link "/img/a.jpg" the result
                // is the base URL followed by "img/a.jpg".
                photo.setServerPath(ApplicationLoader.applicationContext.getString(R.string.teamapp_base_url) + link.substring(1));
                photo.setServerThumbPath(ApplicationLoader.applicationContext.getString(R.string.teamapp_base_url) + thumb.substring(1));
                list.add(photo);
            }
        }
        teamStatus.setPhoto(list);
        return teamStatus;
    }

    /**
     * The comment author comes from parseMemberJson. A missing text or date becomes the empty
     * string, and a missing id becomes 0.
     */
    public static TeamStatusComment parseStatusCommentJson(JSONObject json) {
        TeamStatusComment statusComment = new TeamStatusComment();
        statusComment.setId(json.optLong("id", 0));
        JSONObject user = json.optJSONObject("user");
        Member member = parseMemberJson(user);
        statusComment.setMember(member);
        statusComment.setContent(json.optString("comment_Text", ""));
        statusComment.setTimeStr(json.optString("comment_Date", ""));
        return statusComment;
    }

    // START API
    public void addTeam(final Team team) {
        // Sends the stored user id and the team's name, phone and address, plus optional images,
        // to updateTeamProfile. On success the returned team is cached and the profile synced
        // through UserController, and then updateTeamProfile is posted with true and the team;
        // otherwise it is posted with false and the error text.
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                // These defaults are what gets posted when the HTTP status is not successful or an
                // exception is caught: false with an empty error string.
                boolean isSuccess = false;
                String error = "";
                Team data = null;
                // Keys are sent exactly as spelled here, with their capitals, because they are the
                // server's field names.
                Map<String, Object> jsonParams = new HashMap<>();
                jsonParams.put("User_Id", SaveData.getInstance().getUserId());
                jsonParams.put("Team_Name", team.getName());
                jsonParams.put("Phone", team.getPhoneNumber());
                jsonParams.put("Address", team.getAddress());
                // The cover is resized with 640 by 480 as JPEG and the logo with 180 by 180 as
                // PNG, each before base64 encoding. If resizing or encoding gives an empty result,
                // that key is left out and the request is still sent without that image.
                if (!TextUtils.isEmpty(team.getCover())) {
                    String path = Utils.resizeImage(team.getCover(), 640, 480, Bitmap.CompressFormat.JPEG);
                    if (!TextUtils.isEmpty(path)) {
                        String base64Cover = Utils.encodeBase64(path);
                        if (!TextUtils.isEmpty(base64Cover)) {
                            jsonParams.put("uploadCover", base64Cover);
                        }
                    }
                }
                if (!TextUtils.isEmpty(team.getLogo())) {
                    String path = Utils.resizeImage(team.getLogo(), 180, 180, Bitmap.CompressFormat.PNG);
                    if (!TextUtils.isEmpty(path)) {
                        String base64Avatar = Utils.encodeBase64(path);
                        if (!TextUtils.isEmpty(base64Avatar)) {
                            jsonParams.put("uploadAvatar", base64Avatar);
                        }
                    }
                }
                // The body is the params map serialized as one JSON object and sent with a UTF-8
                // JSON content type.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        (new JSONObject(jsonParams)).toString());
                Call<ResponseBody> call = mApiService.updateTeamProfile(body);
                try {
                    // execute() is Retrofit's synchronous call: it blocks until the reply arrives
                    // or throws IOException.
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        // string() reads the whole body at once. A body that is not a JSON object
                        // throws JSONException, which is caught below.
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            JSONObject teamJson = jsonObject.optJSONObject("data");
                            data = parseTeamJson(teamJson);
                            // Both UserController calls finish before the notification below is
                            // posted.
                            UserController.getInstance().cacheTeam(data);
                            UserController.getInstance().syncProfile();
                        }
                        else {
                            error = jsonObject.optString("error", "");
                        }
                    }
                }
                catch (IOException e) {
                    // Failures are only printed, and execution continues to the notification with
                    // the default values.
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                // The second payload is a Team on success and a String otherwise, so listeners
                // have to check the first argument before casting it.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateTeamProfile,
                        isSuccess,
                        isSuccess ? data : error);
            }
        });
    }

    /**
     * Posts checkJoinTeam with a Boolean that has three states. It is null when the request failed
     * or success was false; otherwise it holds the server's data flag, which is false if data is
     * missing.
     */
    public void checkIsJoinTeam(final long teamId) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                Boolean isJoin = null;
                // Asks about the stored user, not about a user chosen by the caller.
                Call<ResponseBody> call = mApiService.checkJoinTeam(teamId, SaveData.getInstance().getUserId());
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            isJoin = jsonObject.optBoolean("data", false);
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.checkJoinTeam,
                        isJoin);
            }
        });
    }

    /**
     * Posts the success flag and an error string. The string is empty on success and also after an
     * HTTP failure or exception, so only a false flag with text means the server sent an error
     * message.
     */
    public void requestJoinTeam(final long teamId) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                String error = "";
                Call<ResponseBody> call = mApiService.requestJoinTeam(teamId, SaveData.getInstance().getUserId());
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        isSuccess = jsonObject.optBoolean("success", false);
                        if (!isSuccess) {
                            error = jsonObject.optString("error", "");
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.requestJoinTeam,
                        isSuccess,
                        error);
            }
        });
    }

    /**
     * Takes a join-request id, such as the one loadListMember stores with setRequestId. isAccept
     * is echoed as the first posted argument so a listener can tell an accept from a reject,
     * followed by the success flag.
     */
    public void acceptJoinTeam(final long requestId, final boolean isAccept) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                Call<ResponseBody> call = mApiService.acceptJoinTeam(requestId, isAccept);
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        isSuccess = jsonObject.optBoolean("success", false);
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.acceptJoinTeam,
                        isAccept,
                        isSuccess);
            }
        });
    }

    /**
     * Posts the parsed teams, or null after any failure, so null (failure) is distinct from an
     * empty list (no teams). index and size go straight through to getListTeam.
     */
    public void loadListTeam(final int index, final int size) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                List<Team> data = null;
                try {
                    Call<ResponseBody> call = mApiService.getListTeam(index, size);
                    Response<ResponseBody> response = call.execute();

                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            data = new ArrayList<>();
                            JSONArray dataJson = jsonObject.optJSONArray("data");
                            // optJSONArray returns null when data is missing or is not an array,
                            // so a successful reply needs a data array here.
                            int l = dataJson.length();
                            for (int i = 0; i < l; i++) {
                                JSONObject teamJson = dataJson.optJSONObject(i);
                                data.add(parseTeamJson(teamJson));
                            }
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadListTeam,
                        data);
            }
        });
    }

    /**
     * Follows the same flow as loadListTeam, but each entry is parsed by
     * MatchController.parseMatchJson. Null is posted on failure.
     */
    public void loadListNextMatch(final long teamId) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                List<Match> data = null;
                try {
                    Call<ResponseBody> call = mApiService.getListNextMatchTeam(teamId);
                    Response<ResponseBody> response = call.execute();

                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            data = new ArrayList<>();
                            JSONArray dataJson = jsonObject.optJSONArray("data");
                            int l = dataJson.length();
                            for (int i = 0; i < l; i++) {
                                JSONObject matchJson = dataJson.optJSONObject(i);
                                data.add(MatchController.parseMatchJson(matchJson));
                            }
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadListNextMatchTeam,
                        data);
            }
        });
    }

    /**
     * Fetches the team's statuses for the stored user id with the fixed arguments 1 and 0. It
     * posts the parsed list, or null on failure.
     */
    public void loadListStatus(final long teamId) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                List<TeamStatus> data = null;
                try {
                    Call<ResponseBody> call = mApiService.getListTeamStatus(teamId,
                            SaveData.getInstance().getUserId(),
                            1,
                            0);
                    Response<ResponseBody> response = call.execute();

                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            data = new ArrayList<>();
                            JSONArray dataJson = jsonObject.optJSONArray("data");
                            int l = dataJson.length();
                            for (int i = 0; i < l; i++) {
                                JSONObject statusJson = dataJson.optJSONObject(i);
                                // Each entry goes through parseStatusJson, whose photo paths have
                                // the base URL in front.
                                data.add(parseStatusJson(statusJson));
                            }
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadListStatusTeam,
                        data);
            }
        });
    }

    /**
     * Sends the content and photos as a new status from the stored user. Only a success flag is
     * posted, not the created status.
     */
    public void postStatus(final TeamStatus status) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                try {
                    // The server paths and thumb paths go into two parallel lists, so index i of
                    // one matches index i of the other. A null photo list sends two empty lists.
                    List<String> pathPhotos = new ArrayList<>();
                    List<String> thumbPhotos = new ArrayList<>();
                    if (status.getPhoto() != null) {
                        for (Photo photo : status.getPhoto()) {
                            pathPhotos.add(photo.getServerPath());
                            thumbPhotos.add(photo.getServerThumbPath());
                        }
                    }

                    // The post type is sent as its mTypeCode, not as the enum name.
                    Call<ResponseBody> call = mApiService.postTeamStatus(SaveData.getInstance().getUserId(),
                            status.getPostType().mTypeCode,
                            status.getContent(),
                            pathPhotos,
                            thumbPhotos);
                    Response<ResponseBody> response = call.execute();

                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        isSuccess = jsonObject.optBoolean("success", false);
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.postStatusTeam,
                        isSuccess);
            }
        });
    }

    /**
     * statusId is posted along with the result so a listener can update the matching status in a
     * list.
     */
    public void likeStatus(final long statusId) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                Call<ResponseBody> call = mApiService.likeTeamStatus(statusId);
                // numberLike stays -1 unless the server reports success, which lets listeners tell
                // a failed like from a real count. A successful reply without data gives 0.
                int numberLike = -1;
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            numberLike = jsonObject.optInt("data", 0);
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.likeStatusTeam,
                        isSuccess,
                        numberLike,
                        statusId);
            }
        });
    }

    /**
     * Fetches comments for one status with the fixed arguments 1 and 0. It posts the parsed list,
     * or null on failure.
     */
    public void loadListStatusComment(final long statusId) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                List<TeamStatusComment> data = null;
                Call<ResponseBody> call = mApiService.getListTeamStatusComments(statusId, 1, 0);
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            data = new ArrayList<>();
                            JSONArray dataJson = jsonObject.optJSONArray("data");
                            int l = dataJson.length();
                            for (int i = 0; i < l; i++) {
                                JSONObject commentJson = dataJson.optJSONObject(i);
                                data.add(parseStatusCommentJson(commentJson));
                            }
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadListStatusComment,
                        data);
            }
        });
    }

    /**
     * Only comment.getContent() is sent. The author is the stored user id, and the posted result
     * is just the success flag.
     */
    public void postStatusComment(final long statusId, final TeamStatusComment comment) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                Call<ResponseBody> call = mApiService.postTeamStatusCommentForStatus(statusId,
                        SaveData.getInstance().getUserId(),
                        comment.getContent());
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        isSuccess = jsonObject.optBoolean("success", false);
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.postStatusComment,
                        isSuccess);
            }
        });
    }

    /**
     * Uploads one image and posts updateImage with the success flag and a Photo, where the photo
     * is null on failure. If resizing fails, updateImage is posted early with a single false
     * argument, so listeners must not assume a second argument.
     */
    public void uploadFile(final String pathFile) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Resized through Utils.resizeImage with 1080 and 1920 as JPEG. Only null is
                // treated as failure here, whereas addTeam also rejects an empty path.
                String resizeFilePath = Utils.resizeImage(pathFile, 1080, 1920, Bitmap.CompressFormat.JPEG);
                if (resizeFilePath == null) {
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateImage,
                            false);
                    return;
                }
                File file = new File(resizeFilePath);
                RequestBody requestFile = RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        file
                );
                // "picture" is the multipart form field name, and the resized file's own name is
                // sent as the filename.
                MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);
                String descriptionString = "hello, this is description speaking";
                RequestBody description = RequestBody.create(
                        MediaType.parse("multipart/form-data"), descriptionString);
                boolean isSuccess = false;
                Photo photo = null;
                Call<ResponseBody> call = mApiService.uploadImage(description, body);
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        boolean success = jsonObject.optBoolean("success", false);
                        if (success) {
                            JSONArray data = jsonObject.optJSONArray("data");
                            // Only the first entry of the data array is read, and any further
                            // entries are ignored.
                            if (data.length() > 0) {
                                JSONObject photoJson = data.optJSONObject(0);
                                String photoLink = photoJson.optString("photo_Link", "");
                                String photoThumb = photoJson.optString("photo_Thumb", "");
                                if (!TextUtils.isEmpty(photoLink) && !TextUtils.isEmpty(photoThumb)) {
                                    isSuccess = true;
                                    photo = new Photo();
                                    // The local path is the original file, not the resized copy.
                                    // The server paths are kept exactly as returned, without the
                                    // base URL that parseStatusJson adds, and postStatus sends
                                    // these raw paths back to the server.
                                    photo.setLocalPath(pathFile);
                                    photo.setServerPath(photoLink);
                                    photo.setServerThumbPath(photoThumb);
                                }
                            }
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateImage,
                        isSuccess,
                        photo);
            }
        });
    }

    /**
     * Makes two requests in sequence, next matches and then team detail, and posts both together
     * as matches then team. The detail request still runs when the first reply is unsuccessful,
     * but an exception in the first skips it and leaves team null.
     */
    public void loadTeamInfoDetail(final long teamId) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                List<Match> nextMatches = null;
                Team team = null;
                try {
                    Call<ResponseBody> call = mApiService.getListNextMatchTeam(teamId);
                    Response<ResponseBody> response = call.execute();

                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            nextMatches = new ArrayList<>();
                            JSONArray dataJson = jsonObject.optJSONArray("data");
                            int l = dataJson.length();
                            for (int i = 0; i < l; i++) {
                                JSONObject matchJson = dataJson.optJSONObject(i);
                                nextMatches.add(MatchController.parseMatchJson(matchJson));
                            }
                        }
                    }

                    // Reuses the response variable for the second call. The first body has already
                    // been read in full by string().
                    response = mApiService.getTeamDetail(teamId).execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        boolean success = jsonObject.optBoolean("success", false);
                        if (success) {
                            team = parseTeamJson(jsonObject.optJSONObject("data"));
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadTeamInfoDetail,
                        nextMatches,
                        team);
            }
        });
    }

    /**
     * Posts the member list and the join-request list. Either list is null after a failure in its
     * own request, which is distinct from an empty list.
     */
    public void loadListMember(final long teamId) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                List<Member> members = null;
                List<Member> requestJoinTeams = null;
                try {
                    Call<ResponseBody> call = mApiService.getListMemberTeam(teamId);
                    Response<ResponseBody> response = call.execute();

                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            members = new ArrayList<>();
                            JSONArray dataJson = jsonObject.optJSONArray("data");
                            int l = dataJson.length();
                            for (int i = 0; i < l; i++) {
                                JSONObject memberJson = dataJson.optJSONObject(i);
                                members.add(parseMemberJson(memberJson));
                            }
                        }
                    }

                    // Join requests are fetched only when the stored role is TEAM_LEAD and the
                    // stored team id equals teamId; for anyone else the second list stays null. An
                    // exception in the member call also skips this block.
                    if (SaveData.getInstance().getRole().equals(UserRole.TEAM_LEAD) &&
                            SaveData.getInstance().getTeamId() == teamId) {
                        response = mApiService.getListMemberJoinTeam(teamId, 1, 0).execute();
                        if (response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            boolean isSuccess = jsonObject.optBoolean("success", false);
                            if (isSuccess) {
                                requestJoinTeams = new ArrayList<>();
                                JSONArray dataJson = jsonObject.optJSONArray("data");
                                int l = dataJson.length();
                                for (int i = 0; i < l; i++) {
                                    JSONObject json = dataJson.optJSONObject(i);
                                    // Join requests are parsed inline rather than by
                                    // parseMemberJson. The outer id becomes the request id, and
                                    // the user fields sit under user. Username, email, team and
                                    // stats are not read here.
                                    RequestJoinTeam member = new RequestJoinTeam();
                                    member.setRequestId(json.optLong("id", 0));
                                    JSONObject memberJson = json.optJSONObject("user");
                                    member.setId(memberJson.optLong("id", 0));
                                    member.setNameMember(memberJson.optString("name", ""));
                                    String path = memberJson.optString("avatar", "");
                                    if (!TextUtils.isEmpty(path)) {
                                        path = ApplicationLoader.applicationContext.getString(R.string.teamapp_base_url) + path;
                                        member.setPathAvatar(path);
                                    }
                                    member.setPhoneNumberMember(memberJson.optString("phone", ""));
                                    member.setAddressMember(memberJson.optString("address", ""));
                                    String roleStr = memberJson.optString("role", "User");
                                    if (roleStr.equals("User")) {
                                        member.setRole(UserRole.USER);
                                    }
                                    else if (roleStr.equals("Mod")) {
                                        member.setRole(UserRole.MOD);
                                    }
                                    else if (roleStr.equals("TeamLead")) {
                                        member.setRole(UserRole.TEAM_LEAD);
                                    }
                                    else if (roleStr.equals("Admin")) {
                                        member.setRole(UserRole.ADMIN);
                                    }
                                    requestJoinTeams.add(member);
                                }
                            }
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadListMemberTeam,
                        members,
                        requestJoinTeams);
            }
        });
    }

    /**
     * Posts the ranked teams and the index of the requested team. Positions are 1-based while
     * selectedPosition is the 0-based list index: if the team is third in the reply, its position
     * is 3 and selectedPosition is 2.
     */
    public void loadRankForTeam(final long teamId) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                List<Team> teams = null;
                // Stays -1 when the team is absent from the ranking or the call fails. If an id
                // appears more than once, the last match wins.
                int selectedPosition = -1;
                try {
                    Call<ResponseBody> call = mApiService.getListRankForTeam(teamId, 1, 0);
                    Response<ResponseBody> response = call.execute();

                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            teams = new ArrayList<>();
                            JSONArray dataJson = jsonObject.optJSONArray("data");
                            int l = dataJson.length();
                            for (int i = 0; i < l; i++) {
                                JSONObject teamJson = dataJson.optJSONObject(i);
                                Team team = parseTeamJson(teamJson);
                                teams.add(team);
                                team.setPosition(i + 1);
                                if (team.getId() == teamId) {
                                    selectedPosition = i;
                                }
                            }
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadListRankForTeam,
                        teams,
                        selectedPosition);
            }
        });
    }

    /**
     * Fetches one profile through getProfileInfo and posts the parsed Member, or null on failure.
     */
    public void loadMemberDetail(final long memberId) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                Member member = null;
                try {
                    Call<ResponseBody> call = mApiService.getProfileInfo(memberId);
                    Response<ResponseBody> response = call.execute();

                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            member = parseMemberJson(jsonObject.optJSONObject("data"));
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadMemberDetail,
                        member);
            }
        });
    }
    // END API

    public List<PostStatus> getListPostState() {
        // Builds a new list on each call with two choices in fixed order, public then team. Each
        // choice gets its localized name from resources and a drawable id for its icon. Nothing is
        // fetched or queued.
        List<PostStatus> list = new ArrayList<>();
        PostStatus state = new PostStatus();
        state.setType(PostType.PUBLIC);
        state.setName(ApplicationLoader.applicationContext.getString(R.string.post_state_public));
        state.setLogo(R.drawable.ic_public);
        list.add(state);

        state = new PostStatus();
        state.setType(PostType.TEAM);
        state.setName(ApplicationLoader.applicationContext.getString(R.string.post_state_private));
        state.setLogo(R.drawable.ic_team);
        list.add(state);

        return list;
    }
}
