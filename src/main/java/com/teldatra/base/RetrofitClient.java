package com.teldatra.base;

import a.aa;
import a.ac;
import a.u;
import a.x;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient
{
    private static String BASE_URL = "https://healthstore.example/api/";

    private static Retrofit retrofit = null;
    public static Retrofit getRetrofit() {

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(buildHttpClient())
                    .build();
        }

        return retrofit;
    }

    private static x buildHttpClient() {
        x client = new x();

        // 100 second timeouts; every request is rebuilt with its own method and body before it is sent
        return client
                .y()
                .a(100L, TimeUnit.SECONDS)
                .b(100L, TimeUnit.SECONDS)
                .c(100L, TimeUnit.SECONDS)
                .a(new u() {
                    @Override
                    public ac a(u.a_2 chain) throws IOException {
                        aa original = chain.a();
                        aa request = original.e().a(original.b(), original.d()).a();
                        return chain.a(request);
                    }
                })
                .a();
    }
}
