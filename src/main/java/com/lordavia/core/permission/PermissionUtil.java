/*
 * Checks a single runtime permission against the given context.
 */
package com.lordavia.core.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class PermissionUtil {
    public static boolean isGranted(Context context, String permission) {
        // Only PERMISSION_GRANTED counts; a denied or unknown permission gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
