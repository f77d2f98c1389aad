/*
 * Drives the translate service end to end under Robolectric. The first test asks for a translation
 * through the REMOTE_SERVICE repository and polls HISTORY_SERVICE until the history appears. It
 * then starts a second service instance and checks that this instance loads the same finished task
 * from storage. The second test swaps the service's private task list for one whose size() can
 * park the worker thread, so a new task is asked at the moment the worker finishes its scan. Both
 * tests drain the service executor with an empty job before asserting.
 */
package com.lordavia.tibeticenglish.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.stubs.LocalServers;
import com.lordavia.tibeticenglish.core.HistoryRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.History;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TibeticEnglishAServiceTest {

    /** A translation asked through REMOTE_SERVICE is stored and read back as history. */
    @Test
    public void translatedTaskIsStoredAndListedAsHistory() throws Exception {
        LocalServers.shared();
        shadowOf(Looper.getMainLooper()).idle(); // the bridge gets its binder
        TranslateTaskRepository remote = ServiceLocator.getService("REMOTE_SERVICE");
        HistoryRepository histories = ServiceLocator.getService("HISTORY_SERVICE");
        TranslateParams params = new TranslateParams();
        params.setSrcText("你好");
        params.setSrcLang(1);
        params.setDstLang(2);
        // The returned stream is not subscribed here; the test observes the work only through the
        // history repository.
        remote.createTask(params);

        // Polls because the translation finishes on the service worker, not on this thread.
        List<History> list = awaitHistories(histories);
        assertEquals(1, list.size());
        History history = list.get(0);
        assertEquals("你好", history.getSrcText());
        assertEquals("hello", history.getDstText());
        assertEquals(2, history.getDstLang());
        assertFalse(history.isFavorite());

        // The worker stores the finished step after the history shows it: let it end first.
        FutureTask<Void> workerDone = new FutureTask<>(() -> null);
        remote.getExecutor().execute(workerDone);
        // get() returns only once the executor has reached this no-op, so the worker's earlier job
        // has run before storage is read again.
        workerDone.get();
        // A new service instance loads the same task from the database.
        TibeticEnglishAService again = Robolectric.setupService(TibeticEnglishAService.class);
        // Waiting on an empty job lets the new instance finish the loading it queued on its
        // executor during setup before getTasks() is read.
        again.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        List<TranslateTask> stored = again.getTasks().toBlocking().single();
        assertEquals(1, stored.size());
        assertEquals(history.getId(), stored.get(0).getId());
        // 3 is the step AppHistories also waits for before it treats a translation as done.
        assertEquals(3, stored.get(0).getFinishedStep());
        assertEquals("hello", stored.get(0).getTranslateResult().getDstText());
    }

    /**
     * A translation asked just as the worker ends its scan with nothing waiting still runs. The
     * worker is held between that scan and the end of its chain while the next task is asked.
     */
    @Test
    public void taskAskedWhileTheWorkerEndsItsChainRuns() throws Exception {
        LocalServers.shared();
        TibeticEnglishAService service = Robolectric.setupService(TibeticEnglishAService.class);
        service.getExecutor().submit(() -> { }).get();
        // The test thread is recorded so size() can tell the worker's calls apart from calls made
        // while asking.
        final Thread asker = Thread.currentThread();
        final CountDownLatch scanned = new CountDownLatch(1);
        final CountDownLatch asked = new CountDownLatch(1);
        // The field is replaced with a new empty list, so any tasks loaded during setup are no
        // longer in the service's list.
        Field tasks = TibeticEnglishAService.class.getDeclaredField("tasks");
        tasks.setAccessible(true);
        tasks.set(service, new ArrayList<TranslateTask>() {
            private int workerCalls;

            @Override
            public int size() {
                int size = super.size();
                // The worker's second size() ends its scan over the one finished task.
                if (Thread.currentThread() != asker && ++workerCalls == 2) {
                    scanned.countDown();
                    try {
                        // The wait is capped at 500 ms, so if the test never reaches countDown the
                        // worker goes on instead of hanging the run.
                        asked.await(500, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return size;
            }
        });
        TranslateParams params = new TranslateParams();
        params.setSrcText("你好");
        params.setSrcLang(1);
        params.setDstLang(2);
        service.translate(params);
        scanned.await(20, TimeUnit.SECONDS);
        // Asked while the worker is parked between its scan and the end of its chain; first()
        // takes the first emitted task.
        TranslateTask second = service.translate(params).toBlocking().first();
        asked.countDown();

        long end = System.currentTimeMillis() + 5000;
        // The test treats step 1 as not yet picked up. The loop gives up after 5 s and leaves the
        // failure to the assert.
        while (second.getFinishedStep() == 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        service.getExecutor().submit(() -> { }).get();
        assertEquals(3, second.getFinishedStep());
    }

    /**
     * Polls every 20 ms for up to 20 s. On timeout it returns the empty list, so the caller's size
     * assert reports the failure.
     */
    static List<History> awaitHistories(HistoryRepository histories) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        List<History> list = histories.getHistories().toBlocking().single();
        while (list.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            list = histories.getHistories().toBlocking().single();
        }
        return list;
    }
}
