package com.lordavia.startup.check;

import android.app.Activity;

import io.reactivex.Observable;

/**
 * Checks run by the splash before anything else; it goes on only when they pass.
 */
public interface StartupChecker {
    /**
     * Emits whether the app may start. The flag is passed as the splash gives it; no check here
     * depends on it.
     */
    Observable<Boolean> check(Activity activity, boolean flag);
}
