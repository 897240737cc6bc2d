// Plays the system's memory figures behind ActivityManager, which Robolectric answers with nothing.
// getProcessMemoryInfo: each pid gets what the machine reports in /proc/PID/status (resident anonymous memory as
// native PSS, resident file and shared memory as other PSS, swapped-out memory as native swap, in kB); a pid the
// machine does not know gets zeros. The host console sets the app's pid to its own.
// getMemoryInfo: the machine's MemTotal and MemAvailable from /proc/meminfo; the threshold is the kernel's own
// free-memory reserve (/proc/sys/vm/min_free_kbytes), and memory is low when less than that is available.
// The rest is Robolectric's.
package host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

@Implements(ActivityManager.class)
public class ShadowMemoryActivityManager extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            out[i] = memoryOf(String.valueOf(pids[i]));
        }
        return out;
    }

    @Implementation(minSdk = 34, methodName = "getMemoryInfo")
    protected void getMemoryInfoU(ActivityManager.MemoryInfo outInfo) {
        Map<String, Long> kb = kiloBytes("/proc/meminfo");
        outInfo.totalMem = kb.getOrDefault("MemTotal", 0L) * 1024;
        outInfo.availMem = kb.getOrDefault("MemAvailable", 0L) * 1024;
        try {
            outInfo.threshold = Long.parseLong(Files.readAllLines(Paths.get("/proc/sys/vm/min_free_kbytes")).get(0).trim()) * 1024;
        } catch (IOException e) {
            outInfo.threshold = 0;
        }
        outInfo.lowMemory = outInfo.availMem < outInfo.threshold;
    }

    /** The memory of a process of this machine ("self" or its pid), as getProcessMemoryInfo gives it. */
    static Debug.MemoryInfo memoryOf(String process) {
        Map<String, Long> kb = kiloBytes("/proc/" + process + "/status");
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        info.nativePss = kb.getOrDefault("RssAnon", 0L).intValue();
        info.otherPss = (int) (kb.getOrDefault("RssFile", 0L) + kb.getOrDefault("RssShmem", 0L));
        info.nativeSwappedOut = kb.getOrDefault("VmSwap", 0L).intValue();
        return info;
    }

    /** The "Name: N kB" lines of a /proc file; none when the machine has no such file. */
    private static Map<String, Long> kiloBytes(String file) {
        Map<String, Long> kb = new HashMap<>();
        try {
            for (String line : Files.readAllLines(Paths.get(file))) {
                if (line.endsWith(" kB")) {
                    int colon = line.indexOf(':');
                    kb.put(line.substring(0, colon), Long.parseLong(line.substring(colon + 1, line.length() - 3).trim()));
                }
            }
        } catch (IOException e) {
            // no such process on this machine
        }
        return kb;
    }
}
