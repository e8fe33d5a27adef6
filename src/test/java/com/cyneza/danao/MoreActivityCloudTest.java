/*
 * Drives the More screen against the cloud and host simulations that CloudTestBase provides,
 * covering the brand-library sync and the firmware download and upgrade. Each action is a row
 * click, and the results are polled through toasts, the cloud's request log, stored preferences,
 * the host's FTP root and its received messages, because the work finishes off the click. findHost
 * must run before either flow can succeed; the sync test first checks the refusal without it.
 */
package com.cyneza.danao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.cyneza.danao.activity.MoreActivity;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.model.DeviceInfo;
import com.cyneza.danao.model.LocalDevTypeInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;


public class MoreActivityCloudTest extends CloudTestBase {

    /** Job 12: no host, no sync; with the host found, 4001 stores the device and type lists. */
    @Test
    public void syncsTheBrandLibrary() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.rl_updata).performClick();
        // Without a found host the click only shows this toast.
        assertEquals("请先连接主机", ShadowToast.getTextOfLatestToast());

        findHost();
        more.findViewById(R.id.rl_updata).performClick();
        assertTrue(waitFor(() -> "更新品牌库成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The request is matched by its exact path and query.
        assertTrue(cloud.requests().contains("/index.php/Api/Index/GetDeviceInfo?device_id=5E17A0C40D21"));
        ArrayList<DeviceInfo> devices = prefs().getAllDevices("deviceList");
        assertEquals("功放", devices.get(1).name);
        assertEquals("AV-9", devices.get(1).Brand.get(0).Series.get(1).device);
        ArrayList<LocalDevTypeInfo> types = prefs().getMyDeviceType("typelist");
        // One type entry is stored per device entry, so the two lists line up by index; entry 1
        // pairs with device id 2, type "2" and the default text 请选择.
        assertEquals(devices.size(), types.size());
        assertEquals(2, types.get(1).device_id);
        assertEquals("2", types.get(1).type_id);
        assertEquals("请选择", types.get(1).device_type);
    }

    /** Job 13: a newer firmware is downloaded and recorded, then upgraded over FTP, 1 and 2; the same version is newest. */
    @Test
    public void downloadsAndUpgradesFirmware() throws Exception {
        findHost();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.rl_get_file).performClick();
        assertTrue(waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        DeviceInformation info = DeviceInfoPreferences.getInstance().getDeviceInfo();
        assertEquals("1.0.3", info.serverVersionNo);
        assertEquals("IVC-A1", info.serverHWType);
        byte[] firmware = Files.readAllBytes(new File("stubs/data/cloud/firmware/IVC-A1_1.0.3.bin").toPath());
        // The saved file must match the served firmware byte for byte, so a partial download fails
        // here.
        assertArrayEquals(firmware, Files.readAllBytes(new File(info.fileName).toPath()));
        assertTrue(cloud.requests().contains("https:/firmware/IVC-A1_1.0.3.bin"));

        // a two-digit part counts as a number: 1.0.10 is newer than the host's 1.0.2
        DeviceInfoPreferences.getInstance().setDeviceInfoUpdataFile(info.fileName, "IVC-A1", "1.0.10");
        more.findViewById(R.id.rl_upgrade).performClick();
        // A stored version newer than the host's opens a confirm popup instead of a toast;
        // dismissing it starts nothing.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(confirm != null && confirm.isShowing());
        confirm.dismiss();
        // Back to 1.0.3, which is still newer than the host's 1.0.2, so the next click opens the
        // popup again for the real upgrade.
        DeviceInfoPreferences.getInstance().setDeviceInfoUpdataFile(info.fileName, "IVC-A1", "1.0.3");

        more.findViewById(R.id.rl_upgrade).performClick();
        // The popup's cannal view starts the upgrade; the FTP upload and the success toast follow
        // this click.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cannal).performClick();
        assertTrue(waitFor(() -> ShadowToast.showedToast("主机更新成功"), 10000));
        assertArrayEquals(firmware, Files.readAllBytes(new File(host.ftpRoot(), "update/ivc/IVC-A1_1.0.3.bin").toPath()));
        // The host must receive a message with id 1 that carries the uploaded file's path under
        // the FTP root.
        assertTrue(host.received().toString().contains("1 {\"file\":\"/update/ivc/IVC-A1_1.0.3.bin\"}"));
        assertTrue(waitFor(() -> !running(MoreActivity.class), 2000)); // the upload thread has ended
        // asks 5 again and stores the upgraded version: now it is the newest
        assertTrue(waitFor(() -> "1.0.3".equals(DeviceInfoPreferences.getInstance().getDeviceInfo().SWversion), 5000));
        more.findViewById(R.id.rl_upgrade).performClick();
        // With the host's and the stored version equal, the upgrade row only toasts, and the
        // download row reports that nothing newer exists.
        assertEquals("主机已经是最新版本!", ShadowToast.getTextOfLatestToast());
        more.findViewById(R.id.rl_get_file).performClick();
        assertTrue(waitFor(() -> "主机软件已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
