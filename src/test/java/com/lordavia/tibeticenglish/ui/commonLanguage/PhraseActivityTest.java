package com.lordavia.tibeticenglish.ui.commonLanguage;

import static com.lordavia.tibeticenglish.ui.AppHistories.passClickGate;
import static com.lordavia.tibeticenglish.ui.AppHistories.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.lordavia.xiaomi.tibeticenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    private static List<Phrase> storedPhrases() {
        PhraseRepository phrases = ServiceLocator.getService("PHRASE_SERVICE");
        return phrases.getPhrases().toBlocking().single();
    }

    /** Starts MainActivity as a first start does (the service bound meanwhile, as during the splash). */
    private void firstStart() throws Exception {
        waitFor(() -> true);
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferenceService prefs = ServiceLocator.getService("WALLF_PREFERENCE_SERVICE");
        waitFor(() -> prefs.getBooleanOrDefault("presetLanguages", false));
    }

    @Test
    public void firstStartImportsThePresetOnce() throws Exception {
        firstStart();
        List<String[]> lines = presetLines();
        List<Phrase> phrases = storedPhrases();
        assertEquals(lines.size(), phrases.size());
        for (int i = 0; i < lines.size(); i++) {
            Phrase phrase = phrases.get(i);
            assertEquals(i + 1, phrase.getmId());
            assertEquals(Integer.parseInt(lines.get(i)[0]), phrase.getmSrcLang());
            assertEquals(lines.get(i)[1], phrase.getmSrcTxt());
            assertEquals(lines.get(i)[3], phrase.getmDstTxt());
            assertEquals(lines.get(i)[5], phrase.getmOtherText());
        }

        Robolectric.buildActivity(MainActivity.class).setup();
        // An import would be queued on the service's worker: let the worker run past it.
        CountDownLatch drained = new CountDownLatch(1);
        ((TranslateTaskRepository) ServiceLocator.getService("REMOTE_SERVICE")).getLogger().execute(drained::countDown);
        drained.await(10, TimeUnit.SECONDS);
        assertEquals(lines.size(), storedPhrases().size());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the row, then the dialog's button; returns what the clipboard holds afterwards. */
    private String copyFrom(PhraseActivity activity, RecyclerView list, int row, int button) throws Exception {
        passClickGate();
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_body).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PhraseDialog") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PhraseDialog")).getDialog();
        assertEquals(storedPhrases().get(row).getmSrcTxt(), text(dialog, R.id.tv_src));
        dialog.findViewById(button).performClick();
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
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(phrases.get(0).getmDstTxt(), ((TextView) first.findViewById(R.id.tv_dst)).getText().toString());
        assertEquals(phrases.get(0).getmOtherText(), ((TextView) first.findViewById(R.id.tv_oth)).getText().toString());

        assertEquals(phrases.get(1).getmSrcTxt(), copyFrom(activity, list, 1, R.id.cbtn_copy));
        assertEquals(phrases.get(1).getmDstTxt(), copyFrom(activity, list, 1, R.id.btn_copy));
        assertEquals(phrases.get(2).getmOtherText(), copyFrom(activity, list, 2, R.id.obtn_copy));

        activity.findViewById(R.id.phrase_back).performClick();
        assertEquals(true, activity.isFinishing());
    }
}
