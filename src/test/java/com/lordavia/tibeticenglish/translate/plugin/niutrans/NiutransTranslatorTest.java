/*
 * Checks NiutransTranslator on one sentence from source index 0 to target index 1: the exact
 * translated text, the target index carried into the result and result code 1.
 */
package com.lordavia.tibeticenglish.translate.plugin.niutrans;

import static org.junit.Assert.assertEquals;

import com.lordavia.stubs.LocalServers;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NiutransTranslatorTest {

    /** Tibetan to Chinese through the Niutrans text API. */
    @Test
    public void translatesTibetanToChinese() {
        // Set up before any request is sent.
        LocalServers.shared();
        TranslateParams params = new TranslateParams();
        params.setSrcText("ང་སློབ་མ་ཡིན།");
        params.setSrcLang(0);
        params.setDstLang(1);
        // single() fails unless the translator's stream emits exactly one result.
        TranslateResult result = new NiutransTranslator().translate(params).toBlocking().single();
        assertEquals("我学生是。", result.getDstText());
        assertEquals(1, result.getDstLang());
        assertEquals(1, result.getResult());
    }
}
