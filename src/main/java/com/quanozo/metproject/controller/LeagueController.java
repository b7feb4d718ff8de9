/*
 * Loads league data from the server on a background DispatchQueue and hands results to the UI
 * through NotificationCenter instead of return values. Each load method posts a Runnable that
 * builds its request from the shared ApiInterface and runs it synchronously with execute(). The
 * Runnable then reads the JSON envelope's success flag and data array, and it posts its
 * notification at the end on every path. A null payload in that notification means the request or
 * parsing failed, while an empty collection means success with no entries. The parse helpers are
 * public and static, so they need no controller instance.
 */
package com.quanozo.metproject.controller;

import android.text.TextUtils;

import com.quanozo.metproject.ApplicationLoader;
import com.quanozo.metproject.R;
import com.quanozo.metproject.api.ApiClient;
import com.quanozo.metproject.api.ApiInterface;
import com.quanozo.metproject.entity.League;
import com.quanozo.metproject.entity.Match;
import com.quanozo.metproject.entity.Round;
import com.quanozo.metproject.entity.Serie;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.helper.DispatchQueue;
import com.quanozo.metproject.helper.NotificationCenter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Cung cấp các hàm tải dữ liệu giải đấu, đội nhóm,...
 */
public class LeagueController {

    /*Instance của LeagueController*/
    private static volatile LeagueController mInstance;

    /*Dùng để chạy các tác vụ trong thread phụ để không bị ảnh hưởng đến UI của app*/
    private DispatchQueue mQueue;

    /*Service sử dụng để gọi các api của app*/
    private ApiInterface mApiService;

    /*Khởi tạo.*/
    private LeagueController() {

        /*Khởi tạo và đặt tên cho thread*/
        mQueue = new DispatchQueue("LeagueController");

        /*Khởi tạo apiService*/
        mApiService = ApiClient.getClient().create(ApiInterface.class);

    }

    /*Trả về instance của League controller*/
    public static LeagueController getInstance() {
        // Double-checked locking: the volatile field is read once into a local, and only when it
        // is null does the thread lock and check again. Concurrent first callers therefore create
        // exactly one controller, and later calls take no lock.
        LeagueController localInstance = mInstance;
        if (localInstance == null) {
            synchronized (LeagueController.class) {
                localInstance = mInstance;
                if (localInstance == null) {
                    // Writing the new object to the volatile field publishes it fully built,
                    // because that write happens after the constructor has set mQueue and
                    // mApiService.
                    mInstance = localInstance = new LeagueController();
                }
            }
        }
        return localInstance;
    }


    /**
     * Parse từ json sang Object round
     */
    public static Round parseRound(JSONObject roundJson) {
        // Missing fields fall back to defaults: an absent idLeagueRound gives id 0 and an absent
        // name gives an empty string, so the result is never null.
        Round round = new Round();
        round.setId(roundJson.optLong("idLeagueRound", 0));
        round.setName(roundJson.optString("nameLeagueRound", ""));

        // Both dates use day/month/year with slashes. An empty or missing value skips parsing and
        // leaves that date unset.
        String startDate = roundJson.optString("startDate", "");
        // A new formatter is made on each call because SimpleDateFormat holds mutable state and is
        // not thread-safe, and this static method may run on any thread. It is lenient by default,
        // so a day such as 32 rolls into the next month rather than failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        if (!TextUtils.isEmpty(startDate)) {
            try {
                Date date = dateFormat.parse(startDate);
                round.setStartDate(date);
            } catch (ParseException e) {
                // A string that cannot be parsed is only logged. The round is still returned with
                // this date left unset, and the end date is still attempted.
                e.printStackTrace();
            }
        }

        // The same formatter instance serves the end date within this single call.
        String endDate = roundJson.optString("endDate", "");
        if (!TextUtils.isEmpty(endDate)) {
            try {
                Date date = dateFormat.parse(endDate);
                round.setEndDate(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return round;
    }

    /**
     * Load danh sách giải đấu
     */
    public void loadListLeague(int pageIndex, int pageSize) {
        /*Post trong thread phụ*/
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                /*Danh sách leagues trả về*/
                List<League> leagues = null;

                try {
                    // execute() blocks this worker thread, not the UI thread, until the server
                    // answers or the request throws.
                    Call<ResponseBody> call = mApiService.getListLeague(pageIndex, pageSize);
                    Response<ResponseBody> response = call.execute();
                    // A non-2xx status skips parsing, so leagues stays null.
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        // string() reads the whole body at once, and an OkHttp response body can
                        // be consumed only once.
                        JSONObject jsonObject = new JSONObject(body.string());
                        // Only success true creates the list. A failure reply and an HTTP error
                        // both end with null, while success with an empty data array gives an
                        // empty list.
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            leagues = new ArrayList<>();
                            JSONArray arrayLeague = jsonObject.optJSONArray("data");
                            int countLeague = arrayLeague.length();
                            for (int i = 0; i < countLeague; i++) {
                                // Entries keep server order, and parseLeagueJson fills any absent
                                // field with a default.
                                leagues.add(parseLeagueJson(arrayLeague.optJSONObject(i)));
                            }
                        }
                    }
                } catch (IOException e) {
                    // I/O and JSON errors are only logged. Execution falls through to the
                    // notification, so the UI still gets an answer, with null signalling failure.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                /*Post thông báo đến Fragment mà nơi request để cập nhật UI*/
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadListLeague, leagues);
            }
        });
    }

    /**
     * Load bảng xếp hạng trong giải đấu
     */
    public void loadListTable(long idLeague) {
        /*Post trong thread phụ*/
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                /*Danh sách serieList trả về*/
                List<Serie> serieList = null;

                /*Danh sách rank trả về*/
                HashMap<Long, List<Team>> mapRank = null;

                try {
                    // One request fetches the league's tables, then each table triggers its own
                    // rank request below. A league with three tables therefore costs four
                    // sequential round trips.
                    Call<ResponseBody> call = mApiService.getListLeagueTable(idLeague);
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            // Both collections exist before the loop. If a later rank request
                            // throws, the tables and ranks gathered so far are still posted rather
                            // than null.
                            serieList = new ArrayList<>();
                            mapRank = new HashMap<>();
                            JSONArray arrayTable = jsonObject.optJSONArray("data");
                            int countTable = arrayTable.length();
                            for (int i = 0; i < countTable; i++) {
                                JSONObject jsonSerie = arrayTable.optJSONObject(i);
                                Serie serie = new Serie();
                                // The table ID becomes both the Serie ID and the key into mapRank,
                                // which is how a listener pairs each table with its teams.
                                serie.setId(jsonSerie.optLong("idLeagueTable", 0));
                                serie.setName(jsonSerie.optString("nameTable", ""));
                                // A duplicate table ID adds a second Serie to the list but
                                // replaces the earlier map entry.
                                serieList.add(serie);

                                List<Team> allRank = new ArrayList<>();
                                // body() returns null for a non-2xx rank response. The fallback
                                // "{}" has no success flag, so that table gets an empty list
                                // instead of an exception.
                                ResponseBody bodyRank = mApiService.getListRankForTable(serie.getId()).execute().body();
                                JSONObject jsonObjectRank = new JSONObject(bodyRank != null ? bodyRank.string() : "{}");
                                boolean isSuccessRank = jsonObjectRank.optBoolean("success", false);
                                if (isSuccessRank) {
                                    JSONArray arrayRank = jsonObjectRank.optJSONArray("data");
                                    int countRank = arrayRank.length();
                                    for (int j = 0; j < countRank; j++) {
                                        Team team = TeamController.parseTeamJson(arrayRank.optJSONObject(j));
                                        // Positions come from array order, not from any JSON
                                        // field: the first team in the reply gets 1 and the third
                                        // gets 3.
                                        team.setPosition(j + 1);
                                        allRank.add(team);
                                    }
                                }
                                // Every table gets an entry, keyed by table ID. The entry is an
                                // empty list when its rank request fails or reports failure.
                                mapRank.put(serie.getId(), allRank);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                /*Post thông báo đến Fragment mà nơi request để cập nhật UI*/
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadListLeagueTable, serieList, mapRank);
            }
        });
    }


    /**
     * Load vòng đấu trong giải.
     */
    public void loadListRoundLeague(long idLeague) {
        /*Post trong thread phụ*/
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                /*Danh sách round trả về*/
                List<Round> rounds = null;

                /*Danh sách các cặp đấu trong vòng đấu*/
                HashMap<Long, List<Match>> matches = null;

                try {
                    // Same two-level pattern as loadListTable: one request for the rounds, then
                    // one match request per round, run one after another on this thread.
                    Call<ResponseBody> call = mApiService.getListLeagueRound(idLeague);
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            rounds = new ArrayList<>();
                            matches = new HashMap<>();
                            JSONArray arrayRounds = jsonObject.optJSONArray("data");
                            int count = arrayRounds.length();
                            for (int i = 0; i < count; i++) {
                                // parseRound supplies defaults, so a round with no idLeagueRound
                                // has id 0 and shares that map key with any other such round.
                                Round round = parseRound(arrayRounds.optJSONObject(i));
                                rounds.add(round);

                                List<Match> matchList = new ArrayList<>();
                                // A non-2xx match response yields a null body and the "{}"
                                // fallback, so that round maps to an empty list.
                                ResponseBody bodyMatch = mApiService.getListMatchRound(round.getId()).execute().body();
                                JSONObject jsonObjectMatch = new JSONObject(bodyMatch != null ? bodyMatch.string() : "{}");
                                boolean isSuccessMatch = jsonObjectMatch.optBoolean("success", false);
                                if (isSuccessMatch) {
                                    JSONArray arrayMatch = jsonObjectMatch.optJSONArray("data");
                                    int countMatch = arrayMatch.length();
                                    for (int j = 0; j < countMatch; j++) {
                                        // Matches keep the order the server sent; nothing here
                                        // sorts them.
                                        Match match = MatchController.parseMatchJson(arrayMatch.optJSONObject(j));
                                        matchList.add(match);
                                    }
                                }
                                // Every round gets an entry keyed by its ID. A repeated ID
                                // overwrites the earlier list, while the round itself appears
                                // twice in rounds.
                                matches.put(round.getId(), matchList);
                            }
                        }
                    }
                } catch (IOException e) {
                    // An exception from any per-round request stops the loop. The rounds and
                    // matches already built are posted as they are, so a listener may receive
                    // fewer rounds than the reply listed.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                /*Post thông báo đến Fragment mà nơi request để cập nhật UI*/
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadListLeagueRound, rounds, matches);
            }
        });
    }


    /**
     * Lấy danh sách các đội trong giải đấu
     */
    public void loadListTeamLeague(long idLeague) {
        /*Post trong thread phụ*/
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                /*Danh sách team trả về*/
                List<Team> teams = null;
                try {
                    // A single request: unlike tables and rounds, the teams need no follow-up call
                    // per item.
                    Call<ResponseBody> call = mApiService.getListTeamLeague(idLeague);
                    Response<ResponseBody> response = call.execute();

                    /*Nhận và xử lí kết quả trả về từ server*/
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            teams = new ArrayList<>();

                            JSONArray array = jsonObject.optJSONArray("data");

                            int count = array.length();

                            for (int i = 0; i < count; i++) {
                                // TeamController.parseTeamJson builds each team; unlike the
                                // ranking path in loadListTable, no position is set here.
                                teams.add(TeamController.parseTeamJson(array.optJSONObject(i)));
                            }

                        }
                    }
                } catch (IOException e) {
                    // Errors are logged and teams stays null, which the notification passes on as
                    // the failure signal.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                /*Post thông báo đến Fragment mà nơi request để cập nhật UI*/
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadListLeagueTeam, teams);

            }
        });
    }

    /**
     * Parse từ json sang object league.
     */
    public static League parseLeagueJson(JSONObject jsonObject) {
        League league = new League();

        // An absent id gives 0, and absent name, place and address give empty strings, so a sparse
        // object still yields a League.
        league.setId(jsonObject.optLong("id", 0));
        league.setName(jsonObject.optString("name", ""));

        // For example, a cover of /img/a.png becomes the base URL string with /img/a.png appended,
        // with no slash added or removed.
        String cover = jsonObject.optString("cover", "");
        if (!TextUtils.isEmpty(cover)) {
            // The server sends the cover as a path only, so it is prefixed with the image
            // host. An empty cover leaves the poster unset.
            cover = ApplicationLoader.applicationContext.getString(R.string.sports_api_base_url) + cover;
            league.setPoster(cover);
        }

        // The date keys here are start_Date and end_Date, unlike the startDate and endDate keys
        // read by parseRound; both use day/month/year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String startDate = jsonObject.optString("start_Date", "");
        if (!TextUtils.isEmpty(startDate)) {
            try {
                Date date = dateFormat.parse(startDate);
                league.setStartDate(date);
            } catch (ParseException e) {
                // An unparseable date is only logged and leaves that date unset, and parsing
                // continues with the remaining fields.
                e.printStackTrace();
            }
        }

        String endDate = jsonObject.optString("end_Date", "");
        if (!TextUtils.isEmpty(endDate)) {
            try {
                Date date = dateFormat.parse(endDate);
                league.setEndDate(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        league.setPlace(jsonObject.optString("place", ""));

        league.setAddress(jsonObject.optString("address", ""));

        return league;

    }
}
