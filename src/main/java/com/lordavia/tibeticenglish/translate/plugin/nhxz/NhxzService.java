/*
 * Retrofit interface for one form POST to zangwen/fanyi.
 */
package com.lordavia.tibeticenglish.translate.plugin.nhxz;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Form-encoded POST of the text with its input and output keys; the reply is the HTML page.
 */
public interface NhxzService {
    /**
     * The reply comes back as a raw String, so the caller must parse the page itself.
     */
    @FormUrlEncoded
    @POST("zangwen/fanyi")
    Call<String> translate(@Field("text") String text, @Field("inkey") String inkey,
                           @Field("optkey") String optkey);
}
