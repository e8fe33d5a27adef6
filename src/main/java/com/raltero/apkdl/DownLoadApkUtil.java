/*
 * Downloads an APK from an http URL into the directory given by FrameworkUtil.getApkPath(),
 * reports progress to an optional dialog and listener, then checks that the saved file parses as a
 * package. startDownload checks the URL, shows the dialog and hands the transfer to the executor
 * from ExecutorSupport. On that thread downloadFile streams the bytes and feeds setMax and
 * setProgress, and verifyApkFile ends in onSuccess or onFailure. Listener calls are posted through
 * mHandler, so they run on the thread that built this object. Failure codes are 1 for a rejected
 * URL, 2 for a file that is not a package, 3 for any exception during transfer and 4 when external
 * storage is not mounted.
 */
package com.raltero.apkdl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import cn.raltero.framework.executor.ExecutorSupport;
import cn.raltero.framework.util.FrameworkUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Download .apk file from net<br>
 */
public class DownLoadApkUtil {
    private Context mContext;
    private String mUrl;
    private String mFilePath;
    /**
     * Content length from the server, stored by setMax before reading starts; setProgress divides
     * by it to get a percentage.
     */
    private int mFileSize;
    /**
     * Byte count at the last progress report; reset to 0 at the start of each transfer so the
     * threshold test counts from there.
     */
    private int mLastProgress;
    private Dialog mProgressDialog;
    /**
     * When false, neither onSuccess nor onFailure dismisses the dialog, so closing it is left to
     * the caller.
     */
    private boolean mAutoDismiss = true;
    /**
     * A Handler made with no Looper argument binds to the constructing thread's Looper, so this
     * object must be built on a thread that has one, usually the main thread, and every listener
     * callback runs there.
     */
    private Handler mHandler = new Handler();
    private DownloadListener mDownloadListener;

    public DownLoadApkUtil(Context context, String url, Dialog progressDialog, DownloadListener downloadListener) {
        mContext = context;
        // A null or empty URL leaves mUrl null, which illegalFileUrl later rejects with code 1.
        if (!TextUtils.isEmpty(url)) {
            mUrl = url.trim();
        }
        mProgressDialog = progressDialog;
        mDownloadListener = downloadListener;
    }

    public DownLoadApkUtil(Context context, String url, Dialog progressDialog, boolean autoDismiss, DownloadListener downloadListener) {
        mContext = context;
        mAutoDismiss = autoDismiss;
        if (!TextUtils.isEmpty(url)) {
            mUrl = url.trim();
        }
        mProgressDialog = progressDialog;
        mDownloadListener = downloadListener;
    }

    /**
     * Returns at once and delivers the result only through the listener; a rejected URL is
     * reported with code 1 before any dialog is shown.
     */
    public void startDownload() {
        if (illegalFileUrl()) {
            onFailure(1);
        } else {
            // File Url is normally.
            showDialog();
            ExecutorSupport.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    //真正意义的下载工作
                    File apkFile = downloadFile();
                    try {
                        //睡眠1s
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //检验下载好的apk文件
                    if (apkFile != null) {
                        // A null file means downloadFile has already reported its failure, so
                        // nothing more is sent from here.
                        verifyApkFile( mContext, apkFile );
                    }
                }
            });
        }
    }

    /**
     * Utils of download.
     */
    private File downloadFile() {
        int fileSize;
        int downLoadFileSize;
        HttpURLConnection httpConnection = null;
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;
        File apkFile = null;

        // Checked before any network work; an unmounted state reports code 4 and returns null.
        String sdcStatus = Environment.getExternalStorageState();
        if (!sdcStatus.equals(Environment.MEDIA_MOUNTED)) {
            onFailure(4);
            return null;
        }
        try {
            URL url = new URL(mUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setConnectTimeout(10000);
            // getContentLength returns -1 when the server sends no length, and that value goes
            // straight into mFileSize.
            fileSize = httpConnection.getContentLength();
            setMax( fileSize );
            inputStream = httpConnection.getInputStream();

            String fileName = mUrl.substring(mUrl.lastIndexOf("/"),mUrl.length());
            mFilePath = FrameworkUtil.getApkPath() + File.separator + fileName;
            apkFile = new File(mFilePath);

            // If not exist, create folder.
            //如果没有文件目录，则创建之
            if (!apkFile.getParentFile().exists()) {
                apkFile.getParentFile().mkdirs();
            }
            // If .apk file not exist, create .apk file, else Override .apk file
            apkFile.createNewFile();
            // Opening the stream truncates any existing file of the same name, so an earlier
            // download with that name is overwritten.
            fileOutputStream = new FileOutputStream(apkFile);

            bufferedInputStream = new BufferedInputStream(inputStream);

            // Read input stream and output to fileOutputStream
            byte[] datas = new byte[1024];
            int readCount = 0;
            downLoadFileSize = 0;
            mLastProgress = 0;
            while ((readCount = bufferedInputStream.read(datas)) != -1) {
                fileOutputStream.write(datas, 0, readCount);
                // Only report progress once more than the threshold has been read since the last report.
                downLoadFileSize += readCount;
                // A report fires only after more than 524288 bytes have arrived since the last
                // one; with full 1024-byte reads the first comes at 525312 bytes, after 513 reads.
                if (downLoadFileSize - mLastProgress > getCallBackThreshold()) {
                    mLastProgress = downLoadFileSize ;
                    setProgress( downLoadFileSize );
                }
            }
            // Reports the full content length once the stream ends, so the final update reads 100
            // percent when the length was known.
            setProgress( mFileSize );
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(3);
            return null;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return apkFile;
    }

    /**
     * Verify file is .apk file
     * @param file
     */
    private void verifyApkFile(Context context, File file) {
        if (file != null) {
            PackageManager packageManager = context.getPackageManager();
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package,
            // which is how a file that is not an APK leads to code 2.
            PackageInfo info = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if (info != null) {
                // It's a .apk file;
                onSuccess(((int) file.length()));
            } else {
                onFailure(2);
            }
        }
    }

    /**
     * Install .apk file.
     * @param context
     * @param filePath
     */
    public static Intent installApk( Context context, String filePath ){
    	// Returns a bare Intent with no action when no URI is produced, otherwise a view intent
    	// for the package installer; the caller must start it.
    	Intent intent = new Intent();
    	// From Android 7 another app may only get the file through a content URI (see apk_paths.xml).
    	Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    			? FileProvider.getUriForFile( context, context.getPackageName() + ".fileprovider", new File( filePath ) )
    			: Uri.fromFile( new File( filePath ) );

    	if( uri != null ){
    		intent.setAction( Intent.ACTION_VIEW );
    		intent.setDataAndType( uri, "application/vnd.android.package-archive" );
    		// NEW_TASK lets a non-Activity context start the intent, and the read grant lets the
    		// installer open the content URI.
    		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION );
    	}
        return intent;
    }

    private void showDialog() {
        if (mProgressDialog != null) {
            //主要功能是在执行方法之前显示dialog
            mProgressDialog.show();
        }
    }

    private void dimissDialog() {
        if (mAutoDismiss) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    private void setProgress(int fileSize) {
        // Converts bytes to a whole percent, e.g. 262144 of 1048576 bytes gives 25; setMax fixes
        // the dialog's maximum at 100 so the same number fits both the dialog and the listener.
        final int progress = (int) (((float)fileSize / (float)mFileSize)*100);
        if (mProgressDialog != null) {
            // Only a ProgressDialog can show a number; other Dialog types are left as they are.
            if (mProgressDialog instanceof ProgressDialog) {
                ((ProgressDialog) mProgressDialog).setProgress(progress);
            }
        }
        if (mDownloadListener != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mDownloadListener.updateProgress(progress);
                }
            });
        }
    }

    /**
     * Stores the byte total for later percentages but sets the dialog maximum to 100, since
     * progress is reported as a percent; the listener gets the raw byte count.
     */
    private void setMax(final int max) {
        mFileSize = max;
        if (mProgressDialog != null) {
            if (mProgressDialog instanceof ProgressDialog) {
                ((ProgressDialog) mProgressDialog).setMax(100);
            }
        }
        if (mDownloadListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadListener.getFileSize(max);
                }
            });
        }
    }

    /**
     * just support `http` and `.apk` file.
     * @return
     */
    private boolean illegalFileUrl() {
        // Tests only that "http" and "apk" occur somewhere in the URL, not where they occur, so
        // https URLs also pass.
        if (TextUtils.isEmpty(mUrl) || mUrl.indexOf("http") == -1 || mUrl.lastIndexOf("apk") == -1) {
            return true;
        }
        return false;
    }

    /**
     * Dismisses the dialog on the calling thread and posts the code to the listener; callers are
     * the starting thread for code 1 and the worker for codes 2 to 4.
     */
    private void onFailure( final int type ) {
        dimissDialog();
        if (mDownloadListener != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mDownloadListener.onDownLoadFailure(type);
                }
            });
        }
    }

    /**
     * Reports the saved path from mFilePath; the size argument does not reach the listener.
     */
    private void onSuccess( int size ) {
        dimissDialog();
        if ( mDownloadListener != null ) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadListener.onDownLoadSuccess( mFilePath );
                }
            });
        }
    }

    public static void goIntoSystemBrowser( String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity for the start
        // to succeed.
        context.startActivity(intent);
    }

    /**
     * Methods are called on mHandler's thread; getFileSize receives the content length, which can
     * be -1, and updateProgress a percent.
     */
    public interface DownloadListener extends com.raltero.apkdl.DownloadListener {
        public void onDownLoadSuccess(String filePath);
        public void onDownLoadFailure(int stateCode);
        public void getFileSize(int fileSize);
        public void updateProgress(int progress);
    }
    
    private int getCallBackThreshold() {
        // 512 << 10 is 524288 bytes, the growth needed between progress reports.
        return 512 << 10;
    }

}
