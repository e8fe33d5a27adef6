/*
 * Exercises library helpers inside a plain Activity: the two APK download utilities, the number
 * picker dialog and the calendar language strings. Before each test, external storage is marked
 * mounted and its public directory is set to the storage root, so downloads land where a
 * FileProvider external-path can serve them; a fresh activity is also built for the helpers.
 * Download results go into an Outcome that both listener interfaces feed, and the test polls it
 * until it is set. The picker tests tap near a picker's top or bottom edge to step it, and the
 * language test clears a cached static so each locale builds a new instance.
 */
package com.cyneza.danao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.raltero.apkdl.DownLoadApkUtil;
import com.raltero.apkdl.DownLoadApkWithNotificationUtil;
import com.raltero.apkdl.DownloadWithNotificationListener;
import com.raltero.view.calendar.bizs.languages.DPLManager;
import com.raltero.view.calendar.numberpicker.CustomNumPickerDialog;
import com.raltero.view.calendar.numberpicker.PickerEnum;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;

import cn.raltero.framework.util.FrameworkUtil;

/**
 * Library pieces: APK download, number picker dialog, calendar strings. The served APK,
 * stubs/data/cloud/firmware/app-update.apk, is `aapt package` of a manifest-only app.
 */
public class LibraryPiecesTest extends AppTestBase {
    /**
     * Base of the served firmware folder; tests append a file name and sometimes a query.
     */
    private static final String URL = "http://www.firmware-host.example/firmware/";

    private Activity activity;

    @Before
    public void mountedStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, Download/ lies under the external storage root (FileProvider's external-path).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The download's outcome: the saved path on success, else the failure code. */
    private static class Outcome implements DownLoadApkUtil.DownloadListener, DownloadWithNotificationListener {
        /**
         * Holds either a String path or an Integer failure code, and stays null until a callback
         * fires. It is volatile so the poll in await sees the write.
         */
        volatile Object result;

        @Override public void onDownLoadSuccess(String filePath) { result = filePath; }
        @Override public void onDownLoadFailure(int stateCode) { result = stateCode; }
        @Override public void getFileSize(int fileSize) { }
        @Override public void updateProgress(int progress) { }

        /**
         * Waits up to ten seconds and ignores waitFor's own result, so it returns null when
         * nothing was reported and the caller's assertion fails on that.
         */
        Object await() throws InterruptedException {
            waitFor(() -> result != null, 10000);
            return result;
        }
    }

    private Object download(String url, ProgressDialog dialog) throws Exception {
        Outcome outcome = new Outcome();
        new DownLoadApkUtil(activity, url, dialog, outcome).startDownload();
        return outcome.await();
    }

    private Object downloadWithNotification(String url) throws Exception {
        Outcome outcome = new Outcome();
        new DownLoadApkWithNotificationUtil(activity, url, null, outcome).startDownload(R.string.app_name, R.drawable.link_green);
        return outcome.await();
    }

    private static void assertSavedApk(Object path) throws Exception {
        // The saved file must be app-update.apk in FrameworkUtil's APK folder, and its bytes must
        // equal those of the served file.
        assertEquals(new File(FrameworkUtil.getApkPath(), "app-update.apk"), new File((String) path));
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/cloud/firmware/app-update.apk").toPath()),
                Files.readAllBytes(new File((String) path).toPath()));
    }

    /** Job 20: both download utils save a served APK in the APK folder and report success. */
    @Test
    public void apkDownloadsReportSuccess() throws Exception {
        ProgressDialog dialog = new ProgressDialog(activity);
        Outcome outcome = new Outcome();
        new DownLoadApkUtil(activity, URL + "app-update.apk", dialog, outcome).startDownload();
        // The dialog shows as soon as the download starts and is closed by the time success is
        // reported.
        assertTrue(dialog.isShowing());
        assertSavedApk(outcome.await());
        assertFalse(dialog.isShowing());

        // Deletes the first download so that the second util's result is checked against a newly
        // written file.
        new File((String) outcome.result).delete();
        assertSavedApk(downloadWithNotification(URL + "app-update.apk"));
        // The notification has a channel (Android 8+); both utils hand the installer a content URI (7+).
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The first posted notification is the one the notification util made.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        // The notification's tap intent and installApk's intent must carry the same URI: a content
        // URI whose stream yields the served APK bytes.
        Uri apk = shadowOf(shown.contentIntent).getSavedIntent().getData();
        assertEquals(apk, DownLoadApkUtil.installApk(activity, (String) outcome.result).getData());
        assertEquals("content", apk.getScheme());
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/cloud/firmware/app-update.apk").toPath()),
                activity.getContentResolver().openInputStream(apk).readAllBytes());
    }

    /** Failure codes: 1 a URL that names no apk, 2 a file that is no APK, 3 a missing file. */
    @Test
    public void apkDownloadFailures() throws Exception {
        // A .bin URL gives code 1. The same file with a query ending in .apk gives code 2 because
        // its bytes are not an APK. A missing .apk gives code 3.
        assertEquals(1, download(URL + "IVC-A1_1.0.3.bin", null));
        assertEquals(2, download(URL + "IVC-A1_1.0.3.bin?as=.apk", null));
        assertEquals(3, download(URL + "missing.apk", null));
        assertEquals(2, downloadWithNotification(URL + "IVC-A1_1.0.3.bin?as=.apk"));
        // After a failure, the notification util leaves no notification posted.
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /**
     * Taps one pixel in from a picker's top or bottom edge at x 10, with down and up at the same
     * instant. A top tap takes the previous value and a bottom tap the next one, as 2016 to 2015
     * and 3 to 04 show below.
     */
    private static void tap(View picker, boolean below) {
        float y = below ? picker.getHeight() - 1 : 1;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Job 20: the number picker dialog shows year and month and hands the picked values on. */
    @Test
    public void numberPickerHandsOnPickedValues() throws Exception {
        String[] picked = new String[3];
        CustomNumPickerDialog dialog = new CustomNumPickerDialog(activity, 0, PickerEnum.YYYYMM.value(),
                (year, month, day) -> { picked[0] = year; picked[1] = month; picked[2] = day; });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle(); // lays the pickers out
        View year = dialog.findViewById(com.raltero.view.R.id.num_picker_year);
        View month = dialog.findViewById(com.raltero.view.R.id.num_picker_month);
        // In YYYYMM mode the day picker is hidden.
        assertEquals(View.GONE, dialog.findViewById(com.raltero.view.R.id.num_picker_day).getVisibility());
        dialog.setYear(2016);
        dialog.setMonth(3);
        tap(year, false);
        tap(month, true);
        dialog.findViewById(com.raltero.view.R.id.ok_btn).performClick();
        // The month comes out padded to two digits, and the hidden day as an empty string.
        assertArrayEquals(new String[]{"2015", "04", ""}, picked);
        // OK also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    /** YYYY shows and hands on the year alone; cancel hands on nothing. */
    @Test
    public void numberPickerYearOnlyAndCancel() {
        String[] picked = new String[3];
        CustomNumPickerDialog dialog = new CustomNumPickerDialog(activity, 0, PickerEnum.YYYY.value(),
                (year, month, day) -> { picked[0] = year; picked[1] = month; picked[2] = day; });
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(com.raltero.view.R.id.num_picker_month).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(com.raltero.view.R.id.num_picker_day).getVisibility());
        dialog.setYear(2014);
        // Cancel triggers no callback, so picked stays null.
        dialog.findViewById(com.raltero.view.R.id.cancel_btn).performClick();
        assertNull(picked[0]);
        // Shown again, the dialog still holds the 2014 that was set before the cancel.
        dialog.show();
        dialog.findViewById(com.raltero.view.R.id.ok_btn).performClick();
        assertArrayEquals(new String[]{"2014", "", ""}, picked);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR); // on offer, whatever the year
        dialog.show();
        dialog.setYear(thisYear);
        dialog.findViewById(com.raltero.view.R.id.ok_btn).performClick();
        assertEquals(String.valueOf(thisYear), picked[0]);
    }

    /**
     * Clears the private static sLanguage by reflection so that getInstance builds a new instance
     * for the given default locale, and then restores the old default. The returned instance keeps
     * the language it was built with even after the restore.
     */
    private static DPLManager language(Locale locale) throws Exception {
        Field f = DPLManager.class.getDeclaredField("sLanguage");
        f.setAccessible(true);
        f.set(null, null);
        Locale before = Locale.getDefault();
        Locale.setDefault(locale);
        try {
            return DPLManager.getInstance();
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Job 20: calendar strings are Chinese for a zh locale and English otherwise. */
    @Test
    public void calendarStringsFollowTheLocale() throws Exception {
        // Both simplified and traditional Chinese give Chinese strings, while German and US
        // English both give English.
        assertEquals("今天", language(Locale.SIMPLIFIED_CHINESE).titleToday());
        assertEquals("三月", language(Locale.TRADITIONAL_CHINESE).getMonthName(3));
        assertEquals("Today", language(Locale.GERMANY).titleToday());
        assertEquals("March", language(Locale.US).getMonthName(3));
    }
}
