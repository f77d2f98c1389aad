/*
 * Thin facade that hands each call to a single FeedbackClient and returns that client's Observable
 * unchanged. It adds no threading, caching, retry or error handling, so scheduling and failures
 * are entirely the client's. Arguments such as sign, page, pageSize and userType pass through
 * untouched.
 */
package com.lordavia.tibeticenglish.feedback;

import com.lordavia.e.service.DefaultService;
import com.lordavia.tibeticenglish.translate.plugin.feedback.FeedbackClient;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Feedback;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.FeedbackDto;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.FeedbackPar;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.KeyResponse;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Result;

import java.util.List;

import rx.Observable;

public class FeedbackRepository extends DefaultService{
    /**
     * Created with the repository and shared by every call on this instance.
     */
    private FeedbackClient feedbackClient = new FeedbackClient();

    public Observable<Result<String>> submitFeedback(FeedbackDto dto) {
        return feedbackClient.submitFeedback(dto);
    }

    public Observable<Result<KeyResponse>> getKeyResponse(String id, String timestamp) {
        return feedbackClient.fetchKey(id, timestamp);
    }

    public Observable<Result<List<Feedback>>> getFeedbacks(String sign, int page, int pageSize) {
        return feedbackClient.listFeedbacks(sign, page, pageSize);
    }

    public Observable<Result<Boolean>> hasFeedback(String sign) {
        return feedbackClient.checkSignDot(sign);
    }

    public Observable<Result<FeedbackPar>> getFeedbackParams(int userType) {
        return feedbackClient.postFeedbackUser(userType);
    }
}
