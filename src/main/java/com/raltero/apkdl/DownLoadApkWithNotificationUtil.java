/*
 * Downloads an APK the same way as DownLoadApkUtil but also shows an ongoing system notification
 * with id 1000. Its bar tracks progress, and on success it becomes an entry that opens the
 * installer. startDownload checks the URL and shows the dialog and notification on the calling
 * thread, then runs downloadFile and verifyApkFile on a new Thread. showNotification creates
 * mNotificationManager and mBuilder, and setProgress, onSuccess and onFailure reuse them,
 * rebuilding from the same builder on each update. Listener results go through mHandler, with the
 * same failure codes 1 to 4 as the other class.
 */
package com.raltero.apkdl;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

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
public class DownLoadApkWithNotificationUtil {
	private Context mContext;
	private String mUrl;
	private String mFilePath;
	/**
	 * Content length from the server; -1 or 0 makes setProgress show an indeterminate bar with no
	 * percentage.
	 */
	private int mFileSize;
	private int mLastProgress;
	/**
	 * Drawable id passed to startDownload, applied again as the notification icon on every
	 * rebuild.
	 */
	private int mLargeIcon; 
	private Dialog mProgressDialog;
	private boolean mAutoDismiss = true;
	/**
	 * Bound to the constructing thread's Looper, so the object must be built on a thread with one,
	 * and listener callbacks run there.
	 */
	private Handler mHandler = new Handler();
	private DownloadWithNotificationListener mDownloadListener;

	/**
	 * Stays null until showNotification runs with a non-null context; the null checks below skip
	 * all notification work in that case.
	 */
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	private Notification mNotification;

	/**
	 * @param context
	 * @param url
	 * @param progressDialog
	 * @param downloadListener
	 */
	public DownLoadApkWithNotificationUtil(Context context, String url, Dialog progressDialog, DownloadWithNotificationListener downloadListener){
		mContext = context;
		if(!TextUtils.isEmpty(url)){
			mUrl = url.trim();
		}
		mProgressDialog = progressDialog;
		mDownloadListener = downloadListener;
	}

	/**
	 * @param context
	 * @param url
	 * @param progressDialog
	 * @param autoDismiss
	 * @param downloadListener
	 */
	public DownLoadApkWithNotificationUtil(Context context, String url, Dialog progressDialog, boolean autoDismiss, DownloadWithNotificationListener downloadListener){
		mContext = context;
		mAutoDismiss = autoDismiss;
		if(!TextUtils.isEmpty(url)){
			mUrl = url.trim();
		}
		mProgressDialog = progressDialog;
		mDownloadListener = downloadListener;
	}

	/**
	 * title is a string resource id and iconId a drawable id, both used for the notification; the
	 * result arrives only through the listener.
	 */
	public void startDownload(final int title, final int iconId){
		if(illegalFileUrl()){
			onFailure(1);
		}else{
			// File Url is normally.
			showDialog();
			// Must run before the thread starts so that mBuilder exists when setProgress first
			// uses it.
			showNotification(title, iconId);
			new Thread(){
				@Override
				public void run(){
					File apkFile = downloadFile();
					try{
						Thread.sleep(1000);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
					if( apkFile != null){
						verifyApkFile(mContext, apkFile );
					}
				}
			}.start();
		}
	}

	/**
	 * Download file.
	 */
	private File downloadFile(){
		int fileSize;
		int downLoadFileSize;
		HttpURLConnection httpConnection = null;
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		FileOutputStream fileOutputStream = null;
		File apkFile = null;

		String sdcStatus = Environment.getExternalStorageState();
		if(!sdcStatus.equals(Environment.MEDIA_MOUNTED)){
			onFailure(4);
			return null;
		}
		try{
			URL url = new URL(mUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setConnectTimeout(10000);
			fileSize = httpConnection.getContentLength();
			// Here the dialog maximum becomes the raw byte total, so setProgress hands bytes to
			// the dialog and a percent to the notification.
			setMax(fileSize);
			inputStream = httpConnection.getInputStream();

			String fileName = mUrl.substring(mUrl.lastIndexOf("/"), mUrl.length());
			mFilePath = FrameworkUtil.getApkPath() + File.separator + fileName;
			apkFile = new File(mFilePath);

			// If not exist, create folder.
			if(!apkFile.getParentFile().exists()){
				apkFile.getParentFile().mkdirs();
			}
			// If .apk file not exist, create .apk file, else Override .apk file
			apkFile.createNewFile();
			// Truncates any existing file of the same name, so a previous download with that name
			// is overwritten.
			fileOutputStream = new FileOutputStream(apkFile);

			bufferedInputStream = new BufferedInputStream(inputStream);

			// Read input stream and output to fileOutputStream
			byte[] datas = new byte[1024];
			int readCount = 0;
			downLoadFileSize = 0;
			mLastProgress = 0;
			while((readCount = bufferedInputStream.read(datas)) != -1){
				fileOutputStream.write(datas, 0, readCount);
				// Only report progress once more than the threshold has been read since the last report.
				downLoadFileSize += readCount;
				// Reports only after more than 524288 bytes since the last report; with full
				// 1024-byte reads the first comes at 525312 bytes.
				if (downLoadFileSize - mLastProgress > getCallBackThreshold()) {
					mLastProgress = downLoadFileSize ;
					setProgress( downLoadFileSize );
				}
			}
			// Reads the content length again for the final update, which shows 100 percent on the
			// notification when the length is known.
			setProgress( httpConnection.getContentLength() );
		}catch(Exception e){
			e.printStackTrace();
			onFailure(3);
			return null;
		}finally{
			try{
				if(fileOutputStream != null){
					fileOutputStream.close();
				}
				if(bufferedInputStream != null){
					bufferedInputStream.close();
				}
				if(inputStream != null){
					inputStream.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}

		return apkFile;
	}

	/**
	 * Verify file is .apk file
	 * 
	 * @param file
	 */
	private void verifyApkFile(Context context, File file){
		// With a null context neither callback fires and the notification keeps its last progress.
		if((file != null) && (context != null)){
			PackageManager packageManager = context.getPackageManager();
			PackageInfo info = packageManager.getPackageArchiveInfo(file.getAbsolutePath(),
					PackageManager.GET_ACTIVITIES);
			if(info != null){
				// It's a .apk file;
				onSuccess(((int) file.length()));
			}else{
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
		// Returns a bare Intent when no URI is produced; otherwise a view intent for the package
		// installer that also works from a non-Activity context.
		Intent intent = new Intent();
		// From Android 7 another app may only get the file through a content URI (see apk_paths.xml).
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile( context, context.getPackageName() + ".fileprovider", new File( filePath ) )
				: Uri.fromFile( new File( filePath ) );
		if( uri != null ){
			intent.setAction( Intent.ACTION_VIEW );
			intent.setDataAndType( uri, "application/vnd.android.package-archive" );
			//强制新任务
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION );
		}
		return intent;
	}

	private void showDialog(){
		if(mProgressDialog != null){
			mProgressDialog.show();
		}
	}
	
	private void showNotification(int title, int iconId){
		// Without a context nothing is set up, and mNotificationManager stays null so later
		// updates are skipped.
		if( mContext != null ){
			mLargeIcon = iconId;
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// From Android 8 a channel must exist before notify; creating one again with the
				// same id "apk_download" updates it instead of adding another.
				mNotificationManager.createNotificationChannel(new NotificationChannel("apk_download",
						mContext.getResources().getString(title), NotificationManager.IMPORTANCE_LOW));
			}
			mBuilder = new NotificationCompat.Builder(mContext, "apk_download");
			mBuilder.setContentTitle(mContext.getResources().getString(title))
				.setOngoing(true)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setProgress(100, 0, false)
				.setTicker("正在下载...")
				.setContentText("0%")  
	            .setSmallIcon(iconId)
	            .setLargeIcon( BitmapFactory.decodeResource(mContext.getResources(), iconId ))
                .setContentIntent( getDefalutIntent( ));
			mNotification = mBuilder.build();
        	// Assigning flags replaces those the builder set, leaving only FLAG_ONGOING_EVENT so
        	// the user cannot swipe the notification away.
        	mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			mNotification.icon = mLargeIcon;
			// Id 1000 is shared by every notify here and by cancel in onFailure, so each update
			// replaces this one notification.
			mNotificationManager.notify(1000, mNotification);
		}
	}
	
	/** 
     * @return 返回一个PendingIntent  
     */  
    public PendingIntent getDefalutIntent( ){
    	// The request code is random in 0 to 99999 and the wrapped Intent is empty; FLAG_IMMUTABLE
    	// is added only from API 23, where the flag exists.
    	return PendingIntent.getActivity(mContext, (int) (Math.random() * 100000), new Intent(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    			? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);  
    }  

    public PendingIntent getInstallApkIntent( ){
    	// Wraps installApk for mFilePath, so it means something only after downloadFile has set
    	// that path.
    	return PendingIntent.getActivity(mContext, (int) (Math.random() * 100000), installApk(mContext, mFilePath), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    			? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);  
    }  
	
	private void dimissDialog(){
		if( mAutoDismiss ){
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Receives bytes, e.g. 786432 of 1048576 puts 786432 on the dialog, whose maximum is the byte
	 * total, and 75% on the notification.
	 */
	private void setProgress(int filesize){
		
		if(mProgressDialog != null){
			if(mProgressDialog instanceof ProgressDialog){
				((ProgressDialog) mProgressDialog).setProgress(filesize);
			}
		}
		
		if (mNotificationManager != null) {
			int progress = (int)((float)filesize / (float)mFileSize*100);
			// With no content length the share is unknown: an indeterminate bar and no percentage.
			mBuilder.setProgress(100, progress, mFileSize <= 0).setContentText( mFileSize <= 0 ? "" :
					progress + "%");
			mNotification = mBuilder.build();
        	mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			mNotification.icon = mLargeIcon;
			mNotificationManager.notify(1000, mNotification);
		}
	}

	private void setMax(final int max){
		mFileSize = max;
		if(mProgressDialog != null){
			if(mProgressDialog instanceof ProgressDialog){
				((ProgressDialog) mProgressDialog).setMax(max);
			}
		}

	}



	/**
	 * just support `http` and `.apk` file.
	 * 
	 * @return
	 */
	private boolean illegalFileUrl(){
		// Same substring test as in DownLoadApkUtil; the trim after it leaves a null mUrl null.
		boolean illegal = false;
		if(TextUtils.isEmpty(mUrl) || mUrl.indexOf("http") == -1 || mUrl.lastIndexOf("apk") == -1){
			illegal = true;
		}
		if(mUrl != null){
			mUrl = mUrl.trim();
		}
		return illegal;
	}

	/**
	 * Removes the notification entirely rather than showing an error state in it.
	 */
	private void onFailure(final int type){
		dimissDialog();
		if ( mNotificationManager != null) {
			mNotificationManager.cancel(1000);
		}
		if(mDownloadListener != null){
			mHandler.post(new Runnable(){
				@Override
				public void run(){
					mDownloadListener.onDownLoadFailure(type);
				}
			});
		}
	}

	private void onSuccess(int size){
		dimissDialog();
		if ( mNotificationManager != null) {
			// A maximum of 0 removes the bar, and the content intent now opens the installer for
			// the downloaded file.
			mBuilder.setProgress(0, 0, false).setContentText("下载完成，点击安装！")
					.setContentIntent( getInstallApkIntent( ));
			mNotification = mBuilder.build();
        	mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			mNotification.icon = mLargeIcon;
			mNotificationManager.notify(1000, mNotification);
		}
		
		if(mDownloadListener != null){
			mHandler.post(new Runnable(){
				@Override
				public void run(){
					// Reports the saved path; the size argument does not reach the listener.
					mDownloadListener.onDownLoadSuccess( mFilePath );
				}
			});
		}
	}

	private int getCallBackThreshold() {
		// 512 << 10 is 524288 bytes, the growth needed between progress reports.
		return 512 << 10;
	}
}
