/*
 * Drives MoreActivity's background-change flow under Robolectric. It taps the change row, answers
 * the permission screen and returns a gallery pick. It then checks the saved preference path, the
 * file on disk, the blurred background on MyInfoActivity and the reset row. The helpers build what
 * a device would supply: a PNG file, a content uri whose stream and cursor both lead to it, and
 * the permission result intent.
 */
package com.cyneza.danao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.cyneza.danao.activity.MoreActivity;
import com.cyneza.danao.activity.MyInfoActivity;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class BackgroundTest extends AppTestBase {

    /** A gallery's answer for one picked image file: its content and its _data column. */
    private static Intent pick(File image) throws Exception {
        Uri uri = Uri.parse("content://gallery/images/7");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(image));
        // The cursor answers every column name with index 0 and every getString with the file's
        // path, so a lookup of the _data column finds the file.
        shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return image.getPath(); }
            @Override public void close() { }
        });
        return new Intent().setData(uri);
    }

    private static File image() throws Exception {
        // A solid 40x30 bitmap saved at quality 100 gives a small, real PNG that the app can
        // decode.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File f = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The user's answer on the system's permission screen that the last request opened. */
    private static void answer(ShadowActivity shadow, int grant) {
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // One result per requested permission, all set to the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant);
        // Granting in the application as well makes later permission checks agree with the answer
        // given on the screen.
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The permission screen counts as an activity started for result, so the answer goes back
        // through that intent with Android's permission names and results extras.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Job 14: the picked image is saved as a PNG in the cache and every screen shows it. */
    @Test
    public void pickedImageBecomesEveryScreensBackground() throws Exception {
        ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
        MoreActivity more = controller.get();
        ShadowActivity shadow = shadowOf(more);

        // refused: a toast
        more.findViewById(R.id.rl_change).performClick();
        // The tap must request READ_EXTERNAL_STORAGE at runtime.
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        answer(shadow, PackageManager.PERMISSION_DENIED);
        assertEquals("更换背景需要使用读写权限", ShadowToast.getTextOfLatestToast());

        // one more tap, allowed: the picker opens
        more.findViewById(R.id.rl_change).performClick();
        answer(shadow, PackageManager.PERMISSION_GRANTED);
        // After the grant, the next activity started for result must be the image picker.
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        assertEquals("image/*", asked.intent.getType());
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, pick(image()));

        // The saved path lies in the app's cache folder and ends in .png, not the gallery path the
        // cursor returned.
        String path = DeviceInfoPreferences.getInstance().getDeviceInfo().bg_path;
        assertTrue(path, path.startsWith(FileUtils.getCachePath()) && path.endsWith(".png"));
        byte[] head = Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), 4);
        // The first four bytes must be the PNG signature, showing a PNG file was written at that
        // path.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);

        // Another screen: the file at once, then Glide's blurred copy (delivered on the main looper)
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).create().start().resume().get();
        View bg = info.findViewById(R.id.ll_bg);
        // Kept so the later replacement by Glide can be detected by identity.
        Drawable unblurred = bg.getBackground();
        assertTrue(unblurred instanceof BitmapDrawable);
        // waitFor turns the main looper while real time passes, because Glide decodes and blurs
        // off the main thread.
        assertTrue(waitFor(() -> bg.getBackground() != unblurred, 10000));
        assertTrue(bg.getBackground() instanceof BitmapDrawable);
        // once more: Glide's cached blurred copy comes at once and stays
        Bitmap blurred = ((BitmapDrawable) bg.getBackground()).getBitmap();
        // setup() runs create, start, postCreate, resume and visible; idling the looper then
        // delivers Glide's result.
        View again = Robolectric.buildActivity(MyInfoActivity.class).setup().get().findViewById(R.id.ll_bg);
        shadowOf(Looper.getMainLooper()).idle();
        // The identical Bitmap object shows it came from Glide's memory cache, which works because
        // GlideBlurformation instances compare equal.
        assertSame(blurred, ((BitmapDrawable) again.getBackground()).getBitmap());

        controller.pause().resume(); // back on More: its reset row shows
        View reset = more.findViewById(R.id.rl_reset);
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        // Reset stores an empty path, not null, and restores the packaged background drawable.
        assertEquals("", DeviceInfoPreferences.getInstance().getDeviceInfo().bg_path);
        assertEquals(R.drawable.background, shadowOf(more.findViewById(R.id.ll_bg).getBackground()).getCreatedFromResId());
    }

    /** No image picked: a toast, and the background stays as it was. */
    @Test
    public void noPickKeepsTheBackground() throws Exception {
        // An existing background file is set first, so the cancelled pick can be checked against
        // it.
        DeviceInfoPreferences.getInstance().setDeviceInfoBg_path(image().getPath());
        // Both permissions are granted up front, so the tap goes straight to the picker with no
        // permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.rl_change).performClick();
        // RESULT_CANCELED with no data intent is what the picker returns when the user backs out.
        shadowOf(more).receiveResult(shadowOf(more).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("没有选择图片", ShadowToast.getTextOfLatestToast());
        // The stored path still names the earlier file, and that file still exists.
        assertTrue(new File(DeviceInfoPreferences.getInstance().getDeviceInfo().bg_path).isFile());
    }
}
