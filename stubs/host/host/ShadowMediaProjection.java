// A MediaProjection without the system's projection service behind it: the virtual display goes to the
// DisplayManager, the callbacks are kept in a list, and stop() tells each of them.
package host;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    private final List<MediaProjection.Callback> callbacks = new ArrayList<>();
    private Context context;

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        this.context = context;
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
            Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        return context.getSystemService(DisplayManager.class)
                .createVirtualDisplay(name, width, height, dpi, surface, flags);
    }

    @Implementation
    protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    @Implementation
    protected void unregisterCallback(MediaProjection.Callback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    @Implementation
    protected void stop() {
        List<MediaProjection.Callback> now;
        synchronized (callbacks) {
            now = new ArrayList<>(callbacks);
        }
        for (MediaProjection.Callback c : now) {
            c.onStop();
        }
    }
}
