package cn.raltero.framework.util;

import android.os.Environment;

/**
 * 框架工具类
 */
public final class FrameworkUtil {

    /**
     * Folder that downloaded APK files are saved in: the shared Download folder.
     */
    public static String getApkPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
}
