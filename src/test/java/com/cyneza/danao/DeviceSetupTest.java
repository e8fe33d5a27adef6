/*
 * Drives the device settings screens against the cloud and host servers held in the cloud and host
 * fields from AppTestBase, after syncBrands has found the host and loaded the brand library. One
 * test walks the brand, model and port choosers in turn, then checks the save request the cloud
 * recorded, the stored typelist entry and the row text. The other test presses the settings
 * buttons that fetch the host's table, download drivers and upload them, then checks toasts, files
 * and host frames. Each chooser is built by next from the intent its predecessor started, so the
 * screens must be walked in order.
 */
package com.cyneza.danao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyneza.danao.activity.ChooseBrandActivity;
import com.cyneza.danao.activity.ChooseModelActivity;
import com.cyneza.danao.activity.ChoosePartActivity;
import com.cyneza.danao.activity.SettingDeviceActivity;
import com.cyneza.danao.model.LocalDevTypeInfo;
import com.cyneza.danao.utils.FileUtils;
import com.cyneza.danao.utils.SceneUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

public class DeviceSetupTest extends CloudTestBase {

    /** Job 15: brand (filtered on Enter), model and port are stored and sent with 4005; 请选择 clears them. */
    @Test
    public void choosesBrandModelAndPort() throws Exception {
        syncBrands();
        // Counts the saves recorded so far, so later checks look only at requests made after this
        // point: the one at sent, then the one at sent + 1.
        int sent = cloud.saved().size();
        ActivityController<SettingDeviceActivity> settings = Robolectric.buildActivity(SettingDeviceActivity.class).setup();
        RecyclerView devices = settings.get().findViewById(R.id.recycleview);
        tap(devices, 0); // 投影机
        ChooseBrandActivity brand = next(settings.get(), ChooseBrandActivity.class);
        RecyclerView brands = brand.findViewById(R.id.recycleview);
        assertEquals(3, brands.getAdapter().getItemCount()); // 请选择, Lumora, Vistar
        EditText search = brand.findViewById(R.id.et_company);
        search.requestFocus();
        shadowOf(brand).setCurrentFocus(search); // Robolectric keeps the focus for getCurrentFocus() apart
        search.setText("LUM");
        // The filter runs on Enter, so the row count is checked only after the key event and a
        // main looper idle have let the adapter update.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        // One row is left after filtering, and it is the row tapped next.
        assertEquals(1, brands.getAdapter().getItemCount());
        tap(brands, 0);
        ChooseModelActivity model = next(brand, ChooseModelActivity.class);
        tap(model.findViewById(R.id.recycleview), 0); // LX-300
        // Finishing the port screen and tapping the same model again checks that the model screen
        // still opens a port chooser after a return.
        next(model, ChoosePartActivity.class).finish(); // back from the port screen, the same model again
        tap(model.findViewById(R.id.recycleview), 0);
        ChoosePartActivity part = next(model, ChoosePartActivity.class);
        tap(part.findViewById(R.id.recycleview), 1); // IR

        // The save is sent asynchronously once a port is chosen, so the test waits up to ten
        // seconds for exactly one new recorded save.
        assertTrue(waitFor(() -> cloud.saved().size() == sent + 1, 10000));
        // The recorded parameters carry the host serial as device_id together with the chosen
        // type, brand, series and port ids.
        assertEquals(Map.of("device_id", "5E17A0C40D21", "type_id", "1", "brand_id", "101", "series_id", "1011",
                "port_id", "10112"), cloud.saved().get(sent));
        // The first typelist entry stores the choice as brand_model_port text and the driver file
        // path under codeTable.
        LocalDevTypeInfo type = prefs().getMyDeviceType("typelist").get(0);
        assertEquals("Lumora_LX-300_IR", type.device_type);
        assertEquals("codeTable/proj_lumora_lx300_ir.data", type.fileName);
        // Pausing and resuming, then idling, has the rows rebind from the stored list, which shows
        // the choice joined with >.
        settings.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lumora>LX-300>IR", typeText(devices));
        // a device with no saved entry shows the prompt, not its recycled row's old text
        ArrayList<LocalDevTypeInfo> saved = prefs().getMyDeviceType("typelist");
        // Drops the first saved entry so device 0 has none, then rebinds to check that its row
        // shows the prompt.
        prefs().saveData("typelist", new Gson().toJson(saved.subList(1, saved.size())));
        settings.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择", typeText(devices));
        // Restores the full list so the steps below start from the earlier choice.
        prefs().saveData("typelist", new Gson().toJson(saved));

        tap(devices, 0);
        brand = next(settings.get(), ChooseBrandActivity.class);
        // Choosing the first unfiltered brand row sends a second save with an empty port_id but
        // the same type_id. It also resets the stored entry to the prompt with port_id -1.
        tap(brand.findViewById(R.id.recycleview), 0); // 请选择
        assertTrue(waitFor(() -> cloud.saved().size() == sent + 2, 10000));
        assertEquals("", cloud.saved().get(sent + 1).get("port_id"));
        assertEquals("1", cloud.saved().get(sent + 1).get("type_id"));
        type = prefs().getMyDeviceType("typelist").get(0);
        assertEquals("请选择", type.device_type);
        assertEquals(-1, type.port_id);
    }

    /** Job 16: the host's table (9->10), drivers over HTTPS, upload 11/12, FTP, 13/14. */
    @Test
    public void getsDownloadsAndUploadsTheConfiguration() throws Exception {
        syncBrands();
        SettingDeviceActivity settings = Robolectric.buildActivity(SettingDeviceActivity.class).setup().get();
        settings.findViewById(R.id.btnCheck).performClick();
        assertTrue(waitFor(() -> "获取品牌配置成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The fetched table gives the first entry the brand Lumora, the second an amp driver file
        // and the third port_id 0.
        ArrayList<LocalDevTypeInfo> types = prefs().getMyDeviceType("typelist");
        assertEquals("Lumora", types.get(0).brand);
        assertEquals("codeTable/amp_sonora_av7_rs232.data", types.get(1).fileName);
        assertEquals(0, types.get(2).port_id);

        // The download works from the typelist stored by the fetch above, and its toast reports
        // the two driver files named further down.
        settings.findViewById(R.id.btnDownloadDrive).performClick();
        assertTrue(waitFor(() -> "下载成功2个文件".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The served file and the file SceneUtil reads back from the cache are compared as parsed
        // JSON, so a difference in whitespace alone does not fail the check.
        String plain = new String(Files.readAllBytes(new File("stubs/data/cloud/drivers/codeTable/proj_lumora_lx300_ir.data").toPath()), "UTF-8");
        assertEquals(JsonParser.parseString(plain), JsonParser.parseString(SceneUtil.getCmdStringFromData("proj_lumora_lx300_ir.data")));

        // The upload puts the cached drivers by FTP under update/codeTable in the host's FTP root,
        // and the loop checks that both arrive byte for byte.
        settings.findViewById(R.id.btnUploadToHost).performClick();
        assertTrue(waitFor(() -> "成功上传2个文件".equals(ShadowToast.getTextOfLatestToast()), 10000));
        for (String name : new String[]{"proj_lumora_lx300_ir.data", "amp_sonora_av7_rs232.data"}) {
            assertArrayEquals(Files.readAllBytes(new File(FileUtils.getDriverCachePath(), name).toPath()),
                    Files.readAllBytes(new File(host.ftpRoot(), "update/codeTable/" + name).toPath()));
        }
        // The host's frame log must show frame 11 carrying the config table and frame 13 listing
        // the uploaded paths. The whole log serves as the failure message.
        String frames = host.received().toString();
        assertTrue(frames, frames.contains("11 {\"configTable\":[{\"portName\":\"IR\",\"brand\":\"Lumora\""));
        assertTrue(frames, frames.contains("13 {\"fileList\":[\"update/codeTable/proj_lumora_lx300_ir.data\","));
    }

    /**
     * Reads the device type text of the first settings row. findViewByPosition gives null for a
     * row that is not laid out, so this needs row 0 on screen.
     */
    private static String typeText(RecyclerView devices) {
        return ((TextView) devices.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_device_type)).getText().toString();
    }

    /**
     * Builds and starts the activity that from started last, using its recorded intent.
     * Robolectric removes that intent from the queue, so each call must follow exactly one start.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }
}
