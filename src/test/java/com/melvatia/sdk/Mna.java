package com.melvatia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts the SDK as the engine does and waits for its background work. */
final class Mna {
    private Mna() {
    }

    static Context start() {
        MnaJniWrapper.calls.clear();
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        return context;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static boolean called(String prefix) {
        return MnaJniWrapper.calls.stream().anyMatch(c -> c.startsWith(prefix));
    }

    static void wifiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
