package com.zenbevio.httplib;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** Job B-24: the HTTP requests a native library hands to the request processor, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestProcessorTest {
    private HttpServer server;
    private String received;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private HttpRequest request(String path, int type) {
        HttpRequest r = new HttpRequest();
        r.mUrl = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        r.mRequestType = type;
        r.mConnectionTimeout = 2000;
        r.mReadTimeout = 2000;
        return r;
    }

    @Test
    public void getAndPost() {
        HttpRequestProcessor p = HttpRequestProcessor.getInstance();
        HttpResponse get = p.process(1, request("/a", 0));
        assertEquals(200, get.mCode);
        assertEquals("text/plain", get.mMimeType);
        assertEquals("hello", new String(get.mContent, StandardCharsets.UTF_8));

        HttpRequest post = request("/a", 1);
        post.mBody = "{\"k\":1}";
        assertEquals(200, p.process(1, post).mCode);
        assertEquals("POST {\"k\":1}", received);

        HttpResponse missing = p.process(1, request("/missing", 0));
        assertEquals(404, missing.mCode);
        assertEquals(0, missing.mContent.length);
    }

    @Test
    public void cancelledUntilReusedAndErrorCodes() throws Exception {
        HttpRequestProcessor p = HttpRequestProcessor.getInstance();
        p.cancel(2);
        assertEquals(5001, p.process(2, request("/a", 0)).mCode);
        p.reuse(2);
        assertEquals(200, p.process(2, request("/a", 0)).mCode);

        HttpRequest bad = request("/a", 0);
        bad.mUrl = "nope://x";
        assertEquals(10011, p.process(3, bad).mCode);
        assertEquals(10001, p.process(3, request("/a", 9)).mCode);

        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        HttpRequest refused = request("/a", 0);
        refused.mUrl = "http://127.0.0.1:" + closed + "/";
        assertEquals(10100, p.process(3, refused).mCode);
        assertEquals(200, p.process(3, request("/a", 0)).mCode);
    }
}
