/*
 * Checks MtTranslator, the only translator test here whose target index is 0: the text read back,
 * the target index 0 and result code 1.
 */
package com.lordavia.tibeticenglish.translate.plugin.utibet;

import static org.junit.Assert.assertEquals;

import com.lordavia.stubs.LocalServers;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MtTranslatorTest {

    /** Target Tibetan sends lang=ct; the text comes from textarea txt2. */
    @Test
    public void translatesChineseToTibetan() {
        LocalServers.shared();
        TranslateParams params = new TranslateParams();
        params.setSrcText("你好");
        params.setSrcLang(1);
        params.setDstLang(0);
        TranslateResult result = new MtTranslator().translate(params).toBlocking().single();
        assertEquals("བཀྲ་ཤིས་བདེ་ལེགས", result.getDstText());
        // A zero target index is asserted as well, so index 0 must be carried through like any
        // other.
        assertEquals(0, result.getDstLang());
        assertEquals(1, result.getResult());
    }
}
