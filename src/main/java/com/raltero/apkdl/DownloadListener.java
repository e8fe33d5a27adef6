package com.raltero.apkdl;

/**
 * Download callbacks, delivered on the main thread: total size, progress in percent, success with
 * the saved file's path, failure with a state code. DownLoadApkUtil.DownloadListener extends it.
 */
public interface DownloadListener {
    public void onDownLoadSuccess(String filePath);
    public void onDownLoadFailure(int stateCode);
    public void getFileSize(int fileSize);
    public void updateProgress(int progress);
}
