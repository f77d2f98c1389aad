/*
 * Robolectric tests of MainActivity's translate tab, run against the shared local servers so
 * translation requests get answers without a real network. start stores the language pair in
 * default shared preferences before building MainActivity. click calls passClickGate, performs the
 * click and idles the main looper. shows searches the whole window's view tree for a string, so
 * snackbars count too. Asynchronous outcomes are awaited with waitFor, while translate and
 * histories from AppHistories seed and read the history store. Language numbers are 0 Tibetan, 1
 * Chinese and 2 English, as the picker test shows.
 */
package com.lordavia.tibeticenglish.ui.translate;

import static com.lordavia.tibeticenglish.ui.AppHistories.histories;
import static com.lordavia.tibeticenglish.ui.AppHistories.passClickGate;
import static com.lordavia.tibeticenglish.ui.AppHistories.translate;
import static com.lordavia.tibeticenglish.ui.AppHistories.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.stubs.LocalServers;
import com.lordavia.tibeticenglish.CalendarActivity;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.TranslateParams;
import com.lordavia.tibeticenglish.domain.TranslateResult;
import com.lordavia.tibeticenglish.domain.TranslateTask;
import com.lordavia.tibeticenglish.ui.commonLanguage.PhraseActivity;
import com.lordavia.tibeticenglish.ui.history.HistorysActivity;
import com.lordavia.tibeticenglish.ui.setting.ScoreActivity;
import com.lordavia.tibeticenglish.ui.setting.ShareActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The translate tab of MainActivity, against the local translation servers. */
@RunWith(RobolectricTestRunner.class)
public class TranslateFragmentTest {
    /**
     * This is the Tibetan source that the local server translates to "你好", as the first test
     * checks.
     */
    private static final String HELLO_BO = "བཀྲ་ཤིས་བདེ་ལེགས";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The shared local servers are obtained before every test, so each test finds them in
        // place before MainActivity issues requests.
        LocalServers.shared();
    }

    /** Starts MainActivity on the translate tab with the stored language pair. */
    private MainActivity start(int srcLang, int dstLang) {
        // commit writes synchronously, so MainActivity reads this pair when it is created just
        // below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("src_lang", srcLang).putInt("dst_lang", dstLang).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        passClickGate();
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main thread, so the checks right after a
        // click see its effects on the UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enter(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.edit_src)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a TextView under the window shows the text (snackbars included). */
    private static boolean shows(Activity activity, int string) {
        return shows(activity.getWindow().getDecorView(), activity.getString(string));
    }

    /**
     * This is a depth-first walk that stops at the first TextView whose text equals the target
     * exactly. A partial match does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private int score() {
        SharedPreferenceService prefs = ServiceLocator.getService("WALLF_PREFERENCE_SERVICE");
        // The score lives under "score_score" in the preference service and reads as 0 when never
        // set.
        return prefs.getIntOrDefault("score_score", 0);
    }

    /** Tibetan to Chinese: the result shows with its note, and the translation becomes history. */
    @Test
    public void translatesTheSourceText() throws Exception {
        MainActivity main = start(0, 1);
        enter(main, HELLO_BO);
        click(main, R.id.btn_translate);
        // The translation finishes off the main thread, so the success note is polled for rather
        // than checked once.
        waitFor(() -> shows(main, R.string.note_translate_success));
        assertEquals("你好", text(main, R.id.tv_target));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_target).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.untranslated_text).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_voice).getVisibility());
        // Index 0 holds the newest history, here the text just translated.
        assertEquals(HELLO_BO, histories().get(0).getSrcText());
    }

    /** No text, the same language on both sides, and a host that fails. */
    @Test
    public void emptySameLanguageAndFailure() throws Exception {
        MainActivity echo = start(1, 1);
        click(echo, R.id.btn_translate);
        // With no text, the note shows at once and no request is made.
        assertTrue(shows(echo, R.string.note_no_source));

        enter(echo, " 你好 ");
        click(echo, R.id.btn_translate);
        // With the same language on both sides, the trimmed source is copied straight into the
        // result. Nothing is added to history, so no request is involved.
        assertEquals("你好", text(echo, R.id.tv_target));
        assertTrue(histories().isEmpty());

        MainActivity main = start(1, 2);
        // Failing this host drives the error path. The finally block restores it so later tests
        // still get answers.
        LocalServers.shared().setFailing("api.fanyi.baidu.com", true);
        try {
            enter(main, "你好");
            click(main, R.id.btn_translate);
            waitFor(() -> shows(main, R.string.note_no_network));
        } finally {
            LocalServers.shared().setFailing("api.fanyi.baidu.com", false);
        }
        // After the failure, the progress spinner is hidden, the button returns and no result is
        // shown.
        assertEquals(View.GONE, main.findViewById(R.id.ps_translate).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_translate).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_target).getVisibility());
    }

    /** Long Tibetan needs points: refused at 0; after a sign-in, one translation spends 20 once. */
    @Test
    public void longTibetanNeedsPointsAndSpendsThemOnce() throws Exception {
        MainActivity main = start(0, 1);
        // Three copies joined by "་" make a source long enough to cost points. At a score of 0 it
        // is refused with a toast and nothing is shown.
        enter(main, HELLO_BO + "་" + HELLO_BO + "་" + HELLO_BO);
        click(main, R.id.btn_translate);
        assertEquals(main.getString(R.string.score_lack_score), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.tv_target).getVisibility());

        click(main, R.id.ic_score_system);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), intent.getComponent().getClassName());
        ScoreActivity scoreScreen = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
        // Signing in on the score screen raises the score from 0 to 100.
        scoreScreen.findViewById(R.id.score_sign_in_click).performClick();
        assertEquals(100, score());

        click(main, R.id.btn_translate);
        waitFor(() -> shows(main, R.string.note_translate_success));
        // The history is written after the success note appears, so it is awaited separately.
        waitFor(() -> histories().size() == 1);
        assertEquals("你好你好你好", text(main, R.id.tv_target));
        // The score goes from 100 to 80, so the long translation cost 20, taken once even though
        // success and history both arrived.
        assertEquals(80, score());
        assertEquals(main.getString(R.string.score_use_zang_chance), ShadowToast.getTextOfLatestToast());
    }

    /** The language boxes open ChooseLangActivity (100/101); its pick is shown and saved; swap. */
    @Test
    public void choosesAndSwapsLanguages() throws Exception {
        MainActivity main = start(0, 1);
        click(main, R.id.spinner_src);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseLangActivity.class.getName(), request.intent.getComponent().getClassName());
        // Requests started from a fragment carry the fragment's index in the upper 16 bits of the
        // request code, so only the low 16 bits are compared with 100.
        assertEquals(100, request.requestCode & 0xffff);
        assertEquals(main.getString(R.string.lang_zang), request.intent.getStringExtra("EXTRA_LANG_SELECTED"));

        ChooseLangActivity choose = Robolectric.buildActivity(ChooseLangActivity.class, request.intent).setup().get();
        ListView list = choose.findViewById(R.id.list_lang);
        shadowOf(list).populateItems();
        assertEquals(3, list.getCount());
        // Row 0, Tibetan, is checked because it is the current source. Row 2, English, is picked
        // next.
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.img_checked)).getDrawable());
        assertNull(((ImageView) list.getChildAt(2).findViewById(R.id.img_checked)).getDrawable());
        shadowOf(list).performItemClick(2);
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The result is handed back to MainActivity by hand, since finishing ChooseLangActivity
        // here does not deliver it.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals(main.getString(R.string.lang_en), text(main, R.id.tv_src));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("src_lang", -1));

        // Before the swap the source is 2 and the target 1. Afterwards they are 1 and 2, shown on
        // screen and stored in preferences.
        click(main, R.id.btn_switch);
        assertEquals(main.getString(R.string.lang_zh), text(main, R.id.tv_src));
        assertEquals(main.getString(R.string.lang_en), text(main, R.id.tv_target1));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("src_lang", -1));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("dst_lang", -1));
    }

    /** Copy, full screen, share, clear, and the score and calendar icons. */
    @Test
    public void resultActionsOpenTheirScreens() throws Exception {
        // A Chinese-to-Chinese pair gives a result at once, so the action buttons become usable
        // without a request.
        MainActivity main = start(1, 1);
        enter(main, "你好");
        click(main, R.id.btn_translate);

        click(main, R.id.btn_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(shows(main, R.string.note_copy_to_clip));

        click(main, R.id.btn_fullscreen);
        Intent intent = shadowOf(main).getNextStartedActivity();
        FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
        assertEquals("你好", text(full, R.id.full_text));

        click(main, R.id.btn_share);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        String zh = main.getString(R.string.lang_zh);
        // The share extras are the language label, a colon and two spaces, then the text. Both
        // sides are Chinese here.
        assertEquals(zh + ":  你好", intent.getStringExtra("src"));
        assertEquals(zh + ":  你好", intent.getStringExtra("dec"));

        click(main, R.id.ic_calendar);
        assertEquals(CalendarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.ic_score_system);
        assertEquals(ScoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(main, R.id.btn_clear);
        assertEquals("", text(main, R.id.edit_src));
        // Clearing empties the source, hides the result actions and brings back the untranslated
        // placeholder.
        assertEquals(View.GONE, main.findViewById(R.id.btn_copy).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.untranslated_text).getVisibility());
    }

    /** The result is spoken through the TTS stand-in; offline without the voice skill it is not. */
    @Test
    public void speaksTheResult() throws Exception {
        MainActivity main = start(1, 1);
        enter(main, "你好");
        click(main, R.id.btn_translate);
        click(main, R.id.btn_voice);
        // Success is seen only through the "SpeechListener" log tag reporting onSpeechFinish.
        // Afterwards the spinner is hidden and the button is back.
        assertTrue(ShadowLog.getLogsForTag("SpeechListener").stream().anyMatch(l -> l.msg.startsWith("onSpeechFinish")));
        assertEquals(View.GONE, main.findViewById(R.id.pb_voice).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_voice).getVisibility());

        ShadowLog.clear();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline. The tap then only shows the offline toast and
        // starts no speech.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(main, R.id.btn_voice);
        assertEquals(main.getString(R.string.score_off_line_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("SpeechListener").isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_voice).getVisibility());
    }

    /** Up to 2 histories and 5 phrases under their titles; rows open their screens; heart; reload. */
    @Test
    public void listsHistoriesAndPhrasesUnderTheBox() throws Exception {
        // The oldest text comes first, so "你好" is the newest history and appears first in the
        // list.
        translate("谢谢", "我是学生", "你好");
        MainActivity main = start(1, 2);
        ListView list = main.findViewById(R.id.translate_list_history);
        // There are 9 items: a history title, 2 histories, a phrase title and 5 phrases (1 + 2 + 1
        // + 5).
        waitFor(() -> list.getAdapter().getCount() == 9);
        shadowOf(list).populateItems();
        assertEquals(main.getString(R.string.translate_histort), text(list.getChildAt(0), R.id.translate_list_title));
        assertEquals("你好", text(list.getChildAt(1), R.id.tv_src));
        assertEquals("我是学生", text(list.getChildAt(2), R.id.tv_src));
        assertEquals(main.getString(R.string.common_language), text(list.getChildAt(3), R.id.translate_list_title));

        // Each title row opens the full screen for its section.
        shadowOf(list).performItemClick(0);
        assertEquals(HistorysActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).performItemClick(3);
        assertEquals(PhraseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // History and phrase rows open dialogs instead. Idling lets the fragment transaction
        // commit before the lookup by tag.
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("HistoryCardDialog"));
        shadowOf(list).performItemClick(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PhraseDialog"));

        // The heart in row 1 belongs to the newest history. Tapping it marks that history as a
        // favourite, and its icon switches.
        ImageView heart = list.getChildAt(1).findViewById(R.id.btn_favorite);
        heart.performClick();
        waitFor(() -> histories().get(0).isFavorite());
        waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite);

        translate("学校");
        // This broadcast makes the tab reload its list. The new "学校" history then takes row 1, and
        // the newest history is no longer the favourite one.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("cn.lordavia.tibeticEnglish.action.NotifyListData"));
        waitFor(() -> {
            shadowOf(list).populateItems();
            return "学校".equals(text(list.getChildAt(1), R.id.tv_src));
        });
        assertFalse(histories().get(0).isFavorite());
    }

    /** Left while its list loads and opened again, the tab loads the list anew and shows the history. */
    @Test
    public void listLoadsAgainAfterTheTabStopsDuringALoad() throws Exception {
        translate("我是学生");
        TranslateTaskRepository remote = ServiceLocator.getService("REMOTE_SERVICE");
        List<TranslateTask> tasks = remote.getTasks().toBlocking().single();
        ActivityController<MainActivity> controller;
        // Holding the task list's monitor stalls the list load inside BlendLoader. The thread dump
        // is polled until a thread blocked in BlendLoader appears. The activity is then cycled
        // through pause, stop, restart and resume while the load is stuck. Leaving the block frees
        // it, and the reopened tab must still fill the list with the history.
        synchronized (tasks) { // the load's history read waits for it
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getState() == Thread.State.BLOCKED
                    && Arrays.toString(e.getValue()).contains(BlendLoader.class.getName())));
            controller.pause().stop().restart().resume();
        }
        ListView list = controller.get().findViewById(R.id.translate_list_history);
        waitFor(() -> {
            shadowOf(list).populateItems();
            return list.getCount() > 1 && "我是学生".equals(text(list.getChildAt(1), R.id.tv_src));
        });
    }

    /** A cancel after the AsyncTask has handed the text to the service still cancels the service's task. */
    @Test
    public void cancelAfterTheTaskHandedOnReachesTheServiceTask() throws Exception {
        // Pending main-thread work is settled first, so it does not run in the middle of the test.
        shadowOf(Looper.getMainLooper()).idle();
        TranslateTaskRepository remote = ServiceLocator.getService("REMOTE_SERVICE");
        CountDownLatch busy = new CountDownLatch(1);
        // This job parks the service's executor on the latch, so the service task that the
        // AsyncTask hands over queues behind it and cannot finish yet.
        remote.getExecutor().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        TranslateAsyncTask task = new TranslateAsyncTask();
        final TranslateResult[] result = new TranslateResult[1];
        task.setCallback(new TranslateAsyncTask.TranslateCallback() {
            public void onTaskReady() {
            }

            public void onResult(TranslateResult r) {
                result[0] = r;
            }

            public void onError(Throwable error) {
            }

            public void onProgress() {
            }
        });
        TranslateParams params = new TranslateParams();
        params.setSrcText("你好");
        params.setSrcLang(1);
        params.setDstLang(2);
        // get() waits only for the AsyncTask's own work, which ends once the text is handed to the
        // service. The task is already FINISHED while the service task is still queued.
        task.execute(params).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());

        // The cancel comes after the AsyncTask has finished. Only then is the executor released,
        // so the service task runs, reports a result, and must be marked cancelled.
        task.cancel(true);
        busy.countDown();
        waitFor(() -> result[0] != null);
        TranslateTask remoteTask = remote.getTasks().toBlocking().single().get(0);
        assertTrue(remoteTask.isCancelled());
    }

    /**
     * This overload reads a TextView inside a list row, not inside a whole activity.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
