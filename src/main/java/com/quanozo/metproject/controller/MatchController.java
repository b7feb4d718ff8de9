/*
 * Fetches match data from the backend through Retrofit and turns the JSON replies into Match,
 * Team, Comment and Movement objects. Each public load or action method posts a Runnable to one
 * shared DispatchQueue, runs its HTTP calls synchronously inside it, and then broadcasts the
 * result through NotificationCenter under a named key. When a request fails or the reply reports
 * no success, the notification still goes out, carrying nulls or false. The static parseMatchJson
 * is shared by the list, detail and add-match paths, and the private comment and waiting-team
 * helpers block the queue thread that calls them.
 */
package com.quanozo.metproject.controller;

import android.text.TextUtils;

import com.quanozo.metproject.ApplicationLoader;
import com.quanozo.metproject.R;
import com.quanozo.metproject.api.ApiClient;
import com.quanozo.metproject.api.ApiInterface;
import com.quanozo.metproject.entity.Comment;
import com.quanozo.metproject.entity.League;
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.entity.Member;
import com.quanozo.metproject.entity.Movement;
import com.quanozo.metproject.entity.Stadium;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.entity.enums.MatchJoinType;
import com.quanozo.metproject.entity.enums.MatchType;
import com.quanozo.metproject.entity.enums.MovementDestination;
import com.quanozo.metproject.entity.enums.MovementType;
import com.quanozo.metproject.helper.DispatchQueue;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MatchController {
    /**
     * Declared volatile so that the double-checked locking in getInstance never hands another
     * thread a partly built controller.
     */
    private static volatile MatchController mInstance;
    /**
     * Every public load or action method posts its work here instead of running the blocking
     * network calls on the caller's thread.
     */
    private DispatchQueue mQueue;
    /**
     * Retrofit proxy whose calls are run with execute(), which blocks the thread that runs them
     * until the reply arrives.
     */
    private ApiInterface mApiService;
    private MatchController(){
        mQueue = new DispatchQueue("MatchController");
        mApiService = ApiClient.getClient().create(ApiInterface.class);
    }

    /**
     * The first read skips the lock once an instance exists. The second read, inside the lock,
     * stops two threads that both saw null from each building a controller. The local inst saves a
     * second volatile read.
     */
    public static MatchController getInstance(){
        MatchController inst = mInstance;
        if(inst == null) {
            synchronized (MatchController.class) {
                inst = mInstance;
                if (inst == null) {
                    inst = new MatchController();
                    mInstance = inst;
                }
            }
        }
        return inst;
    }

    /**
     * Missing keys fall back to defaults such as id 0 and empty names. The challenge team is
     * always set, but the join team, stadium, league and date are set only when their fields carry
     * data.
     */
    public static Match parseMatchJson(JSONObject matchJson){
        Match rs = new Match();
        rs.setId(matchJson.optLong("id", 0));

        Team team = new Team();
        team.setId(matchJson.optLong("team_A_Id", 0));
        team.setName(matchJson.optString("team_A_Name", ""));
        String logoURL = matchJson.optString("team_A_Avatar", "");
        // Avatar paths come relative to the backend and are appended to the base URL resource with
        // no separator inserted between them.
        if(!TextUtils.isEmpty(logoURL)){
            logoURL = ApplicationLoader.applicationContext.getString(R.string.backend_base_url) + logoURL;
            team.setLogo(logoURL);
        }
        rs.setChallengeTeam(team);

        // When team B's id is missing or 0, joinTeam stays unset, and loadMatchDetail then treats
        // the match as still open to joining.
        long joinTeamId = matchJson.optLong("team_B_Id", 0);
        if(joinTeamId > 0){
            Team jointeam = new Team();
            jointeam.setId(joinTeamId);
            jointeam.setName(matchJson.optString("team_B_Name", ""));
            logoURL = matchJson.optString("team_B_Avatar", "");
            if(!TextUtils.isEmpty(logoURL)){
                logoURL = ApplicationLoader.applicationContext.getString(R.string.backend_base_url) + logoURL;
                jointeam.setLogo(logoURL);
            }
            rs.setJoinTeam(jointeam);
        }

        String dateString = matchJson.optString("date", "");
        String hogiodauString = matchJson.optString("hour", "");
        // Date and hour arrive separately and are joined to match "dd/MM/yyyy HH:mm", e.g.
        // "05/03/2020" + "07:30" gives "05/03/2020 07:30". When both are empty the result is a
        // single space, which trim reduces to nothing, so parsing is skipped.
        dateString = dateString + " " + hogiodauString;
        if (dateString != null && dateString.trim().length() > 0) {
            String dateFormatStyle = "dd/MM/yyyy HH:mm";
            // No locale or time zone is given, so the device defaults apply. If only the date
            // arrives, "05/03/2020 " lacks the hour, parse throws, and dateTime stays unset.
            SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStyle);
            try {
                Date startDate = dateFormat.parse(dateString);
                rs.setDateTime(startDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        String stadiumName = matchJson.optString("place", "");
        if(!TextUtils.isEmpty(stadiumName)){
            Stadium stadium = new Stadium();
            stadium.setName(stadiumName);
            rs.setStadium(stadium);
        }

        // A missing score defaults to -1, which the status check below reads as not started.
        rs.setChallengeTeamScore(matchJson.optInt("score_A", -1));
        rs.setJoinTeamScore(matchJson.optInt("score_B", -1));

        // Status depends only on score A and isLive. For example, score_A -1 gives NOT_START
        // whatever isLive says, while score_A 2 gives LIVE if isLive is true and FINNISH if it is
        // false.
        if(rs.getChallengeTeamScore() < 0){
            rs.setType(MatchType.NOT_START);
        }else{
            boolean isPlaying = matchJson.optBoolean("isLive", false);
            if(isPlaying){
                rs.setType(MatchType.LIVE);
            }else{
                rs.setType(MatchType.FINNISH);
            }
        }

        String leageName = matchJson.optString("match_League_Name", "");
        if(!TextUtils.isEmpty(leageName)){
            League league = new League();
            league.setName(leageName);
            rs.setLeague(league);
        }

        // A missing isJoin maps to NONE, 0 to NOT_JOIN and 1 to JOINED. Any other value leaves the
        // join type unset.
        int joinType = matchJson.optInt("isJoin", -1);
        if(joinType == -1){
            rs.setJoinType(MatchJoinType.NONE);
        }else if(joinType == 0){
            rs.setJoinType(MatchJoinType.NOT_JOIN);
        }else if(joinType == 1){
            rs.setJoinType(MatchJoinType.JOINED);
        }

        return rs;
    }

    /**
     * Runs synchronously on the calling thread. It returns null on an HTTP error, on success
     * false, on a missing or empty data array, or on an IO or JSON error. Otherwise it returns one
     * Comment per array element, with each avatar prefixed by the base URL.
     */
    private List<Comment> getListComment(long matchId){
        List<Comment> rs = null;
        try {
            Call<ResponseBody> call = mApiService.getMatchDetailComments(matchId);
            Response<ResponseBody> response = call.execute();
            if(response.isSuccessful()){
                ResponseBody body = response.body();
                JSONObject jsonObject = new JSONObject(body.string());
                boolean success = jsonObject.optBoolean("success", false);
                if(success){
                    JSONArray commentArray = jsonObject.optJSONArray("data");
                    if(commentArray != null && commentArray.length() > 0){
                        rs = new ArrayList<>();
                        int length = commentArray.length();
                        for(int i = 0; i < length; i ++){
                            JSONObject commentObject = commentArray.optJSONObject(i);
                            Comment comment = new Comment();
                            comment.setId(commentObject.optLong("id", 0));
                            Member member = new Member();
                            member.setId(commentObject.optLong("member_Id", 0));
                            member.setNameMember(commentObject.optString("member_Name", ""));
                            String avatarUrl = commentObject.optString("member_Avatar", "");
                            if(!TextUtils.isEmpty(avatarUrl)){
                                avatarUrl = ApplicationLoader.applicationContext.getString(R.string.backend_base_url) + avatarUrl;
                                member.setPathAvatar(avatarUrl);
                            }
                            comment.setMember(member);

                            String timeString = commentObject.optString("comment_Date", "");
                            // The date text is kept exactly as received and is not parsed.
                            if(!TextUtils.isEmpty(timeString)){
                                comment.setTimeString(timeString);
                            }
                            comment.setContentComment(commentObject.optString("comment_Text", ""));
                            rs.add(comment);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Runs synchronously on the calling thread and sends the saved user id with the match id. When
     * the reply reports success, it returns a list (possibly empty) of teams built by
     * TeamController.parseTeamJson; on failure it returns null.
     */
    private List<Team> getlistTeamWaitingAccept(long matchId){
        List<Team> rs = null;
        try {
            Call<ResponseBody> call = mApiService.getlistTeamWaitingAccept(SaveData.getInstance().getUserId(), matchId, 1, 0);
            Response<ResponseBody> response = call.execute();
            if(response.isSuccessful()){
                ResponseBody body = response.body();
                JSONObject jsonObject = new JSONObject(body.string());
                boolean success = jsonObject.optBoolean("success", false);
                if(success){
                    rs = new ArrayList<>();
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    int length = dataArray.length();
                    for(int i = 0; i < length; i ++){
                        JSONObject teamJson = dataArray.optJSONObject(i);
                        rs.add(TeamController.parseTeamJson(teamJson));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Fetches the waiting-join match list and posts all of it. The notification carries null when
     * the request fails or the data array is empty.
     */
    public void loadListMatchWaitingJoinAll(){
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                List<Match> rs = null;
                try {
                    Call<ResponseBody> call = mApiService.getListMatchWaitingJoin(1, 0);
                    Response<ResponseBody> response = call.execute();
                    if(response.isSuccessful()){
                        ResponseBody body = response.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        boolean success = jsonObject.optBoolean("success", false);
                        if(success){
                            JSONArray dataArray = jsonObject.optJSONArray("data");
                            if(dataArray != null && dataArray.length() > 0){
                                rs = new ArrayList<>();
                                int length = dataArray.length();
                                for(int i = 0; i < length; i ++){
                                    JSONObject matchJson = dataArray.optJSONObject(i);
                                    if(matchJson != null){
                                        Match match = parseMatchJson(matchJson);
                                        if(match != null){
                                            rs.add(match);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The notification is posted on failure as well, so listeners always get a
                // callback and must handle null.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadListWaitingMatchAll, rs);
            }
        });
    }

    /**
     * Makes two requests in a row inside one runnable, the waiting-join list and then the general
     * match list, and posts both together.
     */
    public void loadListMatch(){
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                List<Match> listWJMatch = null, listMatch = null, listWJMatchAll = null;
                try {
                    Call<ResponseBody> callWaiting = mApiService.getListMatchWaitingJoin(1, 0);
                    Response<ResponseBody> responseWaiting = callWaiting.execute();
                    if(responseWaiting.isSuccessful()){
                        ResponseBody body = responseWaiting.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        boolean success = jsonObject.optBoolean("success", false);
                        if(success){
                            JSONArray dataArray = jsonObject.optJSONArray("data");
                            if(dataArray != null && dataArray.length() > 0){
                                // Both lists are created only when the data array has at least one
                                // element, so an empty reply leaves both null rather than empty.
                                listWJMatchAll = new ArrayList<>();
                                listWJMatch = new ArrayList<>();
                                int length = dataArray.length();
                                for(int i = 0; i < length; i ++){
                                    JSONObject matchJson = dataArray.optJSONObject(i);
                                    if(matchJson != null){
                                        Match match = parseMatchJson(matchJson);
                                        listWJMatchAll.add(match);
                                        // The preview holds the first three parsed matches and
                                        // shares the same Match objects with the full list. For
                                        // example, five waiting matches give five entries in
                                        // listWJMatchAll and the first three in listWJMatch.
                                        if(listWJMatch.size() < 3){
                                            listWJMatch.add(match);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // An IO or JSON exception in the first request jumps straight to the catch,
                    // skipping this call and leaving listMatch null. An unsuccessful first reply
                    // does not stop this call.
                    Call<ResponseBody> callMatch = mApiService.getListMatch(1, 0);
                    Response<ResponseBody> responseMatch = callMatch.execute();
                    if(responseMatch.isSuccessful()){
                        ResponseBody body = responseMatch.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        boolean success = jsonObject.optBoolean("success", false);
                        if(success){
                            JSONArray dataArray = jsonObject.optJSONArray("data");
                            if(dataArray != null && dataArray.length() > 0){
                                listMatch = new ArrayList<>();
                                int length = dataArray.length();
                                for(int i = 0; i < length; i ++){
                                    JSONObject matchJson = dataArray.optJSONObject(i);
                                    if(matchJson != null){
                                        Match match = parseMatchJson(matchJson);
                                        if(match != null){
                                            listMatch.add(match);
                                        }
                                    }
                                }
                            }
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The argument order is all waiting matches, then the three-item preview, then the
                // general list. Any of them may be null.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadListMatch, listWJMatchAll, listWJMatch, listMatch);
            }
        });
    }

    /**
     * Gathers one match with its events, waiting teams and comments in up to four sequential
     * requests, then posts them in one notification.
     */
    public void loadMatchDetail(final long id){
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                Match rs = null;
                List<Movement> listMovement = null;
                List<Comment> listComment = null;
                List<Team> listTeam = null;
                try {
                    // The request carries the user id stored in SaveData along with the match id.
                    Call<ResponseBody> call = mApiService.getMatchDetail(id, SaveData.getInstance().getUserId());
                    Response<ResponseBody> response = call.execute();
                    if(response.isSuccessful()){
                        ResponseBody body = response.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        boolean success = jsonObject.optBoolean("success", false);
                        if(success){
                            JSONObject data = jsonObject.optJSONObject("data");
                            rs = parseMatchJson(data);

                            // getJSONArray throws a JSONException when "events" is missing or is
                            // not an array. The catch then skips the team and comment requests,
                            // but the already parsed match is still posted.
                            JSONArray eventArray = data.getJSONArray("events");
                            if(eventArray != null && eventArray.length() > 0){
                                listMovement = new ArrayList<>();
                                int length = eventArray.length();
                                for(int i = 0; i < length; i ++){
                                    JSONObject eventJson = eventArray.optJSONObject(i);
                                    Movement movement = new Movement();
                                    // Code 1 gives SCORE, 2 YELLOW_CARD and 3 RED_CARD. Any other
                                    // code leaves the type unset.
                                    int type = eventJson.optInt("event_Type", 0);
                                    if(type == 1){
                                        movement.setType(MovementType.SCORE);
                                    }else if(type == 2){
                                        movement.setType(MovementType.YELLOW_CARD);
                                    }else if(type == 3){
                                        movement.setType(MovementType.RED_CARD);
                                    }

                                    // A missing side code defaults to 1, giving LEFT, and 2 gives
                                    // RIGHT. Any other code leaves the destination unset.
                                    int destination = eventJson.optInt("a_or_B", 1);
                                    if(destination == 1){
                                        movement.setDestination(MovementDestination.LEFT);
                                    }else if(destination == 2){
                                        movement.setDestination(MovementDestination.RIGHT);
                                    }

                                    movement.setMinute(eventJson.optInt("minute", 0));
                                    Member member = new Member();
                                    member.setId(eventJson.optLong("player_Id", 0));
                                    member.setNameMember(eventJson.optString("player_Name", ""));
                                    movement.setMember(member);

                                    // Each event carries both teams' scores, and a missing score
                                    // defaults to 0 rather than the -1 used for matches.
                                    movement.setChallengeTeamScore(eventJson.optInt("score_A", 0));
                                    movement.setJoinTeamScore(eventJson.optInt("score_B", 0));

                                    listMovement.add(movement);
                                }
                            }
                        }
                    }

                    // Waiting teams are fetched only for a parsed match with no join team.
                    // Otherwise listTeam stays null.
                    if(rs != null && rs.getJoinTeam() == null){
                        listTeam = getlistTeamWaitingAccept(id);
                    }

                    // Comments are requested even when the detail reply was unsuccessful, because
                    // only an exception skips this step.
                    listComment = getListComment(id);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Posts the match, events, comments and teams in that order. Any of them may be
                // null.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadMatchDetail, rs, listMovement, listComment, listTeam);
            }
        });
    }

    /**
     * Sends the comment as the saved user. Only when the backend reports success does it reload
     * the whole comment list, so listComment is null after a failed post.
     */
    public void postComment(final long matchId, final String comment){
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                List<Comment> listComment = null;
                try {
                    Call<ResponseBody> call = mApiService.addMatchComment(matchId, SaveData.getInstance().getUserId(), comment);
                    Response<ResponseBody> response = call.execute();
                    if(response.isSuccessful()){
                        ResponseBody body = response.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        success = jsonObject.optBoolean("success", false);
                        if(success){
                            listComment = getListComment(matchId);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.postComment, success, listComment);
            }
        });
    }

    /**
     * Sends a join request for the match on behalf of the saved user and posts only the success
     * flag.
     */
    public void joinMatch(final long matchId){
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    Call<ResponseBody> call = mApiService.requestJoinMatch(matchId, SaveData.getInstance().getUserId());
                    Response<ResponseBody> response = call.execute();
                    if(response.isSuccessful()){
                        ResponseBody body = response.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        success = jsonObject.optBoolean("success", false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.joinMatch, success);
            }
        });
    }

    /**
     * Passes the isAccept decision for the given team and match to the backend and posts only
     * whether the reply reported success.
     */
    public void acceptJoinMatch(final long matchId, final long teamId, final boolean isAccept){
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    Call<ResponseBody> call = mApiService.acceptJoinMatch(matchId, teamId, isAccept);
                    Response<ResponseBody> response = call.execute();
                    if(response.isSuccessful()){
                        ResponseBody body = response.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        success = jsonObject.optBoolean("success", false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                NotificationCenter.getInstance().postNotificationName(NotificationCenter.acceptJoinMatch, success);
            }
        });
    }

    public void addMatch(final Date date, final String time, final String place){
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Dates are sent month first, the reverse of the day-first order that
                // parseMatchJson reads back. For example, 5 March 2020 is sent as "03/05/2020".
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
                // Building the Call does no network work, so it sits outside the try. Only execute
                // below can throw IOException.
                Call<ResponseBody> call = mApiService.addTeamMatch(SaveData.getInstance().getTeamId(), formatter.format(date), time, place);
                boolean success = false;
                Match match = null;
                String error = null;
                try {
                    Response<ResponseBody> response = call.execute();
                    if(response.isSuccessful()){
                        ResponseBody body = response.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        success = jsonObject.optBoolean("success", false);
                        if(success){
                            match = parseMatchJson(jsonObject.optJSONObject("data"));
                        }else{
                            // The backend's error text is kept when success is false. It stays
                            // null after an HTTP error or an exception.
                            error = jsonObject.optString("error", "");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The second argument depends on the flag: a parsed Match when success is true,
                // and an error string, possibly null, when it is false. Listeners must check the
                // flag before casting.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.addMatch, success, success? match : error);
            }
        });
    }
}
