/*
 * Checks FantiziTranslator from source index 0 to target index 1. The returned text must equal the
 * expected translation exactly, the target index is kept and the result code is 1.
 */
package com.lordavia.tibeticenglish.translate.plugin.fantizi;

import static org.junit.Assert.assertEquals;

import com.lordavia.stubs.LocalServers;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FantiziTranslatorTest {

    /** Source Tibetan sends inway=tc; the site banner is stripped. */
    @Test
    public void translatesTibetanToChinese() {
        LocalServers.shared();
        TranslateParams params = new TranslateParams();
        params.setSrcText("ཁྱི་ཆེན་པོ");
        params.setSrcLang(0);
        params.setDstLang(1);
        TranslateResult result = new FantiziTranslator().translate(params).toBlocking().single();
        // An exact match, so any banner text left around the translation fails here.
        assertEquals("狗大", result.getDstText());
        assertEquals(1, result.getDstLang());
        assertEquals(1, result.getResult());
    }
}
