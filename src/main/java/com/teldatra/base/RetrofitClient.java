/*
 * Supplies one lazily built Retrofit instance shared by all callers. Its base URL comes from the
 * healthstore.api system property and falls back to the default host, replies are parsed with
 * Gson, and requests go through an OkHttp client with 100-second timeouts and a pass-through
 * interceptor.
 */
package com.teldatra.base;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient
{
    private static String BASE_URL = System.getProperty("healthstore.api", "https://healthstore.example/api/");

    private static Retrofit retrofit = null;
    public static Retrofit getRetrofit() {

        // The instance is built on the first call and returned unchanged after that. Changing
        // BASE_URL later has no effect on requests once it exists.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(buildHttpClient())
                    .build();
        }

        return retrofit;
    }

    private static OkHttpClient buildHttpClient() {
        // 100 second timeouts; every request is rebuilt with its own method and body before it is sent
        return new OkHttpClient()
                .newBuilder()
                .connectTimeout(100L, TimeUnit.SECONDS)
                .readTimeout(100L, TimeUnit.SECONDS)
                .writeTimeout(100L, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request original = chain.request();
                        // newBuilder keeps the original URL and headers, so the rebuilt request
                        // matches the original one.
                        Request request = original.newBuilder().method(original.method(), original.body()).build();
                        return chain.proceed(request);
                    }
                })
                .build();
    }
}
