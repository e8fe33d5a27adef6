/*
 * Covers the scene-settings screen: fetching scenes and driver files from the host, editing the
 * list by long press, uploading it, and the limits on upload size and scene count. The static
 * helpers are also used by SettingSceneDetailActivityTest. connectAndSyncBrands finds the host and
 * fills the device list. openWithDrivers builds on it to reach a screen with scenes and driver
 * files cached. longPressAndChoose answers a row's dialog. The scene list lives in ShareUtils
 * under "sceneList" and is read after each action. restoreHostScenes puts the host's scene file
 * back after every test.
 */
package com.cyneza.danao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyneza.danao.activity.MainActivity;
import com.cyneza.danao.activity.MoreActivity;
import com.cyneza.danao.activity.SettingSceneActivity;
import com.cyneza.danao.activity.SettingSceneDetailActivity;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.model.SceneInfo;
import com.cyneza.danao.model.SceneInfoDto;
import com.cyneza.danao.utils.FileUtils;
import com.cyneza.danao.utils.SceneUtil;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.HostStandIn;

public class SettingSceneActivityTest extends AppTestBase {
    /**
     * The scene file's path, both inside the host's FTP root and inside the data copy it is
     * restored from.
     */
    private static final String SCENES = "IVC/codeTable/mode_cfg_user.data";

    /** Starts the app, finds the host (job 2) and syncs the brand library from the cloud (job 12). */
    static void connectAndSyncBrands() throws Exception {
        startServices();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // An empty serial number means no host has answered yet; the wait ends once one is stored.
        assertTrue(waitFor(() -> !DeviceInfoPreferences.getInstance().getDeviceInfo().serialnumber.isEmpty(), 10000));
        main.pause().stop(); // the user goes on to More
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.rl_updata).performClick();
        ShareUtils prefs = new ShareUtils(RuntimeEnvironment.getApplication());
        // The sync finishes off the click; a non-empty deviceList shows that its result was
        // stored.
        assertTrue(waitFor(() -> !prefs.getAllDevices("deviceList").isEmpty(), 10000));
    }

    static void longPressAndChoose(RecyclerView list, int row, int button) {
        list.getChildAt(row).findViewById(R.id.btnScene).performLongClick();
        // The positive button copies the row and the negative deletes it; idling the main looper
        // then runs the posted work, so the stored list is current when the caller reads it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens scene settings after jobs 2 and 12; its start downloads the scenes and the host's table, a tap on download the driver files. */
    static SettingSceneActivity openWithDrivers() throws Exception {
        connectAndSyncBrands();
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted after the sync but before the screen is built, so the screen's
        // start can download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareUtils prefs = new ShareUtils(app);
        SettingSceneActivity activity = Robolectric.buildActivity(SettingSceneActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_scene);
        assertTrue(waitFor(() -> list.getChildCount() == 3, 10000));
        // File names in the type list come from the host's table; entry 0 names the projector
        // driver once that table has been read.
        assertTrue(waitFor(() -> "codeTable/proj_lumora_lx300_ir.data".equals(prefs.getMyDeviceType("typelist").get(0).fileName), 5000));
        // Earlier toasts are cleared so showedToast below can only match one from this download.
        ShadowToast.reset();
        activity.findViewById(R.id.btnDownload).performClick();
        assertTrue(waitFor(() -> ShadowToast.showedToast("获取场景配置成功"), 10000));
        for (String name : new String[]{"amp_sonora_av7_rs232.data", "proj_lumora_lx300_ir.data"}) {
            // Each driver file is waited for until it is non-empty, since a length of 0 also
            // covers a file not yet created.
            assertTrue(waitFor(() -> new File(FileUtils.getDriverCachePath(), name).length() > 0, 10000));
        }
        return activity;
    }

    /** Job 17: download from the host, upload, add, copy and delete by long press. */
    @Test
    public void downloadsUploadsAddsCopiesAndDeletes() throws Exception {
        SettingSceneActivity activity = openWithDrivers();
        ShareUtils prefs = new ShareUtils(activity);
        RecyclerView list = activity.findViewById(R.id.rv_scene);
        assertEquals("音乐", ((TextView) list.getChildAt(1).findViewById(R.id.btnScene)).getText().toString());
        // A host message with id 9 must have arrived during the download.
        assertTrue(host.received().stream().anyMatch(f -> f.id == 9));
        // The cached amplifier driver is read back as text and must hold the D002 command.
        assertTrue(SceneUtil.getCmdStringFromData("amp_sonora_av7_rs232.data").contains("\"cmd\": \"D002\""));
        assertTrue(waitFor(() -> !running(SettingSceneActivity.class), 2000)); // the download threads have ended

        longPressAndChoose(list, 0, DialogInterface.BUTTON_POSITIVE); // copy
        List<SceneInfo> stored = prefs.getMySceneList("sceneList");
        // Copying appends, so the 3 scenes become 4 with the copy last.
        assertEquals(4, stored.size());
        assertEquals("观影的副本", stored.get(3).getMode_name());
        // The copy takes id 40, one step of ten past the ids already stored, and key 0 rather than
        // 观影's key 3.
        assertEquals(40, stored.get(3).getModeid());
        assertEquals(0, stored.get(3).getModekey());
        longPressAndChoose(list, 1, DialogInterface.BUTTON_NEGATIVE); // delete 音乐
        stored = prefs.getMySceneList("sceneList");
        assertEquals(3, stored.size());
        // Deleting row 1 removes 音乐 and moves 离开 up to index 1.
        assertEquals("离开", stored.get(1).getMode_name());

        activity.findViewById(R.id.btnUpload).performClick();
        assertTrue(waitFor(() -> "成功更新场景到主机".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // reduce keeps the last id-19 message, the one this upload sent; its JSON must hold the
        // copy and lack the deleted scene.
        String sent = host.received().stream().filter(f -> f.id == 19).reduce((a, b) -> b).get().json;
        assertTrue(sent.contains("观影的副本") && !sent.contains("音乐"));

        activity.findViewById(R.id.btnAddScene).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingSceneDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The host keeps its starting scene list for the next test. */
    @After
    public void restoreHostScenes() throws Exception {
        Files.copy(Paths.get(HostStandIn.DATA, "ftp", SCENES), host.ftpRoot().toPath().resolve(SCENES), StandardCopyOption.REPLACE_EXISTING);
    }

    static void storeScenes(SceneInfoDto dto) {
        new ShareUtils(RuntimeEnvironment.getApplication()).saveData("sceneList", new Gson().toJson(dto));
    }

    /** Upload: none stored and over 50 KB refused, exactly 50 KB sent; adding and copying stop at 20 scenes. */
    @Test
    public void refusesUploadsAndScenesBeyondTheLimits() throws Exception {
        // The stored list is still empty, so the upload is refused before anything is sent.
        connectAndSyncBrands(); // no storage permission: nothing is downloaded
        SettingSceneActivity activity = Robolectric.buildActivity(SettingSceneActivity.class).setup().get();
        activity.findViewById(R.id.btnUpload).performClick();
        assertEquals("请先配置场景", ShadowToast.getTextOfLatestToast());

        SceneInfoDto dto = new SceneInfoDto();
        dto.setMode_list(new ArrayList<>(Collections.singletonList(new SceneInfo(10, ""))));
        // room is how many characters the name can add before the JSON reaches 50 * 1024 = 51200;
        // 'a' needs no escaping, so the padded list serialises to exactly 51200 and is sent.
        int room = 50 * 1024 - new Gson().toJson(dto).length();
        char[] pad = new char[room];
        Arrays.fill(pad, 'a');
        dto.getMode_list().get(0).setMode_name(new String(pad));
        storeScenes(dto);
        activity.findViewById(R.id.btnUpload).performClick();
        assertTrue(waitFor(() -> "成功更新场景到主机".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // One more character makes 51201, just over the limit, so this list must be refused.
        dto.getMode_list().get(0).setMode_name(new String(pad) + "a");
        storeScenes(dto);
        long sent = host.received().stream().filter(f -> f.id == 19).count();
        activity.findViewById(R.id.btnUpload).performClick();
        assertEquals("场景配置文件太大了，请先删除部分场景或动作", ShadowToast.getTextOfLatestToast());
        waitFor(() -> false, 500);
        // The id-19 count is unchanged after a short wait, so nothing was sent for the refused
        // upload.
        assertEquals(sent, host.received().stream().filter(f -> f.id == 19).count());

        List<SceneInfo> scenes = new ArrayList<>();
        // 19 scenes with ids 10 to 190, one below the 20-scene limit.
        for (int i = 1; i <= 19; i++) {
            scenes.add(new SceneInfo(i * 10, "场景" + i));
        }
        dto.setMode_list(scenes);
        storeScenes(dto);
        activity = Robolectric.buildActivity(SettingSceneActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_scene);
        activity.findViewById(R.id.btnAddScene).performClick();
        // At 19 scenes, adding is still allowed.
        assertEquals(SettingSceneDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(waitFor(() -> list.getChildCount() > 0, 2000));
        longPressAndChoose(list, 0, DialogInterface.BUTTON_POSITIVE);
        // The copy becomes the 20th scene, at index 19, with id 200, ten above the highest id of
        // 190.
        assertEquals(200, new ShareUtils(activity).getMySceneList("sceneList").get(19).getModeid());
        // The queue is cleared so the null check below sees only what the next click starts.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.btnAddScene).performClick();
        assertEquals("场景数量请不要超过20条", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The toast is reset so the second limit message must come from the refused copy, not from
        // the add.
        ShadowToast.reset();
        longPressAndChoose(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("场景数量请不要超过20条", ShadowToast.getTextOfLatestToast());
        // The refused copy leaves the count at 20.
        assertEquals(20, new ShareUtils(activity).getMySceneList("sceneList").size());
    }
}
