/*
 * Retrofit interface for a single GET to the relative path translate, which sends the text,
 * language pair, appid, salt and sign as query parameters and returns the raw body as a String.
 */
package com.lordavia.tibeticenglish.translate.plugin.baidu;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BaiduService {
    @GET("translate")
    Call<String> translate(@Query("q") String srcText,
                            @Query("from") String from,
                            @Query("to") String to,
                            @Query("appid") String appid,
                            @Query("salt") String salt,
                            @Query("sign") String sign);
}
