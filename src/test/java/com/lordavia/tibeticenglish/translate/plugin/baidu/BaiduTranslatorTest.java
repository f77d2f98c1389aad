/*
 * Checks BaiduTranslator on a two-line source: each input line must come back as its own output
 * line, the target index 2 is kept in the result and the result code is 1.
 */
package com.lordavia.tibeticenglish.translate.plugin.baidu;

import static org.junit.Assert.assertEquals;

import com.lordavia.stubs.LocalServers;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduTranslatorTest {

    /** Signed request; one line per trans_result entry; the app index as target. */
    @Test
    public void translatesSignedRequestLineByLine() {
        // Called before translating so the request has the local servers to answer it.
        LocalServers.shared();
        TranslateParams params = new TranslateParams();
        params.setSrcText("我是学生\n谢谢");
        params.setSrcLang(1);
        params.setDstLang(2);
        TranslateResult result = new BaiduTranslator().translate(params).toBlocking().single();
        assertEquals("I is student\nthank you", result.getDstText());
        assertEquals(2, result.getDstLang());
        assertEquals(1, result.getResult());
    }
}
