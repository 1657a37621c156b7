package com.weldemex.kuozhi.clean.api;

import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.v3.model.result.UserResult;

import java.util.LinkedHashMap;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The face plugin. token is the face-login token of a scanned QR code, absent or empty otherwise.
 */
public interface PluginsApi {
    /**
     * {"registered": 1} when the user (by username or nickname) has a face, else 0.
     */
    @GET("plugins/face/users")
    Observable<LinkedHashMap<String, Integer>> getFaceRegistered(@Query("username") String username, @Query("token") String token);

    @FormUrlEncoded
    @POST("tokens")
    Observable<UserResult> login(@Field("username") String username, @Field("password") String password, @Query("token") String token);

    /**
     * type: register or compare.
     */
    @FormUrlEncoded
    @POST("plugins/face/sessions")
    Observable<Session> createSession(@Field("type") String type, @Field("username") String username, @Query("token") String token);

    @GET("plugins/face/sessions/{id}")
    Observable<Session> getSession(@Path("id") String id, @Query("token") String token);

    @FormUrlEncoded
    @POST("plugins/face/sessions/{id}/finish_upload")
    Observable<LinkedHashMap<String, String>> uploadFinishResults(@Path("id") String id, @Field("response_data") String data, @Field("response_code") int code);
}
