/*
 * Tests TtsController's offline handling from two places: the review card dialog in
 * CardGroupActivity, and the static calls after MainActivity has been built. The AppHistories
 * helpers make a history, favourite it and wait on background work, and passClickGate is called
 * before the item and button clicks. Going offline means clearing the ConnectivityManager's active
 * network, after which speech shows the offline hint toast.
 */
package com.lordavia.tibeticenglish.network;

import static com.lordavia.tibeticenglish.ui.AppHistories.favourite;
import static com.lordavia.tibeticenglish.ui.AppHistories.histories;
import static com.lordavia.tibeticenglish.ui.AppHistories.passClickGate;
import static com.lordavia.tibeticenglish.ui.AppHistories.translate;
import static com.lordavia.tibeticenglish.ui.AppHistories.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.ui.review.CardGroupActivity;
import com.lordavia.tibeticenglish.ui.setting.ScoreActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TtsControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A card's speech offline without the voice skill: the hint, and a redeem action to ScoreActivity. */
    @Test
    public void offlineSpeechWithoutTheVoiceSkillOffersTheRedeem() throws Exception {
        translate("谢谢");
        favourite(histories().get(0));
        // Group 1 is expected to hold only the favourited card, which the wait below checks with a
        // count of 1.
        Intent intent = new Intent(app, CardGroupActivity.class)
                .putExtra("EXTRA_CARD_GROUP_NAME", "收藏").putExtra("EXTRA_CARD_GROUP_ID", 1);
        CardGroupActivity activity = Robolectric.buildActivity(CardGroupActivity.class, intent).setup().get();
        ListView cards = activity.findViewById(R.id.cards);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        // populateItems creates the row views, so the item click below has a view to land on.
        shadowOf(cards).populateItems();
        passClickGate();
        shadowOf(cards).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ReviewCardDialog");
        View card = dialog.getDialog().getWindow().getDecorView();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device count as offline for the voice button.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        passClickGate();
        card.findViewById(R.id.btn_voice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.score_off_line_hint), ShadowToast.getTextOfLatestToast());
        // The snackbar action is searched for in the dialog's own window; clicking it opens
        // ScoreActivity, seen as the next activity the application starts.
        TextView redeem = card.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(View.VISIBLE, redeem.getVisibility());
        redeem.performClick();
        assertEquals(ScoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** MainActivity's start leaves the controller without views: speech runs, offline the hint shows. */
    @Test
    public void speechThroughTheControllerMainActivityBuilds() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TtsController.speak("你好");
        TtsController.speakWithViews("谢谢", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Both calls, with views and with null views, must reach onSpeechFinish, counted through
        // the SpeechListener log tag.
        assertEquals(2, ShadowLog.getLogsForTag("SpeechListener").stream().filter(l -> l.msg.startsWith("onSpeechFinish")).count());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TtsController.speak("你好");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.score_off_line_hint), ShadowToast.getTextOfLatestToast());
        // Offline speech through the static call only shows the toast: MainActivity holds no
        // snackbar text view.
        assertNull(main.findViewById(android.support.design.R.id.snackbar_text));
    }
}
