/*
 * Gives one lazily made instance that checks whether an activity holds every permission in a list.
 */
package com.cyneza.danao.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class UiHelperContext {
    private static final String TAG = "UiHelperContext";
    private static UiHelperContext uiHelper;

    /**
     * Synchronized so two threads can't both create an instance.
     */
    public static synchronized UiHelperContext getInstance() {
        if (uiHelper == null) {
            uiHelper = new UiHelperContext();
        }
        return uiHelper;
    }

    /**
     * Stops at the first permission not granted and returns false; an empty array returns true.
     */
    public boolean hasPermissionsGranted(String[] permissions, Activity activity) {
        int count = permissions.length;

        for (int index = 0; index < count; ++index) {
            String permission = permissions[index];
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
}
