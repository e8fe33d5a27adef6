/*
 * Exercises the remote-control pages and the short TCP processor. Page tests start the app with
 * startWithHost() and tap or touch views on the scene page, the remote page and the device panel.
 * They then check the frames the host received and the stored DeviceInformation or preferences.
 * The TCP tests pack frames directly or point the stored host at local ServerSockets that answer,
 * stall or refuse. They then read what reaches a ResponseListener or the toasts.
 */
package com.cyneza.danao.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyneza.danao.R;
import com.cyneza.danao.activity.MainActivity;
import com.cyneza.danao.db.SharedPreferencesUtils;
import com.cyneza.danao.fragment.DefaultFragmentOne;
import com.cyneza.danao.fragment.DefaultFragmentScene;
import com.cyneza.danao.fragment.DefaultFragmentTwo;

import cn.raltero.framework.net.Request;
import cn.raltero.framework.net.Response;
import cn.raltero.framework.net.ResponseListener;

import com.cyneza.danao.base.BaseShortTcpProcessor;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.logic.CommonShortTcpProcessor;
import com.cyneza.danao.model.DeviceInformation;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.HostStandIn;

public class RemoteControlTest extends HostTestBase {

    /** Job 4: tapping a scene on the scene page sends 17 with its id. */
    @Test
    public void tappingASceneSetsItsMode() throws Exception {
        MainActivity activity = startWithHost();
        RecyclerView scenes = page(activity, DefaultFragmentScene.class).getView().findViewById(R.id.rv_scene);
        // The fifth row of the scene list (position 4) is labelled 其他模式, and its tap sends mode 6.
        View other = scenes.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.btnScene);
        assertEquals("其他模式", ((TextView) other).getText().toString());
        other.performClick();
        assertTrue(sent(17, "{\"mode\":6}"));
    }

    /** Job 5: the mode chooser sends 17 and stores the mode on reply 18; keys send 15 with it; mute 73 then 74; a short tap on a channel key sends once. */
    @Test
    public void remoteChoosesModeAndSendsKeys() throws Exception {
        View remote = page(startWithHost(), DefaultFragmentOne.class).getView();
        host.setAnswering(false); // UDP replies carry the host's mode too
        // The stored mode must not already be 3, or the wait for mode 3 below would prove nothing.
        assertNotEquals(3, info().mode);
        TextView spaner = remote.findViewById(R.id.spaner);
        spaner.performClick();
        ListView modes = latestPopup().getContentView().findViewById(R.id.listview);
        // Item 1 is picked and the cannal view confirms it; the expected result is mode 3 and the
        // label 影院模式.
        shadowOf(modes).performItemClick(1);
        latestPopup().getContentView().findViewById(R.id.cannal).performClick();
        assertTrue(sent(17, "{\"mode\":3}"));
        // Mode 3 is stored only once reply 18 has come back, so this waits.
        assertTrue(waitFor(() -> info().mode == 3, 5000));
        assertEquals("影院模式", spaner.getText().toString());

        remote.findViewById(R.id.home).performClick();
        // Home is key 19, and the frame carries the mode 3 just chosen.
        assertTrue(sent(15, "{\"mode\":3,\"key\":19}"));
        View mute = remote.findViewById(R.id.silence);
        // Mute toggles: the first tap sends 73 and the second 74.
        mute.performClick();
        assertTrue(sent(15, key(73)));
        mute.performClick();
        assertTrue(sent(15, key(74)));
        List<String> order = host.received().stream().map(HostStandIn.Frame::toString).collect(Collectors.toList());
        // lastIndexOf compares the newest copy of each frame, so older copies left in the received
        // list do not affect the order check.
        assertTrue(order.lastIndexOf("15 " + key(73)) < order.lastIndexOf("15 " + key(74)));

        // a short tap (a quarter second) on 频道- sends 18 once, on release; its repeat loop sends nothing more
        View channel = remote.findViewById(R.id.channel_jian);
        long t = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the up
        // event carries the same down time and an event time 250 ms later.
        channel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(250);
        channel.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(sent(15, key(18)));
        // With a condition that never holds, waitFor acts as a 1 s pause in which any repeat would
        // arrive.
        waitFor(() -> false, 1000);
        // Exactly one frame means neither the press nor the repeat loop sent a second 18.
        assertEquals(1, count(15, key(18)));

        // ▲ held, then volume + pressed too: once both are released, neither repeats
        View up = remote.findViewById(R.id.top), louder = remote.findViewById(R.id.voice_add);
        t = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Both keys go down at the same instant and come up 100 ms later.
        louder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        louder.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> false, 500);
        // The ▲ count is taken after half a second and again a second later; equal counts mean no
        // repeat ran after release.
        long ups = count(15, key(23));
        waitFor(() -> false, 1000);
        assertEquals(ups, count(15, key(23)));
    }

    private static long count(int id, String json) {
        // Counts every received frame with this id and exact JSON, including frames from earlier
        // steps.
        return host.received().stream().filter(f -> f.id == id && f.json.equals(json)).count();
    }

    /** Job 6: a light key sends its code (its reply's mode is stored); a long press renames the light; an empty name is refused. */
    @Test
    public void lightsPopupSendsAndRenames() throws Exception {
        MainActivity activity = startWithHost();
        host.setAnswering(false);
        // the host leaves for mode 2 from the scene page; the remote learns it from the key's reply 16
        RecyclerView scenes = page(activity, DefaultFragmentScene.class).getView().findViewById(R.id.rv_scene);
        // Position 0 of the scene list sends mode 2.
        scenes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnScene).performClick();
        assertTrue(sent(17, "{\"mode\":2}"));
        // The light frame is built from the mode stored at this point, before the reply to the
        // light key is awaited.
        String light = key(48);
        page(activity, DefaultFragmentOne.class).getView().findViewById(R.id.btn_light).performClick();
        View lights = latestPopup().getContentView();
        lights.findViewById(R.id.btn_dideng).performClick();
        assertTrue(sent(15, light));
        assertTrue(waitFor(() -> info().mode == 2, 5000));

        Button tongdeng = lights.findViewById(R.id.btn_tongdeng);
        EditText name = lights.findViewById(R.id.et_name);
        tongdeng.performLongClick();
        // A long press fills the name field with the button's current label 筒灯.
        assertEquals("筒灯", name.getText().toString());
        // The spaces around 吊灯 are trimmed before it is stored as light_two and shown on the
        // button.
        name.setText(" 吊灯 ");
        lights.findViewById(R.id.ok).performClick();
        assertEquals("吊灯", info().light_two);
        assertEquals("吊灯", tongdeng.getText().toString());

        lights.findViewById(R.id.btn_fenwei).performLongClick();
        // A name of only spaces trims to empty, so it is refused with a toast and light_three
        // stays empty.
        name.setText("  ");
        lights.findViewById(R.id.ok).performClick();
        assertEquals("灯的名字不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("", info().light_three);
    }

    /** Job 7: the number pad's digits send 100..109 (1..9, then 0). */
    @Test
    public void numberPadSendsDigits() throws Exception {
        View remote = page(startWithHost(), DefaultFragmentOne.class).getView();
        remote.findViewById(R.id.tv_123).performClick();
        View pad = latestPopup().getContentView();
        int[] digits = {R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four, R.id.btn_five,
                R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine, R.id.btn_zero};
        for (int i = 0; i < digits.length; i++) {
            pad.findViewById(digits[i]).performClick();
            // Index i sends key 100 + i: i from 0 to 8 are the digits 1 to 9, and i = 9 is 0, so 0
            // sends 109.
            assertTrue(sent(15, key(100 + i)));
        }
    }

    /** Job 8: device panel keys send 0x0F with their codes; an HDMI rename is stored, an empty one refused. */
    @Test
    public void devicePanelSendsKeysAndRenamesHdmi() throws Exception {
        View panel = page(startWithHost(), DefaultFragmentTwo.class).getView();
        // Each pair is a view id and the key code its click must send in a 0x0F frame; 0x3D, for
        // example, is key 61.
        int[][] keys = {{R.id.ty_open, 0x3D}, {R.id.ty_close, 0x3E}, {R.id.hdm1_top, 0x3F}, {R.id.hdm2_top, 0x40},
                {R.id.d2_top, 0x41}, {R.id.d3_top, 0x42}, {R.id.g_open, 0x47}, {R.id.g_close, 0x48},
                {R.id.g_hdm1, 0x4B}, {R.id.g_hdm2, 0x4C}, {R.id.g_hdm3, 0x4D}, {R.id.g_hdm4, 0x4E},
                {R.id.g_hdm5, 0x4F}, {R.id.g_hdm6, 0x50}, {R.id.play_open, 0x51}, {R.id.play_close, 0x52},
                {R.id.tv_open, 0x5B}, {R.id.tv_close, 0x5C}, {R.id.wifi_open, 0x65}, {R.id.wifi_close, 0x66}};
        for (int[] k : keys) {
            panel.findViewById(k[0]).performClick();
            assertTrue(sent(0x0F, key(k[1])));
        }

        Button hdmi3 = panel.findViewById(R.id.g_hdm3);
        // The count before the hold is kept so the check below can see whether the hold added a
        // click.
        long clicks = count(0x0F, key(0x4D));
        long t = SystemClock.uptimeMillis(); // held past the long-press time, then lifted: no click
        hdmi3.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling the main looper for 1 s lets the pending long-press callback run, which opens the
        // rename dialog before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        hdmi3.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("蓝光机");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("蓝光机", hdmi3.getText().toString());
        assertEquals("蓝光机", SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "AMPLIFIER_HDMI3", ""));
        waitFor(() -> false, 1000);
        // An unchanged count shows that lifting after the long press sent no 0x4D frame.
        assertEquals(clicks, count(0x0F, key(0x4D)));

        panel.findViewById(R.id.hdm1_top).performLongClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(" ");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        // After the refusal the dialog stays open, and PROJECTION_HDMI1 is either unset or still
        // HDMI1; the default of HDMI1 covers both cases.
        assertTrue(dialog.isShowing());
        assertEquals("HDMI1", SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "PROJECTION_HDMI1", "HDMI1"));
    }

    /** Short TCP frames: [id][length in bytes][UTF-8 JSON]; an empty object goes as length 0. */
    @Test
    public void shortTcpFramesPack() {
        BaseShortTcpProcessor tcp = (BaseShortTcpProcessor) CommonShortTcpProcessor.getInstance();
        Request request = new Request("test");
        request.setActionId(5);
        request.setData(new JsonObject());
        // Id 5 packs as 0005, and the empty object packs as length 0000 with no body bytes.
        assertEquals("00050000", ByteBufUtil.hexDump(tcp.packData(request)));

        JsonObject scene = new JsonObject();
        scene.addProperty("name", "观影");
        request.setActionId(19);
        request.setData(scene);
        ByteBuf frame = tcp.packData(request);
        assertEquals(19, frame.readUnsignedShort());
        // Each of the two Chinese characters takes 3 UTF-8 bytes, so the 13-character JSON is 11 +
        // 6 = 17 bytes.
        assertEquals(17, frame.readUnsignedShort()); // bytes, not chars
        // The bytes left after the two shorts are the JSON body.
        assertEquals("{\"name\":\"观影\"}", frame.toString(StandardCharsets.UTF_8));
    }

    /** Short TCP replies: a refused switch (18 with a mode other than 0) and an unreadable 16 store nothing. */
    @Test
    public void refusedOrUnreadableRepliesStoreNothing() throws Exception {
        try (ServerSocket refusing = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
            List<Integer> got = Collections.synchronizedList(new ArrayList<>());
            // The server loop reads each request's id and length-prefixed body, records the id and
            // answers with id + 1: request 17 gets {"mode":1}, a refused switch, and any other id
            // gets the unreadable body oops.
            Thread box = new Thread(() -> {
                while (true) {
                    try (Socket c = refusing.accept()) {
                        DataInputStream in = new DataInputStream(c.getInputStream());
                        int id = in.readUnsignedShort();
                        in.readFully(new byte[in.readUnsignedShort()]);
                        got.add(id);
                        byte[] b = (id == 17 ? "{\"mode\":1}" : "oops").getBytes(StandardCharsets.UTF_8);
                        c.getOutputStream().write(ByteBuffer.allocate(4 + b.length)
                                .putShort((short) (id + 1)).putShort((short) b.length).put(b).array());
                    } catch (IOException e) {
                        // The loop ends on the first IOException, such as accept failing after the
                        // try block closes the server socket.
                        return;
                    }
                }
            });
            // A daemon thread cannot keep the JVM alive after the tests finish.
            box.setDaemon(true);
            box.start();
            DeviceInformation found = new DeviceInformation();
            found.host = "127.0.0.1";
            found.port = refusing.getLocalPort();
            found.mode = 10;
            // The stored host now points at this server, and a stored mode of 10 gives a value to
            // compare against.
            DeviceInfoPreferences.getInstance().setDeviceInfoHost(found);
            DeviceInfoPreferences.getInstance().setDeviceInfoMode(found);

            View remote = page(Robolectric.buildActivity(MainActivity.class).setup().get(), DefaultFragmentOne.class).getView();
            remote.findViewById(R.id.spaner).performClick();
            shadowOf((ListView) latestPopup().getContentView().findViewById(R.id.listview)).performItemClick(1);
            latestPopup().getContentView().findViewById(R.id.cannal).performClick();
            // Request 17 reaching the server means the mode chooser sent it; its reply 18 carries
            // mode 1.
            assertTrue(waitFor(() -> got.contains(17), 5000));
            // The home key's reply 16 is oops, so the test waits for a toast beyond the count
            // taken here.
            int toasts = ShadowToast.shownToastCount();
            remote.findViewById(R.id.home).performClick();
            assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts, 5000));
            // Mode 10 is unchanged, so neither the refused 18 nor the unreadable 16 stored
            // anything.
            assertEquals(10, info().mode);
        }
    }

    /** Short TCP: a reply written in two parts reaches the listener whole; a reset or refused connection and a silent host give error results. */
    @Test
    public void shortTcpWaitsForTheWholeReplyAndReportsFailures() throws Exception {
        try (ServerSocket box = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
             ServerSocket silent = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
            serveSplitReplyThenReset(box);
            // Request 7 to this port first gets reply id 8 with {"mode":3}, and the second attempt
            // on it reports the failure text.
            assertEquals("8 {\"mode\":3}", ask(box.getLocalPort()));
            assertEquals("error 网络请求失败，请稍后重试", ask(box.getLocalPort()));
            // The silent socket never accepts, but the OS still completes connects up to its
            // backlog, so the request goes out and only the timeout ends it.
            assertEquals("error 网络请求超时", ask(silent.getLocalPort()));
        }
        int closed;
        try (ServerSocket gone = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
            // The port is read while the socket is open and then freed, so the later connect is
            // refused.
            closed = gone.getLocalPort();
        }
        assertEquals("error 网络请求失败，请稍后重试", ask(closed));
    }

    /** Sends 7 to 127.0.0.1:port; what the listener got first: "id data" or "error text". */
    private static String ask(int port) throws Exception {
        DeviceInformation found = new DeviceInformation();
        found.host = "127.0.0.1";
        found.port = port;
        DeviceInfoPreferences.getInstance().setDeviceInfoHost(found);
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        Request request = new Request("test");
        request.setActionId(7);
        request.setData(new JsonObject());
        // The reply body is read as a JsonObject, whose toString gives the {"mode":3} compared
        // above.
        request.setTypeToken(new TypeToken<JsonObject>() {});
        request.setResponseListener(new ResponseListener() {
            @Override public void onProcessResult(Request q, Response r) {
                got.add(r.getResponseId() + " " + r.getResultData());
            }

            @Override public void onProcessErrorResult(Request q, Response r) {
                got.add("error " + r.getError());
            }
        });
        CommonShortTcpProcessor.getInstance().processRequest(request);
        // Returns the first outcome the listener saw, or nothing when none came within 5 s.
        waitFor(() -> !got.isEmpty(), 5000);
        return got.isEmpty() ? "nothing" : got.get(0);
    }
}
