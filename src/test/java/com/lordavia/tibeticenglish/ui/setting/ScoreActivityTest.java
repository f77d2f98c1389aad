/*
 * Exercises the points screen through its own clicks and the activities it starts. Taps are
 * followed by a main-looper idle so posted work finishes before assertions. Points, sign-in state
 * and task state outlive a single ScoreActivity instance within a test: a fresh open() reads what
 * an earlier one stored. Each test starts from zero points, so point totals are traced from the
 * test's own actions. The card task needs a full lifecycle hand-off between ScoreActivity and
 * CalendarActivity, driven step by step through their controllers.
 */
package com.lordavia.tibeticenglish.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.tibeticenglish.CalendarActivity;
import com.lordavia.tibeticenglish.ui.history.HistorysActivity;
import com.lordavia.xiaomi.tibeticenglish.R;
import com.sina.weibo.sdk.share.WbShareHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The points screen: sign-in, the card task, redeeming, the rules page. */
@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

    static ScoreActivity open() {
        // Each call builds a new instance, which lets a test check what persisted from an earlier
        // one.
        return Robolectric.buildActivity(ScoreActivity.class).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs anything the handler posted, including dialogs and toasts,
        // before the caller looks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in (shows dialog_sign_in, +100, one day); a second tap only says so. */
    static void signIn(ScoreActivity score) {
        click(score, R.id.score_sign_in_click);
        // The sign-in dialog must be the latest one shown. Its close button dismisses it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.score_dialog_sign_in_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signsInOnceADay() {
        ScoreActivity score = open();
        // A new install starts at 0 points with the sign-in label.
        assertEquals("0", text(score, R.id.score_score));
        assertEquals(score.getString(R.string.score_sign_in), text(score, R.id.score_sign_in_click));
        // Signing in adds 100, counts day 1 and switches the label to the already-signed-in text.
        signIn(score);
        assertEquals("100", text(score, R.id.score_score));
        assertEquals("1", text(score, R.id.score_day));
        assertEquals(score.getString(R.string.score_alsign_in), text(score, R.id.score_sign_in_click));

        // A second tap on the same day only toasts and adds nothing.
        click(score, R.id.score_sign_in_click);
        assertEquals(score.getString(R.string.score_signed_in), ShadowToast.getTextOfLatestToast());
        ScoreActivity again = open();
        // A fresh instance still shows 100 and the signed-in label, so the state is stored, not
        // held in the first activity.
        assertEquals("100", text(again, R.id.score_score));
        assertEquals(again.getString(R.string.score_alsign_in), text(again, R.id.score_sign_in_click));
    }

    /** The card task opens the calendar; a Weibo share there makes it pay 50 once. */
    @Test
    public void cardTaskPaysAfterACalendarShare() {
        // Keeping the controller lets the test pause, stop and restart this screen around the
        // calendar.
        ActivityController<ScoreActivity> controller = Robolectric.buildActivity(ScoreActivity.class).setup();
        ScoreActivity score = controller.get();
        assertEquals(score.getString(R.string.score_go_share), text(score, R.id.score_go_card));
        click(score, R.id.score_go_card);
        Intent intent = shadowOf(score).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), intent.getComponent().getClassName());
        // Paused before the calendar is created and stopped after, the order Android uses when one
        // activity covers another.
        controller.pause();

        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.applicationInfo = new ApplicationInfo();
        weibo.applicationInfo.packageName = weibo.packageName;
        // Installs a minimal package so the share finds a client app and starts an activity in it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        ActivityController<CalendarActivity> calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup();
        controller.stop();
        click(calendar.get(), R.id.share_to_wb);
        assertEquals("com.sina.weibo", shadowOf(calendar.get()).getNextStartedActivity().getPackage());
        // Delivers the share SDK's success result as a new intent to the calendar. That success is
        // what later turns the card task payable.
        calendar.newIntent(new Intent().putExtra(WbShareHandler.EXTRA_RESULT, WbShareHandler.RESULT_SUCCESS));
        assertEquals(score.getString(R.string.share_wx_success), ShadowToast.getTextOfLatestToast());
        // tomain only finishes the calendar and starts nothing.
        click(calendar.get(), R.id.tomain);
        assertTrue(calendar.get().isFinishing());
        assertEquals(null, shadowOf(calendar.get()).getNextStartedActivity());

        calendar.pause();
        // Returning follows Android's order: calendar paused, score screen restarted and resumed,
        // then the calendar stopped and destroyed. The score screen's label must reflect the share
        // by the time it resumes.
        controller.restart().start().resume();
        calendar.stop().destroy();
        assertEquals(score.getString(R.string.score_go_receive), text(score, R.id.score_go_card));
        // The first tap collects 50, giving 50 since this test never signed in. The second tap
        // pays nothing more and the label turns to already received.
        click(score, R.id.score_go_card);
        click(score, R.id.score_go_card);
        assertEquals("50", text(score, R.id.score_score));
        assertEquals(score.getString(R.string.score_go_have_received), text(score, R.id.score_go_card));
    }

    /** Confirms the dialog_use_score that a redeem tap opened. */
    private static void confirm(ScoreActivity score, int points, int item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The hint is the format string filled with the cost and the item's label, so a wrong cost
        // or item fails here.
        assertEquals(score.getString(R.string.score_use_dialog_hint, points, score.getString(item)),
                ((TextView) dialog.findViewById(R.id.score_use_number)).getText().toString());
        dialog.findViewById(R.id.score_use_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 100 points: a calendar image (20) and a word use (20); the voice skill (500) is refused. */
    @Test
    public void redeemsWhatThePointsCover() {
        ScoreActivity score = open();
        // The card counter starts at 10/47 and rises by one per redeemed image.
        assertEquals("10/47", text(score, R.id.score_use_card));
        signIn(score);

        // 100 - 20 = 80, and the counter goes from 10/47 to 11/47.
        click(score, R.id.score_use_card);
        confirm(score, 20, R.string.score_use_card);
        assertEquals("80", text(score, R.id.score_score));
        assertEquals("11/47", text(score, R.id.score_use_card));
        // After confirming, the latest dialog holds the redeemed image, which must be 480 pixels
        // wide.
        Dialog image = ShadowDialog.getLatestDialog();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.view_image)).getDrawable()).getBitmap();
        assertEquals(480, bitmap.getWidth());
        image.findViewById(R.id.view_close).performClick();
        assertFalse(image.isShowing());

        // 80 - 20 = 60, and the word label shows one unit bought.
        click(score, R.id.score_use_word);
        confirm(score, 20, R.string.score_use_word);
        assertEquals("60", text(score, R.id.score_score));
        assertEquals("1" + score.getString(R.string.score_word_unit), text(score, R.id.score_use_word));
        assertEquals(score.getString(R.string.score_use_success), ShadowToast.getTextOfLatestToast());

        click(score, R.id.score_use_voice);
        // 500 exceeds the 60 left, so confirming only toasts the failure. Points and the voice
        // label stay unchanged.
        confirm(score, 500, R.string.score_use_voice);
        assertEquals(score.getString(R.string.score_use_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("60", text(score, R.id.score_score));
        assertEquals(score.getString(R.string.score_get_skill), text(score, R.id.score_use_voice));
    }

    @Test
    public void ruleOpensTheRulesPageAndTheWordTaskTheHistory() {
        ScoreActivity score = open();
        // The rules screen is built from the started intent, and its back button finishes it.
        click(score, R.id.score_rule);
        Intent intent = shadowOf(score).getNextStartedActivity();
        assertEquals(ScoreRuleActivity.class.getName(), intent.getComponent().getClassName());
        ScoreRuleActivity rules = Robolectric.buildActivity(ScoreRuleActivity.class, intent).setup().get();
        click(rules, R.id.score_rule_preview_back);
        assertTrue(rules.isFinishing());

        click(score, R.id.score_go_word);
        // The word task starts the history screen.
        assertEquals(HistorysActivity.class.getName(), shadowOf(score).getNextStartedActivity().getComponent().getClassName());
    }
}
