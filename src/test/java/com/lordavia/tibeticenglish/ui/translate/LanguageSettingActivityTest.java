/*
 * Checks the in-app language setting under a Chinese system locale. Picking row 3 stores "en"
 * under "language" in the preference service, sets MainActivity.languageChanged, finishes the
 * settings screen and restarts MainActivity in a fresh task. The restarted activity runs in
 * English and clears the flag. Opening the settings again and picking the stored language neither
 * finishes the screen nor restarts anything.
 */
package com.lordavia.tibeticenglish.ui.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** From a Chinese system, as the labels compared read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class LanguageSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This gives null when the row at that position has not been bound, so label and the clicks
     * rely on setup having laid out the first rows.
     */
    private static RecyclerView.ViewHolder row(LanguageSettingActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.language_list);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String label(LanguageSettingActivity activity, int position) {
        return ((TextView) row(activity, position).itemView.findViewById(R.id.tv_item)).getText().toString();
    }

    @Test
    public void choosingEnglishStoresItAndRestartsMainInEnglish() {
        LanguageSettingActivity settings = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        assertEquals("跟随系统", label(settings, 0));

        row(settings, 3).itemView.performClick();
        // This is the same preference service MainActivity reads, fetched by its registered name.
        SharedPreferenceService prefs = ServiceLocator.getService("WALLF_PREFERENCE_SERVICE");
        assertEquals("en", prefs.getStringOrDefault("language", null));
        assertTrue(MainActivity.languageChanged);
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Both flags together drop the old task, so the restarted MainActivity is the only screen
        // left.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());

        // Building MainActivity from the restart intent applies the stored language and resets the
        // flag, as the next two checks show.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertFalse(MainActivity.languageChanged);
        assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Translate", ((TextView) main.findViewById(R.id.home)).getText().toString());

        LanguageSettingActivity again = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        assertEquals("跟随系统", label(again, 0));
        // Row 0 keeps the same label after the switch, while row 1 now reads in English.
        assertEquals("Chinese", label(again, 1));
        // Clearing the earlier started activities makes the null check below see only what this
        // click starts.
        shadowOf(app).clearNextStartedActivities();
        row(again, 3).itemView.performClick();
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
