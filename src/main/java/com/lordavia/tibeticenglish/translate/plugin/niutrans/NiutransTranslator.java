/*
 * Wraps one blocking Niutrans request in an RxJava Observable. The constructor builds the Retrofit
 * client once. Each subscription maps the language indexes to codes, runs the call, parses the
 * body and emits one TranslateResult.
 */
package com.lordavia.tibeticenglish.translate.plugin.niutrans;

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

/**
 * Translates through the Niutrans text API (Tibetan and Chinese). The request runs with execute,
 * so it blocks whichever thread subscribes; IOException and ParseException go to onError.
 */
public class NiutransTranslator implements Translator {
    // Niutrans codes by the app's language index
    private static final String[] CODES = {"ti", "zh", "en"};

    private NiutransResultParser parser;
    private Retrofit retrofit;
    private NiutransApi api;

    public NiutransTranslator() {
        parser = new NiutransResultParser();
        // The string converter keeps the body as raw text for NiutransResultParser instead of
        // mapping it to objects.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://api.niutrans.com/")
                .addConverterFactory(new StringConverterFactory())
                .build();
        api = retrofit.create(NiutransApi.class);
    }

    @Override
    public Observable<TranslateResult> translate(final TranslateParams params) {
        return Observable.create(new Observable.OnSubscribe<TranslateResult>() {
            @Override
            public void call(Subscriber<? super TranslateResult> subscriber) {
                int dstLang = params.getDstLang();
                try {
                    // getSrcLang and getDstLang index CODES directly: index 1 gives zh, and an
                    // index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
                    Response<String> response = api.translate(CODES[params.getSrcLang()], CODES[dstLang],
                            "YOUR_NIUTRANS_API_KEY", params.getSrcText()).execute();
                    // An error status leaves body() null, which the parser turns into a
                    // ParseException.
                    TranslateResult result = parser.parse(response.body());
                    // The parser fills only the text and the result code, so the target language
                    // is copied here from the params.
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
