package com.weldemex.kuozhi.clean.api;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

public interface CloudApi {
    /**
     * Posts a multipart form to an upload form's own action.
     */
    @POST
    Observable<ResponseBody> upload(@Url String url, @Body MultipartBody body);
}
