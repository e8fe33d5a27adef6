/*
 * Checks the app's UDP link to the host under Robolectric: the UDP service's broadcast ticks,
 * finding the host and losing it, the About page, the target address, refused replies, and a
 * request sent right after the UDP processor's init. Tests drive real activities and the UDP
 * service, then watch the frames the inherited host object receives, the stored DeviceInformation
 * and the views. Some state outlives a single test: the UDP target system property,
 * DeviceInfoPreferences, the processor from CommonUdpProcessor.getInstance() and the host's
 * answering switch. Tests that change the target property or the answering switch set them back.
 */
package com.cyneza.danao.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cyneza.danao.R;
import com.cyneza.danao.activity.AboutActivity;
import com.cyneza.danao.activity.MainActivity;
import com.cyneza.danao.base.BaseUdpProcessor;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.logic.CommonUdpProcessor;
import com.cyneza.danao.model.DeviceInformation;
import com.cyneza.danao.service.UdpServer;
import com.google.gson.JsonObject;

import cn.raltero.framework.net.AbstractUdpProcessor;
import cn.raltero.framework.net.Request;

import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class HostLinkTest extends HostTestBase {

    /** A destroyed UDP service stops its 1.5 s broadcast ticks. */
    @Test
    public void destroyedUdpServiceStopsTicking() {
        ServiceController<UdpServer> udp = Robolectric.buildService(UdpServer.class).create().startCommand(0, 1);
        // Idling the paused main looper for 2 s of virtual time runs every task due in that span,
        // so at least one 1.5 s tick has run before the service is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        udp.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A zero next-task time means nothing is left queued on the main looper; a tick still
        // posted by the destroyed service would give a later time.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Job 2: request 3 finds the host: link green, host, port, versions and mode stored; red after 5 s of silence. */
    @Test
    public void findsTheHostAndLosesItWhenItFallsSilent() throws Exception {
        MainActivity activity = startWithHost();

        // Request 3 carries an empty protocolVersion; the values checked below come from the
        // host's reply to it.
        assertTrue(sent(3, "{\"protocolVersion\":\"\"}"));
        DeviceInformation info = info();
        String target = System.getProperty(BaseUdpProcessor.UDP_TARGET);
        assertEquals("127.0.0.1", info.host);
        assertEquals(Integer.parseInt(target.substring(target.indexOf(':') + 1)), info.port);
        assertEquals("1.0", info.protocolVersion);
        assertEquals("IVC-A1", info.HWType);
        assertEquals("1.0", info.HWversion);
        assertEquals("1.0.2", info.SWversion);
        assertEquals("5E17A0C40D21", info.serialnumber);
        assertEquals(host.mode(), info.mode);

        host.setAnswering(false);
        // The link must stay green for at least 2.5 s after the host stops answering and turn red
        // within 7 s, which brackets the 5 s of silence.
        assertFalse(waitFor(() -> !green(activity), 2500));
        assertTrue(waitFor(() -> !green(activity), 7000));
        // Turned back on so the host answers again for whatever runs after this test.
        host.setAnswering(true);
    }

    /** Job 10: About asks 5, shows and stores the reply's versions, and shows the IP of a UDP reply. */
    @Test
    public void aboutShowsAndStoresTheHostsVersions() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        main.setup();
        startServices();
        // A non-empty HWType means the reply carrying the host's versions has been stored.
        assertTrue(waitFor(() -> !info().HWType.isEmpty(), 8000));
        // The stored versions are replaced with a fresh record whose HWType is OLD, so the later
        // info() checks pass only if About stores the reply's versions again.
        DeviceInformation old = new DeviceInformation();
        old.HWType = "OLD";
        DeviceInfoPreferences.getInstance().setDeviceInfoVersion(old);
        main.pause();

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView type = about.findViewById(R.id.tv_version_yingjian);
        TextView ip = about.findViewById(R.id.tv_ip);
        // About fills its labels from the reply to request 5, which arrives asynchronously, hence
        // the wait.
        assertTrue(waitFor(() -> type.getText().toString().equals("主机硬件类型：IVC-A1"), 5000));
        assertEquals("主机硬件版本号：1.0", ((TextView) about.findViewById(R.id.tv_version_yingjian_version)).getText().toString());
        assertEquals("主机软件版本号：1.0.2", ((TextView) about.findViewById(R.id.tv_version_ruanjian)).getText().toString());
        assertEquals("ID：5E17A0C40D21", ((TextView) about.findViewById(R.id.tv_chunhao)).getText().toString());
        // This label holds the app's own version, not a value from the host.
        assertEquals("i-kontrol Android版：1.10.2", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("IVC-A1", info().HWType);
        assertEquals("5E17A0C40D21", info().serialnumber);
        assertTrue(waitFor(() -> ip.getText().toString().equals("主机的IP：127.0.0.1"), 5000));
    }

    /** UDP: the target is the setting (broadcast defaults without it); replies of unknown id or unreadable JSON are refused. */
    @Test
    public void udpTargetAndRefusedReplies() throws Exception {
        String target = System.getProperty(BaseUdpProcessor.UDP_TARGET);
        BaseUdpProcessor udp = (BaseUdpProcessor) CommonUdpProcessor.getInstance();
        // The configured target has the form host:port, and getHost() and getPort() must rebuild
        // it.
        assertEquals(target, udp.getHost() + ":" + udp.getPort());
        // With the property cleared the processor falls back to the broadcast address and port
        // 33333; the finally block restores the property even if that assert fails, because other
        // tests here read it.
        System.clearProperty(BaseUdpProcessor.UDP_TARGET);
        try {
            assertEquals("255.255.255.255:33333", udp.getHost() + ":" + udp.getPort());
        } finally {
            System.setProperty(BaseUdpProcessor.UDP_TARGET, target);
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A separate socket on a free loopback port acts as an unknown sender; each call to
        // reply() sends a fresh frame to the app's port 33333 and reports whether the expected
        // toast is showing.
        try (DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // Id 9 gives the toast 格式未解析; id 4 with the cut-off JSON {"mode": gives 数据解析错误.
            assertTrue(waitFor(() -> reply(other, 9, "{}", "格式未解析"), 5000));
            assertTrue(waitFor(() -> reply(other, 4, "{\"mode\":", "数据解析错误"), 5000));
        }
        // Neither refused reply may turn the link green or store a host.
        assertFalse(green(activity));
        assertEquals("", info().host);
    }

    /** UDP: a request made right after init waits for the socket's bind and goes out. */
    @Test
    public void requestRightAfterInitIsSent() throws Exception {
        BaseUdpProcessor udp = (BaseUdpProcessor) CommonUdpProcessor.getInstance();
        // as in a new process: port 33333 free and init not yet run
        Channel bound = (Channel) field("channel").get(udp);
        if (bound != null) {
            bound.close().sync();
            ((EventLoopGroup) field("group").get(udp)).shutdownGracefully();
        }
        field("channel").set(udp, null);
        field("bIsInit").set(udp, false);

        JsonObject ask = new JsonObject();
        ask.addProperty("protocolVersion", "right after init");
        Request request = new Request("test");
        request.setActionId(3);
        request.setData(ask);
        // processRequest follows init() with no wait, so the request is issued while the bind may
        // still be under way; the assert checks that it still reaches the host.
        udp.init();
        udp.processRequest(request);
        assertTrue(sent(3, ask.toString()));
    }

    private static Field field(String name) throws NoSuchFieldException {
        // Looked up on AbstractUdpProcessor because getDeclaredField sees only fields declared by
        // that exact class, not those inherited by the instance's subclass.
        Field f = AbstractUdpProcessor.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Sends one frame to the app's UDP port; true once the toast shows the reason. */
    private static boolean reply(DatagramSocket socket, int id, String json, String reason) {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        // Frame layout: a 2-byte id, a 2-byte count of the UTF-8 JSON bytes, then the JSON,
        // big-endian as ByteBuffer writes by default; id 9 with {} gives 00 09 00 02 7B 7D.
        byte[] out = ByteBuffer.allocate(4 + b.length).putShort((short) id).putShort((short) b.length).put(b).array();
        try {
            socket.send(new DatagramPacket(out, out.length, InetAddress.getByName("127.0.0.1"), 33333));
        } catch (Exception e) {
            // Send failures become AssertionErrors, so the method needs no throws clause and a
            // failed send fails the test.
            throw new AssertionError(e);
        }
        // Only the latest toast counts, so a toast with the same text raised by an earlier frame
        // also satisfies this.
        return reason.equals(ShadowToast.getTextOfLatestToast());
    }
}
