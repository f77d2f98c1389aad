package com.lordavia.tibeticenglish.core;

import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;

import rx.Observable;

public interface Translator {

    /**
     * One translation per call. The TranslateResult comes through the returned Observable.
     */
    Observable<TranslateResult> translate(TranslateParams translateParams);
}
