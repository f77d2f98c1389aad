/*
 * Exercises MainActivity's tab switching, its exit sheet, its splash on return from the background
 * and its first-start bookkeeping. start() installs the app through StartApp and idles the main
 * looper before it builds the activity, so the bound service and the registered services exist
 * when MainActivity is created. Tabs are checked by fragment tag through assertShown. Activities
 * started elsewhere are read through StartApp's nextStartedActivity and run with launch.
 */
package com.lordavia.tibeticenglish;

import static com.lordavia.start.StartApp.install;
import static com.lordavia.start.StartApp.launch;
import static com.lordavia.start.StartApp.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lordavia.e.preference.PreferenceStore;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.xiaomi.tibeticenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fragment tags for the tabs reached by the home, star and setting buttons, in that order.
     */
    private static final String[] TABS = {"TranslateFragment", "CardGroupsFragment", "SettingFragment"};

    /** MainActivity started once the app runs (its service bound), as after the splash. */
    private static ActivityController<MainActivity> start() {
        install();
        shadowOf(Looper.getMainLooper()).idle();
        // setup() runs the activity through create, start and resume, so the default tab's
        // fragment is already attached when start() returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab's fragment is added and shown, the others hidden or not yet added. */
    private static void assertShown(MainActivity main, String tag) {
        for (String t : TABS) {
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(t);
            if (t.equals(tag)) {
                assertTrue(t, fragment.isAdded() && !fragment.isHidden());
            } else {
                // A tab never opened has no fragment at all, so null counts as hidden; a fragment
                // opened earlier stays added but is hidden.
                assertTrue(t, fragment == null || fragment.isHidden());
            }
        }
    }

    @Test
    public void tabsShowTheirFragmentsAndTheChosenOneComesBackAfterRecreate() {
        ActivityController<MainActivity> controller = start();
        assertShown(controller.get(), "TranslateFragment");
        click(controller.get(), R.id.star);
        assertShown(controller.get(), "CardGroupsFragment");
        click(controller.get(), R.id.setting);
        assertShown(controller.get(), "SettingFragment");
        click(controller.get(), R.id.home);
        assertShown(controller.get(), "TranslateFragment");
        // Ending on the setting tab before recreating checks that the chosen tab, not the default
        // one, is restored from the saved state.
        click(controller.get(), R.id.setting);

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(controller.get(), "SettingFragment");
        // Recreating must not start any other activity.
        assertNull(nextStartedActivity());
    }

    @Test
    public void backOpensTheExitDialogWhoseButtonFinishes() {
        MainActivity main = start().get();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("BottomExitDialogFragment")).getView();
        // The ads list inside the exit sheet stays gone.
        assertEquals(View.GONE, sheet.findViewById(R.id.lvAds).getVisibility());
        Button exit = sheet.findViewById(R.id.btn_cancel);
        assertEquals(main.getString(R.string.sure_exit_app), exit.getText().toString());
        assertFalse(main.isFinishing());
        // Only this button finishes the activity; the back key by itself just opens the sheet.
        exit.performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void returnFromBackgroundOpensTheResumeSplashWhichOnlyFinishes() throws Exception {
        ActivityController<MainActivity> controller = start();
        // Pausing and stopping, then restarting and resuming, is the return from background that
        // must start the resume-splash action.
        controller.pause().stop();
        controller.restart().resume();
        Intent splash = nextStartedActivity();
        assertEquals("MVT_ACTION_RESUME_SPLASH_SHOW", splash.getAction());
        // launch gives null for the splash intent, and MainActivity is still not finishing
        // afterwards.
        assertNull(launch(splash));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void firstStartStoresPhoneIdOnceAndAsksForPermissions() {
        MainActivity main = start().get();
        // On first start, permissions are requested with code 1.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        PreferenceStore preferences = ServiceLocator.getService("WALLF_PREFERENCE_SERVICE");
        assertNotNull(preferences.getString("PHONE_ID"));

        // Overwriting PHONE_ID and starting again shows that a stored id is kept and not generated
        // again.
        preferences.putString("PHONE_ID", "stored");
        start();
        assertEquals("stored", preferences.getString("PHONE_ID"));
    }
}
