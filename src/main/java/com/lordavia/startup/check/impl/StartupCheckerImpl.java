/*
 * Builds the startup check as a deferred Observable that reports whether both network permissions
 * are granted.
 */
package com.lordavia.startup.check.impl;

import android.Manifest;
import android.app.Activity;

import com.lordavia.core.permission.PermissionUtil;
import com.lordavia.startup.check.StartupChecker;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * The app may start when it holds the network permissions it cannot work without.
 */
public class StartupCheckerImpl implements StartupChecker {
    @Override
    public Observable<Boolean> check(final Activity activity, boolean flag) {
        // fromCallable runs the check on the subscribing thread when the Observable is subscribed,
        // and emits one Boolean; the flag is not used.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stops at the first missing permission.
                return PermissionUtil.isGranted(activity, Manifest.permission.INTERNET)
                        && PermissionUtil.isGranted(activity, Manifest.permission.ACCESS_NETWORK_STATE);
            }
        });
    }
}
