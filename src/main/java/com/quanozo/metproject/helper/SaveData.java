/*
 * Persists the signed-in user's profile, team details and statistics, FCM token state and a
 * connectivity flag as key/value pairs in one private SharedPreferences file, behind a lazily
 * created singleton. Each setter writes one key and commits synchronously, so the value is on disk
 * when the call returns. Most getters return a fixed default (0, 0f, empty string or false) for a
 * key never written, and clear() removes every key at once.
 */
package com.quanozo.metproject.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanozo.metproject.ApplicationLoader;
import com.quanozo.metproject.entity.enums.UserRole;

public class SaveData {

    private static volatile SaveData saveData = null;
    /**
     * Single preferences file backing every key. Keys are plain strings repeated in each
     * getter/setter pair, so a mismatch between the two sides makes the getter return its default.
     */
    private SharedPreferences sharePreference;

    private SaveData() {
        // Requires ApplicationLoader.applicationContext to be set before the first getInstance
        // call, since the file is opened here once.
        Context mContext = ApplicationLoader.applicationContext;
        sharePreference = mContext.getSharedPreferences("bds.vn-coder.com", Context.MODE_PRIVATE);
    }

    public static SaveData getInstance() {
        // Double-checked locking on the volatile field: the local copy reads the field once on the
        // fast path, and the lock ensures only one instance is built.
        SaveData iSaveData = saveData;
        if (iSaveData == null) {
            synchronized (SaveData.class) {
                iSaveData = saveData;
                if (iSaveData == null) {
                    iSaveData = new SaveData();
                    saveData = iSaveData;
                }
            }
        }
        return iSaveData;
    }

    public void setInternetConnecting(boolean isConnecting) {
        // commit() blocks until the write finishes, so calling setters on the main thread does
        // disk I/O there.
        sharePreference.edit().putBoolean("InternetConnecting", isConnecting).commit();
    }

    public boolean isInternetConnecting() {
        // The live connectivity check from AndroidHelper is used only while this key has never
        // been written; after the first set, the stored value is returned.
        return sharePreference.getBoolean("InternetConnecting", AndroidHelper.isConnectingToInternet());
    }

    public void setIsRegister(boolean register) {
        sharePreference.edit().putBoolean("IsRegister", register).commit();
    }

    public boolean isRegister() {
        // Checked by RegistrationIntentService before it sends the FCM token to the server.
        return sharePreference.getBoolean("IsRegister", false);
    }

    public void setUserId(long userId) {
        sharePreference.edit().putLong("UserId", userId).commit();
    }

    public long getUserId() {
        return sharePreference.getLong("UserId", 0);
    }

    public void setUserName(String userName) {
        sharePreference.edit().putString("UserName", userName).commit();
    }

    public String getUserName() {
        return sharePreference.getString("UserName", "");
    }

    public void setName(String name) {
        sharePreference.edit().putString("Name", name).commit();
    }

    public String getName() {
        return sharePreference.getString("Name", "");
    }

    public void setAvatar(String avatar) {
        sharePreference.edit().putString("Avatar", avatar).commit();
    }

    public String getAvatar() {
        return sharePreference.getString("Avatar", "");
    }

    public void setToken(String token) {
        sharePreference.edit().putString("Token", token).commit();
    }

    public String getToken() {
        return sharePreference.getString("Token", "");
    }

    public void setEmail(String email) {
        sharePreference.edit().putString("Email", email).commit();
    }

    public String getEmail() {
        return sharePreference.getString("Email", "");
    }

    public void setRole(UserRole role) {
        // Stored as the enum constant's name, so renaming a UserRole constant breaks reading
        // values saved earlier. A null role throws NullPointerException here.
        sharePreference.edit().putString("Role", role.name()).commit();
    }

    public UserRole getRole() {
        String role = sharePreference.getString("Role", "");
        // An empty string means no role was saved and yields null. A stored name with no matching
        // UserRole constant makes valueOf throw IllegalArgumentException.
        if (role.length() > 0)
            return UserRole.valueOf(role);
        else
            return null;
    }

    public void setTeamId(long id) {
        sharePreference.edit().putLong("TeamId", id).commit();
    }

    public long getTeamId() {
        return sharePreference.getLong("TeamId", 0);
    }
    public void setTeamName(String name) {
        sharePreference.edit().putString("TeamName", name).commit();
    }

    public String getTeamName() {
        return sharePreference.getString("TeamName", "");
    }

    public void setTeamLogo(String logo) {
        sharePreference.edit().putString("TeamLogo", logo).commit();
    }

    public String getTeamLogo() {
        return sharePreference.getString("TeamLogo", "");
    }

    public void setTeamCover(String cover) {
        sharePreference.edit().putString("TeamCover", cover).commit();
    }

    public String getTeamCover() {
        return sharePreference.getString("TeamCover", "");
    }

    public void setTeamPhone(String phone) {
        sharePreference.edit().putString("TeamPhone", phone).commit();
    }

    public String getTeamPhone() {
        return sharePreference.getString("TeamPhone", "");
    }

    public void setTeamAddress(String address) {
        sharePreference.edit().putString("TeamAddress", address).commit();
    }

    public String getTeamAddress() {
        return sharePreference.getString("TeamAddress", "");
    }

    public void setTeamPlayed(int num) {
        sharePreference.edit().putInt("TeamPlayed", num).commit();
    }

    public int getTeamPlayed() {
        return sharePreference.getInt("TeamPlayed", 0);
    }

    public void setTeamPoints(int points) {
        sharePreference.edit().putInt("TeamPoints", points).commit();
    }

    public int getTeamPoints() {
        return sharePreference.getInt("TeamPoints", 0);
    }

    public void setTeamWin(int win) {
        sharePreference.edit().putInt("TeamWin", win).commit();
    }

    public int getTeamWin() {
        return sharePreference.getInt("TeamWin", 0);
    }

    public void setTeamDrawn(int drawn) {
        sharePreference.edit().putInt("TeamDrawn", drawn).commit();
    }

    public int getTeamDrawn() {
        return sharePreference.getInt("TeamDrawn", 0);
    }

    public void setTeamLost(int lost) {
        sharePreference.edit().putInt("TeamLost", lost).commit();
    }

    public int getTeamLost() {
        return sharePreference.getInt("TeamLost", 0);
    }

    public void setTeamGoalRate(int rate) {
        sharePreference.edit().putInt("TeamGoalRate", rate).commit();
    }

    public int getTeamGoalRate() {
        return sharePreference.getInt("TeamGoalRate", 0);
    }

    public void setTeamSerie(String serie) {
        sharePreference.edit().putString("TeamSerie", serie).commit();
    }

    public String getTeamSerie() {
        return sharePreference.getString("TeamSerie", "");
    }

    /**
     * Kept as a float, unlike the other team figures, which are ints.
     */
    public void setTeamPointFIFA(float pointFIFA) {
        sharePreference.edit().putFloat("TeamPointFIFA", pointFIFA).commit();
    }

    public float getTeamPointFIFA() {
        return sharePreference.getFloat("TeamPointFIFA", 0f);
    }

    public void setAddress(String address) {
        sharePreference.edit().putString("Address", address).commit();
    }

    public String getAddress() {
        return sharePreference.getString("Address", "");
    }

    public void setPhoneNumber(String phoneNumber) {
        sharePreference.edit().putString("PhoneNumber", phoneNumber).commit();
    }

    public String getPhoneNumber() {
        return sharePreference.getString("PhoneNumber", "");
    }

    public void setScore(int score) {
        sharePreference.edit().putInt("Score", score).commit();
    }

    public int getScore() {
        return sharePreference.getInt("Score", 0);
    }

    public void setPlayed(int played) {
        sharePreference.edit().putInt("Played", played).commit();
    }

    public int getPlayed() {
        return sharePreference.getInt("Played", 0);
    }

    public void clear() {
        // Wipes every key, including FCMToken, UpdateTokenServer and IsRegister. Afterwards
        // isRegister is false and getFCMToken returns an empty string until a new token is saved.
        sharePreference.edit().clear().commit();
    }

    public void setFCMToken(String token) {
        sharePreference.edit().putString("FCMToken", token).commit();
    }

    public String getFCMToken() {
        return sharePreference.getString("FCMToken", "");
    }

    public void setUpdateTokenServer(boolean isUpdated) {
        // RegistrationIntentService resets this to false whenever it saves a new token.
        sharePreference.edit().putBoolean("UpdateTokenServer", isUpdated).commit();
    }

    public boolean isUpdateTokenServer() {
        return sharePreference.getBoolean("UpdateTokenServer", false);
    }

}
