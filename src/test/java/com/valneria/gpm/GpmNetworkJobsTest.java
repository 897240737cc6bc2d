package com.valneria.gpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Wi-Fi scan, trace route and detect-in-timeout, then the native side's report upload and object-storage upload
 * callbacks against servers on 127.0.0.1 (the upload address is set as the game sets it).
 */
public class GpmNetworkJobsTest {
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer http;
    private static HttpsServer https;
    private static Console console;

    private static void record(HttpExchange ex, byte[] reply) throws java.io.IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new TreeMap<>(ex.getRequestHeaders()) + " "
                + new String(body, StandardCharsets.UTF_8));
        ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        ex.getResponseBody().write(reply);
        ex.close();
    }

    @BeforeClass
    public static void session() throws Exception {
        File dir = Files.createTempDirectory("gpm").toFile();
        File ks = new File(dir, "host.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "host", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", ex -> record(ex, new byte[0]));
        https.start();
        final byte[] reply = ("{\"strategyMap\":{\"tr_task_target_1\":\"1.2.3.4\",\"tr_task_scene_1\":\"Main\","
                + "\"tr_task_counter_1\":\"3\",\"recordId_a\":\"r1\",\"fileName_a\":\"f1\"},\"cosInfo\":{\"bucket\":\"b\","
                + "\"region\":\"r\",\"domain\":\"127.0.0.1:" + https.getAddress().getPort() + "\",\"tmpSecretId\":\"i\","
                + "\"tmpSecretKey\":\"k\",\"sessionToken\":\"s\"},\"flushTime\":1700000000}").getBytes(StandardCharsets.UTF_8);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // a second networking reply lists flushTime first
        final byte[] reordered = "{\"flushTime\":1700000100,\"strategyMap\":{\"tr_task_target_2\":\"5.6.7.8\"}}"
                .getBytes(StandardCharsets.UTF_8);
        http.createContext("/", ex -> record(ex, ex.getRequestURI().getPath().endsWith("/networking")
                && requests.toString().contains("/networking") ? reordered : reply));
        http.start();

        List<String> in = new ArrayList<>(Arrays.asList("call host.HostWifi connect 127.0.0.2 30 02:00:00:00:00:01",
                "call com.valneria.gpm.portal.GPMAgent SetValneRiaUploadURL http://127.0.0.1:" + http.getAddress().getPort(),
                Console.CC));
        in.addAll(Arrays.asList(Console.INIT));
        in.addAll(Arrays.asList("wait 1000", "mark wifi", "on gpm scanWifiInfo", "call host.HostWifi scanDone",
                "on gpm TraceRoute 1.2.3.4", "on gpm detectInTimeout", "wait 1500",
                "mark upload", "call host.ShadowGPMNativeHelper writeFile valneria_report perf-1",
                "call com.valneria.gpm.reporter.RequestImp reportByValneRia 0",
                "report = on app getFileStreamPath valneria_report", "on report exists",
                "call com.valneria.gpm.reporter.RequestImp reportNetWorkByValneRia false",
                "call com.valneria.gpm.reporter.RequestImp GetUploadFileName",
                "call com.valneria.gpm.reporter.RequestImp GetUploadFileName",
                "cc = on app getFileStreamPath valneria_standalone_cc", "on cc exists",
                "mark cos", "call host.ShadowGPMNativeHelper writeFile valneria_bin_report bin-1",
                "call com.valneria.gpm.reporter.RequestCosImp report2Cos 2",
                "mark reordered", "call com.valneria.gpm.reporter.RequestImp reportNetWorkByValneRia true", "mark end"));
        console = new Console(Arrays.asList("-Djavax.net.ssl.trustStore=" + ks.getPath(),
                "-Djavax.net.ssl.trustStorePassword=changeit", "-Djavax.net.ssl.trustStoreType=PKCS12"), in);
    }

    @AfterClass
    public static void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** The console's answers in a part, without the file paths. */
    private static List<String> answers(List<String> part) {
        List<String> out = new ArrayList<>();
        for (String line : part) {
            if (line.startsWith("= ") && !line.startsWith("= /")) {
                out.add(line);
            }
        }
        return out;
    }

    private static String request(String prefix) {
        for (String r : requests) {
            if (r.startsWith(prefix)) {
                return r;
            }
        }
        throw new AssertionError("no request " + prefix + " in " + requests);
    }

    @Test
    public void wifiTraceRouteAndDetectionReachTheNativeSide() {
        List<String> part = console.part("wifi", "upload");
        assertTrue(part.toString(), Console.first(part, "native GPMNativeHelper.postWifiInfo ")
                .matches("native GPMNativeHelper.postWifiInfo 127.0.0.1 2 433 -?\\d+ 80 0"));
        assertTrue(part.toString(), part.contains("native GPMNativeHelper.traceRoute 1.2.3.4"));
        assertTrue(console.all().contains("native GPMNativeHelper.GPMOnLog [GPM]0__DetectInTimeout"));
    }

    @Test
    public void reportIsUploadedAndTheReplyHandedOn() {
        List<String> all = console.all();
        assertTrue(all.contains("native GPMNativeHelper.enableStandaloneReport"));
        List<String> part = console.part("upload", "cos");
        String post = request("POST /apmApi/android/perf ");
        assertTrue(post, post.contains("Appid=[1001]") && post.contains("Sdkversion=[839]") && post.endsWith(" perf-1"));
        // the console's answers: file staged, upload true, report file gone, reply's file list once, cc reply kept
        assertEquals(Arrays.asList("= true", "= false", "= null", "= [r1, f1]", "= []", "= true"), answers(part));
        assertTrue(part.toString(), part.contains("native GPMNativeHelper.PostTraceRouteTaskRules 1.2.3.4 Main 3 true"));
        assertTrue(Console.first(part, "native GPMNativeHelper.syncServerTime ").matches(
                "native GPMNativeHelper.syncServerTime 1700000000 \\d+ 2"));
    }

    @Test
    public void binaryReportGoesToObjectStorageSigned() {
        List<String> part = console.part("cos", "reordered");
        assertTrue(Console.first(part, "native GPMNativeHelper.setCosFilePath ").matches(
                "native GPMNativeHelper.setCosFilePath https://127.0.0.1:\\d+/[0-9a-f-]{36}.zip"));
        assertEquals(Arrays.asList("= true"), answers(part));
        String put = request("PUT /");
        assertTrue(put, put.contains("Authorization=[q-sign-algorithm=sha1&q-ak=i&")
                && put.contains("Content-md5=[") && put.contains("X-cos-security-token=[s]") && put.endsWith(" bin-1"));
    }

    @Test
    public void replyWithFlushTimeFirstIsReadWhole() {
        List<String> part = console.part("reordered", "end");
        assertTrue(part.toString(), part.contains("native GPMNativeHelper.PostTraceRouteTaskRules 5.6.7.8  -1 true"));
        assertTrue(Console.first(part, "native GPMNativeHelper.syncServerTime ").startsWith(
                "native GPMNativeHelper.syncServerTime 1700000100 "));
    }
}
