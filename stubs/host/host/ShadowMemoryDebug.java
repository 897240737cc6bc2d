// Plays Debug.getPss, which Robolectric answers with 0: the console's own process's proportional set size in kB,
// the figure ActivityManager.getProcessMemoryInfo gives for its pid (ShadowMemoryActivityManager, /proc/self/status).
// The rest is Robolectric's.
package host;

import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;

@Implements(Debug.class)
public class ShadowMemoryDebug extends ShadowDebug {
    @Implementation
    protected static long getPss() {
        return ShadowMemoryActivityManager.memoryOf("self").getTotalPss();
    }
}
