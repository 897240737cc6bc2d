// Plays the native side of com.cysavia.mvg.Mvg (the integrity module's library): each native call is printed as
// "native Mvg.<name> <args>" and answers 0/false (nothing booted, nothing sent).
package host;

import android.app.Application;

import com.cysavia.mvg.Mvg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(Mvg.class)
public class ShadowMvg {
    private static void line(String name, Object... args) {
        StringBuilder sb = new StringBuilder("native Mvg.").append(name);
        for (Object a : args) {
            sb.append(' ').append(a);
        }
        System.out.println(sb);
    }

    @Implementation
    public static long Bootup(Application app) {
        line("Bootup", app);
        return 0;
    }

    @Implementation
    public static boolean SendDataInt(int msgId, int msg) {
        line("SendDataInt", msgId, msg);
        return false;
    }

    @Implementation
    public static boolean SendDataString(int msgId, String msg) {
        line("SendDataString", msgId, msg);
        return false;
    }

    @Implementation
    public static boolean SendDataObj(int msgId, Object[] msg) {
        line("SendDataObj", msgId, Arrays.toString(msg));
        return false;
    }

    @Implementation
    public static long InitUnity(Object bootupDetails) {
        line("InitUnity", bootupDetails);
        return 0;
    }
}
