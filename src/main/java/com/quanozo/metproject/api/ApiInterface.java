/*
 * Declares the Retrofit endpoints of the app's backend, grouped by users, profiles, leagues,
 * teams, team statuses, uploads, notifications, series and matches. Every method returns an
 * unexecuted Call<ResponseBody>. Callers such as the controllers run that call, here synchronously
 * with execute() on a worker thread, and parse the raw JSON themselves. GET methods send their
 * arguments as query parameters, and form-encoded POSTs send them as url-encoded fields. The other
 * methods take a caller-built RequestBody or multipart parts.
 */
package com.quanozo.metproject.api;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Danh sách các end point để gọi các chức năng tương ứng.
 */
public interface ApiInterface {
    /*User */
    @FormUrlEncoded
    @POST("/api/met/Register")
    Call<ResponseBody> register(@Field("username") String username, @Field("password") String password, @Field("email") String email, @Field("deviceID") String deviceID, @Field("platform") int platform);


    /**
     * Sends the credentials, the device ID and the platform code as url-encoded form fields, with
     * the platform int written as its decimal text.
     */
    @FormUrlEncoded
    @POST("/api/met/Login")
    Call<ResponseBody> login(@Field("username") String username, @Field("password") String password, @Field("deviceID") String deviceID, @Field("platform") int platform);

    /**
     * Sends a Facebook token in place of username and password, with the same deviceID and
     * platform fields as login.
     */
    @FormUrlEncoded
    @POST("/api/met/LoginFacebook")
    Call<ResponseBody> loginFacebook(@Field("token") String token, @Field("deviceID") String deviceID, @Field("platform") int platform);

    /**
     * Only the user ID is sent to identify the session to end; no token or device field goes with
     * it.
     */
    @FormUrlEncoded
    @POST("/api/met/Logout")
    Call<ResponseBody> logout(@Field("idUser") long id);

    /**
     * Sends the device ID and platform again for an existing user ID, without any credentials.
     */
    @FormUrlEncoded
    @POST("/api/met/UpdateToken")
    Call<ResponseBody> updateToken(@Field("idUser") long id, @Field("deviceID") String deviceID, @Field("platform") int platform);

    /*Profile*/
    @GET("/api/met/getProfileInfo")
    Call<ResponseBody> getProfileInfo(@Query("idUser") long id);

    /**
     * The caller builds the whole body, so its content type and field layout come from the
     * RequestBody, not from annotations here.
     */
    @POST("/api/met/updateProfileInfo")
    Call<ResponseBody> updateProfileInfo(@Body RequestBody body);

    /*League*/
    @GET("/api/met/listLeague")
    Call<ResponseBody> getListLeague(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Sends no paging parameters, unlike the paged league list above.
     */
    @GET("/api/met/listLeagueTeam")
    Call<ResponseBody> getListTeamLeague(@Query("idLeague") long id);

    /*League table*/
    @GET("/api/met/listLeagueTable")
    Call<ResponseBody> getListLeagueTable(@Query("idLeague") long id);

    /**
     * Keyed by the table ID that the league-table list returns, not by the league ID.
     */
    @GET("/api/met/listRankForLeague")
    Call<ResponseBody> getListRankForTable(@Query("idLeagueTable") long id);

    /**
     * Rounds are fetched per league, and their IDs are then the keys for the round-matches call
     * below.
     */
    @GET("/api/met/listLeagueRound")
    Call<ResponseBody> getListLeagueRound(@Query("idLeague") long id);
    @GET("/api/met/listLeagueRoundMatches")
    Call<ResponseBody> getListMatchRound(@Query("idLeagueRound") long id);
    /*Team*/

    @GET("/api/met/listTeam")
    Call<ResponseBody> getListTeam(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Paged by pageIndex and pageSize, both written as decimal text in the query string.
     */
    @GET("/api/met/listRankForTeam")
    Call<ResponseBody> getListRankForTeam(@Query("idTeam") long idTeam, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Team detail and the detail sub-lists below all take the team ID under the query name id.
     */
    @GET("api/met/teamDetail")
    Call<ResponseBody> getTeamDetail(@Query("id") long id);

    @GET("/api/met/teamDetail_listNextMatches")
    Call<ResponseBody> getListNextMatchTeam(@Query("id") long id);

    @GET("/api/met/teamDetail_listMemberTeam")
    Call<ResponseBody> getListMemberTeam(@Query("id") long id);

    /**
     * Unlike the detail sub-lists, this call takes the team ID under the query name idTeam and is
     * paged.
     */
    @GET("/api/met/listJoinTeamRequest")
    Call<ResponseBody> getListMemberJoinTeam(@Query("idTeam") long idTeam, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Sends both the team ID and a user ID, together with paging.
     */
    @GET("/api/met/teamDetail_listStatuses")
    Call<ResponseBody> getListTeamStatus(@Query("id") long id, @Query("idUser") long idUser, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Comments are paged per status ID.
     */
    @GET("/api/met/getTeamStatusDetail_Comments")
    Call<ResponseBody> getListTeamStatusComments(@Query("id") long id, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Field names here use the capitalised Team_Status_Id style rather than the camel case of most
     * other endpoints.
     */
    @FormUrlEncoded
    @POST("/api/met/addTeamStatusComment")
    Call<ResponseBody> postTeamStatusCommentForStatus(@Field("Team_Status_Id") long id, @Field("User_Id") long idUser, @Field("Comment_Text") String text);

    /**
     * Only the status ID is sent; no user field goes with the like.
     */
    @FormUrlEncoded
    @POST("api/met/likeTeamStatus")
    Call<ResponseBody> likeTeamStatus(@Field("Team_Status_Id") long id);

    @POST("/api/met/updateTeamProfile")
    Call<ResponseBody> updateTeamProfile(@Body RequestBody body);

    /**
     * Each list element becomes its own Status_Photos[] or Status_Thumbs[] form field in list
     * order, so two photos send that name twice. The brackets are part of the field name.
     */
    @FormUrlEncoded
    @POST("/api/met/postTeamStatus")
    Call<ResponseBody> postTeamStatus(@Field("User_Id") long idUser, @Field("Status_PublicType") int publicType, @Field("Status_Content") String content, @Field("Status_Photos[]") List<String> pathPhotos, @Field("Status_Thumbs[]") List<String> thumbPhotos);

    /*Upload avatar*/
    @Multipart
    @POST("api/met/uploadImage")
    Call<ResponseBody> uploadImage(@Part("description") RequestBody description, @Part MultipartBody.Part file);


    /*Notification*/
    @GET("/api/met/listNotifications")
    Call<ResponseBody> getListNotification(@Query("idUser") long id, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /*Serie*/
    @GET("/api/met/listSerie")
    Call<ResponseBody> getListSerie();

    /**
     * Ranks within one serie, paged.
     */
    @GET("/api/met/listRankBySerie")
    Call<ResponseBody> getListRankBySerie(@Query("idSerie") long id, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /*Test server push*/
    @GET("/api/met/TestPush_Google")
    Call<ResponseBody> testPushNotification(@Query("deviceID") String deviceID);

    /*Match*/
    @GET("/api/met/ListMatch")
    Call<ResponseBody> getListMatch(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * Sends the viewing user's ID together with the match ID.
     */
    @GET("/api/met/matchDetail")
    Call<ResponseBody> getMatchDetail(@Query("id") long id, @Query("idUser") long idUser);

    @GET("/api/met/matchDetailComments")
    Call<ResponseBody> getMatchDetailComments(@Query("id") long id);

    /**
     * The user ID parameter is sent under the field name idPlayer.
     */
    @FormUrlEncoded
    @POST("/api/met/addMatchComment")
    Call<ResponseBody> addMatchComment(@Field("idMatch") long idMatch, @Field("idPlayer") long idUser, @Field("commentText") String commentText);

    /**
     * Sends team and user IDs; requestJoinTeam below takes the same two fields on its own path.
     */
    @FormUrlEncoded
    @POST("/api/met/checkJoinTeam")
    Call<ResponseBody> checkJoinTeam(@Field("idTeam") long idTeam,@Field("idUser") long idUser);

    @FormUrlEncoded
    @POST("/api/met/requestJoinTeam")
    Call<ResponseBody> requestJoinTeam(@Field("idTeam") long idTeam,@Field("idUser") long idUser);
    /**
     * isAccept is sent as the text true or false, so one endpoint covers both accepting and
     * rejecting.
     */
    @FormUrlEncoded
    @POST("/api/met/acceptJoinTeam")
    Call<ResponseBody> acceptJoinTeam(@Field("id") long id, @Field("isAccept") boolean isAccept);

    /*Thêm dữ liệu chiếu trận*/
    @FormUrlEncoded
    @POST("/api/met/addTeamMatch")
    Call<ResponseBody> addTeamMatch(@Field("Team_Id") long idTeam, @Field("Date") String date, @Field("Hour") String hour, @Field("Place") String place);

    /**
     * Overload on the same path as the form version above; here the caller supplies the entire
     * body, and Retrofit sends that RequestBody as is.
     */
    @POST("/api/met/addTeamMatch")
    Call<ResponseBody> addTeamMatch(@Body RequestBody body);

    /*Match*/
    @GET("/api/met/ListMatchWatingJoin")
    Call<ResponseBody> getListMatchWaitingJoin(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);
    /**
     * Paged list filtered by both a user ID and a match ID.
     */
    @GET("/api/met/getlistTeamWaitingAccept")
    Call<ResponseBody> getlistTeamWaitingAccept(@Query("idUser") long idUser, @Query("idMatch") long idMatch, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);
    @FormUrlEncoded
    @POST("/api/met/requestJoinMatch")
    Call<ResponseBody> requestJoinMatch(@Field("idMatch") long idMatch, @Field("idUser") long idUser);
    /**
     * Accepts or rejects one team for one match, using the same boolean-as-text form as
     * acceptJoinTeam.
     */
    @FormUrlEncoded
    @POST("/api/met/acceptJoinMatch")
    Call<ResponseBody> acceptJoinMatch(@Field("idMatch") long idMatch, @Field("idTeam") long idTeam, @Field("isAccept") boolean isAccept);
}
