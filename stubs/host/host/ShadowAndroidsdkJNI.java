// Plays the native side of the voice SDK (com.lanrodex.sdk.jni.androidsdkJNI): route arrays are int arrays
// kept by handle; the calls the SDK would act on are printed as "native androidsdk.NAME ARGS". Natives not
// shadowed here answer the default (0, false: route Unknown, no recording).
package host;

import com.lanrodex.sdk.jni.VxaRenderRoute;
import com.lanrodex.sdk.jni.androidsdkJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(androidsdkJNI.class)
public class ShadowAndroidsdkJNI {
    private static final Map<Long, int[]> arrays = new ConcurrentHashMap<>();
    private static long nextHandle = 1;

    @Implementation
    public static synchronized long new_vxaRenderRouteArray(int n) {
        long handle = nextHandle++;
        arrays.put(handle, new int[n]);
        return handle;
    }

    @Implementation
    public static void vxaRenderRouteArray_setitem(long handle, int index, int value) {
        arrays.get(handle)[index] = value;
    }

    @Implementation
    public static void vxa_notify_audio_route_changed(long handle, int n) {
        List<VxaRenderRoute> routes = new ArrayList<>();
        int[] values = arrays.get(handle);
        for (int i = 0; i < n; i++) {
            routes.add(VxaRenderRoute.swigToEnum(values[i]));
        }
        System.out.println("native androidsdk.vxa_notify_audio_route_changed " + routes + " " + n);
    }

    @Implementation
    public static void vxa_set_downmix_for_speakerphone_enabled(boolean enabled) {
        System.out.println("native androidsdk.vxa_set_downmix_for_speakerphone_enabled " + enabled);
    }

    @Implementation
    public static void vxa_recover_from_audio_interruption() {
        System.out.println("native androidsdk.vxa_recover_from_audio_interruption");
    }
}
