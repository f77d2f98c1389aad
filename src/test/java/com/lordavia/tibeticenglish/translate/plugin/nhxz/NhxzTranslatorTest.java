/*
 * Checks NhxzTranslator from source index 0 to target index 1, asserting the exact translated
 * text, the kept target index and result code 1.
 */
package com.lordavia.tibeticenglish.translate.plugin.nhxz;

import static org.junit.Assert.assertEquals;

import com.lordavia.stubs.LocalServers;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NhxzTranslatorTest {

    /** Only the red font holds the translation, not the echoed source after it. */
    @Test
    public void takesTheRedFontText() {
        LocalServers.shared();
        TranslateParams params = new TranslateParams();
        params.setSrcText("བཀྲ་ཤིས་བདེ་ལེགས");
        params.setSrcLang(0);
        params.setDstLang(1);
        TranslateResult result = new NhxzTranslator().translate(params).toBlocking().single();
        // The exact comparison is what catches the echoed source: any of it appended after the red
        // font text breaks the match.
        assertEquals("你好", result.getDstText());
        assertEquals(1, result.getDstLang());
        assertEquals(1, result.getResult());
    }
}
