/*
 * Translator that posts the text through MtApi and pulls the translation out of the returned HTML
 * with MtResultParser. The constructor builds one Retrofit client with a string converter.
 * translate returns a cold Observable, so the blocking call runs on the subscribing thread each
 * time it is subscribed.
 */
package com.lordavia.tibeticenglish.translate.plugin.utibet;

import com.lordavia.tibeticenglish.core.Translator;
import com.lordavia.tibeticenglish.network.StringConverterFactory;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;

import java.io.IOException;
import java.text.ParseException;

import retrofit2.Response;
import retrofit2.Retrofit;
import rx.Observable;
import rx.Subscriber;

public class MtTranslator implements Translator {
    private MtResultParser parser;
    private Retrofit retrofit;
    private MtApi api;

    public MtTranslator() {
        parser = new MtResultParser();

        retrofit = new Retrofit.Builder()
                .baseUrl("http://mt.utibet.edu.cn/")
                .addConverterFactory(new StringConverterFactory())
                .build();
        api = retrofit.create(MtApi.class);
    }

    @Override
    public Observable<TranslateResult> translate(final TranslateParams params) {
        return Observable.create(new Observable.OnSubscribe<TranslateResult>() {
            @Override
            public void call(Subscriber<? super TranslateResult> subscriber) {
                String src = params.getSrcText();
                int srcLang = params.getSrcLang();
                int dstLang = params.getDstLang();
                // A source language of 0 selects "tc"; failing that, a destination of 0 selects
                // "ct"; every other combination stays at "tc".
                String lang = "tc";
                if (srcLang == 0) {
                    lang = "tc";
                } else if (dstLang == 0) {
                    lang = "ct";
                }
                try {
                    Response<String> response = api.translate(src, lang).execute();
                    // A page without the expected textarea raises ParseException, which, like
                    // IOException, is delivered through onError instead of being thrown.
                    TranslateResult result = parser.parse(response.body());
                    // The parser fills only the text and result code, so the destination language
                    // is added here.
                    result.setDstLang(dstLang);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                } catch (ParseException e) {
                    subscriber.onError(e);
                }

            }
        });
    }
}
