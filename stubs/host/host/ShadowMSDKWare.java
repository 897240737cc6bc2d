// Plays the native side of com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKWare, the SDK library's key-value
// store: an in-memory map (an absent key reads as null).
package host;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKWare;

import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MSDKWare.class)
public class ShadowMSDKWare {
    private static final ConcurrentHashMap<String, String> store = new ConcurrentHashMap<>();

    @Implementation
    protected static String get(String key) {
        return store.get(key);
    }

    @Implementation
    protected static boolean set(String key, String val) {
        store.put(key, val);
        return true;
    }

    @Implementation
    protected static boolean remove(String key) {
        return store.remove(key) != null;
    }

    @Implementation
    protected static boolean contain(String key) {
        return store.containsKey(key);
    }
}
