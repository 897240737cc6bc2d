// Stands in for the network-diagnosis SDK's servers (cloud control, probe tasks, reports, uploads, echo and
// download), which can't be had here: everything on 127.0.0.1, for the tests and the console.
package com.belmeno.tgpatask;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The network-diagnosis SDK's servers on 127.0.0.1, for the tests and the console: HTTPS (cloud control, probe
 * server, reports, custom pipe, TAPD, QoS, uploads; certificate testserver.p12, SAN IP:127.0.0.1, which this JVM
 * is made to trust), HTTP :42000 /testdownload, UDP echo :40000 and :41000 and a TCP echo port. Every request is
 * printed as "server METHOD PATH BODY" and kept.
 */
public class TestServer {
    public static final String CONTROL = "{\"sdk\":true,\"task\":true,\"delayStart\":-1,"
            + "\"releaseTaskFunc\":[\"ping\",\"boce\",\"httpboce\",\"tracert\",\"syslog\",\"log\",\"signal\"],"
            + "\"signalpipe\":true,\"qos\":true,\"qosConfig\":{\"qosType\":\"cmcc4G\",\"detect\":false},"
            + "\"icmpConfig\":{\"soTimeout\":300,\"sendCount\":2,\"sendInterval\":20,\"freq\":1000},"
            + "\"localMonitor\":true,\"localMonitorFunc\":[\"PING\",\"ICMP\",\"UDP\"],"
            + "\"localTask\":true,\"localTaskFunc\":[\"LOG\",\"PING\",\"ICMP\",\"UDP\",\"DNS\",\"QOS\",\"COUTOMEPIPE\"],"
            + "\"localTapd\":true}";
    private static final byte[] BOCE_FILE = "0123456789abcdef".repeat(64).getBytes(StandardCharsets.UTF_8);

    private static TestServer running;

    public final int port;
    public final int tcpEchoPort;
    private volatile String control = CONTROL;
    private volatile String tasks;
    private final HttpsServer https;
    private final List<AutoCloseable> others = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    /** Starts the servers once per JVM (HTTPS on httpsPort, 0 = any free port); later calls return the same one. */
    public static synchronized TestServer start(int httpsPort) throws Exception {
        if (running == null) {
            running = new TestServer(httpsPort);
        }
        return running;
    }

    private TestServer(int httpsPort) throws Exception {
        // Robolectric puts Conscrypt first; the JDK's TLS (server and HttpsURLConnection) cannot use its EC parameters.
        Security.removeProvider("Conscrypt");
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = TestServer.class.getResourceAsStream("/testserver.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                System.out.println("server error " + e);
                ex.sendResponseHeaders(500, -1);
                ex.close();
            }
        });
        https.setExecutor(daemonPool());
        https.start();
        port = https.getAddress().getPort();

        ServerSocket tcp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        tcpEchoPort = tcp.getLocalPort();
        others.add(tcp);
        daemon(() -> {
            while (!tcp.isClosed()) {
                Socket s = tcp.accept();
                daemon(() -> {
                    try (Socket c = s) {
                        c.getInputStream().transferTo(c.getOutputStream());
                    }
                });
            }
        });
        for (int udpPort : new int[]{40000, 41000}) {
            udpEcho(udpPort);
        }
        try {
            HttpServer download = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 42000), 10);
            download.createContext("/testdownload", this::download);
            download.setExecutor(daemonPool());
            download.start();
            others.add(() -> download.stop(0));
        } catch (java.net.BindException e) {
            System.out.println("server :42000 taken, another run serves it");
        }
        tasks = defaultTasks();
    }

    /** Serves each request on its own daemon thread, so one stalled client does not hold the next. */
    private static java.util.concurrent.ExecutorService daemonPool() {
        return java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
    }

    /** The cloud probe tasks of the job: one of each kind, at this machine. */
    private String defaultTasks() throws Exception {
        String url = "https://127.0.0.1:" + port;
        Object[][] list = {
                {"ping", new String[]{"host", "127.0.0.1", "count", "3", "method", "native", "v4v6", "v4"}},
                {"boce", new String[]{"host", "127.0.0.1", "port", "40000", "method", "UDP", "count", "3", "content", "hello", "timeout", "500", "interval", "20"}},
                {"boce", new String[]{"host", "127.0.0.1", "port", String.valueOf(tcpEchoPort), "method", "TCP", "count", "3", "content", "hello"}},
                {"httpboce", new String[]{"url", url + "/enq/boce_file", "method", "get", "rangeStart", "0", "rangeEnd", "99",
                        "md5", md5(Arrays.copyOfRange(BOCE_FILE, 0, 100)), "headInfo", "{}"}},
                {"tracert", new String[]{"host", "127.0.0.1", "method", "6", "count", "1", "maxHops", "3"}},
                {"syslog", new String[]{"lines", "50"}},
                {"log", new String[]{"logPath", "logs", "url", url + "/upload/", "destName", "log.zip", "authCode", "a1", "authCodes", "a1", "bucket", "b", "method", "PUT"}},
                {"log_v2", new String[]{"logPath", "logs", "url", url + "/upload/", "destName", "log2", "suffix", ".zip", "authCodes", "a0;;a1",
                        "bucket", "b", "method", "PUT"}},
                {"signal", new String[]{"signal", "hello"}},
        };
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.length; i++) {
            JSONObject msg = new JSONObject();
            String name = (String) list[i][0];
            msg.put("type", name.equals("log_v2") ? "log" : name);
            String[] kv = (String[]) list[i][1];
            for (int k = 0; k < kv.length; k += 2) {
                msg.put(kv[k], kv[k + 1]);
            }
            array.put(new JSONObject().put("taskID", 101 + i).put("name", name).put("msg", msg));
        }
        return new JSONObject().put("code", 0).put("ip", "127.0.0.1").put("task", array).toString();
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private void udpEcho(int udpPort) throws Exception {
        DatagramSocket udp;
        try {
            udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), udpPort));
        } catch (java.net.BindException e) {
            System.out.println("server :" + udpPort + " taken, another run echoes there");
            return;
        }
        others.add(udp);
        daemon(() -> {
            byte[] buf = new byte[65507];
            while (!udp.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                udp.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
            }
        });
    }

    private interface Body {
        void run() throws Exception;
    }

    private static void daemon(Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Exception e) {
                // socket closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** What enq/probe_server answers from now on (a TaskConfig list). */
    public void setTasks(String tasks) {
        this.tasks = tasks;
    }

    /** What cloudctrl/cloud_ctrl answers from now on. */
    public void setControl(String control) {
        this.control = control;
    }

    /** The requests so far, "METHOD PATH BODY" each. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized String lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).split(" ")[1].equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        byte[] in = ex.getRequestBody().readAllBytes();
        String body = ex.getRequestMethod().equals("PUT") ? "[" + in.length + " bytes]" : new String(in, StandardCharsets.UTF_8);
        String line = ex.getRequestMethod() + " " + path + " " + body;
        synchronized (this) {
            requests.add(line);
        }
        System.out.println("server " + line);
        int code = 200;
        String answer;
        if (ex.getRequestMethod().equals("PUT")) {
            code = path.contains("denied") ? 403 : 200;
            answer = "";
        } else if (path.equals("/cloudctrl/cloud_ctrl")) {
            answer = control;
        } else if (path.equals("/enq/probe_server")) {
            answer = tasks;
        } else if (path.equals("/enq/getip") || path.equals("/enq/probe_redis")) {
            answer = "127.0.0.1";
        } else if (path.equals("/enq/getfiletoken") || path.equals("/task/upload_tapd_file")) {
            answer = new JSONObject().put("code", 0).put("errmsg", "")
                    .put("data", new JSONObject().put("cosHost", "127.0.0.1:" + port + "/upload/f.zip").put("authCodes", "a1")).toString();
        } else if (path.equals("/enq/custompipe")) {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            answer = new JSONObject().put("message", "success").put("cmdId", data.optString("cmdId"))
                    .put("ip", data.optString("cip")).put("operator", "loopback").put("attribution", "this machine").toString();
        } else if (path.equals("/task/query_tapd_option")) {
            answer = new JSONObject().put("code", 0).put("data", "{\"options\":[\"bug\",\"story\"]}").toString();
        } else if (path.equals("/task/query_tapd_template")) {
            answer = new JSONObject().put("code", "0").put("data", "[{\"template\":\"bug\"}]").toString();
        } else if (path.equals("/enq/startQos")) {
            answer = new JSONObject().put("code", 0).put("data", new JSONObject().put("uuid", "q1").put("tag", "t1")
                    .put("qosDuration", 600).put("referIp", new JSONArray(Arrays.asList("127.0.0.1")))
                    .put("qosIpInstanceIdMap", new JSONObject().put("127.0.0.1", "i1"))).toString();
        } else if (path.equals("/enq/stopQos") || path.equals("/enq/queryQos")) {
            answer = new JSONObject().put("code", 0).put("data", new JSONObject()).toString();
        } else if (path.equals("/enq/boce_file")) {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = BOCE_FILE.length - 1;
            if (range != null && range.startsWith("bytes=")) {
                String[] r = range.substring(6).split("-");
                from = Integer.parseInt(r[0]);
                to = r.length > 1 ? Math.min(to, Integer.parseInt(r[1])) : to;
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + BOCE_FILE.length);
            }
            byte[] part = Arrays.copyOfRange(BOCE_FILE, from, to + 1);
            ex.sendResponseHeaders(code, part.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(part);
            }
            return;
        } else if (path.equals("/enq/report") || path.endsWith("/log_report")) {
            answer = "{\"ret\":0}";
        } else {
            code = 404;
            answer = "";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Streams data until the client stops reading (at most 30 s). */
    private void download(HttpExchange ex) throws java.io.IOException {
        ex.sendResponseHeaders(200, 0);
        byte[] chunk = new byte[16 * 1024];
        long end = System.currentTimeMillis() + 30000;
        try (OutputStream out = ex.getResponseBody()) {
            while (System.currentTimeMillis() < end) {
                out.write(chunk);
                out.flush();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // the client stopped reading
        }
    }
}
