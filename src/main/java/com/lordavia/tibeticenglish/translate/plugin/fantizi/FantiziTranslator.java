/*
 * Translator that calls FantiziApi synchronously inside an Observable and parses the reply with
 * FantiziResultParser. The constructor builds one Retrofit client with a string converter.
 * translate returns a cold Observable, so the HTTP call runs on whatever thread subscribes, once
 * per subscription.
 */
package com.lordavia.tibeticenglish.translate.plugin.fantizi;

import com.lordavia.tibeticenglish.core.Translator;
import com.lordavia.tibeticenglish.network.StringConverterFactory;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.Retrofit;
import rx.Observable;
import rx.Subscriber;

public class FantiziTranslator implements Translator {

    private FantiziResultParser parser;
    private Retrofit retrofit;
    private FantiziApi api;

    public FantiziTranslator() {
        parser = new FantiziResultParser();

        retrofit = new Retrofit.Builder()
                .baseUrl("http://www.fantizi5.com/")
                .addConverterFactory(new StringConverterFactory())
                .build();
        api = retrofit.create(FantiziApi.class);
    }

    @Override
    public Observable<TranslateResult> translate(final TranslateParams params) {
        return Observable.create(new Observable.OnSubscribe<TranslateResult>() {
            @Override
            public void call(Subscriber<? super TranslateResult> subscriber) {
                String src = params.getSrcText();
                int srcLang = params.getSrcLang();
                int dstLang = params.getDstLang();
                // Direction code: a source language of 0 sends "tc"; otherwise a destination of 0
                // sends "ct"; any other pair keeps the default "tc".
                String lang = "tc";
                if (srcLang == 0) {
                    lang = "tc";
                } else if (dstLang == 0) {
                    lang = "ct";
                }
                try {
                    // The current time goes out as a query parameter on each call, so repeated
                    // requests for the same text have different query strings.
                    long timeStamp = System.currentTimeMillis();
                    Response<String> response = api.translate(src, lang, Long.toString(timeStamp)).execute();
                    TranslateResult result = parser.parse(response.body());
                    // Only the destination language is copied onto the parsed result.
                    result.setDstLang(dstLang);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }

            }
        });
    }
}
