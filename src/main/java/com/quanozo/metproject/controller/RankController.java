/*
 * Builds league rankings by fetching the list of series and then, one series at a time, that
 * series' ranked teams, all inside a single runnable on the controller's own DispatchQueue. Each
 * team's position is set from its index in the reply. The outcome is posted through
 * NotificationCenter as the series list plus a map from series id to its teams in position order.
 * getInstance lazily creates the one controller with the same double-checked locking as
 * MatchController.
 */
package com.quanozo.metproject.controller;

import com.quanozo.metproject.api.ApiClient;
import com.quanozo.metproject.api.ApiInterface;
import com.quanozo.metproject.entity.Serie;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.helper.DispatchQueue;
import com.quanozo.metproject.helper.NotificationCenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RankController {
    private static volatile RankController mInstance;
    private DispatchQueue mQueue;
    private ApiInterface mApiService;
    private RankController(){
        mQueue = new DispatchQueue("RankController");
        mApiService = ApiClient.getClient().create(ApiInterface.class);
    }

    public static RankController getInstance(){
        RankController inst = mInstance;
        if(inst == null) {
            synchronized (RankController.class) {
                inst = mInstance;
                if (inst == null) {
                    inst = new RankController();
                    mInstance = inst;
                }
            }
        }
        return inst;
    }

    /**
     * Missing keys give id 0 and an empty name.
     */
    public static Serie parseSerieJson(JSONObject jsonObject){
        Serie rs = new Serie();
        rs.setId(jsonObject.optLong("idSerie", 0));
        rs.setName(jsonObject.optString("nameSerie", ""));
        return rs;
    }

    /**
     * Makes one request for the series and then one blocking request per series in sequence, so
     * the runnable takes as long as all of them together.
     */
    public void loadRank(){
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                List<Serie> listSerie = null;
                HashMap<Long, List<Team>> mapRank = null;
                try {
                    Call<ResponseBody> call = mApiService.getListSerie();
                    Response<ResponseBody> response = call.execute();
                    if(response.isSuccessful()){
                        ResponseBody body = response.body();
                        JSONObject jsonObject = new JSONObject(body.string());
                        boolean success = jsonObject.optBoolean("success", false);
                        if(success){
                            listSerie = new ArrayList<>();
                            mapRank = new HashMap<>();
                            // Throws a JSONException when "data" is absent. The catch then posts
                            // the empty list and map built just before.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            int length = jsonArray.length();
                            for(int i = 0; i < length; i ++){
                                JSONObject jsonItem = jsonArray.optJSONObject(i);
                                Serie serieItem = parseSerieJson(jsonItem);
                                listSerie.add(serieItem);
                                // A failed or unsuccessful reply for one series only leaves that
                                // series out of the map. An IOException ends the whole loop, and
                                // the series gathered so far are still posted.
                                Call<ResponseBody> callRank = mApiService.getListRankBySerie(serieItem.getId(), 1, 0);
                                response = callRank.execute();
                                if(response.isSuccessful()){
                                    ResponseBody bodyRank = response.body();
                                    JSONObject jsonObjectRank = new JSONObject(bodyRank.string());
                                    boolean successRank = jsonObjectRank.optBoolean("success", false);
                                    if(successRank){
                                        List<Team> listTeam = new ArrayList<>();
                                        JSONArray jsonArrayRank = jsonObjectRank.getJSONArray("data");
                                        int lengthRank = jsonArrayRank.length();
                                        for(int j = 0; j < lengthRank; j ++){
                                            Team team = TeamController.parseTeamJson(jsonArrayRank.optJSONObject(j));
                                            // Positions are 1-based in reply order; for example,
                                            // the third element gets position 3.
                                            team.setPosition(j + 1);
                                            listTeam.add(team);
                                        }
                                        // Keyed by series id, so a later series with the same id
                                        // replaces the earlier entry.
                                        mapRank.put(serieItem.getId(), listTeam);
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

                // Both values are null when the series request fails. A series may appear in
                // listSerie without a matching map entry.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadRank, listSerie, mapRank);
            }
        });
    }
}
