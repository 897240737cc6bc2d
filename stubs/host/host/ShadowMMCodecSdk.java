// Plays the native side of the recorder's editing library (com.rallaria.pandora.srp.sdk.MMCodecSdk): the
// library is not here. SetCallback keeps the callback; VideoCutMerge prints what it was handed and keeps it,
// and cutStatus lets the console play the library's answer, onStatus on the kept callback. The Wwise and
// recording flags print what they were handed.
package host;

import com.rallaria.pandora.srp.sdk.MMCodecSdk;
import com.rallaria.pandora.srp.sdk.RecordCallback;
import com.rallaria.pandora.srp.sdk.Timestamp;
import com.rallaria.pandora.srp.sdk.VideoCutAudioInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MMCodecSdk.class)
public class ShadowMMCodecSdk {
    private static RecordCallback callback;
    private static VideoCutAudioInfo[] kept;

    @Implementation
    public boolean SetCallback(Class<?> cls, RecordCallback recordCallback) {
        callback = recordCallback;
        return true;
    }

    @Implementation
    public int VideoCutMerge(VideoCutAudioInfo[] infos) {
        StringBuilder sb = new StringBuilder("native MMCodecSdk.VideoCutMerge ").append(infos.length);
        for (VideoCutAudioInfo i : infos) {
            sb.append(' ').append(i.srcVideoPath).append('\u2192').append(i.destVideoPath).append(" [");
            for (int j = 0; i.timestamps != null && j < i.timestamps.length; j++) {
                Timestamp t = i.timestamps[j];
                sb.append(j > 0 ? "," : "").append(t == null ? "null" : t.startTime + "-" + t.endTime);
            }
            sb.append(']');
        }
        System.out.println(sb);
        kept = infos;
        return 0;
    }

    /** The library's status answer for the last cut: the console calls it as the native side would. */
    public static void cutStatus(int status, int speed) {
        callback.onStatus(status, speed, kept);
    }

    @Implementation
    public void SetWwiseListenerStatus(boolean status) {
        System.out.println("native MMCodecSdk.SetWwiseListenerStatus " + status);
    }

    @Implementation
    public void EnableVariableIsRecording(boolean enable) {
        System.out.println("native MMCodecSdk.EnableVariableIsRecording " + enable);
    }
}
