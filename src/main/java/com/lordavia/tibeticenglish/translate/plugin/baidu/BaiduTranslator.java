/*
 * Translates text through a remote HTTP API. The constructor builds one Retrofit client whose
 * string converter hands the raw body to BaiduResultParser. translate wraps a blocking request in
 * a cold Observable. Each subscription reads the params, maps both language numbers to codes,
 * signs the request with a fresh salt, executes it and emits one parsed result.
 */
package com.lordavia.tibeticenglish.translate.plugin.baidu;

import com.lordavia.tibeticenglish.core.Translator;
import com.lordavia.tibeticenglish.network.Md5Util;
import com.lordavia.tibeticenglish.network.StringConverterFactory;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;


import java.io.IOException;

import retrofit2.Response;
import retrofit2.Retrofit;
import rx.Observable;
import rx.Subscriber;

public class BaiduTranslator implements Translator {
    private Retrofit retrofit;
    private BaiduService service;
    private BaiduResultParser parser;

    public BaiduTranslator () {
        parser = new BaiduResultParser();
        retrofit = new Retrofit.Builder().baseUrl("http://api.fanyi.baidu.com/api/trans/vip/")
                .addConverterFactory(new StringConverterFactory())
                .build();
        service  = retrofit.create(BaiduService.class);
    }

    @Override
    public Observable<TranslateResult> translate(final TranslateParams params) {

        return Observable.create(new Observable.OnSubscribe<TranslateResult>() {

            @Override
            public void call(Subscriber<? super TranslateResult> subscriber) {
                String srcText = params.getSrcText();
                int srcLang = params.getSrcLang();
                int dstLang = params.getDstLang();
                // Language numbers are shifted down by one before mapping, so a srcLang of 1
                // reaches toCode as 0.
                String from = LanguageCodeMapper.toCode(srcLang - 1);
                String to = LanguageCodeMapper.toCode(dstLang - 1);


                String appid = "YOUR_BAIDU_APP_ID";
                // The salt is the current time in milliseconds, so repeated requests for the same
                // text carry a different salt and therefore a different sign.
                String salt = String.valueOf(System.currentTimeMillis());
                try {
                    // 签名为 appid + 原文 + salt + 密钥 的MD5
                    String sign = Md5Util.md5(appid + srcText + salt + "YOUR_BAIDU_SECRET_KEY");
                    // execute blocks whichever thread subscribes, because no scheduler is chosen
                    // here.
                    Response<String> response = service.translate(srcText, from, to, appid, salt, sign).execute();
                    TranslateResult result = parser.parse(response.body());
                    // dstLang is copied from the request onto the parsed result before the result
                    // is emitted.
                    result.setDstLang(dstLang);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

}
