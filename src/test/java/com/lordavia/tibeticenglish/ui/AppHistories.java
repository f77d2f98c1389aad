/*
 * Shared helpers for the UI tests. They create histories by running translations through the
 * REMOTE_SERVICE repository, read and favourite them through HISTORY_SERVICE and
 * CARD_GROUP_SERVICE, and wait on asynchronous results. waitFor is the wait that translate and the
 * tests build on. It runs the main looper on every round, so callbacks posted there can make the
 * condition true.
 */
package com.lordavia.tibeticenglish.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.stubs.LocalServers;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.core.HistoryRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.History;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateTask;

import java.util.List;
import java.util.concurrent.Callable;

import rx.functions.Action1;

/** Test helper: histories made by real translations (Chinese to English, local servers), waits. */
public final class AppHistories {
    private AppHistories() {
    }

    /** Polls the condition, running the main looper meanwhile; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 10_000_000_000 ns is 10 s; nanoTime is used because it does not jump with the wall
        // clock.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that turns true on the
            // last round still passes.
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeps 10 ms between rounds so work on other threads can progress.
            Thread.sleep(10);
        }
    }

    /** Translates each text through REMOTE_SERVICE.createTask and waits for its result. */
    public static void translate(String... texts) throws Exception {
        LocalServers.shared();
        shadowOf(Looper.getMainLooper()).idle();
        TranslateTaskRepository remote = ServiceLocator.getService("REMOTE_SERVICE");
        for (String text : texts) {
            TranslateParams params = new TranslateParams();
            params.setSrcText(text);
            params.setSrcLang(1);
            params.setDstLang(2);
            // A one-element array is used because the callback cannot assign a local variable. It
            // always holds the latest emitted task, so the wait below sees later steps.
            final TranslateTask[] task = new TranslateTask[1];
            remote.createTask(params).subscribe(new Action1<TranslateTask>() {
                @Override
                public void call(TranslateTask t) {
                    task[0] = t;
                }
            });
            // Step 3 marks a finished translation. Texts are translated one at a time, and each is
            // waited for before the next starts.
            waitFor(() -> task[0] != null && task[0].getFinishedStep() == 3);
        }
    }

    /** The stored histories, newest first. */
    public static List<History> histories() {
        HistoryRepository repository = ServiceLocator.getService("HISTORY_SERVICE");
        return repository.getHistories().toBlocking().single();
    }

    /** Favourites a history as the heart does (a card in group 1). */
    public static void favourite(History history) {
        CardRepository cards = ServiceLocator.getService("CARD_GROUP_SERVICE");
        cards.addHistoryCard(history).toBlocking().single();
    }

    /** Lets the next click pass MainActivity.isClickAllowed() (600 ms of wall-clock time). */
    public static void passClickGate() throws InterruptedException {
        MainActivity.isClickAllowed();
        // The 650 ms sleep is 50 ms longer than the 600 ms gate, so the next isClickAllowed() call
        // falls after the window.
        Thread.sleep(650);
    }
}
