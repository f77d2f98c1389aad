/*
 * Retrofit form POST to the relative path mt, sending the source text and a direction code as form
 * fields.
 */
package com.lordavia.tibeticenglish.translate.plugin.utibet;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MtApi {
    @FormUrlEncoded
    @POST("mt")
    Call<String> translate(@Field("src") String content, @Field("lang") String lang);
}
