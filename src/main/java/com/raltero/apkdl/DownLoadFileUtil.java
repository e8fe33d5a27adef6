/*
 * Checks the url on the caller's thread, then runs downloadFile on a new thread. That method
 * streams the response into the folder and reports the size and each change of whole percentage.
 * It then either deletes the partial file and reports failure 3, or reports the saved path. Every
 * callback goes through post, which drops them all when no listener was given.
 */
package com.raltero.apkdl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file from an http(s) url into a folder on a background thread; the file is named
 * after the url's last path segment. Listener calls arrive on the main thread, failure codes as in
 * DownLoadApkUtil: 1 bad url, 3 download error.
 */
public class DownLoadFileUtil {
    private String mUrl;
    private String mSaveFolder;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private DownloadListener mDownloadListener;

    public DownLoadFileUtil(Context context, String url, String saveFolder, DownloadListener downloadListener) {
        // A null or empty url leaves mUrl null, so startDownload reports code 1 instead of failing
        // on trim().
        if (!TextUtils.isEmpty(url)) {
            mUrl = url.trim();
        }
        mSaveFolder = saveFolder;
        mDownloadListener = downloadListener;
    }

    public void startDownload() {
        if (TextUtils.isEmpty(mUrl) || !mUrl.startsWith("http")) {
            onFailure(1);
        } else {
            new Thread(this::downloadFile).start();
        }
    }

    private void downloadFile() {
        // The name is everything after the last slash: ".../app/v2.apk" saves as v2.apk in
        // mSaveFolder.
        File file = new File(mSaveFolder, mUrl.substring(mUrl.lastIndexOf("/") + 1));
        HttpURLConnection httpConnection = null;
        boolean writing = false;
        try {
            httpConnection = (HttpURLConnection) new URL(mUrl).openConnection();
            httpConnection.setConnectTimeout(10000);
            // This is -1 when the server sends no length; the progress computed below then stays
            // at 0.
            final int fileSize = httpConnection.getContentLength();
            // Throws for an error status, before anything is written.
            InputStream inputStream = new BufferedInputStream(httpConnection.getInputStream());
            post(() -> mDownloadListener.getFileSize(fileSize));
            file.getParentFile().mkdirs();
            // Set only just before the file is opened, so a connection or status failure never
            // deletes an existing file of the same name.
            writing = true;
            try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
                byte[] datas = new byte[8192];
                int readCount;
                long downLoadFileSize = 0;
                int lastProgress = -1;
                while ((readCount = in.read(datas)) != -1) {
                    out.write(datas, 0, readCount);
                    downLoadFileSize += readCount;
                    // 4096 of 8192 bytes gives 50. Only a change in the whole percentage is
                    // posted, so the main thread gets at most about 101 progress messages.
                    final int progress = fileSize > 0 ? (int) (downLoadFileSize * 100 / fileSize) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        post(() -> mDownloadListener.updateProgress(progress));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file must not stay in the folder (callers upload what is there).
            if (writing) {
                file.delete();
            }
            onFailure(3);
            return;
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        // Reached only when both streams closed without an exception.
        final String filePath = file.getAbsolutePath();
        post(() -> mDownloadListener.onDownLoadSuccess(filePath));
    }

    private void onFailure(final int type) {
        post(() -> mDownloadListener.onDownLoadFailure(type));
    }

    private void post(Runnable runnable) {
        if (mDownloadListener != null) {
            mHandler.post(runnable);
        }
    }
}
