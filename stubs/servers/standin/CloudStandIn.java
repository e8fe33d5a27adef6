// Stand-in for the app's cloud servers: the API server (GetDeviceInfo, VersionCheck, SaveConfig),
// the firmware host and the driver file host (HTTP and HTTPS). Data: stubs/data/cloud/.
//
// Keys, made in stubs/data/cloud (password PASSWORD):
//   keytool -genkeypair -alias files -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=www.files.example"
//     -ext SAN=dns:www.files.example,dns:www.firmware-host.example -storetype JKS -keystore server.jks -storepass standin -keypass standin
//   keytool -exportcert -rfc -alias files -keystore server.jks -storepass standin -file /tmp/files.pem
//   keytool -importcert -noprompt -alias files -file /tmp/files.pem -storetype JKS -keystore trust.jks -storepass standin
// The JVM reaches it with -Djdk.net.hosts.file=stubs/data/cloud/hosts
//   -Djavax.net.ssl.trustStore=stubs/data/cloud/trust.jks -Djavax.net.ssl.trustStorePassword=standin
//   -Dsun.net.http.allowRestrictedHeaders=true (else the JDK drops the signed "origin" header).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CloudStandIn {
    public static final String PASSWORD = "standin";
    // BaseProcessor's signing secret
    static final String SECRET = "YOUR_SIGN_SECRET";
    static final String API = "/index.php/Api/Index/";
    static final String DRIVERS = "/Uploads/Download/CodeFile/";

    private final File dir;
    private final List<Map<String, String>> saved = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    public CloudStandIn() {
        this(new File("stubs/data/cloud"));
    }

    public CloudStandIn(File dataDir) {
        dir = dataDir;
    }

    /** Binds 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS); ready on return. */
    public void start() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(dir, "server.jks"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    /** Parameters of every SaveConfig request, in order. */
    public List<Map<String, String>> saved() {
        return new ArrayList<>(saved);
    }

    /** Path and query of every request received, in order; "https:" before those over HTTPS. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add((ex instanceof HttpsExchange ? "https:" : "") + ex.getRequestURI());
        byte[] body = null;
        String type = "application/octet-stream";
        try {
            if (path.startsWith(API)) {
                body = api(path.substring(API.length()), params(ex), ex.getRequestHeaders()).getBytes(UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.startsWith(DRIVERS)) {
                byte[] plain = read("drivers/" + path.substring(DRIVERS.length()));
                body = plain == null ? null : encode(new String(plain, UTF_8));
            } else if (path.startsWith("/firmware/")) {
                body = read(path.substring(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int code = 200;
        if (body == null) {
            code = 404;
            body = "not found".getBytes(UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String api(String action, Map<String, String> p, Headers h) throws Exception {
        if (!sign(p, h).equals(h.getFirst("sign"))) return answer("签名错误", "", null);
        Map<String, String> boxes = new Gson().fromJson(new String(read("boxes.json"), UTF_8),
                new TypeToken<Map<String, String>>() {}.getType());
        String hwType = boxes.get(p.get("device_id"));
        if (hwType == null) return answer("设备未注册", "", null);
        if ("SaveConfig".equals(action)) {
            saved.add(p);
            return answer("success", "保存成功", new JsonPrimitive(p.get("device_id")));
        }
        if ("GetDeviceInfo".equals(action)) {
            return answer("success", "获取品牌库成功", json("catalogue.json"));
        }
        if ("VersionCheck".equals(action)) {
            JsonObject newest = null;
            for (JsonElement e : json("firmware.json").getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject();
                if (hwType.equals(f.get("hw_type").getAsString()) && (newest == null
                        || newer(f.get("version_no").getAsString(), newest.get("version_no").getAsString()))) {
                    newest = f;
                }
            }
            return newest == null ? answer("没有可用的固件", "", null) : answer("success", "最新版本", newest);
        }
        return answer("接口不存在", "", null);
    }

    /** Whether dotted version a is above b, part by part as numbers (5.10.0 above 5.9.0). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d > 0;
        }
        return false;
    }

    private static String answer(String msg, String notice, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("MSG", msg);
        o.addProperty("NOTICE", notice);
        o.add("data", data);
        return o.toString();
    }

    /** BaseProcessor's signature: MD5 of all values (params, timestamp, origin, token, secret) in key order. */
    static String sign(Map<String, String> p, Headers h) throws Exception {
        TreeMap<String, String> m = new TreeMap<>(p);
        for (String k : new String[]{"timestamp", "origin", "token"}) m.put(k, h.getFirst(k));
        m.put("secret", SECRET);
        StringBuilder b = new StringBuilder();
        for (String v : m.values()) b.append(v);
        byte[] d = MessageDigest.getInstance("MD5").digest(b.toString().getBytes(UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** Query text (and a form body, if any) as a map. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        String text = (q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : text.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            m.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /**
     * Driver file encoding: the inverse of SceneUtil.decrypt (each char XOR 0x75). Non-ASCII chars are
     * written as JSON \\u escapes first, so one byte is one char (the app sizes its buffer by bytes).
     */
    static byte[] encode(String plain) {
        StringBuilder b = new StringBuilder();
        for (char c : plain.toCharArray()) {
            if (c < 0x80) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        byte[] out = new byte[b.length()];
        for (int i = 0; i < out.length; i++) out[i] = (byte) (b.charAt(i) ^ 0x75);
        return out;
    }

    private JsonElement json(String name) throws IOException {
        return JsonParser.parseString(new String(read(name), UTF_8));
    }

    private byte[] read(String rel) throws IOException {
        File f = new File(dir, rel);
        return rel.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
    }

    public static void main(String[] args) throws Exception {
        CloudStandIn s = args.length > 0 ? new CloudStandIn(new File(args[0])) : new CloudStandIn();
        s.start();
        System.out.println("cloud stand-in ready on 127.0.0.1:80 and :443");
    }
}
