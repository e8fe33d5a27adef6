/*
 * Covers the scene editor opened from scene settings: creating a scene with a step whose command
 * comes from a downloaded driver file, editing an existing scene, and each refusal message and
 * limit. Both tests start from openWithDrivers, so the host's scenes and the driver files are
 * already cached. openEditor clicks in scene settings and builds the editor from the intent that
 * click queued. click, choose and selectKey reset the toast and idle the main looper, so each
 * check sees only the toast that action produced. Saving writes to the "sceneList" preferences
 * read here.
 */
package com.cyneza.danao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.cyneza.danao.activity.SettingSceneActivity;
import com.cyneza.danao.activity.SettingSceneDetailActivity;
import com.cyneza.danao.db.ShareUtils;
import com.cyneza.danao.model.SceneInfo;
import com.cyneza.danao.model.SceneStep;
import com.cyneza.danao.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class SettingSceneDetailActivityTest extends AppTestBase {

    /** Opens the editor as scene settings would: the tapped scene's row, or the add button (row -1). */
    static SettingSceneDetailActivity openEditor(SettingSceneActivity settings, int row) {
        RecyclerView list = settings.findViewById(R.id.rv_scene);
        (row < 0 ? settings.findViewById(R.id.btnAddScene) : list.getChildAt(row).findViewById(R.id.btnScene)).performClick();
        // The editor is built from the intent scene settings queued, so it starts with whatever
        // that intent carries.
        return Robolectric.buildActivity(SettingSceneDetailActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    static void click(View view) {
        ShadowToast.reset();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view, then item i of the list dialog it opens. */
    static void choose(View view, int i) {
        click(view);
        // The click opens a list dialog; clickOnItem then picks its item i.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void selectKey(Activity editor, int position) {
        ShadowToast.reset();
        ((Spinner) editor.findViewById(R.id.spinner_key)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Job 18: create a scene with a step from the downloaded driver file, then edit an existing one. */
    @Test
    public void createsAndEditsScenes() throws Exception {
        SettingSceneActivity settings = SettingSceneActivityTest.openWithDrivers();
        ShareUtils prefs = new ShareUtils(settings);
        SettingSceneDetailActivity editor = openEditor(settings, -1);
        Button finish = editor.findViewById(R.id.btnFinish);

        click(finish);
        assertEquals("请输入场景名称", toast());
        ((EditText) editor.findViewById(R.id.et_name)).setText("唱歌");
        selectKey(editor, 2); // key 3 belongs to 观影
        assertEquals("该按键已绑定，请选择其它选项", toast());
        click(finish);
        // Finish checks the key too, so a bound key blocks saving until another is chosen.
        assertEquals("该按键已绑定，请选择其它选项", toast());
        selectKey(editor, 3); // key 4
        choose(editor.findViewById(R.id.btnMainDev), 0);
        choose(editor.findViewById(R.id.btnVolDev), 1);
        assertEquals("功放", ((Button) editor.findViewById(R.id.btnVolDev)).getText().toString());
        click(editor.findViewById(R.id.btnAddStep));
        RecyclerView steps = editor.findViewById(R.id.rvStep);
        assertTrue(waitFor(() -> steps.getChildCount() == 1, 2000));
        View row = steps.getChildAt(0);
        // Device item 1 is the amplifier; time item 2 and action item 1, 关机, give the step checked
        // below.
        choose(row.findViewById(R.id.tvDev), 1);
        choose(row.findViewById(R.id.tvTime), 2);
        choose(row.findViewById(R.id.tvAction), 1); // 开机, 关机, 音量+ from the driver file
        click(finish);
        assertEquals("设置完成", toast());
        assertTrue(editor.isFinishing());

        List<SceneInfo> scenes = prefs.getMySceneList("sceneList");
        assertEquals(4, scenes.size());
        SceneInfo added = scenes.get(3);
        assertEquals("唱歌", added.getMode_name());
        assertEquals(40, added.getModeid());
        assertEquals(4, added.getModekey());
        // Device item 0 is stored as type "1" and item 1 as type "2".
        assertEquals("1", added.getMaindevice());
        assertEquals("2", added.getVoldevice());
        SceneStep step = added.getSteps().get(0);
        assertEquals("2", step.getDeviceType());
        assertEquals("D002", step.getCmd());
        assertEquals("关机", step.getCmdcnlable());
        // The 关机 action stores D002 with its label, id 2, and time item 2 becomes a 2-second
        // delay.
        assertEquals(2, step.getId());
        assertEquals(2, step.getDelayS());

        // editing 观影 keeps its own key and id
        editor = openEditor(settings, 0);
        assertEquals("观影", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_name)).setText("电影");
        click(editor.findViewById(R.id.btnFinish));
        assertEquals("设置完成", toast());
        scenes = prefs.getMySceneList("sceneList");
        assertEquals(4, scenes.size());
        assertEquals("电影", scenes.get(0).getMode_name());
        // Editing keeps key 3 and both existing steps; only the name changes.
        assertEquals(3, scenes.get(0).getModekey());
        assertEquals(2, scenes.get(0).getSteps().size());
    }

    /** Finish refuses missing steps and unchosen devices or commands; a changed device clears the
     *  command; commands need the driver file; the first scene gets id 11; at most 20 steps. */
    @Test
    public void refusesIncompleteScenesAndKeepsTheLimits() throws Exception {
        SettingSceneActivity settings = SettingSceneActivityTest.openWithDrivers();
        RecyclerView list = settings.findViewById(R.id.rv_scene);
        // Row 0 is deleted three times, so the list is empty before the editor opens.
        for (int i = 0; i < 3; i++) {
            SettingSceneActivityTest.longPressAndChoose(list, 0, DialogInterface.BUTTON_NEGATIVE);
        }
        SettingSceneDetailActivity editor = openEditor(settings, -1);
        Button finish = editor.findViewById(R.id.btnFinish);
        ((EditText) editor.findViewById(R.id.et_name)).setText("新场景");
        click(finish);
        // A named scene with no steps is refused before any step is checked.
        assertEquals("请先配置设备和指令", toast());
        click(editor.findViewById(R.id.btnAddStep));
        RecyclerView steps = editor.findViewById(R.id.rvStep);
        assertTrue(waitFor(() -> steps.getChildCount() == 1, 2000));
        View row = steps.getChildAt(0);
        click(finish);
        assertEquals("有未选择的设备或指令，请选择后再保存", toast());

        choose(row.findViewById(R.id.tvDev), 0);
        File driver = new File(FileUtils.getDriverCachePath(), "proj_lumora_lx300_ir.data");
        File kept = new File(driver.getPath() + ".bak");
        // The driver file is moved aside and later renamed back, because the steps after the two
        // refusals need it.
        assertTrue(driver.renameTo(kept));
        click(row.findViewById(R.id.tvAction));
        assertEquals("没有找到指令，请检查是否已下载驱动文件", toast());
        // An empty file gives a different message from a missing one.
        assertTrue(driver.createNewFile()); // an empty one
        click(row.findViewById(R.id.tvAction));
        assertEquals("没有找到指令，请检查是否已下载正确的驱动文件", toast());
        assertTrue(driver.delete() && kept.renameTo(driver));
        choose(row.findViewById(R.id.tvAction), 0);
        choose(row.findViewById(R.id.tvDev), 1); // another device clears the command
        click(finish);
        assertEquals("有未选择的设备或指令，请选择后再保存", toast());
        choose(row.findViewById(R.id.tvAction), 2);
        click(finish);
        assertEquals("设置完成", toast());
        SceneInfo only = new ShareUtils(settings).getMySceneList("sceneList").get(0);
        assertEquals(11, only.getModeid());
        // Action item 2 of device 0's driver is the D003 command.
        assertEquals("D003", only.getSteps().get(0).getCmd());

        editor = openEditor(settings, -1);
        // 21 clicks: the 21st is refused with a toast and the step list stays at 20.
        for (int i = 0; i < 21; i++) {
            click(editor.findViewById(R.id.btnAddStep));
        }
        assertEquals("动作数量请不要超过20条", toast());
        assertEquals(20, ((RecyclerView) editor.findViewById(R.id.rvStep)).getAdapter().getItemCount());
    }
}
