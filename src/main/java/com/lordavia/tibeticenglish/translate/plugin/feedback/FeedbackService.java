package com.lordavia.tibeticenglish.translate.plugin.feedback;

import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Feedback;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.FeedbackPar;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.KeyResponse;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Result;

import d.b.f;
import d.b.o;
import d.b.t;

import java.util.List;

public interface FeedbackService {
    /**
     * 提交反馈
     */
    @o(a = "api/v1/feedback/add")
    d.b_2<Result<String>> addFeedback(@t(a = "feedback") String feedback,
                                      @t(a = "particulars") String particulars,
                                      @t(a = "phone") String phone,
                                      @t(a = "email") String email,
                                      @t(a = "imgs") String imgs,
                                      @t(a = "imgNames") String imgNames,
                                      @t(a = "appKey") String appkey,
                                      @t(a = "peply") int peply,
                                      @t(a = "androidKey") String androidKey,
                                      @t(a = "type") int type);

    /**
     * 获取key值
     */
    @f(a = "api/v1/feedback/getKey")
    d.b_2<Result<KeyResponse>> fetchKey(@t(a = "key") String key,
                                      @t(a = "secretkey") String secretkey);

    /**
     * 获取反馈列表
     */
    @o(a = "api/v1/feedback/list/allByAndroid")
    d.b_2<Result<List<Feedback>>> listByAndroid(@t(a = "androidKey") String androidKey,
                                                @t(a = "page") int page,
                                                @t(a = "limit") int limit);

    @f(a = "api/v1/feedback/signListDot")
    d.b_2<Result<Boolean>> checkSignDot(@t(a = "androidKey") String androidKey);

    @o(a = "api/v1/feedback/feedbackUser")
    d.b_2<Result<FeedbackPar>> postFeedbackUser(@t(a = "id") int id);
}
