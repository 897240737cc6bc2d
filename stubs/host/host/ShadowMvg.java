// Plays the native side of com.cysavia.mvg.Mvg (the integrity module's library): each native call is printed as
// "native Mvg.<name> <args>" and answers 0/false (nothing booted, nothing sent).
package host;

import android.app.Application;

import com.cysavia.mvg.Mvg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Mvg.class)
public class ShadowMvg {
    @Implementation
    public static long Bootup(Application app) {
        NativeLine.print("Mvg.Bootup", app);
        return 0;
    }

    @Implementation
    public static boolean SendDataInt(int msgId, int msg) {
        NativeLine.print("Mvg.SendDataInt", msgId, msg);
        return false;
    }

    @Implementation
    public static boolean SendDataString(int msgId, String msg) {
        NativeLine.print("Mvg.SendDataString", msgId, msg);
        return false;
    }

    @Implementation
    public static boolean SendDataObj(int msgId, Object[] msg) {
        NativeLine.print("Mvg.SendDataObj", msgId, (Object) msg);
        return false;
    }

    @Implementation
    public static long InitUnity(Object bootupDetails) {
        NativeLine.print("Mvg.InitUnity", bootupDetails);
        return 0;
    }
}
