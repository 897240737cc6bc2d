// Plays the native side of com.syrotro.gcloud.msdk.api.minors.MSDKMinors (the MSDK library): each native call is
// printed as "native MSDKMinors.<name> <args>"; getInfo answers null.
package host;

import com.syrotro.gcloud.msdk.api.minors.MSDKMinors;
import com.syrotro.gcloud.msdk.api.minors.MSDKMinorsObserver;
import com.syrotro.gcloud.msdk.api.minors.MSDKMinorsRet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MSDKMinors.class)
public class ShadowMSDKMinors {
    @Implementation
    public static void setMinorsObserver(MSDKMinorsObserver observer) {
        NativeLine.print("MSDKMinors.setMinorsObserver", observer);
    }

    @Implementation
    public static void verifyCredential() {
        NativeLine.print("MSDKMinors.verifyCredential");
    }

    @Implementation
    public static void turnOn() {
        NativeLine.print("MSDKMinors.turnOn");
    }

    @Implementation
    public static void turnOff() {
        NativeLine.print("MSDKMinors.turnOff");
    }

    @Implementation
    public static MSDKMinorsRet getInfo() {
        NativeLine.print("MSDKMinors.getInfo");
        return null;
    }
}
