package com.lordavia.tibeticenglish.core;

import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;

import rx.e_2;

public interface Translator {

    /**
     * One translation per call. The TranslateResult comes through the returned e_2.
     */
    e_2<TranslateResult> translate(TranslateParams translateParams);
}
