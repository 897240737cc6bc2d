// Plays the native side of com.tencent.lolm.RiotSDKActivity (the publisher SDK's library): each native
// lifecycle call is printed as "native RiotSDKActivity.<name> <args>".
package host;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.lolm.RiotSDKActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RiotSDKActivity.class)
public class ShadowRiotSDKActivity {
    private static void line(String name, Object... args) {
        StringBuilder sb = new StringBuilder("native RiotSDKActivity.").append(name);
        for (Object a : args) {
            sb.append(' ').append(a);
        }
        System.out.println(sb);
    }

    @Implementation
    public static void onCreateNative(Bundle savedInstanceState) {
        line("onCreateNative", savedInstanceState);
    }

    @Implementation
    public static void onStartNative() {
        line("onStartNative");
    }

    @Implementation
    public static void onRestartNative() {
        line("onRestartNative");
    }

    @Implementation
    public static void onResumeNative() {
        line("onResumeNative");
    }

    @Implementation
    public static void onPauseNative() {
        line("onPauseNative");
    }

    @Implementation
    public static void onStopNative() {
        line("onStopNative");
    }

    @Implementation
    public static void onDestroyNative() {
        line("onDestroyNative");
    }

    @Implementation
    public static void onActivityResultNative(int requestCode, int resultCode, Intent data) {
        line("onActivityResultNative", requestCode, resultCode, data);
    }

    @Implementation
    public static void onNewIntentNative(Intent intent) {
        line("onNewIntentNative", intent);
    }
}
