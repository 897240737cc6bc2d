// Stand-in for the PelroNix plugin's JNI entry (com.pelronix.PxNative). The plugin's native side is not
// rebuilt: pxPostMessage, which ScreenRecordAssistant reaches by reflection, prints what it would hand to
// the native side as "native PxNative.pxPostMessage EVENT CODE EXTRA".
package com.pelronix;

public class PxNative {

    public static void pxPostMessage(int eventID, int errorCode, String extraInfo) {
        System.out.println("native PxNative.pxPostMessage " + eventID + " " + errorCode + " " + extraInfo);
    }
}
