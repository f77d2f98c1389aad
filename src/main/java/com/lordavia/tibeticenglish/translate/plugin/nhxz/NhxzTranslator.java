/*
 * Translates text by sending it to a web page and scraping the answer. The constructor builds one
 * Retrofit client with a string converter. translate returns a cold Observable that, on subscribe,
 * picks a pair of form keys from the language numbers, runs the request synchronously, parses the
 * HTML with NhxzResultParser and emits one result tagged with dstLang.
 */
package com.lordavia.tibeticenglish.translate.plugin.nhxz;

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

public class NhxzTranslator implements Translator {

    private Retrofit retrofit;
    private NhxzService service;
    private NhxzResultParser parser;

    public NhxzTranslator() {
        parser = new NhxzResultParser();
        retrofit = new Retrofit.Builder().baseUrl("http://www.nhxz.com/")
                .addConverterFactory(new StringConverterFactory())
                .build();
        service = retrofit.create(NhxzService.class);
    }

    @Override
    public Observable<TranslateResult> translate(final TranslateParams params) {

        return Observable.create(new Observable.OnSubscribe<TranslateResult>() {

            @Override
            public void call(Subscriber<? super TranslateResult> subscriber) {
                String srcText = params.getSrcText();
                int srcLang = params.getSrcLang();
                int dstLang = params.getDstLang();
                // The defaults equal the srcLang 0 branch, so a pair where neither side is 0 also
                // uses them.
                String inkey = "待翻译藏文";
                String optkey = "翻译成中文";
                // 语言转换
                if (srcLang == 0) {
                    inkey = "待翻译藏文";
                    optkey = "翻译成中文";
                }
                else if (dstLang == 0) {
                    inkey = "待翻译中文";
                    optkey = "翻译成藏文";
                }

                try {
                    Response<String> response = service.translate(srcText, inkey, optkey).execute();
                    TranslateResult result = parser.parse(response.body());
                    result.setDstLang(dstLang);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }catch (IOException e) {
                    subscriber.onError(e);
                } catch (ParseException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
