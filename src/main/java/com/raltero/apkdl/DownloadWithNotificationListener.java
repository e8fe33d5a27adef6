package com.raltero.apkdl;

/**
 * Result callbacks of DownLoadApkWithNotificationUtil (progress shows in the notification).
 */
public interface DownloadWithNotificationListener {
    public void onDownLoadSuccess(String filePath);
    public void onDownLoadFailure(int stateCode);
}
