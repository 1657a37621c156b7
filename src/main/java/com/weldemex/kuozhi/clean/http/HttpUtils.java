/*
 * Process-wide singleton that holds a mutable base URL and header map. createApi copies both into
 * a new Retrofit service whose OkHttp client, derived from the one shared client, sets those
 * headers on every request. setUrl and addTokenHeader change the singleton itself, so a change
 * stays for every later createApi caller; baseOnApi restores the URL, and no method removes a
 * header.
 */
package com.weldemex.kuozhi.clean.http;

import com.weldemex.kuozhi.v3.WeldemexApp;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit APIs. It starts pointed at the site's API, host + "/api/".
 */
public class HttpUtils {

    private static HttpUtils sInstance;

    /**
     * One client, so every API shares its connection pool and threads.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    private String mBaseUrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    /**
     * Created lazily under the class lock and starting on host + "/api/", so WeldemexApp.onCreate
     * must have set host first.
     */
    public static synchronized HttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtils().baseOnApi();
        }
        return sInstance;
    }

    public HttpUtils baseOnApi() {
        return setUrl(WeldemexApp.app.host + "/api/");
    }

    public HttpUtils setUrl(String url) {
        mBaseUrl = url;
        return this;
    }

    /**
     * The header goes with every call of the APIs created after this.
     */
    public HttpUtils addTokenHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public <T> T createApi(Class<T> type) {
        // Copied now, so headers added later do not reach this API.
        final Map<String, String> headers = new LinkedHashMap<>(mHeaders);
        // newBuilder shares the base client's pool and dispatcher while adding this API's
        // interceptor.
        OkHttpClient client = sClient.newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            // header() replaces any same-named header already on the request
                            // instead of adding a second one.
                            builder.header(header.getKey(), header.getValue());
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(type);
    }
}
