/*
 * Checks QuickActivity as it is reached from the ongoing notification with id 7.
 * openFromNotification reads that notification, checks its flags and its target, and builds the
 * activity from the saved content intent. LocalServers.shared() runs before each test, so
 * translations are answered locally. One test swaps languages, searches and follows the result
 * into MainActivity; the other checks that long Tibetan input is refused before any progress
 * appears.
 */
package com.lordavia.tibeticenglish;

import static com.lordavia.tibeticenglish.ui.AppHistories.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavia.stubs.LocalServers;
import com.lordavia.xiaomi.tibeticenglish.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Quick translate, opened from the ongoing notification MyApp posts. */
@RunWith(RobolectricTestRunner.class)
public class QuickActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Must run before any activity opens, so that requests made by the search reach the local
        // server.
        LocalServers.shared();
    }

    private QuickActivity openFromNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Building from the notification's own intent keeps any extras it carries, which a bare
        // intent would lose.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(QuickActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QuickActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Swap to Chinese→Tibetan, search, then the result opens the translate tab filled in. */
    @Test
    public void translatesAndHandsTheResultToMainActivity() throws Exception {
        QuickActivity quick = openFromNotification();
        assertEquals(quick.getString(R.string.lang_zang), text(quick, R.id.tv_src));
        // The swap button exchanges the source and target labels: the source starts as the Tibetan
        // label and becomes the Chinese one.
        quick.findViewById(R.id.quick_btn_switch).performClick();
        assertEquals(quick.getString(R.string.lang_zh), text(quick, R.id.tv_src));
        assertEquals(quick.getString(R.string.lang_zang), text(quick, R.id.tv_target));

        EditText search = quick.findViewById(R.id.quick_edit_search);
        search.setText("你好");
        // The keyboard's search action starts the request, and the result view turns visible only
        // once the answer arrives, so waitFor polls for it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View result = quick.findViewById(R.id.quick_result);
        waitFor(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("བཀྲ་ཤིས་བདེ་ལེགས", text(quick, R.id.quick_translate_result));
        assertEquals(View.VISIBLE, quick.findViewById(R.id.quick_image_search).getVisibility());

        // Clicking the result finishes QuickActivity and starts MainActivity with notification 7
        // and both texts, which MainActivity puts into its source field and target view.
        result.performClick();
        assertTrue(quick.isFinishing());
        Intent intent = shadowOf(quick).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("notification", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("你好", text(main, R.id.edit_src));
        assertEquals("བཀྲ་ཤིས་བདེ་ལེགས", text(main, R.id.tv_target));
    }

    /** Long Tibetan without points is refused before any request. */
    @Test
    public void longTibetanWithoutPointsIsRefused() {
        QuickActivity quick = openFromNotification();
        EditText search = quick.findViewById(R.id.quick_edit_search);
        // Three repeats of the phrase make a long Tibetan text; the image search button answers it
        // with the lack-of-score toast, and its progress view stays gone.
        search.setText("བཀྲ་ཤིས་བདེ་ལེགས་བཀྲ་ཤིས་བདེ་ལེགས་བཀྲ་ཤིས་བདེ་ལེགས");
        quick.findViewById(R.id.quick_image_search).performClick();
        assertEquals(quick.getString(R.string.score_lack_score), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, quick.findViewById(R.id.quick_image_search_progress).getVisibility());
    }
}
