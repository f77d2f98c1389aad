/*
 * Fetches the latest-version record from the feedback server through a Retrofit interface, wrapped
 * in an RxJava Observable.
 */
package com.lordavia.tibeticenglish.translate.plugin.update;

import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Result;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import rx.Observable;
import rx.Subscriber;

/**
 * Asks the feedback server for the latest version of the app.
 */
public class UpdateRepository {
    private UpdateService service;

    interface UpdateService {
        @GET("api/v1/version/latest")
        Call<Result<UpdateResult>> latestVersion();
    }

    public UpdateRepository() {
        // The Gson converter maps the JSON reply into Result<UpdateResult>.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://feedback-server.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The service is created once and reused by every checkUpdate call.
        service = retrofit.create(UpdateService.class);
    }

    public Observable<Result<UpdateResult>> checkUpdate() {
        return Observable.create(new Observable.OnSubscribe<Result<UpdateResult>>() {
            @Override
            public void call(Subscriber<? super Result<UpdateResult>> subscriber) {
                try {
                    // The call blocks the subscribing thread. Only an IOException reaches onError;
                    // a reply with an error status still goes to onNext, as the null body that
                    // Retrofit gives it.
                    subscriber.onNext(service.latestVersion().execute().body());
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
