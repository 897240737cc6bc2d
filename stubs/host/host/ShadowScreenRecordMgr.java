// Plays the native encoder behind com.rallaria.pandora.nsr.ScreenRecordMgr: the library is not here. Start
// prints its arguments and hands back a surface to mirror the screen into (null would stop the job); the
// listener is kept; stop, pause and resume print.
package host;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.rallaria.pandora.nsr.ScreenRecordMgr;
import com.rallaria.pandora.srp.OnRecordListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ScreenRecordMgr.class)
public class ShadowScreenRecordMgr {
    static OnRecordListener listener;

    @Implementation
    protected Surface nativeStartRecord(int width, int height, int bitrate, String savePath, boolean hasAudio) {
        System.out.println("native ScreenRecordMgr.nativeStartRecord " + width + " " + height + " " + bitrate + " "
                + savePath + " " + hasAudio);
        return new Surface(new SurfaceTexture(0));
    }

    @Implementation
    protected void nativeSetListener(OnRecordListener l) {
        listener = l;
    }

    @Implementation
    protected void nativeStopRecord() {
        System.out.println("native ScreenRecordMgr.nativeStopRecord");
    }

    @Implementation
    protected void nativePauseRecord() {
        System.out.println("native ScreenRecordMgr.nativePauseRecord");
    }

    @Implementation
    protected void nativeResumeRecord() {
        System.out.println("native ScreenRecordMgr.nativeResumeRecord");
    }
}
