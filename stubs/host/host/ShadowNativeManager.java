// Plays the native "tgpa" plugin behind com.belmeno.tgpatask.transceivertool.cpp.NativeManager. ping and tracert
// probe only loopback targets, timing InetAddress.isReachable (ping: each delay in ms followed by ";", -1.000 =
// lost); any other target is reported lost and nothing is sent. getKey answers null: the cloud-control key lives
// in the native library, which is not here.
package host;

import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;

import java.net.InetAddress;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeManager.class)
public class ShadowNativeManager {
    private static boolean loopback(String host) {
        try {
            return InetAddress.getByName(host).isLoopbackAddress();
        } catch (Exception e) {
            return false;
        }
    }

    /** The probe's round trip in ms, or -1 when it got no answer. */
    private static double probe(String host, int timeoutMs) {
        if (!loopback(host)) {
            return -1;
        }
        try {
            long start = System.nanoTime();
            if (InetAddress.getByName(host).isReachable(timeoutMs)) {
                return (System.nanoTime() - start) / 1e6;
            }
        } catch (Exception e) {
            // lost
        }
        return -1;
    }

    @Implementation
    public String ping(String host, byte[] payload, int count, int intervalMs, int timeoutMs) {
        System.out.println("native NativeManager.ping " + host + " [" + (payload == null ? 0 : payload.length)
                + " bytes] " + count + " " + intervalMs + " " + timeoutMs);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            out.append(String.format(Locale.ENGLISH, "%.3f;", probe(host, timeoutMs)));
        }
        return out.toString();
    }

    @Implementation
    public String tracert(String host, byte[] payload, int count, int intervalMs, int timeoutMs, int maxHops) {
        System.out.println("native NativeManager.tracert " + host + " [" + (payload == null ? 0 : payload.length)
                + " bytes] " + count + " " + intervalMs + " " + timeoutMs + " " + maxHops);
        double rtt = probe(host, timeoutMs);
        return rtt < 0 ? "" : String.format(Locale.ENGLISH, "1 127.0.0.1 %.3f", rtt);
    }

    @Implementation
    public String getKey() {
        System.out.println("native NativeManager.getKey");
        return null;
    }
}
