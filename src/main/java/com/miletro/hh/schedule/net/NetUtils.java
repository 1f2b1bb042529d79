package com.miletro.hh.schedule.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NetUtils {

    /**
     * One client for every Retrofit call, so they share its connection pool. The school server is
     * reached by https, and the platform's default certificate checks are kept.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient verifyHttpsClient() {
        return CLIENT;
    }
}
