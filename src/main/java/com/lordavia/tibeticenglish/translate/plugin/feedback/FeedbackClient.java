/*
 * Client for a feedback server. The constructor builds one Retrofit instance with Gson conversion
 * and long timeouts, and each public method wraps one FeedbackService call in a cold Observable.
 * Subscribing runs the call synchronously with execute on the subscribing thread, emits the
 * decoded Result body once and completes; a network or conversion IOException goes to onError
 * instead. No state is shared between calls apart from the service, so the methods can be called
 * in any order.
 */
package com.lordavia.tibeticenglish.translate.plugin.feedback;

import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Feedback;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.FeedbackDto;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.FeedbackPar;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.KeyResponse;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Result;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;

public class FeedbackClient {
    private FeedbackService service;
    private Retrofit retrofit;

    public FeedbackClient() {
        // The connect, read and write timeouts are each 600 seconds, i.e. ten minutes, so a
        // stalled request can hold the subscribing thread that long.
        OkHttpClient client = new OkHttpClient.Builder().
                connectTimeout(600L, TimeUnit.SECONDS)
                .readTimeout(600L, TimeUnit.SECONDS)
                .writeTimeout(600L, TimeUnit.SECONDS)
                .build();
        // Gson turns each JSON reply into the Result type declared on the matching FeedbackService
        // method.
        retrofit = new Retrofit.Builder().client(client).baseUrl("http://feedback-server.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service  = retrofit.create(FeedbackService.class);
    }

    /**
     * 提交反馈意见
     */
    public Observable<Result<String>> submitFeedback(final FeedbackDto feedbackDto) {
        return Observable.create(new Observable.OnSubscribe<Result<String>>() {
            @Override
            public void call(Subscriber<? super Result<String>> subscriber) {
                try {
                    // DTO fields are passed by position, and most are Strings, so a swapped pair
                    // would still compile. Their order must match addFeedback: feedback,
                    // particulars, phone, email, imgs, imgNames, appKey, peply, androidKey, type.
                    subscriber.onNext(service.addFeedback(
                            feedbackDto.getFeedback(),
                            feedbackDto.getParticulars(),
                            feedbackDto.getPhone(),
                            feedbackDto.getEmail(),
                            feedbackDto.getImgs(),
                            feedbackDto.getImgNames(),
                            feedbackDto.getAppKey(),
                            feedbackDto.getPeply(),
                            feedbackDto.getAndroidKey(),
                            feedbackDto.getType()).execute().body());
                    subscriber.onCompleted();
                }
                catch (IOException e) {
                    // Only IOException is routed here. A reply with an HTTP error status still
                    // goes through onNext with whatever body() returned.
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * 获取密钥
     */
    public Observable<Result<KeyResponse>> fetchKey(final String key,
                                             final String secretKey) {
        // key and secretKey are forwarded unchanged as the key and secretkey query parameters of a
        // GET.
        return Observable.create(new Observable.OnSubscribe<Result<KeyResponse>>() {
            @Override
            public void call(Subscriber<? super Result<KeyResponse>> subscriber) {
                try {
                    subscriber.onNext(service.fetchKey(key, secretKey).execute().body());
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * 从服务器端获取反馈消息列表
     */
    public Observable<Result<List<Feedback>>> listFeedbacks(final String androidKey,
                                                     final int page,
                                                     final int limit) {
        return Observable.create(new Observable.OnSubscribe<Result<List<Feedback>>>() {
            @Override
            public void call(Subscriber<? super Result<List<Feedback>>> subscriber) {
                // The Call is built outside the try because creating it does no I/O; only execute
                // can throw IOException. page and limit are forwarded as given, with no range
                // check.
                Call<Result<List<Feedback>>> call = service.listByAndroid(
                        androidKey,
                        page,
                        limit);
                try {
                    subscriber.onNext(call.execute().body());
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * 请求 signListDot 接口
     */
    public Observable<Result<Boolean>> checkSignDot(final String androidKey) {
        // Emits the decoded Result<Boolean> for the given androidKey without inspecting it.
        return Observable.create(new Observable.OnSubscribe<Result<Boolean>>() {
            @Override
            public void call(Subscriber<? super Result<Boolean>> subscriber) {
                try {
                    subscriber.onNext(service.checkSignDot(androidKey).execute().body());
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * 请求 feedbackUser 接口
     */
    public Observable<Result<FeedbackPar>> postFeedbackUser(final int id) {
        // The id is sent as a query parameter on a POST, so the request carries no form or JSON
        // body.
        return Observable.create(new Observable.OnSubscribe<Result<FeedbackPar>>() {
            @Override
            public void call(Subscriber<? super Result<FeedbackPar>> subscriber) {
                try {
                    subscriber.onNext(service.postFeedbackUser(id).execute().body());
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
