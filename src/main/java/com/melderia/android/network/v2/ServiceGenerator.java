/*
 * Builds one shared Retrofit instance when the class loads, with Gson parsing and RxJava 2
 * Observables, and hands out implementations of service interfaces such as ODKService.
 */
package com.melderia.android.network.v2;

import com.melderia.android.network.NetworkManager;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    /**
     * Resolved once when the class loads, so the backend property must be set before first use;
     * the trailing '/' survives backendUrl, and Retrofit resolves "recommendation/" beneath it.
     */
    private static final String BASE_URL = NetworkManager.backendUrl("https://stage.vodservice.example/api3/");

    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    private static Retrofit retrofit = builder.build();
    private static OkHttpClient.Builder httpClient =
            new OkHttpClient.Builder();

    public static <S> S createService(
            Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
