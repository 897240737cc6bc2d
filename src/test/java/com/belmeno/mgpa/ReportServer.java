package com.belmeno.mgpa;

import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A report server on this machine: keeps each POST (path and body) and answers reply. */
public final class ReportServer implements AutoCloseable {
    private final HttpServer server;
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    public volatile String reply = "{\"ret\":0}";

    public ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(new String[]{exchange.getRequestURI().getPath(), body});
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next request as {path, body}. */
    public String[] take() throws InterruptedException {
        String[] r = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report arrived", r);
        return r;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
