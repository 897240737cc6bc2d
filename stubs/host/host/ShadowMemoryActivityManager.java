// Plays the system's per-process memory figures behind ActivityManager.getProcessMemoryInfo, which Robolectric
// answers with nothing: each pid gets what the machine reports in /proc/PID/status (resident anonymous memory as
// native PSS, resident file and shared memory as other PSS, swapped-out memory as native swap, in kB); a pid the
// machine does not know gets zeros. The host console sets the app's pid to its own. The rest is Robolectric's.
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
            Map<String, Integer> kb = new HashMap<>();
            try {
                for (String line : Files.readAllLines(Paths.get("/proc/" + pids[i] + "/status"))) {
                    if (line.endsWith(" kB")) {
                        int colon = line.indexOf(':');
                        kb.put(line.substring(0, colon), Integer.parseInt(line.substring(colon + 1, line.length() - 3).trim()));
                    }
                }
            } catch (IOException e) {
                // no such process on this machine
            }
            out[i] = new Debug.MemoryInfo();
            out[i].nativePss = kb.getOrDefault("RssAnon", 0);
            out[i].otherPss = kb.getOrDefault("RssFile", 0) + kb.getOrDefault("RssShmem", 0);
            out[i].nativeSwappedOut = kb.getOrDefault("VmSwap", 0);
        }
        return out;
    }
}
