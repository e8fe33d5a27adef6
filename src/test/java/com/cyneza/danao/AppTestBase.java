package com.cyneza.danao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.cyneza.danao.base.BaseUdpProcessor;
import com.cyneza.danao.db.DeviceInfoPreferences;
import com.cyneza.danao.db.UserInfoPreferences;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.CloudStandIn;
import standin.HostStandIn;

/**
 * Runs the app as its host would: the application from the manifest, the services it starts, the
 * main looper kept turning while real time passes, and the host box and cloud stand-ins on this
 * machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static HostStandIn host;
    protected static CloudStandIn cloud;

    @BeforeClass
    public static void startHost() throws Exception {
        int port = freePort();
        System.setProperty(BaseUdpProcessor.UDP_TARGET, "127.0.0.1:" + port);
        host = new HostStandIn(port, 21);
        host.start();
        cloud = new CloudStandIn();
        cloud.start();
    }

    @AfterClass
    public static void stopHost() {
        cloud.stop();
        host.stop();
    }

    /** Each test gets the app's singletons fresh, as a new process would. */
    @Before
    public void freshSingletons() throws Exception {
        reset(DeviceInfoPreferences.class, "sInstance");
        reset(UserInfoPreferences.class, "sInstance");
        reset(EventBus.class, "defaultInstance");
    }

    private static void reset(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static int freePort() throws Exception {
        while (true) {
            try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(tcp.getLocalPort())) {
                return tcp.getLocalPort();
            } catch (java.net.SocketException e) {
                // taken for UDP: try another
            }
        }
    }

    /** Creates and starts the services the app asked to start. */
    @SuppressWarnings("unchecked")
    protected static void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /**
     * A host on box, on a daemon thread: the first request gets reply 8 {"mode":3} written in two
     * parts, the second connection is reset.
     */
    protected static void serveSplitReplyThenReset(ServerSocket box) {
        Thread t = new Thread(() -> {
            try {
                try (Socket c = box.accept()) {
                    readFrame(c);
                    byte[] b = "{\"mode\":3}".getBytes(StandardCharsets.UTF_8);
                    byte[] frame = ByteBuffer.allocate(4 + b.length).putShort((short) 8).putShort((short) b.length).put(b).array();
                    OutputStream out = c.getOutputStream();
                    out.write(frame, 0, 7);
                    out.flush();
                    Thread.sleep(300);
                    out.write(frame, 7, frame.length - 7);
                    Thread.sleep(1000);
                }
                try (Socket c = box.accept()) {
                    readFrame(c);
                    c.setSoLinger(true, 0); // closing resets the connection
                }
            } catch (Exception e) {
                // the test fails on what the listener got
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void readFrame(Socket c) throws IOException {
        DataInputStream in = new DataInputStream(c.getInputStream());
        in.readUnsignedShort();
        in.readFully(new byte[in.readUnsignedShort()]);
    }

    /** Whether a thread other than this one is running code of the class, e.g. a worker left in a loop. */
    protected static boolean running(Class<?> cls) {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() != Thread.currentThread()
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(cls.getName())));
    }

    /** Turns the main looper while real time passes, until the condition holds or ms run out. */
    protected static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
