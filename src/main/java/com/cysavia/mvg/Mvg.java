/*
 * Declares the native entry points that take startup, event and object data, and two Java entry
 * points. SN only steps the shared counters and returns 0. SSPCSV passes a surface and message to
 * SurfaceCopier.copyTo, which reports back through SendDataInt and SendDataObj.
 */
package com.cysavia.mvg;

import android.app.Application;
import android.os.Build;

public class Mvg
{
    static public final int FOREGROUND_EVENT = 1;
    static public final int BACKGROUND_EVENT = 2;

    // Counters that drive the obfuscated control flow
    private static int callState = 1;
    private static int callSeed;
    private static int spareSeedOne = 1;
    private static int spareSeedTwo = 2;
    private static int spareSeedThree = 3;
    private static int spareSeedFour = 4;
    private static int spareSeedFive = 5;
    private static int spareSeedSix = 6;

    native static public long Bootup(Application app);

    native public static boolean SendDataInt(int msgId, int msg);

    native public static boolean SendDataString(int msgId, String msg);

    native public static boolean SendDataObj(int msgId, Object[] msg);

    native static public long InitUnity(Object bootupDetails);

    public static int SN(Application ctx, byte[] key, String mvgApiEndpoint)
    {
        int state = callState;
        // (a & b) + (a | b) equals a + b, so next is (callState + 39) % 128; from 1 that is 40,
        // and the next line gives (40 + 121) % 128 = 33.
        int next = ((state & 0x27) + (state | 0x27)) % 128;
        callSeed = next;
        callState = ((next ^ 0x79) + ((next & 0x79) << 1)) % 128;
        return 0;
    }

    // Copies the given surface and hands the result to the native side
    public static int SSPCSV(Object surface, String msg)
    {
        int state = callState;
        int next = (state ^ 0x53) + ((state & 0x53) << 1);
        callSeed = next % 128;
        // Returns -1 without copying when callState + 83 is odd and SDK_INT is below 104; from
        // callState 1 the sum is 84, so the copy runs.
        if (next % 2 != 0 && Build.VERSION.SDK_INT < 104) {
            return -1;
        }

        SurfaceCopier.copyTo(surface, msg);

        int seed = callSeed;
        callState = ((seed & 0x1b) + (seed | 0x1b)) % 128;
        // (a ^ b) + ((a & b) << 1) also equals a + b, so callState becomes (callSeed + 125) % 128.
        callState = ((seed ^ 0x7d) + ((seed & 0x7d) << 1)) % 128;
        return 0;
    }
}
