/*
 * Runs a daily loop that may fetch a new sampling rate. When a day has passed since the last
 * check, run stores the current time in SettingsStore. It then sends a config request, built by
 * RequestFactory, through RequestExecutor, with a chance equal to the current rate. process keeps
 * a positive rate from a successful reply, both in probability and in the store, so later draws
 * use it. The loop has no exit: an interruption is caught and the next pass begins.
 */
package reporting;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.util.Date;

final class RateUpdateTask implements Runnable {
    private final RequestExecutor executor;
    private float probability;
    private final RequestFactory proxy;
    private final SettingsStore service;
    private long lastCheckTime;
    private final long intervalMillis;
    private static long xorKey;
    private static int stateBase = 1;
    private static int stateIndex = 0;

    static {
        // initKey must run first because decode mixes xorKey into every character.
        initKey();
        float f = ViewConfiguration.getScrollFriction();
        decode("", (f > 0.0f ? 1 : (f == 0.0f ? 0 : -1)) + 22026).intern();
        stateIndex = (stateBase + 15) % 128;
    }

    /**
     * Restores the saved rate and last check time, so a restart continues from the saved schedule.
     */
    RateUpdateTask(RequestExecutor executor, RequestFactory requestFactory, long interval, SettingsStore settingsStore) {
        this.executor = executor;
        this.proxy = requestFactory;
        // one day; the interval argument is not used
        this.intervalMillis = 86400000L;
        this.service = settingsStore;
        this.probability = settingsStore.getSamplingRate();
        this.lastCheckTime = settingsStore.getLastUpdateTime();
    }

    @Override // java.lang.Runnable
    public final void run() {
        while (true) {
            try {
                if (isIntervalElapsed()) {
                    // The time is saved before any request is made, so a skipped or failed request
                    // still waits a full day for the next try.
                    this.lastCheckTime = new Date().getTime();
                    this.service.setLastUpdateTime(this.lastCheckTime);
                    if (shouldRun()) {
                        int i = stateBase + 63;
                        stateIndex = i % 128;
                        if (i % 2 != 0) {
                            ConfigRequest request = this.proxy.createConfigRequest(this.probability);
                            process(this.executor.executeConfigRequest(request));
                            throw null;
                        }
                        ConfigRequest request = this.proxy.createConfigRequest(this.probability);
                        process(this.executor.executeConfigRequest(request));
                    }
                }
                // The sleep always lasts a full day. For example, a check saved 23 hours before
                // start fails the test, so the next check comes about 47 hours after the saved
                // one.
                Thread.sleep(this.intervalMillis);
            } catch (InterruptedException e) {
                decode("", 22027 - (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern();
                decode("", 62473 - (ViewConfiguration.getEdgeSlop() >> 16)).intern();
            }
        }
    }

    private boolean isIntervalElapsed() {
        // The bound is inclusive, so exactly 86,400,000 ms elapsed counts as due. If the clock
        // moves back before lastCheckTime, the difference is negative and no check runs.
        if (new Date().getTime() - this.lastCheckTime >= this.intervalMillis) {
            stateBase = ((stateIndex = (stateBase + 117) % 128) + 111) % 128;
            return true;
        }
        return false;
    }

    private boolean shouldRun() {
        int i = stateIndex;
        int i2 = i + 83;
        stateBase = i2 % 128;
        if (i2 % 2 == 0) {
            Math.random();
            super.hashCode();
            throw null;
        } else if (Math.random() < this.probability) {
            return true;
        } else {
            stateIndex = (stateBase + 51) % 128;
            return false;
        }
    }

    private void process(Response response) {
        // only successful responses carry a new rate
        if (response.statusCode != RequestExecutor.SUCCESS.statusCode) {
            return;
        }
        try {
            float f = ConfigParser.parse(response.body).samplingRate;
            // The negated test rejects NaN as well as zero and negative values, and the current
            // rate then stays.
            if (!(f > 0.0f)) {
                decode("", 22027 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern();
                decode("", 45853 - (ViewConfiguration.getEdgeSlop() >> 16)).intern();
                return;
            }
            stateBase = (stateIndex + 5) % 128;
            decode("", (ViewConfiguration.getTouchSlop() >> 8) + 22027).intern();
            decode("", TextUtils.getTrimmedLength("") + 12473).intern();
            // The field and the store are updated together, so the new rate survives a restart.
            this.probability = f;
            this.service.setSamplingRate(f);
            stateBase = (stateIndex + 31) % 128;
        } catch (IOException | IllegalStateException | NumberFormatException unused) {
            decode("", KeyEvent.getDeadChar(0, 0) + 22027).intern();
            decode("", 23911 - KeyEvent.normalizeMetaState(0)).intern();
        }
    }

    // XOR-decodes an obfuscated string
    private static String decode(String str, int i) {
        char[] charArray = (char[]) (str != null ? str.toCharArray() : str);
        synchronized (XorDecodeState.LOCK) {
            XorDecodeState.key = i;
            char[] decoded = new char[charArray.length];
            XorDecodeState.index = 0;
            while (XorDecodeState.index < charArray.length) {
                // Each char is XORed with index times i, then with xorKey; the result is a long,
                // and the cast keeps only its low 16 bits.
                decoded[XorDecodeState.index] = (char) (charArray[XorDecodeState.index] ^ ((XorDecodeState.index * XorDecodeState.key) ^ xorKey));
                XorDecodeState.index++;
            }
            return new String(decoded);
        }
    }

    static void initKey() {
        xorKey = -2438872458775599028L;
    }
}
