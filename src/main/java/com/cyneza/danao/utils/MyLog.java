/*
 * Passes error messages to Log.e only when DEBUG is true; as set, calls do nothing.
 */
package com.cyneza.danao.utils;

import android.util.Log;

public class MyLog {
    private static final boolean DEBUG = false;
    public static void e(String tag,String content){
        if(DEBUG){
            Log.e(tag,content);
        }
    }
}
