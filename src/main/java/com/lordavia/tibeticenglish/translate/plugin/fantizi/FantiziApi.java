/*
 * Retrofit GET request that sends the text, a direction code and a timestamp as query parameters;
 * the body comes back as a string.
 */
package com.lordavia.tibeticenglish.translate.plugin.fantizi;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FantiziApi {
    @GET("http://www.fantizi5.com/fanyi/zangwen/h.asp")
    Call<String> translate(@Query("input") String content, @Query("inway") String inway,
                           @Query("timestamp") String timestamp);
}
