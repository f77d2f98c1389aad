/*
 * Tests the phrase screen against the preset phrases that MainActivity imports on first start.
 * firstStart builds MainActivity and waits for the presetLanguages preference to turn true. After
 * that, the stored phrases are compared field by field with the raw preset file read by
 * presetLines. The dialog tests tap a row, find the PhraseDialog fragment by tag and press its
 * buttons, passing the click gate before every tap. Media playback and speech are observed through
 * Robolectric's media player and log shadows.
 */
package com.lordavia.tibeticenglish.ui.commonLanguage;

import static com.lordavia.tibeticenglish.ui.AppHistories.passClickGate;
import static com.lordavia.tibeticenglish.ui.AppHistories.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.core.PhraseRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.Phrase;
import com.lordavia.tibeticenglish.ui.setting.ShareActivity;
import com.lordavia.tibeticenglish.ui.translate.FullScreenActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhraseActivityTest {
    /**
     * Robolectric's application, used for resources, the clipboard and the queue of started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The lines of res/raw/preset, each split into its six fields. */
    private List<String[]> presetLines() throws Exception {
        List<String[]> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                app.getResources().openRawResource(R.raw.preset), StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            lines.add(line.split("#"));
        }
        return lines;
    }

    /**
     * single() expects the repository stream to emit exactly one list.
     */
    private static List<Phrase> storedPhrases() {
        PhraseRepository phrases = ServiceLocator.getService("PHRASE_SERVICE");
        return phrases.getPhrases().toBlocking().single();
    }

    /** Starts MainActivity as a first start does (the service bound meanwhile, as during the splash). */
    private void firstStart() throws Exception {
        // An always-true condition just idles the main looper once, letting the service binding
        // finish before MainActivity is built.
        waitFor(() -> true);
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferenceService prefs = ServiceLocator.getService("WALLF_PREFERENCE_SERVICE");
        // The import runs on the service's worker, so the test waits for the preference to turn
        // true before it reads any phrases.
        waitFor(() -> prefs.getBooleanOrDefault("presetLanguages", false));
    }

    @Test
    public void firstStartImportsThePresetOnce() throws Exception {
        firstStart();
        List<String[]> lines = presetLines();
        List<Phrase> phrases = storedPhrases();
        // Every preset line must become one stored phrase, in file order.
        assertEquals(lines.size(), phrases.size());
        for (int i = 0; i < lines.size(); i++) {
            Phrase phrase = phrases.get(i);
            // Ids are assigned from 1 in line order, so line i has id i + 1.
            assertEquals(i + 1, phrase.getmId());
            assertEquals(Integer.parseInt(lines.get(i)[0]), phrase.getmSrcLang());
            assertEquals(lines.get(i)[1], phrase.getmSrcTxt());
            assertEquals(lines.get(i)[3], phrase.getmDstTxt());
            assertEquals(lines.get(i)[5], phrase.getmOtherText());
        }

        // A second start of MainActivity must not import the preset again.
        Robolectric.buildActivity(MainActivity.class).setup();
        // An import would be queued on the service's worker: let the worker run past it.
        CountDownLatch drained = new CountDownLatch(1);
        ((TranslateTaskRepository) ServiceLocator.getService("REMOTE_SERVICE")).getExecutor().execute(drained::countDown);
        // The await result is ignored; if the worker is slow, the count assert still runs and
        // decides the test.
        drained.await(10, TimeUnit.SECONDS);
        assertEquals(lines.size(), storedPhrases().size());
    }

    /** Opened before the service is bound, the phrase stream fails: the screen shows an empty list. */
    @Test
    public void opensWithAnEmptyListWhenThePhrasesCannotBeRead() {
        // No firstStart here, so the phrase stream has no bound service behind it.
        PhraseActivity activity = Robolectric.buildActivity(PhraseActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.phrase_recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the row; returns the dialog it opens. */
    private Dialog open(PhraseActivity activity, int row) throws Exception {
        // Every tap is preceded by the gate wait. The helper then waits for the PhraseDialog tag
        // and checks that the dialog shows this row's source text, so a wrong row fails early.
        passClickGate();
        RecyclerView list = activity.findViewById(R.id.phrase_recyclerView);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_body).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PhraseDialog") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PhraseDialog")).getDialog();
        assertEquals(storedPhrases().get(row).getmSrcTxt(), text(dialog, R.id.tv_src));
        return dialog;
    }

    /** Taps the row, then the dialog's button; returns what the clipboard holds afterwards. */
    private String copyFrom(PhraseActivity activity, int row, int button) throws Exception {
        open(activity, row).findViewById(button).performClick();
        // Each copy closes the dialog, so the helper waits for the tag to disappear, then checks
        // the copy toast and reads the first clip item.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PhraseDialog") == null);
        assertEquals(app.getString(R.string.note_copy_to_clip), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void listsPhrasesAndCopiesEachTextFromTheDialog() throws Exception {
        firstStart();
        List<Phrase> phrases = storedPhrases();
        PhraseActivity activity = Robolectric.buildActivity(PhraseActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.phrase_recyclerView);
        assertEquals(phrases.size(), list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_ad).getVisibility());
        // Row 0 must already be laid out after setup, since its view holder is read directly.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(phrases.get(0).getmDstTxt(), ((TextView) first.findViewById(R.id.tv_dst)).getText().toString());
        assertEquals(phrases.get(0).getmOtherText(), ((TextView) first.findViewById(R.id.tv_oth)).getText().toString());

        // Three buttons copy three fields: cbtn_copy copies the source, btn_copy the translation
        // and obtn_copy the other text. Each call reopens the dialog.
        assertEquals(phrases.get(1).getmSrcTxt(), copyFrom(activity, 1, R.id.cbtn_copy));
        assertEquals(phrases.get(1).getmDstTxt(), copyFrom(activity, 1, R.id.btn_copy));
        assertEquals(phrases.get(2).getmOtherText(), copyFrom(activity, 2, R.id.obtn_copy));

        activity.findViewById(R.id.phrase_back).performClick();
        assertEquals(true, activity.isFinishing());
    }

    /** The dialog plays phrase_<id>, speaks the other text, opens full screen and share, closes. */
    @Test
    public void playsSpeaksAndHandsOnThePhrase() throws Exception {
        firstStart();
        Phrase phrase = storedPhrases().get(1);
        PhraseActivity activity = Robolectric.buildActivity(PhraseActivity.class).setup().get();
        MediaPlayer[] player = new MediaPlayer[1];
        // Every source gets a 1000 ms duration and no preparation delay, so the shadow player can
        // be prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps the player that the voice tap creates, so its shadow can be inspected afterwards.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        Dialog dialog = open(activity, 1);
        dialog.findViewById(R.id.btn_voice).performClick();
        // The played resource is looked up by the name phrase_ plus the phrase id; the phrase at
        // list index 1 has id 2, following the import order.
        assertEquals(app.getResources().getIdentifier("phrase_" + phrase.getmId(), "raw", app.getPackageName()),
                shadowOf(player[0]).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());

        // Logs are cleared so the speech check sees only output from the next tap.
        ShadowLog.clear();
        dialog.findViewById(R.id.obtn_voice).performClick();
        assertTrue(ShadowLog.getLogsForTag("SpeechListener").stream().anyMatch(l -> l.msg.startsWith("onSpeechFinish")));
        // Speaking the other text stops the phrase audio that was still playing.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player[0]).getState());

        // Cleared so getNextStartedActivity returns the full-screen intent and not an earlier one.
        shadowOf(app).clearNextStartedActivities();
        dialog.findViewById(R.id.btn_fullscreen).performClick();
        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(phrase.getmDstTxt(), full.getStringExtra("EXTRA_TEXT"));
        dialog.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        String[] names = app.getResources().getStringArray(R.array.languages);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Language names come from R.array.languages, indexed by the phrase's language fields,
        // followed by a colon and two spaces.
        assertEquals(names[phrase.getmSrcLang()] + ":  " + phrase.getmSrcTxt(), share.getStringExtra("src"));
        assertEquals(names[phrase.getmDstLang()] + ":  " + phrase.getmDstTxt(), share.getStringExtra("dec"));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PhraseDialog") == null);

        // Reopens the same row to check that btn_close dismisses it.
        open(activity, 1).findViewById(R.id.btn_close).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PhraseDialog") == null);
    }
}
