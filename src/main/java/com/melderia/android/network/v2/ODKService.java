/*
 * Retrofit declaration of a form-encoded POST to "recommendation/" under the base URL. It sends
 * the caller's header map and an accessToken field, and emits the reply parsed as Recommend
 * through an Observable.
 */
package com.melderia.android.network.v2;

import com.melderia.android.model.response.Recommend;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface ODKService {
    @POST("recommendation/")
    @FormUrlEncoded
    Observable<Recommend> getRecommendData(@HeaderMap Map<String, String> header,
                                  @Field("accessToken") String accessToken);
}
