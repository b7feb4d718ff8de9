/*
 * Wraps the account endpoints of ApiInterface: each public request method posts a Runnable to
 * mQueue that executes a Retrofit call synchronously, reads a JSON envelope carrying a "success"
 * flag, and reports the outcome through NotificationCenter instead of returning it. Successful
 * register, login, loginFacebook, syncProfile and updateProfile responses pass their "data" object
 * through parseJsonUser and then cacheUser, which copy the user and team fields into SaveData.
 * getUserMember, getTeam and isMyTeamExists read those cached values back without any network
 * call, so they reflect only what the last successful response or cacheTeam call stored. A
 * successful logout clears SaveData and the app's shown notifications.
 */
package com.quanozo.metproject.controller;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quanozo.metproject.ApplicationLoader;
import com.quanozo.metproject.R;
import com.quanozo.metproject.api.ApiClient;
import com.quanozo.metproject.api.ApiInterface;
import com.quanozo.metproject.entity.Member;
import com.quanozo.metproject.entity.NotificationObject;
import com.quanozo.metproject.entity.Team;
import com.quanozo.metproject.entity.User;
import com.quanozo.metproject.entity.enums.UserRole;
import com.quanozo.metproject.helper.DispatchQueue;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.helper.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One shared instance owns the queue and the API proxy, so every request made through this class
 * goes through the same mQueue.
 */
public class UserController {

    /**
     * Declared volatile so a thread that sees a non-null reference in getInstance also sees the
     * fields the constructor assigned.
     */
    private static volatile UserController mInstance = null;

    /**
     * Every network method posts its work here, and each Runnable later reports through
     * NotificationCenter, so callers must listen for the matching notification name rather than
     * wait on a return value.
     */
    private DispatchQueue mQueue;

    /**
     * Built once in the constructor from ApiClient and reused by every request.
     */
    private ApiInterface mApiService;

    private UserController() {
        mQueue = new DispatchQueue("UserController");
        mApiService = ApiClient.getClient().create(ApiInterface.class);
    }

    /**
     * Double-checked locking: the unlocked read avoids taking the class lock once the instance
     * exists, and the local copy means the volatile field is read only once on that fast path.
     */
    public static UserController getInstance() {
        UserController localInstance = mInstance;
        if (localInstance == null) {
            synchronized (UserController.class) {
                // Re-read under the lock because another thread may have created the instance
                // between the first check and acquiring the lock.
                localInstance = mInstance;
                if (localInstance == null) {
                    mInstance = localInstance = new UserController();
                }
            }
        }
        return localInstance;
    }

    /**
     * Registers an account and, on success, caches the returned user; listeners of
     * NotificationCenter.register get (isSuccess, messageError).
     */
    public void register(final String userName, final String password, final String email) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The FCM token currently stored in SaveData is sent with the credentials, so it
                // should be saved before this call runs.
                Call<ResponseBody> call = mApiService.register(userName, password, email, SaveData.getInstance().getFCMToken(), 2);
                boolean isSuccess = false;
                // Starts as an empty string here, while login and loginFacebook start with null,
                // so on a transport or parse failure register listeners get "" and login listeners
                // get null.
                String messageError = "";
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        // optBoolean with default false means a body that lacks "success" or holds
                        // a non-boolean value counts as a failure.
                        isSuccess = jsonObject.optBoolean("success", false);
                        if (!isSuccess) {
                            messageError = jsonObject.optString("error", "");
                        } else {
                            // The registered flag is set before the user is parsed, so it is true
                            // even when the "data" object yields no cached user.
                            SaveData.getInstance().setIsRegister(true);
                            JSONObject userJson = jsonObject.optJSONObject("data");
                            User user = parseJsonUser(userJson);
                            if (user != null) {
                                cacheUser(user);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posted after the try block, so listeners hear back on every path; a non-2xx
                // status, an IOException or a body that is not a JSON object all leave isSuccess
                // false.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.register, isSuccess, messageError);
            }
        });
    }

    /**
     * Same flow as register, against the login endpoint; a successful login also sets the
     * registered flag and caches the returned user.
     */
    public void login(final String userName, final String password) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                Call<ResponseBody> call = mApiService.login(userName, password, SaveData.getInstance().getFCMToken(), 2);
                boolean isSuccess = false;
                // Stays null unless the server answers with success false, in which case it
                // becomes the "error" text or "" when that key is absent.
                String messageError = null;
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        isSuccess = jsonObject.optBoolean("success", false);
                        if (!isSuccess) {
                            messageError = jsonObject.optString("error", "");
                        } else {
                            SaveData.getInstance().setIsRegister(true);
                            JSONObject userJson = jsonObject.optJSONObject("data");
                            User user = parseJsonUser(userJson);
                            if (user != null) {
                                cacheUser(user);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.login, isSuccess, messageError);
            }
        });
    }

    /**
     * Exchanges a Facebook token supplied by the caller for an account, then follows the same
     * caching and notification steps as login.
     */
    public void loginFacebook(final String token) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                Call<ResponseBody> call = mApiService.loginFacebook(token, SaveData.getInstance().getFCMToken(), 2);
                boolean isSuccess = false;
                String messageError = null;
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        isSuccess = jsonObject.optBoolean("success", false);
                        if (!isSuccess) {
                            messageError = jsonObject.optString("error", "");
                        } else {
                            SaveData.getInstance().setIsRegister(true);
                            JSONObject userJson = jsonObject.optJSONObject("data");
                            User user = parseJsonUser(userJson);
                            if (user != null) {
                                cacheUser(user);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loginFacebook, isSuccess, messageError);
            }
        });
    }

    /**
     * Refreshes the cached profile for the user id already in SaveData; listeners get only the
     * success flag, and the cache is untouched when the call fails.
     */
    public void syncProfile() {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                Call<ResponseBody> call = mApiService.getProfileInfo(SaveData.getInstance().getUserId());
                boolean isSuccess = false;
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            JSONObject userJson = jsonObject.optJSONObject("data");
                            User user = parseJsonUser(userJson);
                            if (user != null) {
                                cacheUser(user);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.syncProfile, isSuccess);
            }
        });
    }

    /**
     * Sends the edited profile as a JSON body and, on success, caches the returned user and posts
     * the parsed Member with the success flag.
     */
    public void updateProfile(final Member member) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                Member memberUpdated = null;
                try {
                    Map<String, Object> jsonParams = new HashMap<>();
                    // "Id" is always sent, but each text field is added only when non-empty, so an
                    // empty value in Member leaves that field out of the request entirely.
                    jsonParams.put("Id", member.getId());
                    if (!TextUtils.isEmpty(member.getNameMember())) {
                        jsonParams.put("User_Profile_Name", member.getNameMember());
                    }

                    if (!TextUtils.isEmpty(member.getPhoneNumberMember())) {
                        jsonParams.put("User_Profile_Phone", member.getPhoneNumberMember());
                    }
                    if (!TextUtils.isEmpty(member.getEmailMember())) {
                        jsonParams.put("User_Profile_Email", member.getEmailMember());
                    }
                    if (!TextUtils.isEmpty(member.getAddressMember())) {
                        jsonParams.put("User_Profile_Address", member.getAddressMember());
                    }

                    // The avatar is scaled to 180 by 180 as a PNG, then Base64-encoded and
                    // trimmed; if resizing or encoding yields an empty string, no "uploadAvatar"
                    // key is sent.
                    if (!TextUtils.isEmpty(member.getPathAvatar())) {
                        //resize image user
                        String path = Utils.resizeImage(member.getPathAvatar(), 180, 180, Bitmap.CompressFormat.PNG);
                        if (!TextUtils.isEmpty(path)) {
                            String base64Avatar = Utils.encodeBase64(path);
                            if (!TextUtils.isEmpty(base64Avatar)) {
                                jsonParams.put("uploadAvatar", base64Avatar.trim());
                            }
                        }
                    }
                    // The map becomes a JSONObject string, so the body is a single flat JSON
                    // object with the keys added above.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(jsonParams)).toString());
                    Response<ResponseBody> response = mApiService.updateProfileInfo(body).execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            JSONObject dataJson = jsonObject.optJSONObject("data");
                            // The same "data" object is parsed twice: once into the Member handed
                            // to listeners and once into the User written to SaveData.
                            memberUpdated = TeamController.parseMemberJson(dataJson);
                            User user = parseJsonUser(dataJson);
                            cacheUser(user);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // memberUpdated stays null unless the server reported success, so listeners should
                // check the flag before using it.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateProfile, isSuccess, memberUpdated);
            }
        });
    }

    /**
     * Pushes a new FCM token for the cached user id; nothing is posted to NotificationCenter, and
     * the only trace of success is the flag stored in SaveData.
     */
    public void updateToken(final String token) {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                Call<ResponseBody> call = mApiService.updateToken(SaveData.getInstance().getUserId(), token, 2);
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            // Only set on success, so after a failed attempt the flag keeps
                            // whatever value it had before.
                            SaveData.getInstance().setUpdateTokenServer(true);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to log out the cached user id and reports (isSuccess, messageError) to
     * listeners.
     */
    public void logout() {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                String messageError = "";
                Call<ResponseBody> call = mApiService.logout(SaveData.getInstance().getUserId());
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            // Local state is cleared only after the server confirms, so a failed
                            // logout leaves the cached user and team in place.
                            SaveData.getInstance().clear();
                            //Clear all notification
                            NotificationManager mNotificationManager = (NotificationManager) ApplicationLoader.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            // cancelAll removes every notification this app is currently showing.
                            mNotificationManager.cancelAll();
                        } else {
                            messageError = jsonObject.optString("error", "");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.logout, isSuccess, messageError);
            }
        });
    }

    /**
     * Builds a User from a server "data" object using opt lookups with defaults, so missing keys
     * give 0 or "" rather than exceptions.
     */
    private User parseJsonUser(JSONObject userJson) {
        User user = new User();
        // A missing "id" becomes 0, and cacheUser writes that 0 into SaveData like any other id.
        user.setId(userJson.optLong("id", 0));
        user.setUserName(userJson.optString("username", ""));
        user.setName(userJson.optString("name", ""));
        user.setEmail(userJson.optString("email", ""));
        String avatar = userJson.optString("avatar", "");
        // A non-empty relative path is prefixed with the media_base_url string resource, e.g.
        // "a.png" becomes that base URL followed by "a.png"; an empty avatar leaves the User's
        // avatar unset.
        if (!TextUtils.isEmpty(avatar)) {
            avatar = ApplicationLoader.applicationContext.getString(R.string.media_base_url) + avatar;
            user.setAvatar(avatar);
        }
        user.setPhoneNumber(userJson.optString("phone", ""));
        user.setAddress(userJson.optString("address", ""));
        user.setToken(userJson.optString("token", ""));

        // A missing "role" defaults to "User"; a string matching none of the four names leaves the
        // role unset on the User, and cacheUser then stores that unset value.
        String role = userJson.optString("role", "User");
        if (role.equals("User")) {
            user.setRole(UserRole.USER);
        } else if (role.equals("Mod")) {
            user.setRole(UserRole.MOD);
        } else if (role.equals("TeamLead")) {
            user.setRole(UserRole.TEAM_LEAD);
        } else if (role.equals("Admin")) {
            user.setRole(UserRole.ADMIN);
        }

        JSONObject teamJson = userJson.optJSONObject("team");
        if (teamJson != null) {
            long idTeam = teamJson.optLong("id", 0);
            // A team object whose id is 0 or missing is ignored, so such a user is cached without
            // a team.
            if (idTeam > 0) {
                Team team = TeamController.parseTeamJson(teamJson);
                user.setTeam(team);
            }
        }

        // The counts come from "scoreNum" and "matchNum", defaulting to 0 when absent.
        user.setScore(userJson.optInt("scoreNum", 0));
        user.setPlayed(userJson.optInt("matchNum", 0));
        return user;

    }

    /**
     * Copies each user field into SaveData, where getUserMember reads them back.
     */
    private void cacheUser(User user) {
        SaveData.getInstance().setUserId(user.getId());
        SaveData.getInstance().setUserName(user.getUserName());
        SaveData.getInstance().setName(user.getName());
        SaveData.getInstance().setEmail(user.getEmail());
        SaveData.getInstance().setAvatar(user.getAvatar());
        SaveData.getInstance().setToken(user.getToken());
        SaveData.getInstance().setRole(user.getRole());
        // When the user has no team, cacheTeam is skipped and the team fields already in SaveData
        // are left as they were.
        if (user.getTeam() != null) {
            cacheTeam(user.getTeam());
        }
        SaveData.getInstance().setPhoneNumber(user.getPhoneNumber());
        SaveData.getInstance().setAddress(user.getAddress());
        SaveData.getInstance().setScore(user.getScore());
        SaveData.getInstance().setPlayed(user.getPlayed());
    }

    /**
     * Rebuilds a Member from SaveData alone, so it returns only values stored by earlier cacheUser
     * and cacheTeam calls.
     */
    public Member getUserMember() {
        //get member from cache
        Member member = new Member();
        member.setId(SaveData.getInstance().getUserId());
        member.setUserName(SaveData.getInstance().getUserName());
        member.setNameMember(SaveData.getInstance().getName());
        member.setEmailMember(SaveData.getInstance().getEmail());
        member.setPathAvatar(SaveData.getInstance().getAvatar());
        member.setRole(SaveData.getInstance().getRole());
        member.setAddressMember(SaveData.getInstance().getAddress());
        member.setPhoneNumberMember(SaveData.getInstance().getPhoneNumber());
        member.setScore(SaveData.getInstance().getScore());
        member.setPlayed(SaveData.getInstance().getPlayed());
        // getTeam returns null when the stored team id is 0 or below, so the Member then has a
        // null team.
        member.setTeam(getTeam());
        return member;
    }

    /**
     * Overwrites every team field in SaveData; getTeam reads back the same set of fields.
     */
    public void cacheTeam(Team team) {
        SaveData.getInstance().setTeamId(team.getId());
        SaveData.getInstance().setTeamName(team.getName());
        SaveData.getInstance().setTeamLogo(team.getLogo());
        SaveData.getInstance().setTeamAddress(team.getAddress());
        SaveData.getInstance().setTeamCover(team.getCover());
        SaveData.getInstance().setTeamPhone(team.getPhoneNumber());
        SaveData.getInstance().setTeamPoints(team.getPoints());
        SaveData.getInstance().setTeamWin(team.getWin());
        SaveData.getInstance().setTeamDrawn(team.getDrawn());
        SaveData.getInstance().setTeamLost(team.getLost());
        SaveData.getInstance().setTeamPlayed(team.getPlayed());
        SaveData.getInstance().setTeamGoalRate(team.getGoalRate());
        SaveData.getInstance().setTeamSerie(team.getSerie());
        SaveData.getInstance().setTeamPointFIFA(team.getFifaPoints());
    }

    /**
     * Rebuilds the team from SaveData. It returns null when the stored id is 0 or below, the same
     * test isMyTeamExists uses.
     */
    public Team getTeam() {
        Team team = null;
        long teamId = SaveData.getInstance().getTeamId();
        if (teamId > 0) {
            team = new Team();
            team.setId(teamId);
            team.setName(SaveData.getInstance().getTeamName());
            team.setLogo(SaveData.getInstance().getTeamLogo());
            team.setAddress(SaveData.getInstance().getTeamAddress());
            team.setPhoneNumber(SaveData.getInstance().getTeamPhone());
            team.setCover(SaveData.getInstance().getTeamCover());
            team.setPlayed(SaveData.getInstance().getTeamPlayed());
            team.setPoints(SaveData.getInstance().getTeamPoints());
            team.setWin(SaveData.getInstance().getTeamWin());
            team.setDrawn(SaveData.getInstance().getTeamDrawn());
            team.setLost(SaveData.getInstance().getTeamLost());
            team.setGoalRate(SaveData.getInstance().getTeamGoalRate());
            team.setSerie(SaveData.getInstance().getTeamSerie());
            team.setFifaPoints(SaveData.getInstance().getTeamPointFIFA());
        }
        return team;
    }

    /**
     * Reads only the stored team id, without rebuilding the Team as getTeam does.
     */
    public boolean isMyTeamExists() {
        return SaveData.getInstance().getTeamId() > 0;
    }

    /**
     * Sends the stored FCM token to the test endpoint; the response is read, but nothing is stored
     * or posted to listeners.
     */
    public void testPushNotification() {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                Call<ResponseBody> call = mApiService.testPushNotification(SaveData.getInstance().getFCMToken());
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the cached user's notifications and posts the parsed list to listeners of
     * NotificationCenter.loadListNotification.
     */
    public void loadListNotification() {
        mQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Stays null on any failure, while a successful response with an empty array
                // yields an empty list, so listeners can tell the two apart.
                List<NotificationObject> list = null;
                Call<ResponseBody> call = mApiService.getListNotification(SaveData.getInstance().getUserId(), 1, 0);
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        boolean isSuccess = jsonObject.optBoolean("success", false);
                        if (isSuccess) {
                            list = new ArrayList<>();
                            JSONArray dataJson = jsonObject.optJSONArray("data");
                            int size = dataJson.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject itemJson = dataJson.optJSONObject(i);
                                NotificationObject item = new NotificationObject();
                                item.setmNotiID(itemJson.optLong("id"));
                                item.setmContentNoti(itemJson.optString("title"));
                                item.setmType(itemJson.optInt("type"));
                                // The Date field is set to the device's current time when parsing,
                                // while the server's "date" is kept only as the raw string.
                                item.setmDateNoti(new Date());
                                item.setmDateStr(itemJson.optString("date"));
                                item.setmTargetId(itemJson.optLong("target_Id"));
                                list.add(item);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posted on every path, including failures, with the list as the only argument.
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.loadListNotification, list);
            }
        });
    }
}
