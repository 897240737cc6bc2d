package com.valneria.gpm;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One host console session (host.Host, the README's start) in its own JVM: the monitor keeps process-wide state,
 * so each session starts fresh. Lines "mark NAME" become a console call that prints "= NAME", so the output can be
 * cut into the parts of a session.
 */
public class Console {
    public static final String CC = "call host.ShadowGPMNativeHelper cc \"mEnabledModule=true,mEnabledInitFunc=true,"
            + "mEnabledLevelFunc=true,mEnabledTagFunc=true,mEnabledExtTagFunc=true,mEnabledDyeingEventFunc=true,"
            + "mEnabledStepEventFunc=true,mEnabledDCLSFunc=true,mExnableArchx86=true,mScanInterval=1\"";
    public static final String[] INIT = {"new gpm com.valneria.gpm.portal.GPMAgent",
            "on gpm initContext @context 1001 key1 true 0", "wait 500"};

    private final List<String> out = new ArrayList<>();

    public Console(List<String> jvmArgs, List<String> lines) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Xmx768m", "-Drobolectric.usePreinstrumentedJars=false"));
        cmd.addAll(jvmArgs);
        cmd.addAll(Arrays.asList("-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "host.Host"));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (Writer w = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                w.write(line.startsWith("mark ") ? "call java.lang.String valueOf \"" + line.substring(5) + "\"\n" : line + "\n");
            }
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                out.add(line);
            }
        }
        p.waitFor(60, TimeUnit.SECONDS);
    }

    public List<String> all() {
        return out;
    }

    /** The lines after "= name" up to the next mark (or the end). */
    public List<String> part(String name, String next) {
        int from = out.indexOf("= " + name);
        int to = next == null ? out.size() : out.indexOf("= " + next);
        if (from < 0 || to < from) {
            throw new AssertionError("no part " + name + " in " + out);
        }
        return out.subList(from + 1, to);
    }

    /** The first line of the part that starts with prefix. */
    public static String first(List<String> part, String prefix) {
        for (String line : part) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        throw new AssertionError("no line " + prefix + " in " + part);
    }
}
