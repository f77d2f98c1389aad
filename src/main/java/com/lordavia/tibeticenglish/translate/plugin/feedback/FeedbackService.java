/*
 * Retrofit declarations for the feedback server's endpoints under api/v1/feedback. Every argument,
 * even on the POST methods, travels as a URL query parameter, and each reply is decoded into a
 * Result of the declared type.
 */
package com.lordavia.tibeticenglish.translate.plugin.feedback;

import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Feedback;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.FeedbackPar;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.KeyResponse;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FeedbackService {
    /**
     * 提交反馈
     */
    @POST("api/v1/feedback/add")
    Call<Result<String>> addFeedback(@Query("feedback") String feedback,
                                      @Query("particulars") String particulars,
                                      @Query("phone") String phone,
                                      @Query("email") String email,
                                      @Query("imgs") String imgs,
                                      @Query("imgNames") String imgNames,
                                      @Query("appKey") String appkey,
                                      @Query("peply") int peply,
                                      @Query("androidKey") String androidKey,
                                      @Query("type") int type);

    /**
     * 获取key值
     */
    @GET("api/v1/feedback/getKey")
    Call<Result<KeyResponse>> fetchKey(@Query("key") String key,
                                      @Query("secretkey") String secretkey);

    /**
     * 获取反馈列表
     */
    @POST("api/v1/feedback/list/allByAndroid")
    Call<Result<List<Feedback>>> listByAndroid(@Query("androidKey") String androidKey,
                                                @Query("page") int page,
                                                @Query("limit") int limit);

    /**
     * GET with androidKey as its only parameter; the Boolean inside the Result is passed on to
     * FeedbackClient.checkSignDot unchanged.
     */
    @GET("api/v1/feedback/signListDot")
    Call<Result<Boolean>> checkSignDot(@Query("androidKey") String androidKey);

    /**
     * POST that sends only the id, as a query parameter, and expects a FeedbackPar inside the
     * Result.
     */
    @POST("api/v1/feedback/feedbackUser")
    Call<Result<FeedbackPar>> postFeedbackUser(@Query("id") int id);
}
