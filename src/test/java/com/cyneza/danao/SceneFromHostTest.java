/*
 * Checks how scenes reach the app from the host over FTP, using the FTP root of the host that
 * AppTestBase serves on 127.0.0.1. The first test follows the start-up fetch into the stored
 * sceneList, the scene RecyclerView and the mode popup. The second corrupts the host's scene file
 * and counts downloads when each of the two screens that fetch it is built. The third calls
 * FtpManager directly and records every callback as "step value file". Tests that download grant
 * WRITE_EXTERNAL_STORAGE first; without it nothing is downloaded.
 */
package com.cyneza.danao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyneza.danao.activity.MainActivity;
import com.cyneza.danao.activity.SettingSceneActivity;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.common.FusionConfig;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.model.ModelInfo;
import com.cyneza.danao.utils.FileUtils;
import com.cyneza.danao.utils.FtpManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SceneFromHostTest extends AppTestBase {

    /** Job 3: at start the host's scene list comes over FTP and shows on the scene page and in the mode list. */
    @Test
    public void startShowsTheHostsScenes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startServices();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareUtils prefs = new ShareUtils(app);
        // The stored list is waited for first, then the view: the three rows appear only after the
        // preferences hold the fetched list.
        assertTrue(waitFor(() -> prefs.getMySceneList("sceneList").size() == 3, 15000));
        RecyclerView scenes = activity.findViewById(R.id.rv_scene);
        assertTrue(waitFor(() -> scenes.getChildCount() == 3, 2000));
        assertEquals("观影", ((TextView) scenes.getChildAt(0).findViewById(R.id.btnScene)).getText().toString());
        assertEquals("离开", ((TextView) scenes.getChildAt(2).findViewById(R.id.btnScene)).getText().toString());

        TextView modeLabel = activity.findViewById(R.id.spaner);
        assertTrue(waitFor(() -> "观影".equals(modeLabel.getText().toString()), 2000)); // host mode 10
        modeLabel.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView modes = popup.getContentView().findViewById(R.id.listview);
        assertEquals(3, modes.getAdapter().getCount());
        // Each mode item is a ModelInfo; the second pairs key 20 with the name 音乐.
        assertEquals("音乐", ((ModelInfo) modes.getAdapter().getItem(1)).value);
        assertEquals(20, ((ModelInfo) modes.getAdapter().getItem(1)).key);
    }

    /** An empty or unreadable scene file is fetched again at most twice, by the main screen and by scene settings. */
    @Test
    public void brokenSceneFilesAreFetchedAFewTimes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceInfoPreferences.getInstance().setIp("127.0.0.1");
        // The host's scene file is overwritten in place, so its bytes are kept and written back in
        // finally, even when an assertion fails, and later tests see the usual list.
        File scenes = new File(host.ftpRoot(), "IVC/codeTable/mode_cfg_user.data");
        byte[] kept = Files.readAllBytes(scenes.toPath());
        try {
            // Two broken cases: an empty file, and JSON cut off after its first key.
            for (String content : new String[]{"", "{\"mode_list\":"}) {
                Files.write(scenes.toPath(), content.getBytes(StandardCharsets.UTF_8));
                for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, SettingSceneActivity.class)) {
                    int before = host.downloads();
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
                    // The condition never holds, so this call only gives the screen's background
                    // fetches three seconds to run.
                    waitFor(() -> false, 3000);
                    // Three downloads per build is the first fetch plus two more attempts; the
                    // screen's name labels a failure.
                    assertEquals(screen.getSimpleName(), 3, host.downloads() - before);
                    // The screen is torn down before the next one is counted.
                    controller.pause().stop().destroy();
                }
            }
        } finally {
            Files.write(scenes.toPath(), kept);
        }
    }

    /** FtpManager's steps: a missing file, a failed connection, uploads one by one with their index. */
    @Test
    public void ftpManagerReportsItsSteps() throws Exception {
        File dir = new File(FileUtils.getCachePath());
        List<String> steps = new ArrayList<>();
        new FtpManager("127.0.0.1").downloadSingleFile("IVC/codeTable/none.data", dir.getPath(), "none.data",
                (step, done, file) -> steps.add(step + " " + done + " " + file));
        // A missing remote file still reports the connection first, with 0 and no file, then
        // FTP_FILE_NOT_EXIST with 0 and the local target path.
        assertEquals(Arrays.asList(FusionConfig.FTP_CONNECT_SUCCESS + " 0 null",
                FusionConfig.FTP_FILE_NOT_EXIST + " 0 " + new File(dir, "none.data")), steps);

        steps.clear(); // nothing serves FTP on 127.0.0.2
        new FtpManager("127.0.0.2").downloadSingleFile("IVC/codeTable/mode_cfg_user.data", dir.getPath(), "x.data",
                (step, done, file) -> steps.add(step + " " + done + " " + file));
        new FtpManager("127.0.0.2").uploadMultiFile(Collections.singletonList(new File(dir, "a.data")), "update/codeTable/",
                (step, index, file) -> steps.add(step + " " + index + " " + file));
        // With no server, each call reports only FTP_CONNECT_FAIL: the download with 0 and the
        // upload with index -1, both with a null file.
        assertEquals(Arrays.asList(FusionConfig.FTP_CONNECT_FAIL + " 0 null", FusionConfig.FTP_CONNECT_FAIL + " -1 null"), steps);

        steps.clear();
        List<File> files = new ArrayList<>();
        for (String name : new String[]{"a.data", "b.data"}) {
            File f = new File(dir, name);
            // Each file holds its own name as content, so the read at the end proves b.data itself
            // arrived under update/codeTable/.
            Files.write(f.toPath(), name.getBytes(StandardCharsets.UTF_8));
            files.add(f);
        }
        new FtpManager("127.0.0.1").uploadMultiFile(files, "update/codeTable/",
                (step, index, file) -> steps.add(step + " " + index + " " + file.getName()));
        // Uploads report in list order, with indexes 0 and 1.
        assertEquals(Arrays.asList(FusionConfig.FTP_UPLOAD_SUCCESS + " 0 a.data", FusionConfig.FTP_UPLOAD_SUCCESS + " 1 b.data"), steps);
        assertEquals("b.data", new String(Files.readAllBytes(new File(host.ftpRoot(), "update/codeTable/b.data").toPath()), StandardCharsets.UTF_8));
    }
}
