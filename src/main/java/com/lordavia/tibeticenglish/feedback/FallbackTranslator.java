/*
 * Translates text by choosing one of three routes from the source and target language codes, each
 * wrapped in an Observable that does its work only when subscribed. With source 0, the text goes
 * first to language 1 through a chain of four plugins, each tried only after the one before fails.
 * Unless the target is 1, it then goes through Baidu to the target. With target 0, the text is
 * first turned into language 1: it is used unchanged when it already is, and is sent through Baidu
 * otherwise. It then passes through the same four-plugin chain. Any other pair goes straight to
 * Baidu with the caller's parameters, and the five plugin instances are fields shared by all
 * routes and calls.
 */
package com.lordavia.tibeticenglish.feedback;

import com.lordavia.e.service.DefaultService;
import com.lordavia.tibeticenglish.core.Translator;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;
import com.lordavia.tibeticenglish.translate.plugin.baidu.BaiduTranslator;
import com.lordavia.tibeticenglish.translate.plugin.fantizi.FantiziTranslator;
import com.lordavia.tibeticenglish.translate.plugin.nhxz.NhxzTranslator;
import com.lordavia.tibeticenglish.translate.plugin.niutrans.NiutransTranslator;
import com.lordavia.tibeticenglish.translate.plugin.utibet.MtTranslator;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * 翻译代理
 */

public class FallbackTranslator extends DefaultService implements Translator {

    /**
     * Each plugin is created with the translator and reused for every call and every subscription,
     * so any state a plugin keeps is shared across them.
     */
    private MtTranslator mtPlugin = new MtTranslator();
    private BaiduTranslator baiduPlugin = new BaiduTranslator();
    private NhxzTranslator nhxzPlugin = new NhxzTranslator();
    private FantiziTranslator fantiziPlugin = new FantiziTranslator();

    private NiutransTranslator niuTransPlugin = new NiutransTranslator();

    @Override
    public Observable<TranslateResult> translate(final TranslateParams params) {
        // The pivot routes use at most the first 2000 chars (UTF-16 units) of the source: a
        // 2500-char text keeps chars 0 to 1999, and a 2000-char text is kept whole. The direct
        // Baidu route below passes the original params, so it gets the full text.
        final String text;
        if (params.getSrcText().length() > 2000) {
            text = params.getSrcText().substring(0, 2000);
        } else {
            text = params.getSrcText();
        }
        // The order of the checks below decides the route. Source 0 is tested first, so a 0 to 0
        // request goes to language 1 through the plugin chain and then to 0 through Baidu, never
        // through the target-0 route.
        final int srcLang = params.getSrcLang();
        final int dstLang = params.getDstLang();
        // Source language 0 first goes to language 1. The plugins are tried in order NiuTrans,
        // Mt, Fantizi, then Nhxz, each only after the previous one reports an error.
        if (srcLang == 0) {
            // Observable.create defers the work: no plugin is called until someone subscribes, and
            // each new subscriber runs the whole chain again.
            return Observable.create(new Observable.OnSubscribe<TranslateResult>() {
                @Override
                public void call(final Subscriber<? super TranslateResult> subscriber) {
                    // One params object serves all four plugins, so each fallback sends exactly
                    // the same request.
                    final TranslateParams toPivotParams = new TranslateParams();
                    toPivotParams.setSrcText(text);
                    toPivotParams.setSrcLang(srcLang);
                    toPivotParams.setDstLang(1);
                    // One-slot arrays let the callbacks store the result or the error. The slots are
                    // read right after subscribe returns, so only a result delivered synchronously on this
                    // thread is seen.
                    final TranslateResult[] results = new TranslateResult[1];
                    final Throwable[] errors = new Throwable[1];
                    // Each plugin is started from the error callback of the one before, so a
                    // success stops the chain. The errors of NiuTrans, Mt and Fantizi are dropped;
                    // Nhxz's error is stored only when all four have failed.
                    niuTransPlugin.translate(toPivotParams).subscribe(new Action1<TranslateResult>() {
                        @Override
                        public void call(TranslateResult translateResult) {
                            results[0] = translateResult;
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            mtPlugin.translate(toPivotParams).subscribe(new Action1<TranslateResult>() {
                                @Override
                                public void call(TranslateResult translateResult) {
                                    results[0] = translateResult;
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    fantiziPlugin.translate(toPivotParams).subscribe(new Action1<TranslateResult>() {
                                        @Override
                                        public void call(TranslateResult translateResult) {
                                            results[0] = translateResult;
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            nhxzPlugin.translate(toPivotParams).subscribe(new Action1<TranslateResult>() {
                                                @Override
                                                public void call(TranslateResult translateResult) {
                                                    results[0] = translateResult;
                                                }
                                            }, new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {
                                                    errors[0] = throwable;
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                    // With target 1 the pivot is the answer, so a 0 to 1 request emits the chain's
                    // result unchanged and completes.
                    if (results[0] != null) {
                        if (dstLang == 1) {
                            subscriber.onNext(results[0]);
                            subscriber.onCompleted();
                        } else {
                            // 继续通过百度中转
                            final TranslateParams fromPivotParams = new TranslateParams();
                            // Only the pivot's translated text is carried over to Baidu. Baidu's
                            // result or error goes straight to the subscriber, with no fallback
                            // plugin behind it.
                            fromPivotParams.setSrcText(results[0].getDstText());
                            fromPivotParams.setSrcLang(1);
                            fromPivotParams.setDstLang(dstLang);
                            baiduPlugin.translate(fromPivotParams).subscribe(new Action1<TranslateResult>() {
                                @Override
                                public void call(TranslateResult translateResult) {
                                    subscriber.onNext(translateResult);
                                    subscriber.onCompleted();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    subscriber.onError(throwable);
                                }
                            });

                        }
                    } else {
                        // Reached when no result was stored. The subscriber gets Nhxz's error if
                        // all four plugins failed, and otherwise a generic RuntimeException with a
                        // fixed message.
                        subscriber.onError(errors[0] != null ? errors[0] : new RuntimeException("Internal Translate Error"));
                    }
                }
            });
        }


        if (dstLang == 0) {
            return Observable.create(new Observable.OnSubscribe<TranslateResult>() {
                @Override
                public void call(final Subscriber<? super TranslateResult> subscriber) {
                    // Only the text is set here. The languages are filled in just when Baidu is
                    // needed below, since a language-1 source skips that call.
                    final TranslateParams toPivotParams = new TranslateParams();
                    toPivotParams.setSrcText(text);
                    final TranslateResult[] results = new TranslateResult[1];
                    final Throwable[] errors = new Throwable[1];
                    // When the source is already language 1, the (cut) text is used directly as the
                    // pivot result, with no plugin call.
                    if (srcLang == 1) {
                        // The built result carries only the text and a result code of 1, and just
                        // its destination text is read afterwards.
                        TranslateResult result = new TranslateResult();
                        result.setDstText(text);
                        result.setResult(1);
                        results[0] = result;
                    } else {
                        toPivotParams.setSrcLang(srcLang);
                        toPivotParams.setDstLang(1);
                        // From any other source, Baidu alone provides the pivot, and its error
                        // reaches the subscriber with no fallback.
                        baiduPlugin.translate(toPivotParams).subscribe(new Action1<TranslateResult>() {
                            @Override
                            public void call(TranslateResult translateResult) {
                                results[0] = translateResult;
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                errors[0] = throwable;
                            }
                        });

                    }
                    // An empty slot means no pivot arrived synchronously, and the subscriber then
                    // gets the pivot's error, or else an internal error.
                    if (results[0] != null) {
                        // The pivot text, now language 1, goes to language 0 through the same four
                        // plugins in the same order as the source-0 route, and each success is
                        // emitted and completed at once. For example, source 2 gives Baidu 2 to 1,
                        // then NiuTrans 1 to 0, then Mt only if NiuTrans fails.
                        final TranslateParams fromPivotParams = new TranslateParams();
                        fromPivotParams.setSrcText(results[0].getDstText());
                        fromPivotParams.setDstLang(0);
                        fromPivotParams.setSrcLang(1);
                        niuTransPlugin.translate(fromPivotParams).subscribe(new Action1<TranslateResult>() {
                            @Override
                            public void call(TranslateResult translateResult) {
                                subscriber.onNext(translateResult);
                                subscriber.onCompleted();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Each error callback starts the next plugin with the same
                                // fromPivotParams and discards the failed plugin's error.
                                mtPlugin.translate(fromPivotParams).subscribe(new Action1<TranslateResult>() {
                                    @Override
                                    public void call(TranslateResult translateResult) {
                                        subscriber.onNext(translateResult);
                                        subscriber.onCompleted();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        fantiziPlugin.translate(fromPivotParams).subscribe(new Action1<TranslateResult>() {
                                            @Override
                                            public void call(TranslateResult translateResult) {
                                                subscriber.onNext(translateResult);
                                                subscriber.onCompleted();
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                nhxzPlugin.translate(fromPivotParams).subscribe(new Action1<TranslateResult>() {
                                                    @Override
                                                    public void call(TranslateResult translateResult) {
                                                        subscriber.onNext(translateResult);
                                                        subscriber.onCompleted();
                                                    }
                                                }, new Action1<Throwable>() {
                                                    @Override
                                                    public void call(Throwable throwable) {
                                                        // Only the last plugin's error reaches the
                                                        // subscriber, and only after all four have failed.
                                                        subscriber.onError(throwable);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    } else {
                        subscriber.onError(errors[0] != null ? errors[0] : new RuntimeException("Internal Translate Error"));
                    }
                }
            });
        }


        // Any pair where neither language is 0, such as 1 to 2 or 2 to 3, gets a single Baidu call
        // with no fallback.
        return Observable.create(new Observable.OnSubscribe<TranslateResult>() {
            @Override
            public void call(final Subscriber<? super TranslateResult> subscriber) {
                // The caller's params go through as given, so this route sends the full source
                // text without the 2000-char cut.
                baiduPlugin.translate(params).subscribe(new Action1<TranslateResult>() {
                    @Override
                    public void call(TranslateResult translateResult) {
                        subscriber.onNext(translateResult);
                        subscriber.onCompleted();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }
}
