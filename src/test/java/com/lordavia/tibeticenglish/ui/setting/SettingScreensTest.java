/*
 * Checks the settings tab and the screens it opens: language, feedback history, help, about and
 * points. The update check and the feedback list go over HTTP to LocalServers, so this file's
 * waitFor sleeps in real time and advances the main looper until a condition holds. Feedback
 * entries are written through FEEDBACK_SERVICE and shown per device through the PHONE_ID
 * preference, so each test uses its own device key to keep its list apart from entries made by
 * other tests. Changes to shared server settings or system properties are undone in finally
 * blocks.
 */
package com.lordavia.tibeticenglish.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.stubs.LocalServers;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.feedback.FeedbackRepository;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.FeedbackDto;
import com.lordavia.tibeticenglish.ui.translate.LanguageSettingActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private static final String FEEDBACK_HOST = "feedback-server.example";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper (its clock too, for posted delays) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A deadline of 10 seconds in wall-clock time. Passing it fails the test with an
        // AssertionError instead of looping forever.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives background threads time to answer. Idling 50 ms of looper time then
            // delivers their posted results and any delayed posts that have come due.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsTabRowsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = main.getSupportFragmentManager().findFragmentByTag("SettingFragment").getView();

        // Parallel arrays: row i must start screens[i]. Each check consumes one started intent, so
        // a row that started nothing would fail on a null intent.
        int[] rows = {R.id.setting_language, R.id.setting_feedback, R.id.setting_help, R.id.setting_about, R.id.setting_score};
        Class<?>[] screens = {LanguageSettingActivity.class, FeedbackHisActivity.class, HelpActivity.class, AboutActivity.class, ScoreActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), startedClass(main));
        }
    }

    /** Taps About's update and waits for the toast it ends with. */
    private String checkUpdate(AboutActivity about) throws Exception {
        // Clearing first keeps a toast from an earlier check from satisfying the wait.
        ShadowToast.reset();
        about.findViewById(R.id.update).performClick();
        // peekNextStartedActivity leaves the intent in place for the caller to read. Returns null
        // when the check ended by starting an activity without a toast.
        waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(about).peekNextStartedActivity() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aboutChecksTheUpdateServer() throws Exception {
        LocalServers server = LocalServers.shared();
        // The installed versionName. Serving the same value means no update, and appending .1
        // makes the server's version newer.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        server.setLatestVersion(version);
        assertEquals(app.getString(R.string.latest_version), checkUpdate(about));

        server.setLatestVersion(version + ".1");
        // With a newer version but no market app installed, only a toast appears and nothing is
        // started.
        assertEquals(app.getString(R.string.No_Market), checkUpdate(about));
        assertNull(shadowOf(about).getNextStartedActivity());

        PackageInfo market = new PackageInfo();
        market.packageName = "com.xiaomi.market";
        shadowOf(app.getPackageManager()).installPackage(market);
        assertNull(checkUpdate(about));
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        assertEquals("com.xiaomi.market", store.getPackage());

        // No server to connect to: the request fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            assertEquals(app.getString(R.string.checkout_failed), checkUpdate(about));
        } finally {
            // Restored to the local server's port even if the assertion fails, so later HTTP
            // requests in the run still reach LocalServers.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }

        about.findViewById(R.id.about_back).performClick();
        assertEquals(true, about.isFinishing());
    }

    @Test
    public void helpCopiesTheWechatIdAndFindsNoQq() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The WeChat row copies HelpActivity.wechatId to the clipboard and toasts. The QQ row,
        // with no QQ client installed, only toasts that none was found.
        help.findViewById(R.id.join_us_wx).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(HelpActivity.wechatId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_bizpro_success), ShadowToast.getTextOfLatestToast());

        help.findViewById(R.id.join_us_qq).performClick();
        assertEquals(app.getString(R.string.share_qq_no_client), ShadowToast.getTextOfLatestToast());
    }

    /** Sends a feedback entry through FEEDBACK_SERVICE as the given device. */
    private static void submit(String device, String content) {
        FeedbackRepository feedback = ServiceLocator.getService("FEEDBACK_SERVICE");
        // Gson fills the fields straight from JSON. content and device are pasted into the JSON
        // unescaped, so they must not contain quotes or backslashes.
        FeedbackDto dto = new Gson().fromJson("{\"feedback\":\"" + content + "\",\"particulars\":\"1.0\","
                + "\"imgNames\":\"shot.png\",\"androidKey\":\"" + device + "\"}", FeedbackDto.class);
        // Waits for the server's reply and fails here unless the code is 20000, so later list
        // checks never run on a missing entry.
        assertEquals("20000", feedback.submitFeedback(dto).toBlocking().single().getCode());
    }

    private static FeedbackHisActivity openHistory(String device) {
        // Called for its effect before the screen is built; the returned instance is unused here.
        LocalServers.shared();
        SharedPreferenceService prefs = ServiceLocator.getService("WALLF_PREFERENCE_SERVICE");
        // The history screen shows only entries whose androidKey equals this stored PHONE_ID.
        prefs.putString("PHONE_ID", device);
        return Robolectric.buildActivity(FeedbackHisActivity.class).setup().get();
    }

    @Test
    public void feedbackHistoryListsThisDevicesEntriesAndOpensOne() throws Exception {
        // Two entries belong to device-list and one to device-other, so the list must hold two, in
        // submit order.
        submit("device-list", "No sound");
        submit("device-other", "Not mine");
        submit("device-list", "Wrong word");
        FeedbackHisActivity history = openHistory("device-list");
        RecyclerView list = history.findViewById(R.id.feedback_list);
        // Also waits for row 1 to be bound, since its view is read below.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(View.GONE, history.findViewById(R.id.loading).getVisibility());
        assertEquals("Wrong word", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fb_content)).getText().toString());

        // A static counter. Opening an entry must lower it by exactly one.
        int lookCount = ProblemActivity.lookCount;
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent entry = shadowOf(history).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(lookCount - 1, ProblemActivity.lookCount);
        // Built from the started intent, so its fields show the first entry's content, particulars
        // and imgNames.
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, entry).setup().get();
        assertEquals("No sound", ((TextView) sign.findViewById(R.id.sign_content)).getText().toString());
        assertEquals("1.0", ((TextView) sign.findViewById(R.id.sign_version)).getText().toString());
        assertEquals("shot.png", ((TextView) sign.findViewById(R.id.sign_img_names)).getText().toString());
    }

    @Test
    public void feedbackHistoryShowsEmptyAndReloadsAfterAFailure() throws Exception {
        FeedbackHisActivity empty = openHistory("device-none");
        // A device with no entries ends on the no-content view.
        waitFor(() -> empty.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);

        submit("device-retry", "Slow");
        // The entry exists before failure is switched on, so the later reload has one entry to
        // show.
        LocalServers.shared().setFailing(FEEDBACK_HOST, true);
        FeedbackHisActivity history = openHistory("device-retry");
        try {
            waitFor(() -> history.findViewById(R.id.reload).getVisibility() == View.VISIBLE);
        } finally {
            // Turned off in finally so a timeout cannot leave the host failing for other tests.
            LocalServers.shared().setFailing(FEEDBACK_HOST, false);
        }
        // Reload refetches with the server healthy again, and the list must show the one entry.
        history.findViewById(R.id.reload).performClick();
        RecyclerView list = history.findViewById(R.id.feedback_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
