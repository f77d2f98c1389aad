/*
 * Registers the service's binder for binding, then runs the app's normal startup.
 */
package com.lordavia.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.lordavia.tibeticenglish.translate.TibeticEnglishAService;

import org.robolectric.Robolectric;

/**
 * Test application (Robolectric picks Test&lt;AppClass&gt; by itself). It does the host's part of
 * binding, as Android would: it creates the real TibeticEnglishAService and hands its binder to
 * bindService before MyApp.onCreate binds it.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        Intent intent = new Intent(this, TibeticEnglishAService.class);
        // setupService creates the service and runs its onCreate, so onBind returns a working
        // binder.
        TibeticEnglishAService service = Robolectric.setupService(TibeticEnglishAService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, TibeticEnglishAService.class), service.onBind(intent));
        // Called last: MyApp.onCreate binds the service, and the binder must already be registered
        // for this intent.
        super.onCreate();
    }
}
