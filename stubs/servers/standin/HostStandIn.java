// Stand-in for the home-cinema host box: UDP discovery (3->4), short TCP requests and FTP, all on 127.0.0.1.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

public class HostStandIn {
    /** Starting data, relative to the project folder. */
    public static final String DATA = "stubs/data/host";
    private static final String SCENES = "IVC/codeTable/mode_cfg_user.data";

    /** One request frame received over UDP or TCP. */
    public static class Frame {
        public final int id;
        public final String json;

        Frame(int id, String json) {
            this.id = id;
            this.json = json;
        }

        @Override public String toString() {
            return id + " " + json;
        }
    }

    private final int port;
    private final int ftpPort;
    private final List<Frame> received = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean answering = true;
    private volatile int mode;
    private JsonObject info;
    private JsonElement configTable;
    private File root;
    private DatagramSocket udp;
    private ServerSocket tcp;
    private FtpServer ftp;

    public HostStandIn(int port, int ftpPort) {
        this.port = port;
        this.ftpPort = ftpPort;
    }

    public void start() throws Exception {
        File data = new File(DATA);
        info = JsonParser.parseString(read(new File(data, "host.json"))).getAsJsonObject();
        mode = info.get("mode").getAsInt();
        configTable = JsonParser.parseString(read(new File(data, "configTable.json")));
        root = Files.createTempDirectory("host-ftp").toFile();
        copyTree(new File(data, "ftp").toPath(), root.toPath());
        new File(root, "update/ivc").mkdirs();
        new File(root, "update/codeTable").mkdirs();
        // Driver files are kept encoded (SceneUtil.decrypt: each char XOR 0x75); non-ASCII chars
        // become JSON escapes first, since the app sizes its char buffer by the file's bytes.
        for (File f : new File(data, "drivers").listFiles()) {
            StringBuilder b = new StringBuilder();
            for (char c : read(f).toCharArray()) {
                for (char d : (c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c)).toCharArray()) {
                    b.append((char) (d ^ 0x75));
                }
            }
            Files.write(new File(root, "IVC/codeTable/" + f.getName()).toPath(),
                    b.toString().getBytes(StandardCharsets.UTF_8));
        }

        InetAddress lo = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(new InetSocketAddress(lo, port));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(lo, port));
        daemon(this::udpLoop);
        daemon(this::tcpLoop);
        startFtp();
    }

    public void stop() {
        if (udp != null) udp.close();
        try {
            if (tcp != null) tcp.close();
        } catch (IOException ignored) {
        }
        if (ftp != null) ftp.stop();
    }

    /** false: UDP requests are recorded but not answered. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public int mode() {
        return mode;
    }

    public List<Frame> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public File ftpRoot() {
        return root;
    }

    /** Files sent over FTP so far. */
    public int downloads() {
        return ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics().getTotalDownloadNumber();
    }

    private void startFtp() throws Exception {
        DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
        dc.setPassiveAddress("127.0.0.1");
        dc.setPassiveExternalAddress("127.0.0.1");
        dc.setPassivePorts("40100-40120");
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(ftpPort);
        lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
        FtpServerFactory sf = new FtpServerFactory();
        sf.addListener("default", lf.createListener());
        UserManager um = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("anonymous");
        user.setHomeDirectory(root.getAbsolutePath());
        List<Authority> auth = new ArrayList<>();
        auth.add(new WritePermission());
        user.setAuthorities(auth);
        um.save(user);
        sf.setUserManager(um);
        ftp = sf.createServer();
        ftp.start();
    }

    private void udpLoop() {
        byte[] buf = new byte[65536];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                ByteBuffer bb = ByteBuffer.wrap(p.getData(), 0, p.getLength());
                int id = bb.getShort() & 0xFFFF;
                int len = bb.getShort() & 0xFFFF;
                String json = new String(p.getData(), 4, len, StandardCharsets.UTF_8);
                received.add(new Frame(id, json));
                if (id == 3 && answering) {
                    JsonObject r = new JsonObject();
                    r.add("protocolVersion", info.get("protocolVersion"));
                    r.addProperty("socketAddress", "127.0.0.1:" + port);
                    r.addProperty("mode", mode);
                    byte[] out = frame(4, r.toString());
                    udp.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
                if (!udp.isClosed()) e.printStackTrace();
            }
        }
    }

    private void tcpLoop() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                daemon(() -> serve(s));
            } catch (IOException e) {
                if (!tcp.isClosed()) e.printStackTrace();
            }
        }
    }

    /** One request frame in, one reply frame out (in one write), then close. */
    private void serve(Socket s) {
        try (Socket c = s) {
            c.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(c.getInputStream());
            int id = in.readUnsignedShort();
            byte[] body = new byte[in.readUnsignedShort()];
            in.readFully(body);
            String json = body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8);
            received.add(new Frame(id, json));
            String reply = answer(id, json);
            if (reply != null) {
                OutputStream out = c.getOutputStream();
                out.write(frame(id + 1, reply));
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized String answer(int id, String json) throws IOException {
        JsonObject req = JsonParser.parseString(json).getAsJsonObject();
        JsonObject r = new JsonObject();
        switch (id) {
            case 1: // firmware: the named file must be in update/ivc; the host then runs its version (<hw>_<version>.bin)
                String name = new File(req.get("file").getAsString()).getName();
                boolean there = new File(root, "update/ivc/" + name).isFile();
                if (there) info.addProperty("SWVersion", name.substring(name.lastIndexOf('_') + 1, name.lastIndexOf('.')));
                r.addProperty("returnX", there ? 0 : 1);
                break;
            case 5:
                for (String k : new String[]{"HWType", "HWVersion", "SWVersion", "serialNumber"}) {
                    r.add(k, info.get(k));
                }
                break;
            case 7:
                r.addProperty("mode", mode);
                break;
            case 9:
                return configTable.toString();
            case 11:
                configTable = req;
                r.addProperty("returnX", 0);
                break;
            case 13: // all listed files must be in the FTP folder
                int missing = 0;
                for (JsonElement f : req.getAsJsonArray("fileList")) {
                    if (!new File(root, f.getAsString()).isFile()) missing++;
                }
                r.addProperty("returnX", missing == 0 ? 0 : 1);
                break;
            case 15:
                r.addProperty("mode", mode);
                r.add("key", req.get("key"));
                break;
            case 17:
                mode = req.get("mode").getAsInt();
                r.addProperty("mode", 0);
                break;
            case 19: // scenes are served over FTP afterwards
                Files.write(new File(root, SCENES).toPath(), json.getBytes(StandardCharsets.UTF_8));
                r.addProperty("returnX", 0);
                break;
            default:
                return null;
        }
        return r.toString();
    }

    private static byte[] frame(int id, String json) {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(4 + b.length).putShort((short) id).putShort((short) b.length).put(b).array();
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "host-standin");
        t.setDaemon(true);
        t.start();
    }

    /** Args: [port (default 33334)] [ftpPort (default 21)]; runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 33334;
        int ftpPort = args.length > 1 ? Integer.parseInt(args[1]) : 21;
        new HostStandIn(port, ftpPort).start();
        System.out.println("host stand-in on 127.0.0.1 port " + port + ", FTP " + ftpPort);
        new CountDownLatch(1).await();
    }
}
