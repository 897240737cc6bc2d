// Plays the game's native result receiver behind ScreenRecordAssistant.nativeOnRecordResult: the game's
// library is not here, so it prints what it was handed.
package host;

import com.rallaria.pandora.srp.ScreenRecordAssistant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ScreenRecordAssistant.class)
public class ShadowScreenRecordAssistant {
    @Implementation
    protected static void nativeOnRecordResult(int eventID, int errorCode, String extraInfo, long functionPointer) {
        System.out.println("native ScreenRecordAssistant.nativeOnRecordResult " + eventID + " " + errorCode + " "
                + extraInfo + " " + functionPointer);
    }
}
