package com.cyneza.danao.utils;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

public class VibrateHelp {

    /**
     * Holds the last vibrator used so stop() can cancel it; before any vibration stop() does
     * nothing.
     */
    private static Vibrator vibrator;

    /**
     * 简单的控制震动
     *
     * @param context
     * @param milliseconds 振动时长，毫秒
     */
    public static void vSimple(Context context, int milliseconds) {
        vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * 控制复杂震动
     *
     * @param context
     * @param pattern 振动数组型方式
     *                如：private long[] pattern = {100,200,300,400,500};
     * @param repeat  是否循环执行 -1：不重复  0：一直震动
     */
    public static void vComplicated(Context context, long[] pattern, int repeat) {
        // repeat is an index into pattern: -1 plays once, and 0 loops from the start until stop().
        // An index past the end of pattern throws.
        vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat);
    }

    public static void stop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
