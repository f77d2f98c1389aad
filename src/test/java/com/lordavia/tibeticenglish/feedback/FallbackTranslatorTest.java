/*
 * Checks the order in which FallbackTranslator tries its plugins by sending every plain http
 * request through a ProxySelector that records the host and forwards the call to LocalServers,
 * which can be told to fail per host. Setup installs the selector, and teardown restores the old
 * one and clears every failure, since both are global to the process. translate() subscribes
 * without the safe wrapper, so events after a terminal one stay visible.
 */
package com.lordavia.tibeticenglish.feedback;

import static org.junit.Assert.assertEquals;

import com.lordavia.stubs.LocalServers;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class FallbackTranslatorTest {
    /**
     * The hosts the fallback chain asks, in order, as the recording shows when each earlier one
     * fails.
     */
    private static final String[] CHAIN = {"api.niutrans.com", "mt.utibet.edu.cn", "www.fantizi5.com", "www.nhxz.com"};
    private final List<String> hosts = new ArrayList<>();
    private LocalServers server;
    private ProxySelector saved;

    /** Records the host of each request on its way to the local server (the plugins' clients are built after this). */
    @Before
    public void recordHosts() {
        server = LocalServers.shared();
        saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only http is redirected and recorded; any other scheme goes direct and never
                // appears in hosts.
                if (!"http".equals(uri.getScheme())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                hosts.add(uri.getHost());
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @After
    public void restore() {
        ProxySelector.setDefault(saved);
        for (String host : CHAIN) {
            server.setFailing(host, false);
        }
    }

    /** Events as they come, unwrapped, so an error after the result is seen too. */
    private TestSubscriber<TranslateResult> translate(String text, int srcLang, int dstLang) {
        TranslateParams params = new TranslateParams();
        params.setSrcText(text);
        params.setSrcLang(srcLang);
        params.setDstLang(dstLang);
        TestSubscriber<TranslateResult> subscriber = new TestSubscriber<>();
        new FallbackTranslator().translate(params).unsafeSubscribe(subscriber);
        return subscriber;
    }

    @Test
    public void failingHostsMakeTheNextPluginAnswer() {
        // With the first three hosts failing, the fourth answers, and hosts must list all four
        // exactly once, so no host is skipped or asked twice.
        server.setFailing(CHAIN[0], true);
        server.setFailing(CHAIN[1], true);
        server.setFailing(CHAIN[2], true);
        TestSubscriber<TranslateResult> subscriber = translate("བཀྲ་ཤིས་བདེ་ལེགས", 0, 1);
        subscriber.assertNoErrors();
        subscriber.assertCompleted();
        assertEquals("你好", subscriber.getOnNextEvents().get(0).getDstText());
        assertEquals(Arrays.asList(CHAIN), hosts);

        server.setFailing(CHAIN[3], true);
        hosts.clear();
        subscriber = translate("བཀྲ་ཤིས་བདེ་ལེགས", 0, 1);
        // When all four fail there is no value and exactly one error, and each host is still asked
        // once, in order.
        subscriber.assertNoValues();
        assertEquals(1, subscriber.getOnErrorEvents().size()); // the last plugin's error, once
        assertEquals(Arrays.asList(CHAIN), hosts);
    }

    @Test
    public void tibetanToEnglishPivotsThroughChineseThenBaidu() {
        // Language 0 to 2 takes two requests: the first host is asked, then a second service, and
        // only one final result, with dstLang 2, is emitted.
        TestSubscriber<TranslateResult> subscriber = translate("བཀྲ་ཤིས་བདེ་ལེགས", 0, 2);
        subscriber.assertNoErrors();
        subscriber.assertValueCount(1);
        subscriber.assertCompleted();
        assertEquals("hello", subscriber.getOnNextEvents().get(0).getDstText());
        assertEquals(2, subscriber.getOnNextEvents().get(0).getDstLang());
        assertEquals(Arrays.asList("api.niutrans.com", "api.fanyi.baidu.com"), hosts);
    }
}
