/*
 * Helpers that drive SplashActivity under Robolectric, used by start() here and by
 * SplashActivityTest. launch builds the splash, advances the paused main looper through its timed
 * steps and answers permission requests via allowRequestedPermissions. It then builds whatever
 * activity the splash started, found with nextStartedActivity. start() calls install once,
 * launches twice, lets each reached screen settle and renders it to a PNG. The helpers share the
 * application's started-activity queue, which nextStartedActivity consumes, so call order matters.
 */
package com.lordavia.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lordavia.common.act.SplashActivity;
import com.lordavia.stubs.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The app's start in its host, Robolectric: {@code mvn -q test -Dtest=StartApp}. MyApp starts
 * (TestMyApp hands over the bound service's binder), then SplashActivity is launched as the
 * launcher does, twice: the day's first launch opens CalendarActivity, a launch later that day
 * MainActivity. The start does only the host's part: the install-time permissions, the user's
 * answer to a permission request, the time passing. For each launch it prints the activity
 * reached and saves a picture of its screen under the build directory (target/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Called before any launch; its result is not kept.
        LocalServers.shared();
        install();
        // Two launches in one run: the first of the day and a later one.
        for (int launch = 1; launch <= 2; launch++) {
            ActivityController<? extends Activity> reached = launch(launcherIntent());
            Activity activity = reached.get();
            // Waits for the reached screen before drawing it, so the picture shows loaded content.
            settle();
            File png = saveScreen(activity, "start-" + launch + "-" + activity.getClass().getSimpleName() + ".png");
            System.out.println("Launch " + launch + " reached " + activity.getClass().getName() + "; screen saved to " + png);
            // The user closes the app; the next launch starts from the splash again.
            reached.pause().stop().destroy();
        }
    }

    /** What the system grants at install: the manifest's normal permissions. */
    public static void install() {
        // Only these permissions are granted up front; anything else is granted only when the app
        // asks, by allowRequestedPermissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
    }

    public static Intent launcherIntent() {
        // Same action and category as a home-screen launch, aimed explicitly at SplashActivity.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    /**
     * Runs a SplashActivity started with the intent through its own flow (the 300 ms wait, its
     * permission request answered as a user allowing it, the 2 s fallback) and starts the activity
     * it opens. Returns that activity's controller, or null when the splash only finished.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        // setup() takes the splash through create, start and resume and makes it visible.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Posted work on the main looper runs only as its clock is advanced here, and 300 ms
        // reaches the permission request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        allowRequestedPermissions(splash.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the 2 s the splash must be finishing, having either started a screen or only
        // closed; still running means the flow stalled.
        if (!splash.get().isFinishing()) {
            throw new IllegalStateException("the splash did not go on");
        }
        // Read before pausing the splash; permission prompts in the queue are skipped.
        Intent next = nextStartedActivity();
        // Paused before the next activity is built, in the order the system would use.
        splash.pause();
        ActivityController<? extends Activity> reached = null;
        if (next != null) {
            // The target class is loaded from the component name; ClassNotFoundException
            // propagates if it isn't on the classpath.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            reached = Robolectric.buildActivity(type, next).setup();
            // The reached screen may ask for permissions too; they are granted at once.
            allowRequestedPermissions(reached.get());
        }
        // The splash is stopped and destroyed only after the next screen is up.
        splash.stop().destroy();
        return reached;
    }

    /** The next activity the app started, passing over the system's permission prompts. */
    public static Intent nextStartedActivity() {
        Intent intent;
        do {
            // Each call removes one intent from the queue; ACTION_REQUEST_PERMISSIONS entries are
            // prompts recorded by requestPermissions, not screens.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        // null when the queue is empty.
        return intent;
    }

    /** Answers the activity's last permission request as a user allowing everything asked. */
    public static void allowRequestedPermissions(Activity activity) {
        // Only the most recent request is answered; earlier ones are ignored.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        // Granted in the application before the callback, so permission checks made inside it see
        // them as granted.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Called directly with the request's own code, as the system would after the user's
        // answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Lets the screen's background loading finish (up to 2 s), running the main looper. */
    private static void settle() throws InterruptedException {
        // 20 rounds of 100 ms, 2 s on both clocks: each round advances the looper clock and also
        // sleeps in real time, so background threads can post results that the next round runs.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static File saveScreen(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // test-classes/robolectric.properties lies in the build directory.
        File buildDir = new File(StartApp.class.getResource("/robolectric.properties").getPath())
                .getParentFile().getParentFile();
        // Two parents up from target/test-classes/robolectric.properties is target, e.g.
        // target/start-1-CalendarActivity.png.
        File file = new File(buildDir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored; try-with-resources closes the stream
            // even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
