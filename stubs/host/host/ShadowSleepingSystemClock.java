// Stand-in for Android's SystemClock.sleep (Robolectric's moves its clock ahead and returns at once): on a
// thread other than the main one it blocks that thread for the time asked, as a device does (an interrupt is
// kept for afterwards), and brings Robolectric's clock along with real time while it waits, wherever the clock
// stands behind. On the main thread it keeps Robolectric's behaviour.
package host;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(SystemClock.class)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long ms) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ShadowPausedSystemClock.sleep(ms);
            return;
        }
        long from = uptimeMillis();
        long realFrom = System.nanoTime();
        boolean interrupted = false;
        for (long passed = 0; passed < ms; ) {
            try {
                Thread.sleep(Math.min(ms - passed, 1));
            } catch (InterruptedException e) {
                interrupted = true;
            }
            passed = (System.nanoTime() - realFrom) / 1_000_000;
            setCurrentTimeMillis(from + Math.min(passed, ms));
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
