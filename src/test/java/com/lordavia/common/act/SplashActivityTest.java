/*
 * Checks the splash's routing with the StartApp helpers. It covers which activity a launch reaches
 * and that a launch without install-time permissions only closes the splash. It also covers that
 * denying the requested permissions shows a dialog whose cancel button still leads on.
 */
package com.lordavia.common.act;

import static com.lordavia.start.StartApp.install;
import static com.lordavia.start.StartApp.launch;
import static com.lordavia.start.StartApp.nextStartedActivity;
import static com.lordavia.start.StartApp.launcherIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.lordavia.tibeticenglish.CalendarActivity;
import com.lordavia.tibeticenglish.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchOpensCalendarOnTheDaysFirstLaunchThenMain() throws Exception {
        install();
        ActivityController<? extends Activity> first = launch(launcherIntent());
        assertEquals(CalendarActivity.class, first.get().getClass());
        // The reached screen is closed fully before launching again, as a user would.
        first.pause().stop().destroy();

        ActivityController<? extends Activity> second = launch(launcherIntent());
        assertEquals(MainActivity.class, second.get().getClass());
        // The splash's own start after the background is no return: nothing reopens it.
        assertNull(nextStartedActivity());
    }

    @Test
    public void failedStartupCheckOnlyClosesTheSplash() throws Exception {
        // install() is skipped here, so the normal permissions are not granted; launch returns
        // null only when the splash finished without starting anything.
        assertNull(launch(launcherIntent()));
    }

    @Test
    public void deniedPermissionsAskAgainAndCancelGoesOn() {
        install();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        // The permission request is only made after the splash's 300 ms wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        int[] denied = new int[request.requestedPermissions.length];
        // Every requested permission is answered as denied, e.g. three permissions give three
        // PERMISSION_DENIED results.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(1024, request.requestedPermissions, denied);

        // Denial must leave a dialog open rather than moving on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs the work the click posted; idleFor then covers the splash's 2 s fallback
        // before the next screen starts.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // As the first launch in this test, the splash goes to CalendarActivity.
        assertEquals(CalendarActivity.class.getName(),
                nextStartedActivity().getComponent().getClassName());
    }
}
