// Plays the Android system's screen-capture grant for MediaProjectionManager: Robolectric has no projection
// service, so a granted result (RESULT_OK with its Intent) hands back a binder-less MediaProjection
// (see ShadowMediaProjection); any other result gives none, as on a device.
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {
    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        return Shadow.newInstance(MediaProjection.class, new Class<?>[]{Context.class, IMediaProjection.class, DisplayManager.class},
                new Object[]{RuntimeEnvironment.getApplication(), null, null});
    }
}
