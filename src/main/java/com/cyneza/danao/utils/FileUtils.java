/*
 * Builds paths in the app's internal cache, holds relative server paths and file names for
 * configuration, driver and update files, and reads a text asset into one string.
 */
package com.cyneza.danao.utils;

import android.app.Activity;
import android.content.res.AssetManager;

import com.blankj.utilcode.util.PathUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {
    public static String getCachePath() {
        // The trailing slash lets callers append names directly, as getDriverCachePath does to
        // make "<cache>/driver/".
        return PathUtils.getInternalAppCachePath() + "/";
    }

    public static String getDriverCachePath() {
        return getCachePath() + "driver/";
    }

    /**
     * FTP服务器上业务助手配置文件存放路径
     */
    public static final String FTP_SERVER_MODE_CONFIG_NAME = "IVC/codeTable/mode_cfg_user.data";

    public static final String FTP_SERVER_DRIVER_PACKAGE = "IVC/codeTable/";

    public static final String HTTP_URL_DOWNLOAD_DRIVER = "Uploads/Download/CodeFile/";

    /**
     * 本地业务助手配置文件名字(用于更新)
     */
    public static final String LOCAL_MODE_CONFIG_NAME = "mode_cfg_user.data";

    public static final String FTP_SERVER_UPDATE_PACKAGE = "update/ivc";

    /**
     * FTP服务器上品牌套餐文件存放路径
     */
    public static final String FTP_SERVER_BRAND_INFO = "update/codeTable/";


    /**
     * Line breaks are dropped, so lines are joined with no separator; on an open or read failure
     * the stack trace is printed and the text read so far is returned, which is empty if opening
     * failed.
     */
    public String getJson(Activity act, String fileName) {
        StringBuilder content = new StringBuilder();
        AssetManager assetManager = act.getAssets();
        // The reader is closed when the text is read or reading fails.
        try (BufferedReader handle = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
            String line = "";
            while ((line = handle.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }
}
