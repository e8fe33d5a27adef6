/*
 * Holds a permission request code and the write and read external-storage permissions, checked or
 * requested together.
 */
package com.cyneza.danao.utils;

import android.Manifest;

public class Constants {
    public static final int REQUEST_CREDIT_EXTERNAL_STORAGE_PERMISSIONS = 1;

    public static final String[] EXTERNAL_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
