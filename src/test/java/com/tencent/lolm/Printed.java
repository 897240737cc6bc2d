package com.tencent.lolm;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.rules.ExternalResource;

/** Collects the lines the host stand-ins print ("unity ...", "native ...") while a test runs. */
public class Printed extends ExternalResource {
    private PrintStream old;
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    @Override
    protected void before() {
        old = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // What the collector finalises (an unclosed resource, a dropped renderer) belongs to an earlier test.
                if (!"Finalizer".equals(Thread.currentThread().getName())) {
                    buf.write(b);
                }
                old.write(b);
            }
        }, true));
    }

    @Override
    protected void after() {
        System.setOut(old);
    }

    public synchronized List<String> lines() {
        System.out.flush();
        return new ArrayList<>(Arrays.asList(buf.toString().split("\n")));
    }

    public boolean has(String line) {
        return lines().contains(line);
    }

    public void clear() {
        buf.reset();
    }
}
