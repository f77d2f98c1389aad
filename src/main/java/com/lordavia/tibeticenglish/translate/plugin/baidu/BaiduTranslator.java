package com.lordavia.tibeticenglish.translate.plugin.baidu;

import com.lordavia.tibeticenglish.core.Translator;
import com.lordavia.tibeticenglish.network.Md5Util;
import com.lordavia.tibeticenglish.network.StringConverterFactory;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;

import d.r;
import d.s;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;

public class BaiduTranslator implements Translator {
    private s retrofit;
    private BaiduService service;
    private BaiduResultParser parser;

    public BaiduTranslator () {
        parser = new BaiduResultParser();
        retrofit = new s.a_2().a("http://api.fanyi.baidu.com/api/trans/vip/")
                .a(new StringConverterFactory())
                .a();
        service  = retrofit.a(BaiduService.class);
    }

    @Override
    public Observable<TranslateResult> translate(final TranslateParams params) {

        return Observable.create(new Observable.OnSubscribe<TranslateResult>() {

            @Override
            public void call(Subscriber<? super TranslateResult> subscriber) {
                String srcText = params.getSrcText();
                int srcLang = params.getSrcLang();
                int dstLang = params.getDstLang();
                String from = LanguageCodeMapper.toCode(srcLang - 1);
                String to = LanguageCodeMapper.toCode(dstLang - 1);


                String appid = "YOUR_BAIDU_APP_ID";
                String salt = String.valueOf(System.currentTimeMillis());
                try {
                    // 签名为 appid + 原文 + salt + 密钥 的MD5
                    String sign = Md5Util.md5(appid + srcText + salt + "YOUR_BAIDU_SECRET_KEY");
                    r<String> response = service.translate(srcText, from, to, appid, salt, sign).a();
                    TranslateResult result = parser.parse(response.d());
                    result.setDstLang(dstLang - 1);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

}
