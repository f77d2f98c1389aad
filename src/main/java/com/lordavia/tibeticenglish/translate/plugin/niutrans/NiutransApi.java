/*
 * Retrofit interface for one GET to NiuTransServer/translation.
 */
package com.lordavia.tibeticenglish.translate.plugin.niutrans;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The public Niutrans text API; the reply body is read as a plain string.
 */
public interface NiutransApi {
    /**
     * Each argument becomes a query parameter of the same name, and the reply is a String left for
     * NiutransResultParser.
     */
    @GET("NiuTransServer/translation")
    Call<String> translate(@Query("from") String from, @Query("to") String to,
                           @Query("apikey") String apikey, @Query("src_text") String srcText);
}
