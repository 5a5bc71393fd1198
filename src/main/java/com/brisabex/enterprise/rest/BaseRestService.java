/*
 * Builds Retrofit instances over one shared OkHttp client with 30-second connect and read
 * timeouts. Each getRetrofit call builds a new Retrofit with a Gson converter, replacing the
 * stored field.
 */
package com.brisabex.enterprise.rest;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseRestService {


    final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .build();

    private Retrofit retrofit;

    public Retrofit getRetrofit(Context context) {

        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://backend.example/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();


        return  retrofit;
    }
}
